package com.midedor.agriturist.Search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * SeekBar that shows its current value as a label beside its thumb. The label follows the
 * progress through ComboLabeledSeekBarListener, so a listener set on the bar must extend it.
 */
public class ComboLabeledSeekBar extends SeekBar {

	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mLabel;

	public ComboLabeledSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLabelPaint.setColor(Color.parseColor("#0075be"));
		mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mLabel = labelFor(getProgress());
	}

	public String getLabel() {
		return mLabel;
	}

	private static String labelFor(int progress) {
		return progress + " \u20ac";
	}

	/** Draws the label just right of the thumb, centred on the bar's middle line. */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().right;
		float y = getHeight() / 2f - (mLabelPaint.ascent() + mLabelPaint.descent()) / 2f;
		canvas.drawText(mLabel, x, y, mLabelPaint);
	}

	public abstract class ComboLabeledSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			mLabel = labelFor(progress);
			invalidate();
		}
	}
}
