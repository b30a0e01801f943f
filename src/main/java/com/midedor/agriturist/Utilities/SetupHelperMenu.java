/*
 * Builds a left-side sliding drawer for an Activity and wires each row in the drawer to
 * navigation. setupMenu attaches the SlidingMenu and sizes it from the screen width, then calls
 * setupMenuBtn. setupMenuBtn gives each row a touch listener that shows a pressed icon and text
 * colour on ACTION_DOWN. On ACTION_UP each listener restores the normal look, closes the drawer
 * and starts the target Activity, unless that screen is already showing. All listeners share the
 * captured drawer view, the menu and the caller's keyAgriturismo, which decides whether an
 * AgriturismiSpeciali screen counts as already showing.
 */
package com.midedor.agriturist.Utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.agriturist.AgriturismiSpeciali.AgriturismiSpeciali;
import com.midedor.agriturist.Data.IntentCallerConstant;
import com.midedor.agriturist.Home.Home;
import com.midedor.agriturist.Offerte.Offerte;
import com.midedor.agriturist.Preferiti.Preferiti;
import com.midedor.agriturist.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Lets the code call Display.getSize, which is newer than the minimum API; the call is reached
 * only on versions that have it.
 */
@SuppressLint("NewApi")
public class SetupHelperMenu {

	/**
	 * Hex colours given to Color.parseColor on every touch event: the first is the normal row text
	 * colour, the second the pressed one.
	 */
	private static final String COLOR_TEXT_NORMAL = "#0075be";
	private static final String COLOR_TEXT_PRESS = "#ffcf00";
	
	/**
	 * Passed to AgriturismiSpeciali as KEY_PROPERTY_TYPE_AGRITURISMO_SPECIALE and compared
	 * case-insensitively with keyAgriturismo to tell whether that list is already open.
	 */
	public static final String KEY_AGRITURISMI_AMICI = "KeyAgriturismiAmici";
	/**
	 * These keys play the same role for the other three lists. They must differ
	 * case-insensitively, or one button would treat another button's open list as its own and do
	 * nothing.
	 */
	public static final String KEY_AGRITURISMI_DIDATTICHE = "KeyAgriturismiDidattiche";
	public static final String KEY_AGRITURISMI_CERTIFICATI= "KeyAgriturismiCertificati";
	public static final String KEY_AGRITURISMI_PRODOTTI= "KeyAgriturismiConProdotti";
		
