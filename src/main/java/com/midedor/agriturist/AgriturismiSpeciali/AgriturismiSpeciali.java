/*
 * Shows a grid of agriturismi for the search parameters passed in the launching Intent, loading
 * pages from ManagerData on a background thread. onCreate wires the menu and search buttons, then
 * runs a first AsyncTask behind a cancelable wait dialog. Its onPostExecute fills the grid and
 * installs the item-click and pull-to-refresh listeners, so refresh is only possible after that
 * first load. Each pull from the end runs another AsyncTask that fetches the page held in mPage
 * and appends it to mListAgri. Both tasks and the listeners share mListAgri, mPage and mAdapter.
 */
package com.midedor.agriturist.AgriturismiSpeciali;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

public class AgriturismiSpeciali extends Activity {

	/**
	 * Holds every item loaded so far. The adapter is built on this same list and refresh appends
	 * to it, so item clicks index it by grid position.
	 */
	private ArrayList<AgriturismoObj> mListAgri = new ArrayList<AgriturismoObj>();
	/**
	 * Search parameters from the launching Intent; while null, neither task makes a request and
	 * the list stays empty.
	 */
	private String paramsString = null;
	/**
	 * Page passed to getAgriturismiWithParamsPaginated; after each accepted response it becomes
	 * the response's second element, so the next refresh asks for the page the manager returned.
	 */
	private int mPage = 1;

	private SlidingMenu mMenu;
	/**
	 * Created only once a non-empty list exists; it stays null until then, which the refresh task
	 * checks before reusing it.
	 */
	private GridAgriturismiSpeciali mAdapter = null;

	private ManagerData mManager;

	/**
	 * The order matters: the pixel converter must be set up before pixelToDpi is used by the tasks
	 * and adapter, and mManager and paramsString must be set before the load task reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agriturismi_speciali);
		// Initialize resolution control
		DPIPixelCalculator.init(getResources());
		// initializing menu
		mMenu = SetupHelperMenu.setupMenu(this, getIntent().getStringExtra(IntentCallerConstant.KEY_PROPERTY_TYPE_AGRITURISMO_SPECIALE));
		// getting instance of the ManagerData
		mManager = ManagerData.getInstance(this);
		// getting the params for the search
		paramsString = getIntent().getStringExtra(IntentCallerConstant.KEY_PROPERTY_SEARCH_PARAMS);
		// click listener for sliding menu button
		((RelativeLayout) findViewById(R.id.btn_agriturismi_speciali_menu)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the sliding menu with animation; onBackPressed closes it before the
				// activity can be left.
				mMenu.showMenu(true);

			}
		});
		// click listener for searchButton
		((RelativeLayout) findViewById(R.id.btn_agriturismi_speciali_search)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AgriturismiSpeciali.this, SearchFiltri.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			}
		});
		// fill the list of agriturismi
		new AsyncTask<Void, Void, Void>() {
			// Wait dialog shown in onPreExecute and dismissed at the start of onPostExecute.
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// initializing the dialog
				dialog = new Dialog(AgriturismiSpeciali.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_wait);
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded_corner_light_black);
				dialog.show();
				dialog.setCancelable(true);
				// Cancelling the dialog, for example with back, interrupts the task and also
				// finishes the whole activity with the reverse slide.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						AgriturismiSpeciali.this.finish();
						AgriturismiSpeciali.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

					}
				});

			}

			@Override
			protected Void doInBackground(Void... params) {
				if (!isCancelled()) {
					if (paramsString != null) {
						Object[] mResult = mManager.getAgriturismiWithParamsPaginated(paramsString, mPage);
						// A response is accepted only when the array and its list are non-null and
						// its page is not -1; otherwise mListAgri and mPage keep their values.
						// mResult[1] is cast to Integer, so it must be one.
						if (mResult != null && mResult[0] != null && ((Integer) mResult[1]).intValue() != -1) {
							// The first page replaces the list rather than appending to it.
							mListAgri = ((ArrayList<AgriturismoObj>) mResult[0]);
							mPage = ((Integer) mResult[1]).intValue();
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (!isCancelled()) {
					// With no items, the empty text replaces the grid only when mPage is -2; for
					// any other value the grid stays visible without an adapter.
					if (mListAgri == null || mListAgri.size() == 0) {
						if (mPage == -2) {
							((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).setVisibility(View.GONE);
							((TextView) findViewById(R.id.text_grid_agriturismi_speciali_empty)).setVisibility(View.VISIBLE);
						}
					} else {
						// The adapter wraps mListAgri itself, so later appends to that list show
						// up after notifyDataSetChanged.
						mAdapter = new GridAgriturismiSpeciali(mListAgri);
						((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).setAdapter(mAdapter);
					}
					((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).getRefreshableView().setVerticalSpacing(DPIPixelCalculator.pixelToDpi(3));
					((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).getRefreshableView().setHorizontalSpacing(DPIPixelCalculator.pixelToDpi(3));
					// Spacing and top/bottom margins are 3 passed through pixelToDpi; the cast
					// assumes the grid sits in a RelativeLayout.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali))
							.getLayoutParams();
					params.setMargins(0, DPIPixelCalculator.pixelToDpi(3), 0, DPIPixelCalculator.pixelToDpi(3));
					((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).setLayoutParams(params);
					((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// position maps straight onto mListAgri because the adapter is backed
							// by it; null entries do nothing on click.
							if (mListAgri.get(position) != null) {
								// start the activity
								Intent mCaller = new Intent(AgriturismiSpeciali.this, Agriturismo.class);
								// The item is passed as a Serializable extra.
								mCaller.putExtra(IntentCallerConstant.KEY_PROPERTY_AGRITURISMO_DETAIL, mListAgri.get(position));
								startActivity(mCaller);
								AgriturismiSpeciali.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}

						}
					});
					// add the OnRefreshListener
					((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

						@Override
						public void onRefresh(PullToRefreshBase<GridView> refreshView) {
							// start background work
							new AsyncTask<Void, Void, Void>() {
								// Index just past the last loaded item, taken before the fetch;
								// with 20 items loaded it is 21.
								private int positionAfterRefresh;
								// Stays null when nothing was fetched, so there is nothing to
								// append.
								private ArrayList<AgriturismoObj> pageResult = null;

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									positionAfterRefresh = mListAgri.size() + 1;
								}

								@Override
								protected Void doInBackground(Void... params) {
									if (!isCancelled()) {
										if (paramsString != null) {
											// Same request as the first load, now with the page
											// stored by the last accepted response.
											Object[] mResult = mManager.getAgriturismiWithParamsPaginated(paramsString, mPage);
											if (mResult != null && mResult[0] != null && ((Integer) mResult[1]).intValue() != -1) {
												// Kept for onPostExecute, which appends it in place on
												// the UI thread, so the adapter's list grows too.
												pageResult = (ArrayList<AgriturismoObj>) mResult[0];
												mPage = ((Integer) mResult[1]).intValue();
											}
										}
									}

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									// Last visible cell, read before new items are added, used to
									// scroll one cell further.
									int pos = ((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).getRefreshableView()
											.getLastVisiblePosition();
									if (!isCancelled()) {
										if (pageResult != null)
											mListAgri.addAll(pageResult);
										// The grid is updated only when the list is non-empty and
										// mPage is not -1.
										if (mListAgri != null && mListAgri.size() != 0 && mPage != -1) {
											// If the first load returned nothing, the adapter is
											// first created here on the now-filled list.
											if (mAdapter == null) {
												mAdapter = new GridAgriturismiSpeciali(mListAgri);
												((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).setAdapter(mAdapter);
											} else {
												// Points getView at mListAgri, the same list it
												// already holds, then redraws and smooth-scrolls one
												// past the earlier last visible cell.
												mAdapter.setValue(mListAgri);
												mAdapter.notifyDataSetChanged();
												((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).getRefreshableView()
														.smoothScrollToPosition(pos + 1);
											}
											// When mPage is not 1, the grid also jumps to
											// positionAfterRefresh, e.g. cell 21 after a first
											// page of 20.
											if (mPage != 1) {
												((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).getRefreshableView()
														.setSelection(positionAfterRefresh);
											}
										}

									}
									((PullToRefreshGridView) findViewById(R.id.grid_agriturismi_speciali)).onRefreshComplete();
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						}
					});
				}

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only a second back leaves the activity.
		if (mMenu.isMenuShowing()) {
			mMenu.showContent(true);
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Grid cells showing each item's thumbnail, title and single price, both texts uppercased with
	 * the default locale.
	 */
	private class GridAgriturismiSpeciali extends ArrayAdapter<AgriturismoObj> {
		/**
		 * getView reads from this list; the superclass gets the same list, so the item count
		 * follows its size.
		 */
		private ArrayList<AgriturismoObj> values;
		private ImageLoader mImageLoader;

