/*
 * Shows the home screen: a search field with a current-position toggle, a sliding menu, and a
 * horizontal gallery of featured farm stays loaded from the network. onCreate sets up the shared
 * helpers and click handlers, then calls downloadAgriturismi, which fetches the featured list on a
 * background thread and fills the gallery on the UI thread. The list and the randomly chosen top
 * entry sit in two fields that the background task writes and the UI code reads afterwards. If
 * there is no connection, or the user cancels the wait dialog, a refresh dialog appears, and
 * tapping it starts the download again. The search button hands a query string, and the
 * coordinates when known, to Search.
 */
package com.midedor.agriturist.Home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.agriturist.Agriturismo.Agriturismo;
import com.midedor.agriturist.AgriturismoObj;
import com.midedor.agriturist.Data.IntentCallerConstant;
import com.midedor.agriturist.Data.ManagerData;
import com.midedor.agriturist.Data.RestConstant;
import com.midedor.agriturist.R;
import com.midedor.agriturist.Search.Search;
import com.midedor.agriturist.Utilities.CheckConnection;
import com.midedor.agriturist.Utilities.DPIPixelCalculator;
import com.midedor.agriturist.Utilities.SetupHelperMenu;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Home extends FragmentActivity {

	/**
	 * Written in doInBackground and read in onPostExecute and the gallery click handler; a
	 * non-null top entry is what tells onPostExecute that a non-empty list arrived.
	 */
	private AgriturismoObj agriturismoEvidenzaTop = null;
	private ArrayList<AgriturismoObj> agriturismiEvidenza = null;

	private ImageLoader mImageloader;

	private ManagerData mManager;
	private SlidingMenu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_home);

		// 1. Inizializzazione elementi globali
		DPIPixelCalculator.init(this.getResources());
		// DPIPixelCalculator and the image loader must be initialised before downloadAgriturismi
		// runs below, because the gallery adapter uses both for every card.
		this.mImageloader = ImageLoader.getInstance();
		this.mImageloader.init(ImageLoaderConfiguration.createDefault(this));
		// The menu is kept in a field so the menu button can open it and onBackPressed can close
		// it.
		this.mMenu = SetupHelperMenu.setupMenu(this, null);
		this.mManager = ManagerData.getInstance(this);

		// 1. Gestione aprire Menu
		((RelativeLayout) this.findViewById(R.id.btn_home_menu)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Home.this.mMenu.showMenu(true);
			}
		});

		// 2. Gestione tasto cerca Agriturismi
		((RelativeLayout) this.findViewById(R.id.btn_home_cerca))
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						Home.this.startSearchingTask();
					}
				});

		// 3. Evento pulsante mia posizione
		((RelativeLayout) this.findViewById(R.id.btn_search_position))
				.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {

						// With GPS enabled, the button toggles "current position" mode; the only
						// record of that mode is the field's text, which startSearchingTask
						// checks.
						LocationManager mLocationManager = (LocationManager) Home.this
								.getSystemService(Context.LOCATION_SERVICE);

						// Check whether the GPS provider is enabled
						if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

							// The comparison ignores case. A match means the mode is on, so this
							// tap clears the field and restores the normal icon; otherwise it
							// writes the marker string and shows the pressed icon.
							if (((EditText) Home.this.findViewById(R.id.text_search_search))
									.getText().toString()
									.equalsIgnoreCase(Home.this
											.getString(R.string.search_posizione_corrente)))
							{

								((EditText) Home.this.findViewById(R.id.text_search_search))
										.setText("");

								((ImageView) Home.this.findViewById(R.id.img_search_position))
										.setImageResource(R.drawable.btn_search_position);
							} else {
								((EditText) Home.this.findViewById(R.id.text_search_search))
										.setText(Home.this
												.getString(R.string.search_posizione_corrente));

								((ImageView) Home.this.findViewById(R.id.img_search_position))
										.setImageResource(R.drawable.btn_search_position_pressed);
							}
						} else {
							// With GPS off, the dialog cannot be dismissed by back or an outside
							// tap; the user must choose one of the two buttons.
							AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);

							builder.setMessage(Home.this.getString(R.string.no_gps))
									.setCancelable(false)
									.setPositiveButton(Home.this.getString(R.string.enable_gps),
											new DialogInterface.OnClickListener()
											{

										public void onClick(DialogInterface dialog, int id) {
											// Opens the system location settings, passing
											// GPS_ENABLE_CODE as the request code.
											Home.this
													.startActivityForResult(
															new Intent(
																	Settings.ACTION_LOCATION_SOURCE_SETTINGS),
															GPS_ENABLE_CODE);
										}
									}).setNegativeButton(Home.this.getString(R.string.abort_gps),
											new DialogInterface.OnClickListener()
											{
												public void onClick(DialogInterface dialog, int id)
												{
													dialog.cancel();
												}
											});

							AlertDialog alert = builder.create();

							alert.show();
						}
					}
				});

		// 4. Download Agriturismi
		this.downloadAgriturismi();

	}

	/**
	 * Builds the Intent for Search from the field's text. Normal text becomes a term query, while
	 * the current-position marker becomes a lat/lng/radius query; if no location is known in that
	 * mode, a dialog is shown and the method returns without starting Search.
	 */
	private void startSearchingTask() {

		Intent mCaller = new Intent(this, Search.class);

		// All four stay empty in this method, so appending them adds nothing: "casa vacanze"
		// yields just "?term=casa+vacanze".
		String priceService = "", servizi = "", lingue = "", alloggio = "";

		// Used only by the current-position branch.
		int mRadius = 15;

		// Get current position (or approximate one)
		Location mCurrentLocation = null;
		LocationManager mLocationManager;
		// Tries the last GPS fix, then the last fix of the first provider the system lists. Any
		// exception is swallowed and leaves the location null, so both branches below handle null.
		try {
			mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mCurrentLocation == null) {
				List<String> providers = mLocationManager.getAllProviders();
				mCurrentLocation = mLocationManager.getLastKnownLocation(providers.get(0));
			}
		} catch (Exception e) {}

		// 0. Controllo se e' stata scelta la posizione corrente
		if (!((EditText) this.findViewById(R.id.text_search_search)).getText().toString()
				.equalsIgnoreCase(this.getString(R.string.search_posizione_corrente)))
		{

			// 1. term da EditText
			// 2. creazione di params
			String[] termTokenized = ((EditText) this.findViewById(R.id.text_search_search))
					.getText().toString().split(" ");
			// Joins the URL-encoded words with "+" for the query string, skipping empty tokens
			// from repeated spaces. For example, "casa  vacanze" becomes "casa+vacanze". The first
			// token is always kept.
			String term = Uri.encode(termTokenized[0]);
			for (int iter = 1; iter < termTokenized.length; iter++) {
				if (!termTokenized[iter].equalsIgnoreCase("")) {
					term += "+" + Uri.encode(termTokenized[iter]);
				}
			}

			// In a text search, coordinates are attached only when known; the search starts either
			// way.
			if (mCurrentLocation != null) {
				// 3. put extra - Latitude and Longitude
				mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LAT, mCurrentLocation.getLatitude());
				mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LNG, mCurrentLocation.getLongitude());
			}
			// 4. put extra - param
			mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS, "?term=" + term + servizi + priceService
					+ alloggio + lingue);

		} else {

			// In current-position mode the term is empty, so a fix at 45.1, 9.2 gives
			// "?term=&lat=45.1&lng=9.2&radius=15".
			if (mCurrentLocation != null) {
				// 1. put extra
				mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS, "?term=" + "&lat="
						+ mCurrentLocation.getLatitude() + "&lng=" + mCurrentLocation.getLongitude()
						+ "&radius=" + mRadius + servizi + priceService + alloggio + lingue);

				// 2. put extra - Latitude and Longitude
				mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LAT, mCurrentLocation.getLatitude());
				mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_LNG, mCurrentLocation.getLongitude());
			} else {
				// No location is known, so Search cannot run in this mode; the dialog is shown and
				// the early return skips startActivity.
				final Dialog dialogNoConnection = new Dialog(this);
				dialogNoConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogNoConnection.setContentView(R.layout.dialog_no_connection);
				dialogNoConnection.getWindow().setBackgroundDrawableResource(
						R.drawable.dialog_rounded_corner_light_black);
				dialogNoConnection.show();
				dialogNoConnection.setCancelable(true);
				// No position available: stay here and show the dialog
				return;
			}
		}
		// overridePendingTransition must follow startActivity to apply the slide to this
		// transition.
		this.startActivity(mCaller);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Fetches the featured list if CheckConnection reports a connection; otherwise it goes
	 * straight to the refresh dialog, whose tap calls this method again.
	 */
	private void downloadAgriturismi() {
		if (CheckConnection.checkConnection(this)) {

			@SuppressLint("NewApi")
			AsyncTask<Void, Void, Void> downloadTask = new AsyncTask<Void, Void, Void>()
			{
				// Created in onPreExecute and dismissed in onPostExecute, so it covers the whole
				// download.
				private Dialog dialog = null;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					this.dialog = new Dialog(Home.this);
					this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					this.dialog.setContentView(R.layout.dialog_wait);
					this.dialog.getWindow().setBackgroundDrawableResource(
							R.drawable.dialog_rounded_corner_light_black);
					this.dialog.show();
					this.dialog.setCancelable(true);

					// Cancelling the wait dialog cancels the task and offers the refresh dialog,
					// so the user can retry.
					this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						public void onCancel(DialogInterface dialog) {
							cancel(true);
							Home.this.showRefreshDialog();
						}
					});
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Skips the request if cancel arrived before the background work began.
					if (!this.isCancelled()) {
						Home.this.agriturismiEvidenza = Home.this.mManager
								.getAgriturismiWithParams(RestConstant.URL_AGRITURISMI_EVIDENZA);
						// On a null or empty result the top entry is left as it was and no pick is
						// made.
						if (Home.this.agriturismiEvidenza != null && !Home.this.agriturismiEvidenza.isEmpty()) {
							Random rand = new Random();
							// Picks one random entry as the top pick. It stays in the list, as
							// nothing else on the screen shows it.
							Home.this.agriturismoEvidenzaTop = Home.this.agriturismiEvidenza
									.get(rand.nextInt(Home.this.agriturismiEvidenza.size()));
						}

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					this.dialog.dismiss();

					// The gallery is filled only when a top entry exists, which doInBackground
					// sets only from a non-empty list.
					if (!this.isCancelled()) {
						if (Home.this.agriturismoEvidenzaTop != null) {

							((TextView) Home.this.findViewById(R.id.text_home_agri_evidenza_luogo))
									.setText(R.string.home_call_to_action);

							// The adapter wraps the same list the click handler indexes. The
							// column count below equals the list size, so every item sits in one
							// row of the grid.
							RowAgriturismiEvidenza adapter = Home.this.new RowAgriturismiEvidenza(
									Home.this.agriturismiEvidenza);

							((TwoWayGridView) Home.this.findViewById(R.id.gallery_agri))
									.setAdapter(adapter);

							((TwoWayGridView) Home.this.findViewById(R.id.gallery_agri))
									.setNumColumns(Home.this.agriturismiEvidenza.size());

							((TwoWayGridView) Home.this.findViewById(R.id.gallery_agri))
									.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener()
									{

										@Override
										public void onItemClick(
												TwoWayAdapterView<?> parent, View view,
												int position, long id) {

											// The position indexes the same list the adapter was
											// built from.
											if (Home.this.agriturismiEvidenza.get(position) != null) {
												// Opens the detail screen for the tapped entry,
												// passing the object itself as the extra.
												Intent mCaller = new Intent(Home.this,
														Agriturismo.class);
												mCaller.putExtra(
														IntentCallerConstant.KEY_PROPERTY_AGRITURISMO_DETAIL,
														Home.this.agriturismiEvidenza
																.get(position));

												Home.this.startActivity(mCaller);
												Home.this.overridePendingTransition(
														R.anim.slide_in_right,
														R.anim.slide_out_left);

											}
										}
									});

							((TwoWayGridView) Home.this.findViewById(R.id.gallery_agri))
									.setHorizontalSpacing(15);
						}
					}
				}
			};

			// Running on THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
			// instead of queuing on the default serial executor.
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			this.showRefreshDialog();
		}
	}

	/**
	 * Back first closes an open menu. Otherwise the root activity gets the default behaviour, and
	 * any other instance finishes with the reverse slide animation.
	 */
	@Override
	public void onBackPressed() {
		if (this.mMenu.isMenuShowing()) {
			this.mMenu.showContent(true);
		} else {
			if (this.isTaskRoot()) {
				super.onBackPressed();
			} else {
				this.finish();
				this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
	}

	/**
	 * Offers a retry: tapping the dialog's container dismisses it and calls downloadAgriturismi
	 * again, which can lead back here if it fails.
	 */
	private void showRefreshDialog() {
		final Dialog dialogRefresh = new Dialog(this);
		dialogRefresh.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogRefresh.setContentView(R.layout.dialog_home_refresh);
		dialogRefresh.getWindow().setBackgroundDrawableResource(
				R.drawable.dialog_rounded_corner_light_black);
		dialogRefresh.show();
		// Not cancelable, so a tap on the container is the only way to close it.
		dialogRefresh.setCancelable(false);

		((RelativeLayout) dialogRefresh.findViewById(R.id.container_dialog_refresh))
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						dialogRefresh.dismiss();
						Home.this.downloadAgriturismi();
					}
				});
	}

	/* ====================================================================== */
	/* ===== Classi private ================================================= */
	/* ====================================================================== */

	private class RowAgriturismiEvidenza extends ArrayAdapter<AgriturismoObj> {

		/**
		 * The same list the grid's click handler reads, so adapter positions and list indexes
		 * match.
		 */
		private final ArrayList<AgriturismoObj> values;

		public RowAgriturismiEvidenza(ArrayList<AgriturismoObj> values) {
			super(Home.this, R.layout.page_gallery_agriturismi, values);

			this.values = values;
		}

		/**
		 * Fills one gallery card with the thumbnail, the upper-cased title and the distance from
		 * the device's last known location. Every call reads the location again.
		 */
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = Home.this.getLayoutInflater().inflate(
						R.layout.page_gallery_agriturismi, parent, false);
				// The width is set only when a view is inflated; recycled views keep the width
				// they already have.
				convertView.getLayoutParams().width = DPIPixelCalculator.pixelToDpi(406);
			}
			// 1. Caricare immagine backgroud
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_placeholder_loader)
					.showImageOnFail(R.drawable.img_placeholder_loader)
					.showImageForEmptyUri(R.drawable.img_placeholder_loader).cacheInMemory(true)
					.cacheOnDisk(true).build();
			// Shows the placeholder while loading, on failure and for an empty URI, and caches the
			// image in memory and on disk.
			Home.this.mImageloader.displayImage(this.values.get(position).getThumb(),
					((ImageView) convertView.findViewById(R.id.img_page_agriturismi_background)),
					options);

			// 2. Nome Agriturismo
			((TextView) convertView.findViewById(R.id.text_page_agriturmi_nome)).setText(this.values
					.get(position).getTitle().toUpperCase(Locale.getDefault()));

			// 3. Distanza Agriturismo
			AgriturismoObj agriturismo = this.values.get(position);

			float distanza;

			// Same lookup order as in startSearchingTask: the last GPS fix first, then the first
			// listed provider.
			Location mCurrentLocation = null;
			LocationManager mLocationManager;
			try {
				mLocationManager = (LocationManager) Home.this
						.getSystemService(Context.LOCATION_SERVICE);
				mCurrentLocation = mLocationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (mCurrentLocation == null) {
					List<String> providers = mLocationManager.getAllProviders();
					mCurrentLocation = mLocationManager.getLastKnownLocation(providers.get(0));
				}

				// The provider name is only a label; this Location serves only as the target of
				// distanceTo.
				Location mLocation = new Location("time");

				mLocation.setLatitude(Double.parseDouble(agriturismo.getLat()));
				mLocation.setLongitude(Double.parseDouble(agriturismo.getLng()));

				// distanceTo gives metres. Dividing by 1000 and casting to int drops the fraction:
				// 12,750 m becomes 12, stored as a float and shown as "12.0 km".
				distanza = (int) (mCurrentLocation.distanceTo(mLocation) / 1000);

			} catch (Exception e) {
				// Any failure lands here and shows "0.0 km", including no known location, no
				// providers, or coordinates that fail to parse.
				distanza = 0;
			}

			((TextView) convertView.findViewById(R.id.text_page_agriturmi_prezzo))
					.setText("" + distanza + " km");

			return convertView;
		}
	}

	/* ====================================================================== */
	/* ===== Private Constants ============================================== */
	/* ====================================================================== */

	/** Code for the sub-activity check the "enable GPS" settings */
	private final int GPS_ENABLE_CODE = 1234;

}
