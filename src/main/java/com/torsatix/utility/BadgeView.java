package com.torsatix.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A small label drawn over the top right corner of a target view, such as the cart amount on the
 * cart icon. It sits in the overlay of the target's parent, so the layout is left as it is and
 * touches still reach the target. It starts hidden; show() and hide() switch it on and off.
 */
public class BadgeView extends TextView {

	private final View mTarget;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;

		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		int padding = dipToPixels(4);
		setPadding(padding, 0, padding, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(dipToPixels(8));
		setBackground(background);
		setVisibility(GONE);

		((ViewGroup) target.getParent()).getOverlay().add(this);
		// Follows the target whenever it is laid out again
		target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				position();
			}
		});
	}

	public void show() {
		setVisibility(VISIBLE);
		position();
	}

	public void hide() {
		setVisibility(GONE);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView's constructor sets the text before mTarget is assigned
		if (mTarget != null)
			position();
	}

	/**
	 * Views in an overlay are not laid out by their parent, so the badge sizes itself to its text
	 * and places its top right corner on the target's.
	 */
	private void position() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		int right = mTarget.getRight();
		int top = mTarget.getTop();
		layout(right - getMeasuredWidth(), top, right, top + getMeasuredHeight());
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