	/**
	 * Setup Sliding Menu.
	 * @param cnt Current Context
	 * @param keyAgriturismo Key Tipologia Agriturismo 
	 * @return Il menu.
	 */
	public static SlidingMenu setupMenu(final Activity cnt, final String keyAgriturismo) {
		// A new menu is built each time this is called, so each Activity that calls it gets its
		// own drawer, attached to its own window.
		final SlidingMenu mMenu = new SlidingMenu(cnt);
		mMenu.attachToActivity(cnt, SlidingMenu.SLIDING_WINDOW);
		mMenu.setMode(SlidingMenu.LEFT);
		//get screen dimensions
		Display display = cnt.getWindowManager().getDefaultDisplay();
		int width;
		// Display.getSize exists only from HONEYCOMB_MR2 (API 13), so older devices fall back to
		// the deprecated getWidth.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) { 
			width = display.getWidth(); 
		} 
		else { 
			Point size = new Point();
			display.getSize(size); 
			width = size.x;  
		} 
		//setup the slide
		mMenu.setFadeDegree(0.35f);
		// Margin mode lets the drawer open only by swiping from the screen edge, leaving gestures
		// over the rest of the content to the Activity.
		mMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// The layout must be set here, before setupMenuBtn, because that method looks up the rows
		// in the view returned by getMenu. With a 1080 px wide screen the offset below is 360, so
		// the drawer covers 720 px.
		mMenu.setMenu(R.layout.menu_home);
		//the content stays visible for a third of the screen width
		mMenu.setBehindOffset((int) (width/3f));
		//setup menu buttons
		setupMenuBtn(cnt, mMenu, keyAgriturismo);
		// The caller keeps the returned menu, for example to toggle it from a button.
		return mMenu;
	}
	
	/**
	 * button setup for the menu.
	 * @param cnt Current Context
	 * @param mMenu The Sliding Menu
	 * @param keyAgriturismo Key Tipologia Agriturismo 
	 */
	private static void setupMenuBtn (final Activity cnt, final SlidingMenu mMenu, final String keyAgriturismo) {
		// Every listener below captures this view and looks up its icon and label in it again on
		// each event.
		final View drawer = mMenu.getMenu();
		// One variable is reused for every row; each listener is bound before the variable is
		// reassigned.
		RelativeLayout  mBtn;
		
		// Home row: this row passes no extras.
		mBtn = (RelativeLayout) drawer.findViewById(R.id.btn_menu_home);
		mBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN is what makes Android deliver the later ACTION_UP
				// to this listener; returning false here would end the gesture for it.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView) drawer.findViewById(R.id.img_menu_home)).setImageResource(R.drawable.img_menu_agri_pressed);
					((TextView) drawer.findViewById(R.id.text_menu_home)).setTextColor(Color.parseColor(COLOR_TEXT_PRESS));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) drawer.findViewById(R.id.img_menu_home)).setImageResource(R.drawable.img_menu_agri);
					((TextView) drawer.findViewById(R.id.text_menu_home)).setTextColor(Color.parseColor(COLOR_TEXT_NORMAL));
					// The drawer slides shut with animation before any new Activity starts, so the
					// drawer is closed when the user comes back to this screen.
					mMenu.showContent(true);
					// When the current screen is already Home, the tap only closes the drawer.
					if (!(cnt instanceof Home)) {
						Intent mCaller = new Intent(cnt, Home.class);
						cnt.startActivity(mCaller);
						// Starts the new screen's slide-in-from-the-right animation, replacing the
						// default transition.
						cnt.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					return true;
				}
				// Other actions, such as ACTION_MOVE or ACTION_CANCEL, are not consumed and leave
				// the look as it is.
				return false;
			}
		});
		
		// This row opens the AgriturismiSpeciali list filtered by the "qualita" service.
		mBtn = (RelativeLayout) drawer.findViewById(R.id.btn_menu_agri);
		mBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView) drawer.findViewById(R.id.img_menu_agri)).setImageResource(R.drawable.img_menu_agri_qualita_pressed);
					((TextView) drawer.findViewById(R.id.text_menu_agri)).setTextColor(Color.parseColor(COLOR_TEXT_PRESS));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) drawer.findViewById(R.id.img_menu_agri)).setImageResource(R.drawable.img_menu_agri_qualita);
					((TextView) drawer.findViewById(R.id.text_menu_agri)).setTextColor(Color.parseColor(COLOR_TEXT_NORMAL));
					mMenu.showContent(true);
					// Worked cases: from any non-AgriturismiSpeciali screen the list always opens.
					// From AgriturismiSpeciali with key "KeyAgriturismiAmici", the key differs, so
					// the certificati list opens. With "keyagriturismicertificati" the
					// case-insensitive match means no new Activity starts. With a null key inside
					// AgriturismiSpeciali nothing starts either.
					if (!(cnt instanceof AgriturismiSpeciali) || 
							(keyAgriturismo != null && !keyAgriturismo.equalsIgnoreCase(KEY_AGRITURISMI_CERTIFICATI))) {
						Intent mCaller = new Intent(cnt, AgriturismiSpeciali.class);
						//passo come parametri dei param per la query
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS, "?term=&servizi[]=qualita");
						//passo la key per determinare il tipo di AgriturismiSpeciali da aprire.
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_TYPE_AGRITURISMO_SPECIALE, KEY_AGRITURISMI_CERTIFICATI);
						cnt.startActivity(mCaller);
						cnt.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					return true;
				}
				return false;
			}
		});
		
		// Products row: it follows the same pattern as the row above, with the "prodotti" service
		// filter and its own key.
		mBtn = (RelativeLayout) drawer.findViewById(R.id.btn_menu_prodotti);
		mBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView) drawer.findViewById(R.id.img_menu_prodotti)).setImageResource(R.drawable.img_menu_agri_prodotti_pressed);
					((TextView) drawer.findViewById(R.id.text_menu_prodotti)).setTextColor(Color.parseColor(COLOR_TEXT_PRESS));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) drawer.findViewById(R.id.img_menu_prodotti)).setImageResource(R.drawable.img_menu_agri_prodotti);
					((TextView) drawer.findViewById(R.id.text_menu_prodotti)).setTextColor(Color.parseColor(COLOR_TEXT_NORMAL));
					mMenu.showContent(true);
					// This is the same test as for the certificati row, made against
					// KEY_AGRITURISMI_PRODOTTI.
					if (!(cnt instanceof AgriturismiSpeciali) || 
							(keyAgriturismo != null && !keyAgriturismo.equalsIgnoreCase(KEY_AGRITURISMI_PRODOTTI))) {
						Intent mCaller = new Intent(cnt, AgriturismiSpeciali.class);
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS,"?term=&servizi[]=prodotti");
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_TYPE_AGRITURISMO_SPECIALE, KEY_AGRITURISMI_PRODOTTI);
						cnt.startActivity(mCaller);
						cnt.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					return true;
				}
				return false;
			}
		});
		
		// Didactic row: it follows the same pattern, with the "didattiche" service filter and
		// KEY_AGRITURISMI_DIDATTICHE.
		mBtn = (RelativeLayout) drawer.findViewById(R.id.btn_menu_didattiche);
		mBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView) drawer.findViewById(R.id.img_menu_didattiche)).setImageResource(R.drawable.img_menu_agri_didattiche_pressed);
					((TextView) drawer.findViewById(R.id.text_menu_didattiche)).setTextColor(Color.parseColor(COLOR_TEXT_PRESS));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) drawer.findViewById(R.id.img_menu_didattiche)).setImageResource(R.drawable.img_menu_agri_didattiche);
					((TextView) drawer.findViewById(R.id.text_menu_didattiche)).setTextColor(Color.parseColor(COLOR_TEXT_NORMAL));
					mMenu.showContent(true);
					// A list is started here unless the current screen is AgriturismiSpeciali and
					// its key is null or equals KEY_AGRITURISMI_DIDATTICHE.
					if (!(cnt instanceof AgriturismiSpeciali) || 
							(keyAgriturismo != null && !keyAgriturismo.equalsIgnoreCase(KEY_AGRITURISMI_DIDATTICHE))) {
						Intent mCaller = new Intent(cnt, AgriturismiSpeciali.class);
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS,"?term=&servizi[]=didattiche");
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_TYPE_AGRITURISMO_SPECIALE, KEY_AGRITURISMI_DIDATTICHE);
						cnt.startActivity(mCaller);
						cnt.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					return true;
				}
					
				return false;
			}
		});
		

		// Amici row: unlike the three rows above, its query filters on cani_non_ammessi=0 rather
		// than on a servizi[] entry.
		mBtn = (RelativeLayout) drawer.findViewById(R.id.btn_menu_amici);
		mBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView) drawer.findViewById(R.id.img_menu_amici)).setImageResource(R.drawable.img_menu_agri_amici_pressed);
					((TextView) drawer.findViewById(R.id.text_menu_amici)).setTextColor(Color.parseColor(COLOR_TEXT_PRESS));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) drawer.findViewById(R.id.img_menu_amici)).setImageResource(R.drawable.img_menu_agri_amici);
					((TextView) drawer.findViewById(R.id.text_menu_amici)).setTextColor(Color.parseColor(COLOR_TEXT_NORMAL));
					mMenu.showContent(true);
					// This is the same test as the other AgriturismiSpeciali rows, made against
					// KEY_AGRITURISMI_AMICI.
					if (!(cnt instanceof AgriturismiSpeciali) || 
							(keyAgriturismo != null && !keyAgriturismo.equalsIgnoreCase(KEY_AGRITURISMI_AMICI))) {
						Intent mCaller = new Intent(cnt, AgriturismiSpeciali.class);
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS,"?term=&cani_non_ammessi=0");
						mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_TYPE_AGRITURISMO_SPECIALE, KEY_AGRITURISMI_AMICI);
						cnt.startActivity(mCaller);
						cnt.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					return true;
				}
				return false;
			}
		});
		
		// Offerte row: it starts Offerte with no extras, so it passes no search parameters.
		mBtn = (RelativeLayout) drawer.findViewById(R.id.btn_menu_offerte);
		mBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView) drawer.findViewById(R.id.img_menu_offerte)).setImageResource(R.drawable.img_menu_offerte_pressed);
					((TextView) drawer.findViewById(R.id.text_menu_offerte)).setTextColor(Color.parseColor(COLOR_TEXT_PRESS));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) drawer.findViewById(R.id.img_menu_offerte)).setImageResource(R.drawable.img_menu_offerte);
					((TextView) drawer.findViewById(R.id.text_menu_offerte)).setTextColor(Color.parseColor(COLOR_TEXT_NORMAL));
					mMenu.showContent(true);
					// This check is by class only, so from an Offerte screen the tap just closes
					// the drawer.
					if (!(cnt instanceof Offerte)) {
						Intent mCaller = new Intent(cnt, Offerte.class);
						cnt.startActivity(mCaller);
						cnt.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					return true;
				}
				return false;
			}
		});
		
		// Preferiti row: it follows the same class-only check and no-extras pattern as the Home
		// and Offerte rows.
		mBtn = (RelativeLayout) drawer.findViewById(R.id.btn_menu_preferiti);
		mBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					((ImageView) drawer.findViewById(R.id.img_menu_preferiti)).setImageResource(R.drawable.img_menu_favorite_pressed);
					((TextView) drawer.findViewById(R.id.text_menu_preferiti)).setTextColor(Color.parseColor(COLOR_TEXT_PRESS));
					return true;
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					((ImageView) drawer.findViewById(R.id.img_menu_preferiti)).setImageResource(R.drawable.img_menu_favorite);
					((TextView) drawer.findViewById(R.id.text_menu_preferiti)).setTextColor(Color.parseColor(COLOR_TEXT_NORMAL));
					mMenu.showContent(true);
					// When the current screen is already Preferiti, no second copy is started; the
					// tap only closes the drawer.
					if (!(cnt instanceof Preferiti)) {
						Intent mCaller = new Intent(cnt, Preferiti.class);
						cnt.startActivity(mCaller);
						cnt.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
					return true;
				}
				return false;
			}
		});
		
		
	}

}
