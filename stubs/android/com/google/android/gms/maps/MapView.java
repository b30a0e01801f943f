/*
 * Stub: a plain stand-in for the Google Maps renderer, which no registry here serves. It draws
 * no map; it keeps what the app puts on it. Written from the app's calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame the detail screen's map stands in. */
public class MapView extends FrameLayout {

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
