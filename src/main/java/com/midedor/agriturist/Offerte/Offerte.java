/*
 * Shows offers as a paged grid, filtered by one of three search terms picked on a segmented tab
 * control. onCreate, and each tab change, start an AsyncTask that asks ManagerData for one page on
 * the thread pool; pulling from the end of the grid asks for the next page with the same filter.
 * Each result is added to the shared mListaAgriturismi, and mPage takes the page value the manager
 * returns, where -2 shows the empty-list text. GridOfferte draws that list with a cached thumbnail
 * and a distance from the device's last known location. Tapping a cell opens Agriturismo with that
 * item.
 */
package com.midedor.agriturist.Offerte;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midedor.agriturist.Agriturismo.Agriturismo;
import com.midedor.agriturist.AgriturismoObj;
import com.midedor.agriturist.Data.IntentCallerConstant;
import com.midedor.agriturist.Data.ManagerData;
import com.midedor.agriturist.R;
import com.midedor.agriturist.Search.SearchFiltri;
import com.midedor.agriturist.Utilities.DPIPixelCalculator;
import com.midedor.agriturist.Utilities.SetupHelperMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Locale;

public class Offerte extends Activity {
	// CLASS
	private SlidingMenu mMenu;
	/**
	 * Singleton from ManagerData; its paged query runs on the background thread of each download
	 * task.
	 */
	private ManagerData mManager;
	/**
	 * When null, the next finished download builds a new GridOfferte and sets it on the grid;
	 * otherwise that download only hands the list over and refreshes it.
	 */
	private GridOfferte mAdapter = null;
	/**
	 * Latest download started; a tab change cancels it before starting the next one.
	 */
	private AsyncTask<Void, Void, Object[]> mTask = null;

	// GLOBALI
	private ArrayList<AgriturismoObj> mListaAgriturismi = new ArrayList<>();
	/**
	 * Page asked for by the next download, replaced by the second element each download returns.
	 * It starts at 1, the only value for which the wait dialog is shown.
	 */
	private int mPage = 1;
	/**
	 * Starts on the Christmas key, which matches the tab checked in onCreate.
	 */
	private String filtroAttivo = KEY_OFFERTE_NATALE;

