/*
 * Stub: a plain stand-in for the Google Maps renderer, which no registry here serves. It draws
 * no map; it keeps what the app puts on it. Written from the app's calls.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Each marker is a row of its title and snippet; a tap on the row stands for a tap on the
 * marker's info window.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final LinearLayout mRows;
	private final UiSettings mUiSettings = new UiSettings();
	private CameraPosition mCamera;
	private OnCameraChangeListener mCameraChangeListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;

	GoogleMap(LinearLayout rows) {
		mRows = rows;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.position;
		if (mCameraChangeListener != null)
			mCameraChangeListener.onCameraChange(update.position);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		TextView row = new TextView(mRows.getContext());
		row.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mInfoWindowClickListener != null)
					mInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		mRows.addView(row);
		return marker;
	}

	public void clear() {
		mRows.removeAllViews();
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		mInfoWindowClickListener = listener;
	}
}
