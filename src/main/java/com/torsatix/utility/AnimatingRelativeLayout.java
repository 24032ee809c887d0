package com.torsatix.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout panel that slides up into view on show() and slides down out of view on
 * hide(). The visibility changes at once, so isVisible() answers for the new state while the
 * animation is still running.
 */
public class AnimatingRelativeLayout extends RelativeLayout {

	private static final long ANIMATION_DURATION = 300;

	public AnimatingRelativeLayout(Context context) {
		super(context);
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	public void show() {
		if (isVisible())
			return;
		setVisibility(VISIBLE);
		startAnimation(slide(1f, 0f));
	}

	public void hide() {
		if (!isVisible())
			return;
		startAnimation(slide(0f, 1f));
		setVisibility(GONE);
	}

	/**
	 * A vertical slide between two offsets given in multiples of the panel's own height.
	 */
	private Animation slide(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}
}