	// COSTANTI
	private static final String KEY_OFFERTE_NATALE = "keyOfferteNatale";
	private static final String KEY_OFFERTE_PASQUA = "keyOffertePasqua";
	private static final String KEY_OFFERTE_LAST = "keyOfferteLastMinute";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offerte);

		// Setup Menu
		mMenu = SetupHelperMenu.setupMenu(this, null);

		// Manager
		mManager = ManagerData.getInstance(this);

		// Must run before the grid spacing and margins below are converted with pixelToDpi.
		DPIPixelCalculator.init(getResources());

		// MENU
		((RelativeLayout) findViewById(R.id.btn_offerte_menu)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenu.showMenu(true);
			}
		});

		// FILTRI
		((RelativeLayout) findViewById(R.id.btn_offerte_search)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Offerte.this, SearchFiltri.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		// Download agriturismi
		downloadAgriturismiForFiltro(filtroAttivo, true);

		// TABS
		((SegmentedGroup) findViewById(R.id.control_offerte_switch)).setTintColor(Color.parseColor("#0075be"));
		((SegmentedGroup) findViewById(R.id.control_offerte_switch)).check(R.id.btn_offerte_natale);
		((SegmentedGroup) findViewById(R.id.control_offerte_switch)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup p_group, int p_checkedItem) {

				// Only the three known tab ids change the filter; any other id keeps the old
				// filter, but the reset and new download below still run.
				switch (p_checkedItem) {
				case R.id.btn_offerte_natale:
					filtroAttivo = KEY_OFFERTE_NATALE;
					break;
				case R.id.btn_offerte_pasqua:
					filtroAttivo = KEY_OFFERTE_PASQUA;
					break;
				case R.id.btn_offerte_last:
					filtroAttivo = KEY_OFFERTE_LAST;
					break;

				default:
					break;
				}

				// Paging restarts for the new filter; a null adapter makes onPostExecute build a
				// fresh one on the new list. A download still running for the old filter is
				// cancelled, so its page never reaches the new list.
				mTask.cancel(true);
				mPage = 1;
				mListaAgriturismi.clear();
				mAdapter = null;
				downloadAgriturismiForFiltro(filtroAttivo, true);
			}
		});

		// Grid view
		((PullToRefreshGridView) findViewById(R.id.grid_offerte)).setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		((PullToRefreshGridView) findViewById(R.id.grid_offerte)).getRefreshableView().setVerticalSpacing(DPIPixelCalculator.pixelToDpi(3));
		((PullToRefreshGridView) findViewById(R.id.grid_offerte)).getRefreshableView().setHorizontalSpacing(DPIPixelCalculator.pixelToDpi(3));
		// The grid gets top and bottom margins of pixelToDpi(3) through its RelativeLayout params,
		// which are then set back on the view so they apply.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((PullToRefreshGridView) findViewById(R.id.grid_offerte)).getLayoutParams();
		params.setMargins(0, DPIPixelCalculator.pixelToDpi(3), 0, DPIPixelCalculator.pixelToDpi(3));
		((PullToRefreshGridView) findViewById(R.id.grid_offerte)).setLayoutParams(params);
		((PullToRefreshGridView) findViewById(R.id.grid_offerte)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes straight into mListaAgriturismi, the list the adapter was
				// given, and the chosen item travels to Agriturismo as an intent extra.
				if (mListaAgriturismi.get(position) != null) {
					Intent mCaller = new Intent(Offerte.this, Agriturismo.class);
					mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_AGRITURISMO_DETAIL, mListaAgriturismi.get(position));
					startActivity(mCaller);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		((PullToRefreshGridView) findViewById(R.id.grid_offerte)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The grid only pulls from the end, so each pull fetches page mPage for the
				// current filter and appends it; p_change is false so the grid scrolls on from
				// where the user was.
				downloadAgriturismiForFiltro(filtroAttivo, false);
			}
		});

	}

	/**
	 * Builds the download for page mPage of p_filtro, stores it in mTask and runs it on the thread
	 * pool; p_change true marks a reset list (first load or tab switch), so the grid scrolls near
	 * the top instead of past the last visible item.
	 */
	private void downloadAgriturismiForFiltro(final String p_filtro, final boolean p_change) {
		mTask = new AsyncTask<Void, Void, Object[]>() {
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// dialog
				dialog = new Dialog(Offerte.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_wait);
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
				// Backing out of the dialog cancels the task, so onPostExecute does not run and
				// the list and page stay as they were.
				dialog.setCancelable(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});

				// show dialog
				if (mPage == 1) {
					// Only the first page blocks with the dialog; later pages show just the pull
					// indicator.
					dialog.show();
				}
			}

			@Override
			protected Object[] doInBackground(Void... params) {
				Object[] mResult = null;

				// Check filtro
				switch (p_filtro) {
				// Each filter key maps to a fixed query string; an unknown key matches no case and
				// returns null, which onPostExecute treats as no new data.
				case KEY_OFFERTE_NATALE:
					mResult = mManager.getOfferteiWithParamsPaginated("?term=natale+capodanno", mPage);
					break;
				case KEY_OFFERTE_PASQUA:
					mResult = mManager.getOfferteiWithParamsPaginated("?term=pasqua", mPage);
					break;
				case KEY_OFFERTE_LAST:
					mResult = mManager.getOfferteiWithParamsPaginated("?term=last-minute", mPage);
					break;
				}

				return mResult;
			}

			// The list and the page change here on the UI thread, and only for a task that was
			// not cancelled.
			@Override
			protected void onPostExecute(Object[] mResult) {
				super.onPostExecute(mResult);

				// Check RESULT
				if (mResult != null && mResult[0] != null && ((Integer) mResult[1] != -1 || (Integer) mResult[1] != -2)) {
					if (mListaAgriturismi.size() == 0) {
						// An empty list is replaced by the returned list object itself, not
						// copied, so later pages are added into that returned list.
						mListaAgriturismi = (ArrayList<AgriturismoObj>) mResult[0];
					} else {
						mListaAgriturismi.addAll((ArrayList<AgriturismoObj>) mResult[0]);
					}
					// The returned value becomes the page used by the next pull; for example, if
					// page 1 comes back with 2, the next pull asks for page 2.
					mPage = (Integer) mResult[1];
				}

				// Dismiss dialog
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				// Scroll position
				int pos = 0;
				// For a pull, pos is the last visible cell and the grid scrolls to pos + 1; with
				// cells 0 to 9 visible it moves toward cell 10, the first of the new page. After a
				// reset pos stays 0, so it scrolls to cell 1.
				if (!p_change) {
					pos = ((PullToRefreshGridView) findViewById(R.id.grid_offerte)).getRefreshableView().getLastVisiblePosition();
				}

				// EMPTY LIST
				if (mPage == -2) {
					((PullToRefreshGridView) findViewById(R.id.grid_offerte)).setVisibility(View.GONE);
					((TextView) findViewById(R.id.text_grid_offerte_empty)).setVisibility(View.VISIBLE);
				}
				else if (mPage != -1) {
					// A page value of -1 skips this block; otherwise setValue gives an existing
					// adapter the current list, which matters once the list object has been
					// replaced by a returned one.
					if (mAdapter == null) {
						mAdapter = new GridOfferte(mListaAgriturismi);
						((PullToRefreshGridView) findViewById(R.id.grid_offerte)).setAdapter(mAdapter);
					} else {
						mAdapter.setValue(mListaAgriturismi);
						mAdapter.notifyDataSetChanged();
					}
				}

				// Grid view
				((PullToRefreshGridView) findViewById(R.id.grid_offerte)).getRefreshableView().smoothScrollToPosition(pos + 1);
				// Any page value other than -2 brings the grid back and hides the empty text,
				// undoing an earlier empty result.
				if (mPage != -2) {
					((PullToRefreshGridView) findViewById(R.id.grid_offerte)).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.text_grid_offerte_empty)).setVisibility(View.GONE);
				}
				((PullToRefreshGridView) findViewById(R.id.grid_offerte)).onRefreshComplete();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}



	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu; only with the menu closed does it finish with
		// the reverse slide.
		if (mMenu.isMenuShowing()) {
			mMenu.showContent(true);
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/***************************************
	 * GRID OFFERTE
	 ***********************/
	private class GridOfferte extends ArrayAdapter<AgriturismoObj> {

		/**
		 * List read by getView; setValue swaps it without rebuilding the adapter.
		 */
		private ArrayList<AgriturismoObj> values;
		private ImageLoader mImageLoader;

		public GridOfferte(ArrayList<AgriturismoObj> p_values) {
			super(Offerte.this, R.layout.page_gallery_agriturismi, p_values);

			values = p_values;
			mImageLoader = ImageLoader.getInstance();
			// The shared ImageLoader is initialised with a default configuration each time an
			// adapter is built.
			mImageLoader.init(ImageLoaderConfiguration.createDefault(Offerte.this));
		}

		public void setValue(ArrayList<AgriturismoObj> p_values) {
			values = p_values;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup p_parent) {
			// A recycled cell is reused as it is; only a newly inflated one gets the fixed height
			// of pixelToDpi(406).
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.page_gallery_agriturismi, p_parent, false);
				convertView.getLayoutParams().height = DPIPixelCalculator.pixelToDpi(406);
			}

			// Immagine
			mImageLoader.displayImage(values.get(position).getThumb(), ((ImageView) convertView.findViewById(R.id.img_page_agriturismi_background)),
					new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_placeholder_loader).showImageOnFail(R.drawable.img_placeholder_loader).showImageForEmptyUri(R.drawable.img_placeholder_loader).cacheInMemory(true)
							.cacheOnDisk(true).build());

			// Distanza agriturismo
			AgriturismoObj agriturismo = values.get(position);
			// Whole kilometres, cut down by the int cast but kept as a float, so 12.7 km shows as
			// "12.0 km". Any failure in the block leaves it 0.
			float distance = 0;
			try {
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				// The last GPS fix is tried first; if it is null, the first provider from
				// getAllProviders is asked instead. A null from both, an empty provider list, a
				// SecurityException or an unparseable coordinate all end in the empty catch.
				Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (lastLocation == null) {
					lastLocation = locationManager.getLastKnownLocation(locationManager.getAllProviders().get(0));
				}
				// The provider string is only a label; distanceTo uses just the latitude and
				// longitude parsed from the item.
				Location agriLocation = new Location("time");
				agriLocation.setLatitude(Double.parseDouble(agriturismo.getLat()));
				agriLocation.setLongitude(Double.parseDouble(agriturismo.getLng()));
				distance = (int) (lastLocation.distanceTo(agriLocation) / 1000);
			} catch (Exception e) {
			}

			((TextView) convertView.findViewById(R.id.text_page_agriturmi_nome)).setText(values.get(position).getTitle().toUpperCase(Locale.getDefault()));
			((TextView) convertView.findViewById(R.id.text_page_agriturmi_prezzo)).setText(distance + " km");

			return convertView;
		}
	}
}
