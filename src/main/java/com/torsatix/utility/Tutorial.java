/*
 * Shows one-time tutorial hints as a chain: a step appears only after the preceding step's action
 * is recorded in TutorialSharedPref and while its own action is unperformed, in the order swipe
 * right, swipe left, drag to cart, tap cart, tap cart item, drag to view more, search, grocery
 * list. After showing a hint, show marks that step as shown. Every hint goes through the
 * activity's TutorialView, which each helper dismisses before setting new text and showing it
 * again; popup exceptions are printed rather than thrown.
 */
package com.torsatix.utility;

import android.app.Activity;
import android.view.View;

import com.torsatix.lbapp.R;
import com.torsatix.utility.TutorialSharedPref.TutorialEnum;

/**
 * 
 * Displays the touch tutorial pop ups
 * 
 */
public class Tutorial {

	private Activity mActivity;

	/**
	 * 
	 * Parameterized Constructor
	 * 
	 * @param activity
	 */
	public Tutorial(Activity activity) {
		mActivity = activity;
	}

	/***
	 * 
	 * Shows the tutorial step for the given enum if its preceding step was performed
	 * 
	 * @param tutEnum
	 * @param view
	 */
	public void show(TutorialEnum tutEnum, View view) {
		// A step that is not yet unlocked or already done falls through every branch, and the call
		// does nothing.
		if (tutEnum == TutorialEnum.DRAG_ADD_CART &&
				!TutorialSharedPref.isActionPerformed(mActivity, TutorialEnum.DRAG_ADD_CART) && TutorialSharedPref.isActionPerformed(mActivity, TutorialEnum.SWIPE_LEFT)) {
			// Offsets come from pixel dimension resources, each cast to int before summing, so
			// fractions drop per term: imgheight 120.6 and tutorialMarginTop 16.6 give y = 120 +
			// 16 = 136, and an imgWidth of 100 gives x = 85.
			showPopUpByPositionWithLeftUp(
					view,
					"drag me into your cart",
					(int) mActivity.getResources().getDimension(
							R.dimen.imgWidth)-15,
							(int) mActivity.getResources().getDimension(
									R.dimen.imgheight)
									+ (int) mActivity.getResources().getDimension(
											R.dimen.tutorialMarginTop), true);

			TutorialSharedPref.setShown(mActivity, TutorialEnum.DRAG_ADD_CART);
		}
		else if (tutEnum == TutorialEnum.TAP_CART &&
				!TutorialSharedPref.isActionPerformed(mActivity, TutorialEnum.TAP_CART) && TutorialSharedPref.isActionPerformed(mActivity, TutorialEnum.DRAG_ADD_CART)) {
			showPopUp(view, "tap me to see what you've added", true);
			TutorialSharedPref.setShown(mActivity, TutorialEnum.TAP_CART);
		}
		else if (tutEnum == TutorialEnum.DRAG_VIEW_MORE
				&& !TutorialSharedPref.isActionPerformed(mActivity,
						TutorialEnum.DRAG_VIEW_MORE) && TutorialSharedPref.isActionPerformed(mActivity,
								TutorialEnum.TAP_CART_LIST_ITEM)) {
			// The x offset is a fixed 500 pixels, while y stacks the image, grid text and grid top
			// margin heights.
			showPopUpByPositionWithRightUp(
					view,
					"drag products over here to see the big picture",
					500,
					(int) mActivity.getResources().getDimension(
							R.dimen.imgheight)
							+ (int) mActivity.getResources().getDimension(
									R.dimen.gridTextHeight)
									+ (int) mActivity.getResources().getDimension(
											R.dimen.gridMarginTop), true);

			TutorialSharedPref.setShown(mActivity,
					TutorialEnum.DRAG_VIEW_MORE);
		} else if (tutEnum == TutorialEnum.SWIPE_LEFT
				&& !TutorialSharedPref.isActionPerformed(mActivity,
						TutorialEnum.SWIPE_LEFT) && TutorialSharedPref.isActionPerformed(mActivity,
								TutorialEnum.SWIPE_RIGHT)) {
			showPopUp(view, "...now swipe me to the left", true);
			TutorialSharedPref.setShown(mActivity, TutorialEnum.SWIPE_LEFT);
		} else if (tutEnum == TutorialEnum.SWIPE_RIGHT
				&& !TutorialSharedPref.isActionPerformed(mActivity,
						TutorialEnum.SWIPE_RIGHT)) {
			// Swipe right is the first step, so it needs no earlier action, only that it has not
			// been performed yet.
			showPopUp(view, "swipe me to the right...", true);
			TutorialSharedPref.setShown(mActivity, TutorialEnum.SWIPE_RIGHT);
		} else if (tutEnum == TutorialEnum.SEARCH
				&& !TutorialSharedPref
				.isActionPerformed(mActivity, TutorialEnum.SEARCH) && TutorialSharedPref.isActionPerformed(mActivity,
						TutorialEnum.DRAG_VIEW_MORE)) {
			showPopUp(view, "tap here to search", true);
			TutorialSharedPref.setShown(mActivity, TutorialEnum.SEARCH);
		} else if (tutEnum == TutorialEnum.GROCERY_LIST && TutorialSharedPref.isActionPerformed(mActivity, TutorialEnum.SEARCH)
				&& TutorialSharedPref.isShown(mActivity, TutorialEnum.SEARCH) && !TutorialSharedPref.isShown(mActivity, TutorialEnum.GROCERY_LIST)) {
			// Unlike the other steps, this one is gated on shown flags: it needs search performed
			// and shown, and appears only while its own hint is unshown, whatever action was
			// taken; it is marked shown before the popup is built.
			TutorialSharedPref.setShown(mActivity, TutorialEnum.GROCERY_LIST);
			showPopUp(view, "your grocery list is hidden here", true);

		} else if (tutEnum == TutorialEnum.TAP_CART_LIST_ITEM
				&& !TutorialSharedPref.isActionPerformed(mActivity,
						TutorialEnum.TAP_CART_LIST_ITEM) && TutorialSharedPref.isActionPerformed(mActivity,
								TutorialEnum.TAP_CART)) {
			// This step alone uses a non-focusable popup placed left-down; a 40-pixel name height
			// and 100-pixel tile give x = 40 + 20 = 60 and y = 40 + 100 - 5 = 135.
			showPopUpByPosition(view, "tap here to update", (int) mActivity.getResources().getDimension(R.dimen.cartProductNameHeight)+20, (int) mActivity.getResources().getDimension(R.dimen.cartProductNameHeight) + (int) mActivity.getResources().getDimension(
									R.dimen.tileHeight) - 5, false);
			TutorialSharedPref.setShown(mActivity, TutorialEnum.TAP_CART_LIST_ITEM);
		}
	}

