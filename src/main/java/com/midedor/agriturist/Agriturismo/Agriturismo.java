/*
 * Shows the detail screen for one farm-stay property passed in through the launching Intent.
 * onCreate reads the serialized property and fills the text fields, hiding those whose value is
 * empty. It also places a map marker when coordinates exist, loads the cover image, and wires
 * buttons for the side menu, search, email booking, favourites and dialling. onResume then resyncs
 * the favourite icon with ManagerData, and onBackPressed closes the sliding menu before it
 * finishes the activity.
 */
package com.midedor.agriturist.Agriturismo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.agriturist.AgriturismoObj;
import com.midedor.agriturist.Data.IntentCallerConstant;
import com.midedor.agriturist.Data.ManagerData;
import com.midedor.agriturist.R;
import com.midedor.agriturist.Search.SearchFiltri;
import com.midedor.agriturist.Utilities.DPIPixelCalculator;
import com.midedor.agriturist.Utilities.SetupHelperMenu;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Agriturismo extends FragmentActivity{
	private PagerAdapter mAdapter;
	/**
	 * Sliding side menu built in onCreate; both the menu button and onBackPressed read it.
	 */
	private SlidingMenu mMenu;
	/**
	 * Singleton data manager obtained in onCreate; it answers and toggles the favourite state by
	 * property id.
	 */
	private ManagerData mManager;
	
	private ImageLoader mImageLoader;
		
	private AgriturismoObj mAgriturismo = null;
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agriturismo);
		
		mMenu = SetupHelperMenu.setupMenu(this, null);
		
	    mManager = ManagerData.getInstance(this);
	    	    	    	    	    
	    mImageLoader = ImageLoader.getInstance();
	    // Initialises the shared image loader with its default configuration on every onCreate;
	    // the cover load further down uses this loader.
	    mImageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// Null when the extra is missing; the data binding, the favourite, call and booking
		// listeners and the favourite icon on resume depend on it being set.
		mAgriturismo = (AgriturismoObj)getIntent().getSerializableExtra(IntentCallerConstant.KEY_PROPERTY_AGRITURISMO_DETAIL);

	    ((RelativeLayout)findViewById(R.id.btn_agriturismo_menu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				mMenu.showMenu(true);				
			}
		});
	    
	    ((RelativeLayout)findViewById(R.id.btn_agriturismo_search)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				

				startActivity(new Intent(Agriturismo.this, SearchFiltri.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);   
			}
		});
	    
	    ((RelativeLayout)findViewById(R.id.btn_agriturismo_prenota)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// Without a property there is no address to send to, so the tap does nothing.
				if(mAgriturismo == null) return;
				// Sends through ACTION_SEND with the property's email as the only recipient and a
				// subject from string resources; the body is left to the user.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {Agriturismo.this.mAgriturismo.getEmail() });   
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));        	
				startActivity(emailIntent);
			}
		});	    

	    /* bind data */
		if(mAgriturismo != null){
	
			// The title is shown in upper case using the default locale; an empty title leaves the
			// view as in the layout instead of hiding it.
			if(!mAgriturismo.getTitle().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_nome)).setText(mAgriturismo.getTitle().toUpperCase(Locale.getDefault()));
			}
			
			if(!mAgriturismo.getContent().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_descrizione)).setText(mAgriturismo.getContent());
			}else{
				((TextView)findViewById(R.id.text_agriturismo_descrizione)).setVisibility(View.GONE);
			}
			
			// For sport, products, languages and prices, an empty value hides both the text and
			// its caption label, so no heading is left without content.
			if(!mAgriturismo.getSport().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_sport)).setText(mAgriturismo.getSport());
			}else{
				((TextView)findViewById(R.id.text_agriturismo_sport)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.didascalia_agriturismo_sport)).setVisibility(View.GONE);
			}
			
			if(!mAgriturismo.getProdotti().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_prodotti)).setText(mAgriturismo.getProdotti());
			}else{
				((TextView)findViewById(R.id.text_agriturismo_prodotti)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.didascalia_agriturismo_prodotti)).setVisibility(View.GONE);
			}

			if(!mAgriturismo.getLingue().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_lingue)).setText(mAgriturismo.getLingue());
			}else{
				((TextView)findViewById(R.id.text_agriturismo_lingue)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.didascalia_agriturismo_lingue)).setVisibility(View.GONE);
			}
			
			if(!mAgriturismo.getPrezzi().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_prezzo)).setText(mAgriturismo.getPrezzi());
			}else{
				((TextView)findViewById(R.id.text_agriturismo_prezzo)).setVisibility(View.GONE);
				((TextView)findViewById(R.id.didascalia_agriturismo_prezzo)).setVisibility(View.GONE);
			}
			
			if(!mAgriturismo.getIndirizzo().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_indirizzo)).setText(mAgriturismo.getIndirizzo());
			}else{
				((TextView)findViewById(R.id.text_agriturismo_indirizzo)).setVisibility(View.GONE);				
			}
			
			String lat = mAgriturismo.getLat();
			String lng = mAgriturismo.getLng();
			
			// If either coordinate is null or empty, the map view is hidden; otherwise both
			// strings are parsed as doubles below.
			if(lat == null || lat.equals("") || lng == null ||lng.equals("")){
				((MapView)findViewById(R.id.map_agriturismo_indirizzo)).setVisibility(View.GONE);
			}else{
					
				GoogleMap map = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_agri)).getMap();
				
				// getMap may return null, for instance when Play services are unavailable; then no
				// camera move or marker is applied.
				if(map != null){
					map.getUiSettings().setMyLocationButtonEnabled(false);
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					LatLng indicatorPosition = new LatLng(Double.parseDouble(mAgriturismo.getLat()), Double.parseDouble(mAgriturismo.getLng()));
					// Centres the camera on the property at zoom level 10 and adds one default
					// marker at the same point.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(indicatorPosition, 10));
					MarkerOptions opt = new MarkerOptions();
					opt.position(indicatorPosition);
					map.addMarker(opt);
				}
			}

			if(!mAgriturismo.getRiferimenti().equalsIgnoreCase("")){
				((TextView)findViewById(R.id.text_agriturismo_riferimento)).setText(mAgriturismo.getRiferimenti());
			}else{
				((TextView)findViewById(R.id.text_agriturismo_riferimento)).setVisibility(View.GONE);
			}
			
			/* calcolo metrica corrette */
			DPIPixelCalculator.init(getResources());

			((ImageView)findViewById(R.id.img_cover_agriturismo)).getLayoutParams().height = DPIPixelCalculator.getHeightMeasureSameRatio(this, 642, 437);
			// The cover's height is set by DPIPixelCalculator, initialised with the resources just
			// above, from 642 and 437. One placeholder drawable covers loading, failure and an
			// empty URI, and the image is cached in memory and on disk.
			mImageLoader.displayImage(mAgriturismo.getImage(), (ImageView)findViewById(R.id.img_cover_agriturismo), new DisplayImageOptions.Builder() 
		    .showImageOnLoading(R.drawable.img_placeholder_loader) 
		    .showImageOnFail(R.drawable.img_placeholder_loader) 
		    .showImageForEmptyUri(R.drawable.img_placeholder_loader) 
		    .cacheInMemory(true) 
		    .cacheOnDisk(true) 
		    .build());
			
						
			((RelativeLayout)findViewById(R.id.btn_agriturismo_preferito)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// saveOrDeletePreferito toggles the stored favourite, and its boolean result
					// picks the icon: true shows the pressed icon, false the plain one.
					if(mManager.saveOrDeletePreferito(mAgriturismo.getId()))
						((ImageView)findViewById(R.id.img_agriturismo_preferito)).setImageResource(R.drawable.img_agriturismo_preferito_pressed);
					else
						((ImageView)findViewById(R.id.img_agriturismo_preferito)).setImageResource(R.drawable.img_agriturismo_preferito);
						
				}
			});
			
			((RelativeLayout)findViewById(R.id.btn_agriturismo_call)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String phoneString;
					try{
						// Strips dots and slashes, then takes the first run of digits as the
						// number. For example, "0577.123/456 ore pasti" becomes "0577123456 ore
						// pasti" and then "tel:0577123456".
						phoneString = mAgriturismo.getRiferimenti().replaceAll("[\\.\\/]", "");
				        Pattern p = Pattern.compile("\\d+");
				        Matcher m = p.matcher(phoneString);
				        if (m.find()) {
				            phoneString = "tel:" + phoneString.substring(m.start(), m.end());
				        } 
					}catch(Exception e){
						// Any exception while extracting, such as from a null reference string,
						// leaves an empty string, which is then parsed into the dial Intent.
						phoneString = "";
					}
					
					// ACTION_DIAL only opens the dialler with the number filled in; the user still
					// has to start the call.
					Intent callIntent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse(phoneString));
					startActivity(callIntent);
				}
			});
		}
		
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and on every return to the foreground, so the favourite icon matches
		// ManagerData's stored state; with no property the plain icon is shown.
		if(mAgriturismo != null && mManager.isAgriturismoPreferito(mAgriturismo.getId()))
			((ImageView)findViewById(R.id.img_agriturismo_preferito)).setImageResource(R.drawable.img_agriturismo_preferito_pressed);
		else
			((ImageView)findViewById(R.id.img_agriturismo_preferito)).setImageResource(R.drawable.img_agriturismo_preferito);
	}
	
	@Override
	public void onBackPressed(){
		// An open side menu is closed first, so only a later back press leaves the screen, with a
		// slide the reverse of the one used when search is opened.
		if(mMenu.isMenuShowing())
			mMenu.showContent(true);
		else{
			this.finish();   
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);   
		}
	}
	
	/**
	 * Serves a caller-supplied fragment list by index; the list is held by reference, so changes
	 * made to it show after notifyDataSetChanged.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter{
		private List<Fragment> fragments;

		public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return this.fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on each
			// notifyDataSetChanged instead of keeping existing fragments.
			return POSITION_NONE;
		}
	}
}
