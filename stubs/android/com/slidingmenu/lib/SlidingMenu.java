/*
 * Stub: a small working replacement for the SlidingMenu library, which no registry here serves.
 * Written from the app's calls. It wraps the activity window, keeps the menu behind the content
 * and slides the content right to show it. It opens and closes by call, and a tap on the strip of
 * content left visible closes it; it has no drag gesture and no fade.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mContent;
	private View mMenu;
	private int mBehindOffset;
	private boolean mMenuShowing = false;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Moves the window's content into this view and puts this view in the window. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		decor.removeView(mContent);
		addView(mContent);
		decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	/** Inflates the menu behind the content; it stays hidden until showMenu. */
	public void setMenu(int layoutRes) {
		mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		mMenu.setVisibility(View.INVISIBLE);
		addView(mMenu, 0);
	}

	public View getMenu() {
		return mMenu;
	}

	/** The width of the content strip that stays visible while the menu shows. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mMenu.setPadding(0, 0, offset, 0);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu(boolean animate) {
		mMenu.setVisibility(View.VISIBLE);
		mContent.setTranslationX(getWidth() - mBehindOffset);
		if (!mMenuShowing) {
			mMenuShowing = true;
			if (mOpenedListener != null)
				mOpenedListener.onOpened();
		}
	}

	public void showContent(boolean animate) {
		mContent.setTranslationX(0);
		mMenu.setVisibility(View.INVISIBLE);
		if (mMenuShowing) {
			mMenuShowing = false;
			if (mClosedListener != null)
				mClosedListener.onClosed();
		}
	}

	/** While the menu shows, a touch on the visible content strip closes it instead of reaching the content. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mMenuShowing && event.getX() >= mContent.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMenuShowing && event.getAction() == MotionEvent.ACTION_UP)
			showContent(true);
		return mMenuShowing;
	}
}
