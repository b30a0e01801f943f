package com.midedor.agriturist.Utilities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Converts the layouts' design pixels, drawn for an xhdpi screen (density 2), into this screen's
 * pixels. init must run before pixelToDpi.
 */
public class DPIPixelCalculator {

	private static final float DESIGN_DENSITY = 2f;

	private static DisplayMetrics mMetrics;

	public static void init(Resources res) {
		mMetrics = res.getDisplayMetrics();
	}

	/**
	 * For example, 406 design pixels give 203 px at mdpi and 609 px at xxhdpi.
	 */
	public static int pixelToDpi(int pixel) {
		return Math.round(pixel * mMetrics.density / DESIGN_DENSITY);
	}

	/**
	 * The height that keeps width:height when the width fills the activity's screen width.
	 */
	public static int getHeightMeasureSameRatio(Activity activity, int width, int height) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size.x * height / width;
	}
}