	/**
	 * 
	 * This method causes to show {@link TutorialView} pop up
	 * 
	 * @param anchor
	 * @param message
	 * @param isFocusable
	 */
	private void showPopUp(View anchor, String message, boolean isFocusable) {
		// Dismissing before changing the text makes a hint already on display get replaced rather
		// than updated in place.
		try {
			TutorialView popUpView = TutorialView.getInstance(mActivity);
			popUpView.dismiss();
			popUpView.setText(message);
			popUpView.show(anchor, isFocusable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method causes to show {@link TutorialView} pop up at the given position, left down
	 * 
	 * @param anchor
	 * @param message
	 * @param xPos
	 * @param yPos
	 * @param isFocusable
	 */
	private void showPopUpByPosition(View anchor, String message, int xPos,
			int yPos, boolean isFocusable) {
		try {
			TutorialView popUpView = TutorialView.getInstance(mActivity);
			popUpView.dismiss();
			popUpView.setText(message);
			popUpView.showByPositionWithLeftDown(anchor, xPos, yPos, isFocusable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Positioned helper using TutorialView's left-up placement; only the drag-to-cart step uses
	 * it.
	 */
	private void showPopUpByPositionWithLeftUp(View anchor, String message, int xPos,
			int yPos, boolean isFocusable) {
		try {
			TutorialView popUpView = TutorialView.getInstance(mActivity);
			popUpView.dismiss();
			popUpView.setText(message);
			popUpView.showByPositionWithLeftUp(anchor, xPos, yPos, isFocusable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method causes to show {@link TutorialView} pop up at the given position, right up
	 * 
	 * @param anchor
	 * @param message
	 * @param xPos
	 * @param yPos
	 * @param isFocusable
	 */
	private void showPopUpByPositionWithRightUp(View anchor, String message, int xPos,
			int yPos, boolean isFocusable) {
		try {
			TutorialView popUpView = TutorialView.getInstance(mActivity);
			popUpView.dismiss();
			popUpView.setText(message);
			popUpView.showByPositionWithRightUp(anchor, xPos, yPos, isFocusable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismiss pop up
	 * 
	 */
	public void dismissPopUp() {
		// Hides the activity's tutorial popup; an exception from getting or dismissing it is
		// printed, not thrown.
		try {
			TutorialView popUpView = TutorialView.getInstance(mActivity);
			popUpView.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
