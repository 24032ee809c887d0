package com.torsatix.utility;

import android.os.SystemClock;
import android.view.View;

/**
 * Forwards clicks to onSingleClick but drops a click that arrives within 1000 ms of the previous
 * click, the click twin of OnSingleTouchListener.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 1000;

	// Starts more than the interval before any uptime, so the first click always passes
	private long mLastClickTime = -MIN_CLICK_INTERVAL - 1;

	@Override
	public void onClick(View v) {
		long currentClickTime = SystemClock.uptimeMillis();
		long elapsedTime = currentClickTime - mLastClickTime;
		// Updated even for dropped clicks, as OnSingleTouchListener does
		mLastClickTime = currentClickTime;

		// Swallow a click that follows the previous one too quickly
		if (elapsedTime <= MIN_CLICK_INTERVAL) {
			return;
		}
		onSingleClick(v);
	}

	public abstract void onSingleClick(View v);
}
