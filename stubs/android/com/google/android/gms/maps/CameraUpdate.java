/*
 * Stub: a plain stand-in for the Google Maps renderer, which no registry here serves. It draws
 * no map; it keeps what the app puts on it. Written from the app's calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Keeps the target it was made with. */
public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
