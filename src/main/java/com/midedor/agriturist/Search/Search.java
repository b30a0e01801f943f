/*
 * Runs a search from parameters in the launching intent and shows the results two ways: as markers
 * on a Google map, and as a paged pull-to-refresh grid. Two tab buttons switch between the views
 * with slide animations. onCreate wires the listeners and then starts two background tasks. One
 * walks every result page to place markers and fit the camera; the other fetches one page at a
 * time into the grid, and pulling at the grid's end requests the next page. Starting a task
 * cancels a running one of the same kind, and the sliding menu, the back key and the wait dialog
 * can also cancel them.
 */
package com.midedor.agriturist.Search;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.agriturist.Agriturismo.Agriturismo;
import com.midedor.agriturist.AgriturismoObj;
import com.midedor.agriturist.Data.IntentCallerConstant;
import com.midedor.agriturist.Data.ManagerData;
import com.midedor.agriturist.R;
import com.midedor.agriturist.Utilities.DPIPixelCalculator;
import com.midedor.agriturist.Utilities.SetupHelperMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The annotation tells lint to treat this class as built for API 13, so calls such as
 * Display.getSize do not warn; onCreate still checks SDK_INT and falls back to getWidth on older
 * devices.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class Search extends FragmentActivity{

	/**
	 * Text colour for the active tab label; COLOR_DISABLE below is used for the inactive one.
	 */
	private final String COLOR_PRESSED="#0075be";
	private final String COLOR_DISABLE="#bfbfbf";
	
	/**
	 * True while the map tab is shown. The touch listeners change it only when the switch
	 * animation ends, and each tab button reacts only when its own view is not the one showing.
	 */
	private boolean isMapVisible=true;
	/**
	 * Highest grid page requested so far; it starts at 1, grows on each pull, and is what a
	 * restart after closing the menu re-requests.
	 */
	private int lastVisiblePage=1;
	
	private Animation exitLeft;
	private Animation enterRight;
	private Animation enterLeft;
	private Animation exitRight;
	private Animation moveToLeft;
	private Animation moveToRight;

	
	private LatLng userPosition;
	
	private GoogleMap mMappa;
	/**
	 * Holds the page most recently fetched by the map task; the markers themselves accumulate in
	 * mMappa and mapMarker.
	 */
	private ArrayList<AgriturismoObj> arraySearchInMap=new ArrayList<AgriturismoObj>();
	/**
	 * Every grid page fetched so far, in order; it is the list the adapter is built on, so adding
	 * to it and notifying the adapter shows the new items.
	 */
	private ArrayList<AgriturismoObj> arraySearchInGrid=new ArrayList<AgriturismoObj>();
	/**
	 * Links each map marker to its result so that an info window click can open the detail screen;
	 * onPreExecute of the map task clears it together with the map.
	 */
	private HashMap<Marker, AgriturismoObj> mapMarker= new HashMap<Marker, AgriturismoObj>();
	
	/**
	 * At most one task of each kind runs, because the two search helpers cancel a running one
	 * before starting another.
	 */
	private AsyncTaskForSearchAgriturismi mTaskBackDownload=null;
	private AsyncTaskForSearchAgriturismiPaginated mTaskBackDownloadPaginated=null;
	
	/**
	 * Search parameters from the intent; when they are null, no search is started.
	 */
	private String paramsString;
	
	private SlidingMenu mMenu;
	
	private ManagerData mManager;
	
	/**
	 * Created on the first non-empty grid page and reused afterwards.
	 */
	private GridSearch mAdapter=null;
	
    /**
     * The menu is set up before listeners are attached to it. userPosition and paramsString are
     * read before the first searches start, because the map task's onPreExecute uses userPosition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_search);
    	
    	  //Animazioni
        exitLeft  = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		exitRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		enterLeft  = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		enterRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
	        
    	//Setup Menu
		mMenu = SetupHelperMenu.setupMenu(this,null);
    	mManager=ManagerData.getInstance(this);
    	
    	int screenWidth;
		// The screen width is needed to place the selection arrow under the first tab.
		Display display = getWindowManager().getDefaultDisplay();
		//Compatibilita con le versioni precedenti a HONEYCOMB_MR2
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2)
		      screenWidth = display.getWidth();
		else
		{
		        Point size = new Point();
		        display.getSize(size);
		        screenWidth = size.x;
		}
		
		
		//------------------------------------------------ SCROLL INIT -------------------------------------------------------
		((ImageView)findViewById(R.id.img_search_freccia_choose)).measure(0, 0);
		((ImageView)findViewById(R.id.img_search_freccia_choose)).setX((screenWidth/4.0f)-(((ImageView)findViewById(R.id.img_search_freccia_choose)).getMeasuredWidth()/2.0f));
		
    	//------------------------------------------------- MENU -------------------------------------------------------------
		//Pulsante menu
		((RelativeLayout)findViewById(R.id.btn_search_menu)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mMenu.showMenu(true);	
			}	
		
		});
		
		((RelativeLayout)findViewById(R.id.search_filtri_btn)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent mCaller = new Intent(Search.this,SearchFiltri.class);
				
				Search.this.startActivity(mCaller);
				Search.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				
			}
		});
		
		mMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() 
		{
			
			// Only tasks in the RUNNING state are cancelled, so the onClosed check that follows
			// finds isCancelled true only for a download that this cancelled.
			public void onOpened() 
			{
				// Opening the menu stops the downloads that are still running; closing it restarts
				// those from the intent extras.
				if(mTaskBackDownloadPaginated!=null && mTaskBackDownloadPaginated.getStatus()==AsyncTask.Status.RUNNING)
					mTaskBackDownloadPaginated.cancel(true);
				
				if(mTaskBackDownload!=null && mTaskBackDownload.getStatus()==AsyncTask.Status.RUNNING)
					mTaskBackDownload.cancel(true);

			}
		});
		
		//L'utente clicca fuori dal menu
		mMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() 
		{		
			public void onClosed() 
			{
				 // The map guard keeps the restart from running when the map could not be
				 // obtained.
				 if(mMappa!=null)
				 {
					 	userPosition = new LatLng(getIntent().getDoubleExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LAT, -1), getIntent().getDoubleExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LNG, -1));
						paramsString=getIntent().getStringExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS);
						
			
						// Only a task that opening the menu cancelled is restarted; the grid one
						// re-requests lastVisiblePage, not page 1.
						if(paramsString!=null)
						{
							if(mTaskBackDownload!=null && mTaskBackDownload.isCancelled())
								searchAgriturismi(paramsString);
							if(mTaskBackDownloadPaginated!=null && mTaskBackDownloadPaginated.isCancelled())
								searchAgriturismiPaginated(paramsString,lastVisiblePage);
						}
				   
				 }
			}
		});
		
		//------------------------------------------------ MAPPA -------------------------------------------------------------
		mMappa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mappa_search)).getMap();
        
		
		// getMap can return null when the map is not ready, so all map setup and marker work sits
		// behind this check.
		if(mMappa!=null)
		{
			// The user's location dot is shown, but its own button and the zoom buttons are
			// hidden; zoom works by gesture only.
			mMappa.setMyLocationEnabled(true);
			mMappa.getUiSettings().setMyLocationButtonEnabled(false);
        	mMappa.getUiSettings().setZoomControlsEnabled(false);
        	mMappa.getUiSettings().setZoomGesturesEnabled(true);

			mMappa.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() 
        	{
				// Camera moves are only logged; nothing reloads when the map is panned.
				public void onCameraChange(CameraPosition position) 
				{
					Log.e("", "Change");
					
				}
			});
			
			mMappa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() 
			{
				
				public void onInfoWindowClick(Marker marker) 
				{
					// A marker missing from mapMarker opens nothing.
					if(mapMarker.size()!=0)
					{
						if(mapMarker.get(marker)!=null)
						{
							Intent mCaller = new Intent(Search.this,Agriturismo.class);
							mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_AGRITURISMO_DETAIL, mapMarker.get(marker));
							Search.this.startActivity(mCaller);
							Search.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
						
					}
					
				}
			});
		}
		
		
			
		
		//----------------------------------------------- LISTA -------------------------------------------------------------
		//Spaziatura
		DPIPixelCalculator.init(getResources());
		((PullToRefreshGridView)findViewById(R.id.grid_search)).getRefreshableView().setVerticalSpacing(DPIPixelCalculator.pixelToDpi(3));
		((PullToRefreshGridView)findViewById(R.id.grid_search)).getRefreshableView().setHorizontalSpacing(DPIPixelCalculator.pixelToDpi(3));
		((PullToRefreshGridView)findViewById(R.id.grid_search)).setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		
		// The cast assumes the grid sits in a RelativeLayout. The top and bottom margins use the
		// same pixelToDpi(3) value as the item spacing.
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) ((PullToRefreshGridView)findViewById(R.id.grid_search)).getLayoutParams();
		params.setMargins(0, DPIPixelCalculator.pixelToDpi(3), 0, DPIPixelCalculator.pixelToDpi(3));
		((PullToRefreshGridView)findViewById(R.id.grid_search)).setLayoutParams(params);
		
		((PullToRefreshGridView)findViewById(R.id.grid_search)).setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
			
				// The position indexes arraySearchInGrid directly, which matches because the
				// adapter is built on that same list.
				if(arraySearchInGrid.get(position)!=null)
				{
					Intent mCaller = new Intent(Search.this,Agriturismo.class);
					mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_AGRITURISMO_DETAIL, arraySearchInGrid.get(position));
	    			Search.this.startActivity(mCaller);
					Search.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});

		((PullToRefreshGridView)findViewById(R.id.grid_search)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() 
        { 
        	// The next page is requested before the counter moves on. For example, after the first
        	// load lastVisiblePage is 1, so the pull asks for page 2 and then sets the counter to
        	// 2.
        	public void onRefresh(PullToRefreshBase<GridView> refreshView) 
        	{
        		searchAgriturismiPaginated(paramsString, lastVisiblePage+1);
        		lastVisiblePage++;
        	}
        });
		
		// A missing latitude or longitude extra becomes -1. onPreExecute of the map task treats -1
		// as "no user position".
		userPosition=new LatLng(getIntent().getDoubleExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LAT, -1), getIntent().getDoubleExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LNG, -1));
		paramsString=getIntent().getStringExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS);
		
		// Both tasks start on page 1 separately: the map task goes on through every page, while
		// the grid task stops after one.
		if(paramsString!=null)
		{
			searchAgriturismi(paramsString);
			searchAgriturismiPaginated(paramsString,lastVisiblePage);
		}
		
		
		((RelativeLayout)findViewById(R.id.btn_search_mappa)).setOnTouchListener(new View.OnTouchListener() 
		{
			
			// ACTION_DOWN only highlights the map tab and dims the other. Returning true there
			// makes the view receive the matching ACTION_UP, which performs the switch. When the
			// map is already visible, false is returned and nothing changes.
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(!isMapVisible)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						((ImageView)findViewById(R.id.img_search_mappa)).setImageResource(R.drawable.img_search_pin_pressed);
						((ImageView)findViewById(R.id.img_search_filtri)).setImageResource(R.drawable.img_search_filtri_disable);
						
						((TextView)findViewById(R.id.text_search_mappa)).setTextColor(Color.parseColor(COLOR_PRESSED));
						((TextView)findViewById(R.id.text_search_filtri)).setTextColor(Color.parseColor(COLOR_DISABLE));
						return true;
					}
					
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						((LinearLayout)findViewById(R.id.mappa_choose)).setVisibility(View.VISIBLE);
						((LinearLayout)findViewById(R.id.mappa_choose)).startAnimation(enterLeft);
						
						// The arrow is held at the offset left by moveToRight, which is one button
						// width to the right, so this slides it from that offset back to 0.
						moveToLeft = new TranslateAnimation(((RelativeLayout)findViewById(R.id.btn_search_mappa)).getWidth(), 0, 0.0f, 0.0f);
						moveToLeft.setDuration(300);
						moveToLeft.setFillAfter(true);
						
						((ImageView)findViewById(R.id.img_search_freccia_choose)).startAnimation(moveToLeft);
						
						// The listener is set again on each switch. When the list has slid out,
						// the map counts as visible and the list is removed from layout.
						exitRight.setAnimationListener(new Animation.AnimationListener() 
						{
							public void onAnimationStart(Animation animation) 
							{
			
							}
							public void onAnimationRepeat(Animation animation) 
							{
			
							}
							public void onAnimationEnd(Animation animation) 
							{
								isMapVisible=true;
								((RelativeLayout)findViewById(R.id.lista_choose)).setVisibility(View.GONE);
							}
						});
						
						((RelativeLayout)findViewById(R.id.lista_choose)).startAnimation(exitRight);
						
						return true;
					}
				}
				
				return false;
			}
		});
		
		((RelativeLayout)findViewById(R.id.btn_search_filtri)).setOnTouchListener(new View.OnTouchListener() 
		{
			
			// Mirrors the map button: DOWN highlights the list tab, UP slides the list in and the
			// map out, and a touch while the list already shows returns false.
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(isMapVisible)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						((ImageView)findViewById(R.id.img_search_filtri)).setImageResource(R.drawable.img_search_filtri_pressed);
						((ImageView)findViewById(R.id.img_search_mappa)).setImageResource(R.drawable.img_search_pin_disable);
						
						((TextView)findViewById(R.id.text_search_filtri)).setTextColor(Color.parseColor(COLOR_PRESSED));
						((TextView)findViewById(R.id.text_search_mappa)).setTextColor(Color.parseColor(COLOR_DISABLE));
						return true;
					}
					
					if(event.getAction()==MotionEvent.ACTION_UP)
					{
						((RelativeLayout)findViewById(R.id.lista_choose)).setVisibility(View.VISIBLE);
						((RelativeLayout)findViewById(R.id.lista_choose)).startAnimation(enterRight);
						
						// Because of fillAfter, the arrow stays shifted by one button width after
						// the animation, under the second tab.
						moveToRight = new TranslateAnimation(0.0f, ((RelativeLayout)findViewById(R.id.btn_search_mappa)).getWidth(), 0.0f, 0.0f);
						moveToRight.setDuration(300);
						moveToRight.setFillAfter(true);
					
						
						// isMapVisible flips only when the arrow animation ends. The map is hidden
						// at the same moment, after its exit animation has run.
						moveToRight.setAnimationListener(new Animation.AnimationListener() 
						{
							public void onAnimationStart(Animation animation) 
							{
								
							}
							public void onAnimationRepeat(Animation animation) 
							{

							}
							public void onAnimationEnd(Animation animation) 
							{
								isMapVisible=false;
								((LinearLayout)findViewById(R.id.mappa_choose)).setVisibility(View.GONE);
							}
						});
						
						
						((ImageView)findViewById(R.id.img_search_freccia_choose)).startAnimation(moveToRight);
						((LinearLayout)findViewById(R.id.mappa_choose)).startAnimation(exitLeft);
						return true;
					}	
				}
				
				return false;
			}
		});
		
		
		
		
		
    
    }
       
    /**
     * Replaces any running map search with a fresh one for the given parameters. The new task's
     * onPreExecute runs at once on this thread, so the old markers are cleared before this
     * returns.
     */
    private void searchAgriturismi(String params) 
    {
    	if(mTaskBackDownload!=null && mTaskBackDownload.getStatus()==AsyncTask.Status.RUNNING)
			mTaskBackDownload.cancel(true);
    	
		mTaskBackDownload = new AsyncTaskForSearchAgriturismi(params);
    	mTaskBackDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
    
    /**
     * Starts a one-page grid fetch, cancelling a grid fetch still in flight. A cancelled fetch
     * adds nothing to the grid.
     */
    private void searchAgriturismiPaginated(String params,int page) 
    {
    	
    	if(mTaskBackDownloadPaginated!=null && mTaskBackDownloadPaginated.getStatus()==AsyncTask.Status.RUNNING)
			mTaskBackDownloadPaginated.cancel(true);
    	
    	mTaskBackDownloadPaginated = new AsyncTaskForSearchAgriturismiPaginated(params,page);
    	mTaskBackDownloadPaginated.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
    
    
    @Override
    public void onBackPressed()
    {
    	// Back first closes an open menu. Only when the menu is closed does it stop both downloads
    	// and leave, with the reverse slide transition.
    	if(mMenu.isMenuShowing())
    		mMenu.showContent(true);
    	else
    	{
    		if(mTaskBackDownloadPaginated!=null && mTaskBackDownloadPaginated.getStatus()==AsyncTask.Status.RUNNING)
    			mTaskBackDownloadPaginated.cancel(true);
    		
    		if(mTaskBackDownload!=null && mTaskBackDownload.getStatus()==AsyncTask.Status.RUNNING)
    			mTaskBackDownload.cancel(true);
    		
    		 super.onBackPressed();
             overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    	}
    }
	
	/**
	 * Downloads every result page in a loop and places each page's markers as it arrives. The
	 * camera is refitted each time, so all markers so far, plus the user's position when known,
	 * stay in view.
	 */
	private class AsyncTaskForSearchAgriturismi extends AsyncTask<Void, ArrayList<AgriturismoObj>, Void> {

		private Dialog dialog;
		private LatLngBounds.Builder builder;	//Per mostrare tutti i marker sulla mappa
		
		/**
		 * Next page to request: it starts at 1 and takes the value the manager returns as the next
		 * page; -1 ends the loop.
		 */
		private int page=1;
		
		/**
		 * Set when the manager returns null for any page; onPostExecute then shows the
		 * empty-search dialog.
		 */
		private boolean emptySearch=false;
		
		private String mParams=null;
		
		public AsyncTaskForSearchAgriturismi(String params)
		{
			mParams=params;
		}
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// The wait dialog stays until the first page is drawn or the task ends. Cancelling it,
			// for instance with back, stops the task and closes the whole search screen.
			dialog = new Dialog(Search.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_wait);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
            dialog.show();
            dialog.setCancelable(true);
         
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
      		   public void onCancel(DialogInterface dialog) 
      		   {
      			   cancel(true);
      			   Search.this.finish(); 
      			   Search.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
               } 
      		}); 
            
            // A new bounds builder per search means the camera fits only this search's markers.
            // The user's position is included only when both coordinates differ from -1; for
            // example, with no extras the position is (-1,-1) and is left out.
            builder = new LatLngBounds.Builder();
    		
    		if(userPosition.latitude!=-1 && userPosition.longitude!=-1)
    		{
    			builder.include(userPosition);
    			
    		}
    		
    		if(mapMarker!=null)
    		{
    			mapMarker.clear();
    		}
    		
    		if(mMappa!=null)
    		{
    			mMappa.clear();
    		}
            
        }
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Each pass fetches one page, whose result array holds the page's list at index 0 and
			// the next page number at index 1. The loop ends on a null result, on a next page of
			// -1, or on cancellation.
			while(page!=-1 && !isCancelled())
			{
				Object[] arrayReturn=mManager.getAgriturismiWithParamsPaginated(mParams, page);
				
				if(arrayReturn==null)
				{
					emptySearch=true;
					break;
				}
				
				if(arrayReturn!=null && arrayReturn[0]!=null && (Integer)arrayReturn[1]!=-1)
				{
					// This holds only the current page, which is handed to onProgressUpdate itself,
					// as the next page may replace the field before the UI thread draws it. The
					// markers and bounds still add up across pages, because they are cleared only
					// in onPreExecute.
					arraySearchInMap=(ArrayList<AgriturismoObj>)arrayReturn[0];
					page=(Integer)arrayReturn[1];
					
					Log.e("", "Page: "+page+" nextPage:"+arrayReturn[1]);
					
					publishProgress(arraySearchInMap);
				}
				else if((Integer)arrayReturn[1]==-1)
					break;
			}
			
			
			
			return null;
		}
		
		/**
		 * This runs on the UI thread once per published page. The first page to arrive dismisses
		 * the wait dialog.
		 */
		@Override
		protected void onProgressUpdate(ArrayList<AgriturismoObj>... values) 
		{
			super.onProgressUpdate(values);
			
			if(dialog.isShowing())
				dialog.dismiss();
			
			// Pages still in the publish queue after a cancel are skipped, so a cancelled search
			// adds no more markers.
			if(!isCancelled())
			{
				//Genera i marker
    			if(values[0]!=null && values[0].size()!=0 && mMappa!=null && mapMarker!=null)
    			{
    				for(AgriturismoObj agri:values[0])
    				{
    					
    					// The snippet joins the first two " - " parts of the address with nothing
    					// between them; for example "A - B - C" gives "AB".
    					String[] indirizzoTokenized=agri.getIndirizzo().split(" - ");
    					String indirizzo="";
    					if(indirizzoTokenized.length>=1)
    						indirizzo+=indirizzoTokenized[0];
    					if(indirizzoTokenized.length>=2)
    						indirizzo+=indirizzoTokenized[1];
    					
    					Marker marker= mMappa.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(agri.getLat()),Double.parseDouble(agri.getLng()))).title(agri.getTitle()).snippet(indirizzo));
    					mapMarker.put(marker,agri);
    					
    					builder.include(marker.getPosition());
    				}
    				
    				
    				// The guard above ensures at least one marker was just included, so build()
    				// has a point. The 100 is the padding in pixels around the fitted bounds.
    				mMappa.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    				
    				
    			}
			}
			
			
			
		}
	
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			if(dialog.isShowing())
				dialog.dismiss();
			
			// Only a null response sets this, so a search whose last page simply ends at -1 shows
			// no empty message.
			if(emptySearch)
			{
				// This local dialog hides the field of the same name. Cancelling it closes the
				// search screen, as the wait dialog does.
				Dialog dialog = new Dialog(Search.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            dialog.setContentView(R.layout.dialog_empty_search);
	            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
	            dialog.show();
	            dialog.setCancelable(true);
	            	       
	            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
	      		   public void onCancel(DialogInterface dialog) 
	      		   {
	      			   cancel(true);
	      			   Search.this.finish(); 
	      			   Search.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	               } 
	      		});
	            
			}
		}
	}
	
	/**
	 * Fetches a single page for the grid and appends it to arraySearchInGrid; earlier pages stay.
	 * A cancelled task appends nothing, so a restart of the same page adds it once.
	 */
	private class AsyncTaskForSearchAgriturismiPaginated extends AsyncTask<Void, Void, Void> {

		private Dialog dialog=null;
		private ArrayList<AgriturismoObj> pageResult=null;
		/**
		 * mPage is the page this task fetches; nextPage is what the manager reports after it.
		 */
		private int mPage=0;
		private int nextPage=0;
		private String mParams=null;
		
		public AsyncTaskForSearchAgriturismiPaginated(String params,int page)
		{
			mParams=params;
			mPage=page;
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
		
			if(!isCancelled())
			{
				Object[] arrayReturn=mManager.getAgriturismiWithParamsPaginated(mParams, mPage);
				
				// A null result, a null list or a next page of -1 leaves pageResult null, so
				// nothing is appended.
				if(arrayReturn!=null && arrayReturn[0]!=null && (Integer)arrayReturn[1]!=-1)
				{
					pageResult=(ArrayList<AgriturismoObj>)arrayReturn[0];
					nextPage=(Integer)arrayReturn[1];
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			if(dialog!=null && dialog.isShowing())
				dialog.dismiss();
			
			// The last visible position is read before new items are added, so that scrolling to
			// pos+1 brings the first item of the new page into view.
			int pos=((PullToRefreshGridView)findViewById(R.id.grid_search)).getRefreshableView().getLastVisiblePosition();
		
			if(!isCancelled() && nextPage!=-1)
			{
				if(pageResult!=null)
					arraySearchInGrid.addAll(pageResult);
					
				if(arraySearchInGrid.size()!=0)
				{
					// The adapter is built on arraySearchInGrid itself, so setValue passes the
					// same list, and notifyDataSetChanged is what makes new rows appear.
					if(mAdapter==null)
					{
						mAdapter=new GridSearch(arraySearchInGrid);
						((PullToRefreshGridView)findViewById(R.id.grid_search)).setAdapter(mAdapter);
					}
					else
					{
						mAdapter.setValue(arraySearchInGrid);
					}
					
					mAdapter.notifyDataSetChanged();
					
					// Page 1 stays at the top; only later pages scroll to the newly added items.
					if(mPage!=1)
						((PullToRefreshGridView)findViewById(R.id.grid_search)).getRefreshableView().smoothScrollToPosition(pos+1);
			
				}
				else
				{
					((PullToRefreshGridView)findViewById(R.id.grid_search)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.text_grid_search_empty)).setVisibility(View.VISIBLE);
				}
			}
		
			((PullToRefreshGridView)findViewById(R.id.grid_search)).onRefreshComplete();
			
		}
	}
	
	 private class GridSearch extends ArrayAdapter<AgriturismoObj> 
	 {
	    /**
	     * The same list object that was passed to the ArrayAdapter superclass; getView reads items
	     * from here.
	     */
	    private ArrayList<AgriturismoObj> values;
	    private ImageLoader mImageloader;
	    
	    public GridSearch(ArrayList<AgriturismoObj> values) 
	    {
	      super(Search.this, R.layout.page_gallery_agriturismi, values);
	      this.values = values;
	      mImageloader=ImageLoader.getInstance();
	      // The image loader is a shared singleton, given its default configuration when this
	      // adapter is built.
	      mImageloader.init(ImageLoaderConfiguration.createDefault(Search.this));   
	    }
	    
	    private void setValue(ArrayList<AgriturismoObj> values)
	    {
	    	this.values=values;
	    	
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View gridView = convertView;

			// Recycled cells are reused. Only newly inflated cells get their height set, from
			// pixelToDpi(406).
			if (gridView == null) 
			{
				gridView = getLayoutInflater().inflate(R.layout.page_gallery_agriturismi, parent, false);
				gridView.getLayoutParams().height =DPIPixelCalculator.pixelToDpi(406);
			}
    	
			// Loading, failure and empty URI all show the same placeholder, and images are cached
			// in memory and on disk.
			mImageloader.displayImage(values.get(position).getThumb(), ((ImageView)gridView.findViewById(R.id.img_page_agriturismi_background)),new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_placeholder_loader).showImageOnFail(R.drawable.img_placeholder_loader).showImageForEmptyUri(R.drawable.img_placeholder_loader).cacheInMemory(true).cacheOnDisk(true).build());
			
			AgriturismoObj agriturismo=values.get(position);
			
			float distance=0;
			
			try
			{
				// The distance comes from the last GPS fix, or, if there is none, from the last
				// fix of the first listed provider. Any exception, such as no fix at all or a
				// coordinate that fails to parse, leaves the distance at 0.
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			    Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			        if (lastKnownLocation == null)
			        	lastKnownLocation = locationManager.getLastKnownLocation(locationManager.getAllProviders().get(0));
			    
			    Location agriLocation=new Location("time");
			    agriLocation.setLatitude(Double.parseDouble(agriturismo.getLat()));
			    agriLocation.setLongitude(Double.parseDouble(agriturismo.getLng()));
			    // Metres are cut down to whole kilometres before being stored as a float; for
			    // example 12,345 m becomes 12, which is shown as "12.0 km".
			    distance=(int) (lastKnownLocation.distanceTo(agriLocation)/1000);
			}
			catch(Exception e)
			{
			}
			    
			    			
						
			((TextView)gridView.findViewById(R.id.text_page_agriturmi_nome)).setText(values.get(position).getTitle().toUpperCase(Locale.getDefault()));
			((TextView)gridView.findViewById(R.id.text_page_agriturmi_prezzo)).setText(distance+" km");
					
			return gridView;
	    }
	  }

	
}
