package com.torsatix.lbapp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off. With fling not allowed it ignores touches, so
 * only setCurrentItem changes the page. Swiping is allowed until setFlingAllowed(false).
 */
public class CustomViewPager extends ViewPager {

	private boolean mFlingAllowed = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlingAllowed(boolean flingAllowed) {
		mFlingAllowed = flingAllowed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mFlingAllowed && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mFlingAllowed && super.onInterceptTouchEvent(ev);
	}
}
