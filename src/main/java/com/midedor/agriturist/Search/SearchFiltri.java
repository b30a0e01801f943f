/*
 * Builds a search screen from five stacked filter pages and turns the chosen filters, plus either
 * a typed place or the user's current position, into a query string for the Search activity.
 * onCreate inflates the pages into one scroll container and has setupButtonFiltro wire each page's
 * toggle buttons. Those toggles add or remove fixed values in three string lists, and a price seek
 * bar sets the search radius. The search field doubles as a current-position switch: the position
 * button writes a label into it, and startSearchingTask treats that exact label as a request for a
 * radius search. onResume keeps userPosition updated from the location engine, and
 * startSearchingTask reads it when the search is sent.
 */
package com.midedor.agriturist.Search;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midedor.agriturist.Data.IntentCallerConstant;
import com.midedor.agriturist.R;
import com.midedor.agriturist.Utilities.DPIPixelCalculator;
import com.midedor.agriturist.Utilities.SetupHelperMenu;
import com.slidingmenu.lib.SlidingMenu;

import it.talnelix.locationengineframework.LocationEngineActivity;
import it.talnelix.locationengineframework.LocationEngineListener;
import it.talnelix.locationengineframework.utilities.LocationEngineObj;

import java.util.ArrayList;

/**
 * Activity that holds the filter state between taps; every toggle writes straight into the lists
 * below, and nothing is sent until the keyboard's search action or the send button runs
 * startSearchingTask.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class SearchFiltri extends LocationEngineActivity{

	private LinearLayout mContainerScrollView;
	private SlidingMenu mMenu;
	/**
	 * Request code for the location settings screen; onActivityResult only reacts when the
	 * returning code matches it.
	 */
	private final int GPS_ENABLE_CODE = 1234;
	private float scrollThreshold = 0;
	private int width;
	/**
	 * Next filter page to inflate in onCreate; page 1 is inflated before the loop, so counting
	 * starts at 2 and ends at 6 once pages 2 to 5 are in place.
	 */
	private int nextLoadPage = 2;
	/**
	 * Latest position from the location engine; null until onResume has run and may still hold no
	 * Location, so both are checked before use.
	 */
	private LocationEngineObj userPosition = null;
	/**
	 * Search radius sent with a current-position search; startSearchingTask resets it to 5 and
	 * adds the price bar's value, so a value of 12 gives 17.
	 */
	private int mRadius = 5;
	/**
	 * Service filter values, joined with commas into a single servizi[] parameter; each toggle
	 * adds its value when switched on and removes it when switched off.
	 */
	private ArrayList<String> arrayFiltriServizi = new ArrayList<String>();;
	/**
	 * Accommodation filters stored as complete key=value pairs, each appended as its own query
	 * parameter.
	 */
	private ArrayList<String> arrayFiltriAlloggio = new ArrayList<String>();
	/**
	 * Language filters, joined with commas into one lingue[] parameter in the same way as the
	 * services.
	 */
	private ArrayList<String> arrayFiltriLingue = new ArrayList<String>();
	/**
	 * Current progress of the price seek bar, kept in step by its listener and used to widen the
	 * radius.
	 */
	private int price = 0;
	
	/**
	 * Builds the five filter pages, then wires the search field, the position button and the send
	 * button; the pages must already be in the view hierarchy before the seek bar is looked up by
	 * id on the activity further down.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_filtri);

		// Setup menu
		mMenu = SetupHelperMenu.setupMenu(this, null);
		((RelativeLayout) findViewById(R.id.btn_search_filtri_menu)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the sliding menu with animation; onBackPressed closes it again before
				// leaving the screen.
				mMenu.showMenu(true);
			}
		});
		
		
		// The pages go into the inner LinearLayout of the scroll view, stacked one below the other
		// in the order they are added.
		mContainerScrollView = (LinearLayout) ((ScrollView) findViewById(R.id.scroll_search_filtri))
				.findViewById(R.id.container_scroll_search_filtri);
		
		// Add first view
		View mView = getLayoutInflater().inflate(R.layout.fragment_search_filtri, null, false);
		mContainerScrollView.addView(mView);
		setupButtonFiltro(mView, 1);

		// Populate the second, third, fourth and fifth pages.
		while (nextLoadPage <= 5) {

			// Reset on each pass so that a page number with no layout leaves mView null and is
			// skipped by the null check below; with the loop bounds 2 to 5, every pass matches a
			// case.
			mView = null;

			// Load another card
			switch (nextLoadPage) {
			case 2:
				// Each case inflates one page layout without attaching it to a parent, then adds
				// it below the previous page.
				mView = getLayoutInflater().inflate(R.layout.fragment_search_filtri_second_page, null, false);
				mContainerScrollView.addView(mView);
				break;
			case 3:
				mView = getLayoutInflater().inflate(R.layout.fragment_search_filtri_thrid_page, null, false);
				mContainerScrollView.addView(mView);
				break;
			case 4:
				mView = getLayoutInflater().inflate(R.layout.fragment_search_filtri_fourth_page, null, false);
				mContainerScrollView.addView(mView);
				break;
			case 5:
				mView = getLayoutInflater().inflate(R.layout.fragment_search_filtri_fifth_page, null, false);
				mContainerScrollView.addView(mView);
				break;
			default:
				break;
			}

			mContainerScrollView.invalidate();
		
			// Setup button handlers
			if(mView != null)
				setupButtonFiltro(mView, nextLoadPage);
				
			// Increment the next page counter...
			nextLoadPage++;
		}
				
		// Init display calculation
		DPIPixelCalculator.init(getResources());
		
		// Set height for dynamic dpi
		((ComboLabeledSeekBar) findViewById(R.id.seekbar_search_prezzo)).getLayoutParams().height = DPIPixelCalculator.pixelToDpi(5);	
		
		((EditText) findViewById(R.id.text_search_search)).addTextChangedListener(new TextWatcher() {
			
			// Keeps the current-position label from being edited piece by piece. Deleting into it
			// clears the field, and typing after it keeps only the new character; in both cases
			// the position icon goes back to its normal image. Calling setText here re-enters this
			// callback with the new text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Skipping empty text also lets the nested call made by setText("") return at
				// once.
				if(!s.toString().equalsIgnoreCase("")){
					// When the text equals the current-position label minus its last character,
					// the user has backspaced into the label, so the whole label is cleared and
					// the position icon returns to its normal state. The check above ensures the
					// text is never empty here.
					if(s.toString().equalsIgnoreCase(getString(R.string.search_posizione_corrente).substring(0, getString(R.string.search_posizione_corrente).length()-1))){
						((EditText) findViewById(R.id.text_search_search)).setText("");
						((ImageView) findViewById(R.id.img_search_position)).setImageResource(R.drawable.btn_search_position);
						
					}
					// When the text is the label plus one typed character, only that character is
					// kept, so typing over the label starts a normal text search. The check above
					// guarantees a length of at least one, so substring(0, length-1) cannot go
					// negative.
					if(s.toString().substring(0,s.toString().length()-1).equalsIgnoreCase(getString(R.string.search_posizione_corrente))){				
						((EditText) findViewById(R.id.text_search_search)).setText(s.toString().substring(s.toString().length()-1,s.toString().length()));
						((ImageView) findViewById(R.id.img_search_position)).setImageResource(R.drawable.btn_search_position);
						
					}
					((EditText) findViewById(R.id.text_search_search)).setSelection(((EditText) findViewById(R.id.text_search_search)).getText().toString().length());
				}
			}
			
			// Only onTextChanged reacts; the other two TextWatcher callbacks are left empty.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The font is loaded from the app's assets on each onCreate and applied to the search
		// field only.
		Typeface tf = Typeface.createFromAsset(getAssets(),"AlegreyaSansSC-ExtraBold.otf");
		((EditText) findViewById(R.id.text_search_search)).setTypeface(tf);
		((EditText) findViewById(R.id.text_search_search)).setOnEditorActionListener(new EditText.OnEditorActionListener(){

		    // The keyboard's search key starts the same search as the send button; returning true
		    // only for that action leaves every other editor action to the default handling.
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        if (actionId == EditorInfo.IME_ACTION_SEARCH){
		        	startSearchingTask();
		            handled = true;
		            

		        }
		        return handled;
		    }
		});
		((RelativeLayout) findViewById(R.id.btn_search_position)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// GPS state is read at tap time, so turning it on in Settings is noticed on the
				// next tap even without the activity result.
				final LocationManager manager = (LocationManager) getSystemService( 
						Context.LOCATION_SERVICE );
	
				// With GPS on, the button toggles. If the field holds exactly the label (case
				// ignored), it is cleared; otherwise any text is replaced by the label and the
				// icon shows its pressed image.
				if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
					if(((EditText) findViewById(R.id.text_search_search)).getText().toString().equalsIgnoreCase(getString(R.string.search_posizione_corrente))){
						((EditText) findViewById(R.id.text_search_search)).setText("");
						((ImageView) findViewById(R.id.img_search_position)).setImageResource(R.drawable.btn_search_position);
						
					}
					else{
						((EditText) findViewById(R.id.text_search_search)).setText(getString(R.string.search_posizione_corrente));
						((ImageView) findViewById(R.id.img_search_position)).setImageResource(R.drawable.btn_search_position_pressed);
						
					}
				}else{
					// With GPS off, a dialog offers the location settings; setCancelable(false)
					// means only its two buttons close it.
					AlertDialog.Builder builder = new AlertDialog.Builder( SearchFiltri.this );
					builder.setMessage( getString(R.string.no_gps))
					       .setCancelable( false )
					       .setPositiveButton( getString(R.string.enable_gps),
					            new DialogInterface.OnClickListener(){
					            public void onClick(DialogInterface dialog, int id){
					            // Started for a result so that onActivityResult can fill in the
					            // label once GPS is back on.
					            startActivityForResult( new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS ), GPS_ENABLE_CODE );
						           }
					            });
					       builder.setNegativeButton(getString(R.string.abort_gps),
					           new DialogInterface.OnClickListener() {
					               public void onClick(DialogInterface dialog, int id) {
					                    // Cancelling just closes the dialog; the field and the
					                    // icon stay as they were.
					                    dialog.cancel();
					               }
					           });         
					AlertDialog alert = builder.create();
					alert.show();
				}

			}
		});
		
		((RelativeLayout) findViewById(R.id.btn_search_invia)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same entry point as the keyboard's search action.
				startSearchingTask();

				
			}
		});
	}

	
	
	/**
	 * Checks the search field, then builds the query string and extras for Search and starts it.
	 * Text equal to the position label means a radius search around userPosition. Any other text
	 * of four or more characters is a term search, which also passes the position when one is
	 * known. Empty text, text of three or fewer characters, and a position search with no position
	 * each show a dialog and start nothing.
	 */
	private void startSearchingTask() {
		// Checked before the length test so that an empty field gets its own dialog rather than
		// the short-text one.
		if(((EditText) findViewById(R.id.text_search_search)).getText().toString().equalsIgnoreCase("")){
			
			Dialog dialogNoTextSearch = new Dialog(SearchFiltri.this);
			dialogNoTextSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogNoTextSearch.setContentView(R.layout.dialog_no_text_search);
			dialogNoTextSearch.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
			dialogNoTextSearch.show();
			// Back dismisses the dialog and the activity stays on this screen; no search is
			// started.
			dialogNoTextSearch.setCancelable(true);
			
		}
		else if(((EditText) findViewById(R.id.text_search_search)).getText().toString().length()<=3){
			
			Dialog dialogShortSearch = new Dialog(SearchFiltri.this);
			dialogShortSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogShortSearch.setContentView(R.layout.dialog_short_search);
			dialogShortSearch.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
			dialogShortSearch.show();
			dialogShortSearch.setCancelable(true);
		}
		else{
		
			// Extras are added below depending on the branch; nothing is started until the end of
			// this block.
			Intent mCaller = new Intent(SearchFiltri.this, Search.class);
			
			String priceService ="";
			// Reset on every search so that earlier prices do not add up: price 0 keeps 5, and
			// price 10 gives 15.
			mRadius = 5;
			if(price != 0){
				mRadius = price+5;
			}
			
			
			String servizi="";
			// Joins the services with commas after a single key, so ["mare","wifi"] gives
			// "&servizi[]=mare,wifi"; an empty list adds nothing.
			if(arrayFiltriServizi.size()!=0){
				servizi="&servizi[]=";
				// The loop stops one short so that the last value gets no trailing comma.
				for(int i=0;i<arrayFiltriServizi.size()-1;i++)
					servizi+=arrayFiltriServizi.get(i)+",";
				servizi+=arrayFiltriServizi.get(arrayFiltriServizi.size()-1);
			}
			
			String alloggio="";				
			// Each pair becomes its own parameter, so ["stanza=1","casa=1"] gives
			// "&stanza=1&casa=1".
			for(String alloggioArray : arrayFiltriAlloggio)
				alloggio+="&"+alloggioArray;
				
				
			
			String lingue="";		
			// Same joining as the services: ["inglese","tedesco"] gives
			// "&lingue[]=inglese,tedesco".
			if(arrayFiltriLingue.size()!=0){
				lingue="&lingue[]=";
				for(int i=0;i<arrayFiltriLingue.size()-1;i++)
					lingue+=arrayFiltriLingue.get(i)+",";
				lingue+=arrayFiltriLingue.get(arrayFiltriLingue.size()-1);
			}  

			// The exact label, case ignored, selects the position search; any other text is
			// treated as a search term.
			if(!((EditText) findViewById(R.id.text_search_search)).getText().toString().equalsIgnoreCase(getString(R.string.search_posizione_corrente))){
				
				// URL-encoded words are joined with "+". Empty tokens left by repeated spaces are
				// skipped after the first token, so "Val  di Noto" becomes "Val+di+Noto".
				String[] termTokenized = ((EditText) findViewById(R.id.text_search_search)).getText().toString().split(" ");
				// Only the words are encoded, and the "+" separators are added afterwards. A
				// leading space leaves an empty first token that is still used, so " Roma" becomes
				// "+Roma".
				String term = Uri.encode(termTokenized[0]);
				for(int i=1; i<termTokenized.length;i++)
					if(!termTokenized[i].equalsIgnoreCase(""))
						term+="+"+Uri.encode(termTokenized[i]);
				
				// In a term search the position is optional: it only goes into the LAT and LNG
				// extras, not into the query string.
				if(userPosition != null && userPosition.getLocation() != null){
					
					// Set the user position lat lng for the first request
					mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LAT, userPosition.getLocation().getLatitude());
					mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LNG, userPosition.getLocation().getLongitude());
				}
				
				// Example: "Val di Noto" with mare and casa=1 selected gives
				// "?term=Val+di+Noto&servizi[]=mare&casa=1".
				mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS, "?"+"term="+term+servizi+priceService+alloggio+lingue);
				
			
			}else{
				
				// A position search needs a Location; without one, the dialog below is shown and
				// the method returns before startActivity.
				if(userPosition != null && userPosition.getLocation() != null){
					// Here term stays empty and the radius limits the area: at price 0 this gives
					// "?term=&lat=…&lng=…&radius=5", followed by the filter parameters.
					mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS, "?term="+"&lat="+userPosition.getLocation().getLatitude()+"&lng="+userPosition.getLocation().getLongitude()+"&radius="+mRadius+servizi+priceService+alloggio+lingue);
					
					// Set the user position lat lng for the first request
					mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LAT, userPosition.getLocation().getLatitude());
					mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LNG, userPosition.getLocation().getLongitude());
				}
				else{
					Dialog dialogNoConnection = new Dialog(SearchFiltri.this);
					dialogNoConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogNoConnection.setContentView(R.layout.dialog_no_connection);
					dialogNoConnection.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
					dialogNoConnection.show();
					dialogNoConnection.setCancelable(true);
					// No position available: stay here and show the dialog
					return;
				}
			}

			// Reached from the term-search branch every time, and from the position branch only
			// when a Location was available.
			startActivity(mCaller);
			
			// Forward slide; onBackPressed plays the mirrored pair of animations when leaving this
			// screen.
			overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
			
		}
	}

	/**
	 * Wires the buttons of one inflated filter page, chosen by its page number from 1 to 5; any
	 * other number wires nothing. Every toggle follows the same pattern: the image's content
	 * description holds "true" or "false" as the on/off state. A tap swaps the image between its
	 * normal and pressed drawables and adds or removes one fixed value in one filter list. Views
	 * are looked up inside the passed page view, so ids resolve within that page.
	 */
	private void setupButtonFiltro(View view, int numberPage) {
		// Page 1 holds the price bar and the first six service toggles.
		if(numberPage == 1){
			// Init display calculation
			DPIPixelCalculator.init(getResources());
			
			// Set height for dynamic dpi
			((ComboLabeledSeekBar) view.findViewById(R.id.seekbar_search_prezzo)).getLayoutParams().height = DPIPixelCalculator.pixelToDpi(5);
			// Read once at setup so that a search made without moving the bar still uses the bar's
			// starting progress.
			price = ((ComboLabeledSeekBar) view.findViewById(R.id.seekbar_search_prezzo)).getProgress();
			((ComboLabeledSeekBar) view.findViewById(R.id.seekbar_search_prezzo)).setOnSeekBarChangeListener(((ComboLabeledSeekBar) view.findViewById(R.id.seekbar_search_prezzo)).new ComboLabeledSeekBarListener(){
				// Starting and stopping a drag need no handling; price follows every progress
				// change instead.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The base ComboLabeledSeekBarListener runs first, then price is re-read from
					// the bar.
					super.onProgressChanged(seekBar, progress, fromUser);
					price = ((ComboLabeledSeekBar) view.findViewById(R.id.seekbar_search_prezzo)).getProgress();
				}
			});
			((RelativeLayout) view.findViewById(R.id.btn_filtro_agri_top)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any state other than "true" counts as off, so the first tap turns the filter
					// on, adds "qualità" and shows the pressed image; the next tap reverses all
					// three. ArrayList.remove drops one matching entry, so adds and removes stay
					// paired.
					if(((ImageView) view.findViewById(R.id.img_filtro_agri_top)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_agri_top)).setImageResource(R.drawable.img_filtro_agri_top);
						((ImageView) view.findViewById(R.id.img_filtro_agri_top)).setContentDescription("false");
						arrayFiltriServizi.remove("qualità");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_agri_top)).setImageResource(R.drawable.img_filtro_agri_top_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_agri_top)).setContentDescription("true");
						arrayFiltriServizi.add("qualità");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_agri)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same toggle for "agriturismo" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_agri)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_agri)).setImageResource(R.drawable.img_filtro_agri);
						((ImageView) view.findViewById(R.id.img_filtro_agri)).setContentDescription("false");
						arrayFiltriServizi.remove("agriturismo");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_agri)).setImageResource(R.drawable.img_filtro_agri_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_agri)).setContentDescription("true");
						arrayFiltriServizi.add("agriturismo");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_vacanze)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "verdi" in the services list; the value does not match the button's
					// id.
					if(((ImageView) view.findViewById(R.id.img_filtro_vacanze)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_vacanze)).setImageResource(R.drawable.img_filtro_vacanze);
						((ImageView) view.findViewById(R.id.img_filtro_vacanze)).setContentDescription("false");
						arrayFiltriServizi.remove("verdi");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_vacanze)).setImageResource(R.drawable.img_filtro_vacanze_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_vacanze)).setContentDescription("true");
						arrayFiltriServizi.add("verdi");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_alloggio)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "alloggio" as a service value; it goes into the services list, not
					// into the accommodation pairs filled on page 4.
					if(((ImageView) view.findViewById(R.id.img_filtro_alloggio)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_alloggio)).setImageResource(R.drawable.img_filtro_alloggio);
						((ImageView) view.findViewById(R.id.img_filtro_alloggio)).setContentDescription("false");
						arrayFiltriServizi.remove("alloggio");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_alloggio)).setImageResource(R.drawable.img_filtro_alloggio_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_alloggio)).setContentDescription("true");
						arrayFiltriServizi.add("alloggio");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_tenda)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "campeggio" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_tenda)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_tenda)).setImageResource(R.drawable.img_filtro_tenda);
						((ImageView) view.findViewById(R.id.img_filtro_tenda)).setContentDescription("false");
						arrayFiltriServizi.remove("campeggio");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_tenda)).setImageResource(R.drawable.img_filtro_tenda_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_tenda)).setContentDescription("true");						
						arrayFiltriServizi.add("campeggio");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_ristorante)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "ristorazione"; the ristori button on page 3 uses the separate value
					// "ristoro".
					if(((ImageView) view.findViewById(R.id.img_filtro_ristorante)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_ristorante)).setImageResource(R.drawable.img_filtro_ristorante);
						((ImageView) view.findViewById(R.id.img_filtro_ristorante)).setContentDescription("false");
						arrayFiltriServizi.remove("ristorazione");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_ristorante)).setImageResource(R.drawable.img_filtro_ristorante_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_ristorante)).setContentDescription("true");						
						arrayFiltriServizi.add("ristorazione");
					}

				}
			});

		}
		// Page 2 holds six more service toggles, all writing to arrayFiltriServizi.
		if(numberPage == 2){

			((RelativeLayout) view.findViewById(R.id.btn_filtro_bio)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "biologica", using the same content-description state as the page 1
					// toggles.
					if(((ImageView) view.findViewById(R.id.img_filtro_bio)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_bio)).setImageResource(R.drawable.img_filtro_bio);
						((ImageView) view.findViewById(R.id.img_filtro_bio)).setContentDescription("false");
						arrayFiltriServizi.remove("biologica");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_bio)).setImageResource(R.drawable.img_filtro_bio_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_bio)).setContentDescription("true");
						arrayFiltriServizi.add("biologica");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_degustazione)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "prodotti" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_degustazione)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_degustazione)).setImageResource(R.drawable.img_filtro_degustazione);
						((ImageView) view.findViewById(R.id.img_filtro_degustazione)).setContentDescription("false");
						arrayFiltriServizi.remove("prodotti");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_degustazione)).setImageResource(R.drawable.img_filtro_degustazione_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_degustazione)).setContentDescription("true");
						arrayFiltriServizi.add("prodotti");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_disabili)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "disabili" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_disabili)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_disabili)).setImageResource(R.drawable.img_filtro_disabili);
						((ImageView) view.findViewById(R.id.img_filtro_disabili)).setContentDescription("false");
						arrayFiltriServizi.remove("disabili");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_disabili)).setImageResource(R.drawable.img_filtro_disabili_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_disabili)).setContentDescription("true");
						arrayFiltriServizi.add("disabili");
					}

				}
			});


			((RelativeLayout) view.findViewById(R.id.btn_filtro_mare)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "mare" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_mare)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_mare)).setImageResource(R.drawable.img_filtro_mare);
						((ImageView) view.findViewById(R.id.img_filtro_mare)).setContentDescription("false");
						arrayFiltriServizi.remove("mare");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_mare)).setImageResource(R.drawable.img_filtro_mare_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_mare)).setContentDescription("true");
						arrayFiltriServizi.add("mare");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_equitazione)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "equitazione" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_equitazione)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_equitazione)).setImageResource(R.drawable.img_filtro_equitazione);
						((ImageView) view.findViewById(R.id.img_filtro_equitazione)).setContentDescription("false");
						arrayFiltriServizi.remove("equitazione");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_equitazione)).setImageResource(R.drawable.img_filtro_equitazione_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_equitazione)).setContentDescription("true");
						arrayFiltriServizi.add("equitazione");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_piscina)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Last toggle on page 2, for "piscina".
					if(((ImageView) view.findViewById(R.id.img_filtro_piscina)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_piscina)).setImageResource(R.drawable.img_filtro_piscina);
						((ImageView) view.findViewById(R.id.img_filtro_piscina)).setContentDescription("false");
						arrayFiltriServizi.remove("piscina");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_piscina)).setImageResource(R.drawable.img_filtro_piscina_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_piscina)).setContentDescription("true");						
						arrayFiltriServizi.add("piscina");
					}

				}
			});
		}
		// Page 3 holds six service toggles, wired like those on pages 1 and 2.
		if(numberPage == 3){

			((RelativeLayout) view.findViewById(R.id.btn_filtro_tennis)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "tennis" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_tennis)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_tennis)).setImageResource(R.drawable.img_filtro_tennis);
						((ImageView) view.findViewById(R.id.img_filtro_tennis)).setContentDescription("false");
						arrayFiltriServizi.remove("tennis");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_tennis)).setImageResource(R.drawable.img_filtro_tennis_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_tennis)).setContentDescription("true");						
						arrayFiltriServizi.add("tennis");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_bicicletta)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "bicicletta" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_bicicletta)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_bicicletta)).setImageResource(R.drawable.img_filtro_bicicletta);
						((ImageView) view.findViewById(R.id.img_filtro_bicicletta)).setContentDescription("false");
						arrayFiltriServizi.remove("bicicletta");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_bicicletta)).setImageResource(R.drawable.img_filtro_bicicletta_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_bicicletta)).setContentDescription("true");						
						arrayFiltriServizi.add("bicicletta");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_didattiche)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "didattiche" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_didattiche)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_didattiche)).setImageResource(R.drawable.img_filtro_didattiche);
						((ImageView) view.findViewById(R.id.img_filtro_didattiche)).setContentDescription("false");
						arrayFiltriServizi.remove("didattiche");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_didattiche)).setImageResource(R.drawable.img_filtro_didattiche_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_didattiche)).setContentDescription("true");						
						arrayFiltriServizi.add("didattiche");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_sconti)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "sconto" in the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_sconti)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_sconti)).setImageResource(R.drawable.img_filtro_sconti);
						((ImageView) view.findViewById(R.id.img_filtro_sconti)).setContentDescription("false");
						arrayFiltriServizi.remove("sconto");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_sconti)).setImageResource(R.drawable.img_filtro_sconti_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_sconti)).setContentDescription("true");						
						arrayFiltriServizi.add("sconto");
					}

				}
			});


			((RelativeLayout) view.findViewById(R.id.btn_filtro_ristori)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The ristori button drives the img_filtro_ristoro image, so both ids must be
					// kept in step if this toggle is changed.
					if(((ImageView) view.findViewById(R.id.img_filtro_ristoro)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_ristoro)).setImageResource(R.drawable.img_filtro_ristoro);
						((ImageView) view.findViewById(R.id.img_filtro_ristoro)).setContentDescription("false");
						arrayFiltriServizi.remove("ristoro");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_ristoro)).setImageResource(R.drawable.img_filtro_ristoro_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_ristoro)).setContentDescription("true");						
						arrayFiltriServizi.add("ristoro");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_wifi)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "wifi", the last service on page 3.
					if(((ImageView) view.findViewById(R.id.img_filtro_wifi)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_wifi)).setImageResource(R.drawable.img_filtro_wifi);
						((ImageView) view.findViewById(R.id.img_filtro_wifi)).setContentDescription("false");
						arrayFiltriServizi.remove("wifi");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_wifi)).setImageResource(R.drawable.img_filtro_wifi_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_wifi)).setContentDescription("true");						
						arrayFiltriServizi.add("wifi");
					}

				}
			});
		}
		// Page 4 mixes one service toggle with three accommodation toggles that write key=value
		// pairs instead.
		if(numberPage == 4){

			((RelativeLayout) view.findViewById(R.id.btn_filtro_sala)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// "convegni" still goes into the services list.
					if(((ImageView) view.findViewById(R.id.img_filtro_sala)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_sala)).setImageResource(R.drawable.img_filtro_sala);
						((ImageView) view.findViewById(R.id.img_filtro_sala)).setContentDescription("false");
						arrayFiltriServizi.remove("convegni");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_sala)).setImageResource(R.drawable.img_filtro_sala_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_sala)).setContentDescription("true");						
						arrayFiltriServizi.add("convegni");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_camere)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// From here on the values go into arrayFiltriAlloggio; "stanza=1" becomes
					// "&stanza=1" in the query string.
					if(((ImageView) view.findViewById(R.id.img_filtro_camere)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_camere)).setImageResource(R.drawable.img_filtro_camere);
						((ImageView) view.findViewById(R.id.img_filtro_camere)).setContentDescription("false");
						arrayFiltriAlloggio.remove("stanza=1");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_camere)).setImageResource(R.drawable.img_filtro_camere_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_camere)).setContentDescription("true");
						arrayFiltriAlloggio.add("stanza=1");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_appartamento)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Adds or removes "appartamento=1" as its own parameter.
					if(((ImageView) view.findViewById(R.id.img_filtro_appartamento)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_appartamento)).setImageResource(R.drawable.img_filtro_appartamento);
						((ImageView) view.findViewById(R.id.img_filtro_appartamento)).setContentDescription("false");
						arrayFiltriAlloggio.remove("appartamento=1");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_appartamento)).setImageResource(R.drawable.img_filtro_appartamento_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_appartamento)).setContentDescription("true");						
						arrayFiltriAlloggio.add("appartamento=1");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_casa)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Adds or removes "casa=1" as its own parameter.
					if(((ImageView) view.findViewById(R.id.img_filtro_casa)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_casa)).setImageResource(R.drawable.img_filtro_casa);
						((ImageView) view.findViewById(R.id.img_filtro_casa)).setContentDescription("false");
						arrayFiltriAlloggio.remove("casa=1");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_casa)).setImageResource(R.drawable.img_filtro_casa_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_casa)).setContentDescription("true");
						arrayFiltriAlloggio.add("casa=1");
					}

				}
			});


		}
		// Page 5 holds the language toggles, which fill arrayFiltriLingue.
		if(numberPage == 5){

			((RelativeLayout) view.findViewById(R.id.btn_filtro_lingua_inglese)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// All four language buttons share the img_filtro_lingua drawables, so only the
					// content description tells their states apart.
					if(((ImageView) view.findViewById(R.id.img_filtro_lingua_inglese)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_lingua_inglese)).setImageResource(R.drawable.img_filtro_lingua);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_inglese)).setContentDescription("false");
						arrayFiltriLingue.remove("inglese");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_lingua_inglese)).setImageResource(R.drawable.img_filtro_lingua_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_inglese)).setContentDescription("true");						
						arrayFiltriLingue.add("inglese");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_lingua_francese)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "francese" in the languages list.
					if(((ImageView) view.findViewById(R.id.img_filtro_lingua_francese)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_lingua_francese)).setImageResource(R.drawable.img_filtro_lingua);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_francese)).setContentDescription("false");
						arrayFiltriLingue.remove("francese");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_lingua_francese)).setImageResource(R.drawable.img_filtro_lingua_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_francese)).setContentDescription("true");
						arrayFiltriLingue.add("francese");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_lingua_tedesco)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "tedesco" in the languages list.
					if(((ImageView) view.findViewById(R.id.img_filtro_lingua_tedesco)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_lingua_tedesco)).setImageResource(R.drawable.img_filtro_lingua);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_tedesco)).setContentDescription("false");
						arrayFiltriLingue.remove("tedesco");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_lingua_tedesco)).setImageResource(R.drawable.img_filtro_lingua_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_tedesco)).setContentDescription("true");						
						arrayFiltriLingue.add("tedesco");
					}

				}
			});

			((RelativeLayout) view.findViewById(R.id.btn_filtro_lingua_spagnolo)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles "spagnolo" in the languages list.
					if(((ImageView) view.findViewById(R.id.img_filtro_lingua_spagnolo)).getContentDescription().toString().equalsIgnoreCase("true")){
						((ImageView) view.findViewById(R.id.img_filtro_lingua_spagnolo)).setImageResource(R.drawable.img_filtro_lingua);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_spagnolo)).setContentDescription("false");
						arrayFiltriLingue.remove("spagnolo");
					}
					else{
						((ImageView) view.findViewById(R.id.img_filtro_lingua_spagnolo)).setImageResource(R.drawable.img_filtro_lingua_pressed);
						((ImageView) view.findViewById(R.id.img_filtro_lingua_spagnolo)).setContentDescription("true");						
						arrayFiltriLingue.add("spagnolo");
					}

				}
			});
		}
	}

	

	/**
	 * Monitoring starts on every resume, so a return from Settings or from the results picks up
	 * the providers as they are then and goes on getting updates that onPause stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The value returned when monitoring starts becomes the first position, and the listener
		// replaces it with each later update, so startSearchingTask always reads the latest one.
		userPosition = startMonitoringUserLocation(new LocationEngineListener() {
			
			// Runs on each update from the engine; only the stored position changes, and the
			// search field is not touched.
			@Override
			public void onLocationChangeAsCriteria(LocationEngineObj update) {
				// Set the updated position
				userPosition = update;		
			}
		});
	}

	/**
	 * The first back press closes an open sliding menu; only when the menu is closed does back
	 * leave the screen, with a slide that mirrors the one used to open Search.
	 */
	@Override
	public void onBackPressed() {
		if(mMenu.isMenuShowing()){
			mMenu.showContent(true);
		}
		else{
			super.onBackPressed();
			overridePendingTransition( R.anim.slide_in_left, R.anim.slide_out_right );

		}

	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
	    // Only the settings screen started from the position dialog is handled; resultCode is not
	    // checked because the GPS state is read directly.
	    if ( requestCode == GPS_ENABLE_CODE ) {
	        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
	        // If GPS is still off, nothing changes and the user can tap the position button again
	        // to get the dialog.
	        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
	            ((EditText) findViewById(R.id.text_search_search)).setText(getString(R.string.search_posizione_corrente));
	            ((ImageView) findViewById(R.id.img_search_position)).setImageResource(R.drawable.btn_search_position_pressed);
	        }
	    }
	}

	

}
