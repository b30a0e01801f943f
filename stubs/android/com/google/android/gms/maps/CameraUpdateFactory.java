/*
 * Stub: a plain stand-in for the Google Maps renderer, which no registry here serves. It draws
 * no map; it keeps what the app puts on it. Written from the app's calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}

	/** Aims at the centre of the bounds; the padding is not used, as nothing is drawn. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(new CameraPosition(bounds.getCenter(), 0));
	}
}
