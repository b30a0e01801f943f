/*
 * Stub: a plain stand-in for the Google Maps renderer, which no registry here serves. It draws
 * no map; it keeps what the app puts on it. Written from the app's calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** Its view lists the map's markers, one row each. */
public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout rows = new LinearLayout(getActivity());
		rows.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(rows);
		mMap = new GoogleMap(rows);
		return scroll;
	}

	/** Null until the fragment has its view, as the real map may be. */
	public GoogleMap getMap() {
		return mMap;
	}
}
