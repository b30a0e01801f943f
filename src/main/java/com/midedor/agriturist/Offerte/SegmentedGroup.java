package com.midedor.agriturist.Offerte;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup drawn as segmented tabs: the checked tab is filled in the tint colour with white
 * text, the others show the tint's text on white. The colours are state lists on the buttons, so
 * they follow the check without a listener.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTintColor(int tintColor) {
		int[][] states = { { android.R.attr.state_checked }, {} };
		for (int i = 0; i < getChildCount(); i++) {
			RadioButton button = (RadioButton) getChildAt(i);
			button.setTextColor(new ColorStateList(states, new int[] { Color.WHITE, tintColor }));
			StateListDrawable background = new StateListDrawable();
			background.addState(states[0], new ColorDrawable(tintColor));
			background.addState(states[1], new ColorDrawable(Color.WHITE));
			button.setBackground(background);
		}
	}
}
