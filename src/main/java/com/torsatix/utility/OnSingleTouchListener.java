/*
 * Touch listener that drops repeated taps. On each ACTION_UP it measures the time since the
 * previous up and consumes the event without calling onSingleTouch when 1000 ms or less have
 * passed; all other actions go straight to onSingleTouch.
 */
package com.torsatix.utility;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnSingleTouchListener implements View.OnTouchListener {

	private static final long MIN_CLICK_INTERVAL = 1000;

	private long mLastClickTime;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			long currentClickTime = SystemClock.uptimeMillis();
			long elapsedTime = currentClickTime - mLastClickTime;
			// The time is stored even for swallowed taps, so taps every 600 ms keep being
			// swallowed after the first.
			mLastClickTime = currentClickTime;

			// Swallow a touch that follows the previous one too quickly
			if (elapsedTime <= MIN_CLICK_INTERVAL) {
				return true;
			}
		}
		return onSingleTouch(v, event);
	}

	public abstract boolean onSingleTouch(View v, MotionEvent event);
}
