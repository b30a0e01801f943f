/*
 * Text view that sets a typeface from the app's assets in init, run by every constructor, and can
 * rewrite letter case before display.
 */
package com.midedor.agriturist.Utilities.FontTextView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class InikaRegularFontTextView extends TextView {

	/**
	 * Modes for setCapilizedText; other values show the text unchanged.
	 */
	public static int CAPITALIZED_MODE_ONLY_FIRST = 1;
	public static int CAPITALIZED_MODE_ALL = 2;

	public InikaRegularFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InikaRegularFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InikaRegularFontTextView(Context context) {
		super(context);
		init();
	}

	public void init()
	{
		// Skipped in a layout editor preview, leaving the default typeface.
		if (!isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Inika-Regular.ttf");
			setTypeface(tf);
		}
	}

	/**
	 * Text must be non-null and not empty or space-led, or the first-letter substring throws in
	 * both case-changing modes.
	 */
	public void setCapilizedText(String text, int mode)
	{
		if (mode == CAPITALIZED_MODE_ALL) {
			String[] textTokenized = text.split(" ");
			String textResult = "";

			textResult = textTokenized[0].substring(0, 1).toUpperCase(Locale.getDefault()) + textTokenized[0].substring(1) + " ";

			for (int i = 1; i < textTokenized.length; i++) {
				// Mode 2 keeps the first word's tail and upper-cases every later word whole:
				// "green hill farm" becomes "Green HILL FARM ".
				textResult += textTokenized[i].toUpperCase(Locale.getDefault()) + " ";
			}

			super.setText(textResult);

		} else if (mode == CAPITALIZED_MODE_ONLY_FIRST){

			String[] textTokenized = text.split(" ");
			String textResult = "";

			textResult = textTokenized[0].substring(0, 1).toUpperCase(Locale.getDefault()) + textTokenized[0].substring(1) + " ";

			for (int i = 1; i < textTokenized.length; i++) {
				// Mode 1 capitalizes each word's initial only, "Green Hill Farm "; a double space
				// leaves an empty token that throws here.
				textResult += textTokenized[i].substring(0,1).toUpperCase(Locale.getDefault()) + textTokenized[i].substring(1) + " ";
			}

			super.setText(textResult);
		} else {
			super.setText(text);
		}
	}

}