		public GridAgriturismiSpeciali(ArrayList<AgriturismoObj> values) {
			super(AgriturismiSpeciali.this, R.layout.page_gallery_agriturismi, values);
			this.values = values;
			mImageLoader = ImageLoader.getInstance();
			// The shared ImageLoader is given the default configuration here, before any
			// displayImage call in getView.
			mImageLoader.init(ImageLoaderConfiguration.createDefault(AgriturismiSpeciali.this));
		}

		public void setValue(ArrayList<AgriturismoObj> values) {
			this.values = values;
		}

		/**
		 * Every call rebinds image and texts, so a recycled cell shows no stale data. The image
		 * uses a placeholder while loading, on failure and for an empty URI, with memory and disk
		 * caching. Title and single price must be non-null, since toUpperCase is called on them.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// controlling if the view must be recycled or generated new
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.page_gallery_agriturismi, parent, false);
				// New cells get a fixed height of 288 through pixelToDpi; recycled cells keep it.
				convertView.getLayoutParams().height = DPIPixelCalculator.pixelToDpi(288);
			}
			// setting image on ImageView
			mImageLoader.displayImage(values.get(position).getThumb(),
					((ImageView) convertView.findViewById(R.id.img_page_agriturismi_background)), new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.img_placeholder_loader).showImageOnFail(R.drawable.img_placeholder_loader)
							.showImageForEmptyUri(R.drawable.img_placeholder_loader).cacheInMemory(true).cacheOnDisk(true).build());
			// setting text on TextViews
			((TextView) convertView.findViewById(R.id.text_page_agriturmi_nome)).setText(values.get(position).getTitle().toUpperCase(Locale.getDefault()));
			((TextView) convertView.findViewById(R.id.text_page_agriturmi_prezzo)).setText(values.get(position).getPrezzoSingolo()
					.toUpperCase(Locale.getDefault()));
			// returning the view
			return convertView;
		}
	}

}
