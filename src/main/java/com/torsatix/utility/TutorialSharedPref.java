/*
 * Keeps two persistent boolean flags per tutorial step: whether the step has been shown and
 * whether the user has performed its action. The flags live in two separate private
 * SharedPreferences files that use the same key strings. The "performed" flag can only be set
 * after the "shown" flag, because setActionPerformed checks isShown first. Readers fall back to
 * true when there is no Context or no matching step, so those cases count as already done. getNext
 * walks the steps in enum declaration order.
 */
package com.torsatix.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class TutorialSharedPref {

	/**
	 * Declaration order is the tutorial sequence used by getNext, so reordering or inserting
	 * constants changes which step follows which.
	 */
	public enum TutorialEnum {
		SWIPE_CART, DRAG_ADD_CART, DRAG_VIEW_MORE, TAP_CART, SWIPE_LEFT, SWIPE_RIGHT, AWESOME, TAP_CART_LIST_ITEM, SEARCH, GROCERY_LIST;
		
		/**
		 * Returns the constant after this one, or null after the last. For example, SWIPE_CART
		 * (ordinal 0) yields DRAG_ADD_CART, and GROCERY_LIST (ordinal 9 of 10 values) yields null.
		 */
		public TutorialEnum getNext() {
			return ordinal() < values().length - 1
			         ? values()[ordinal() + 1]
			         : null;
		}
	}
	
	/**
	 * File that holds the "action performed" flags, one boolean per step under the PREF_KEY_*
	 * names below.
	 */
	public static final String PREF_NAME = "lb_tutorial";
	public static final String PREF_KEY_SWIPE_CART = "isFirstTimeSwipeCart";
	public static final String PREF_KEY_DRAG_ADD_CART = "isFirstTimeDragAddCart";
	/**
	 * DRAG_VIEW_MORE is read and written under this key in both files, even though the names
	 * differ.
	 */
	public static final String PREF_KEY_DRAG_VIEW_CART = "isFirstTimeDragViewCart";
	public static final String PREF_KEY_TAP_CART = "isFirstTimeTapCart";
	public static final String PREF_KEY_SWIPE_LEFT = "isFirstTimeLeftSwipe";
	public static final String PREF_KEY_SWIPE_RIGHT = "isFirstTimeRightSwipe";
	public static final String PREF_KEY_AWESOME = "isFirstTimeAwesome";
	public static final String PREF_KEY_TAP_CART_LIST_ITEM = "isFirstTimeCartListItem";
	public static final String PREF_KEY_SEARCH = "isFirstTimeSearch";
	public static final String PREF_KEY_GROCERY_LIST = "isFirstTimeGroceryList";
	
	/**
	 * File that holds the "shown" flags. It reuses the same PREF_KEY_* strings, but being a
	 * separate file, each key keeps an independent value here.
	 */
	public static final String PREF_NAME_SHOWN = "lb_tutorial_shown";

	/**
	 * Returns the stored "performed" flag for the step, reading from the PREF_NAME file.
	 */
	public static boolean isActionPerformed(Context mContext, TutorialEnum tut) {
		// Starts as true, so a null Context or a step that matches no branch (such as null)
		// reports the action as done.
		boolean result = true;
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// When a key has never been written, getBoolean returns the default false, so a fresh
			// install reports every step as not performed.
			if (tut == TutorialEnum.SWIPE_CART)
				result = mSharedPreferences
						.getBoolean(PREF_KEY_SWIPE_CART, false);
			else if (tut == TutorialEnum.DRAG_ADD_CART)
				result = mSharedPreferences.getBoolean(PREF_KEY_DRAG_ADD_CART,
						false);
			else if (tut == TutorialEnum.DRAG_VIEW_MORE)
				result = mSharedPreferences.getBoolean(PREF_KEY_DRAG_VIEW_CART,
						false);
			else if (tut == TutorialEnum.TAP_CART)
				result = mSharedPreferences.getBoolean(PREF_KEY_TAP_CART,
						false);
			else if (tut == TutorialEnum.SWIPE_LEFT)
				result = mSharedPreferences.getBoolean(PREF_KEY_SWIPE_LEFT,
						false);
			else if (tut == TutorialEnum.SWIPE_RIGHT)
				result = mSharedPreferences.getBoolean(PREF_KEY_SWIPE_RIGHT,
						false);
			else if (tut == TutorialEnum.AWESOME)
				result = mSharedPreferences.getBoolean(PREF_KEY_AWESOME,
						false);
			else if (tut == TutorialEnum.SEARCH)
				result = mSharedPreferences.getBoolean(PREF_KEY_SEARCH,
						false);
			else if (tut == TutorialEnum.GROCERY_LIST)
				result = mSharedPreferences.getBoolean(PREF_KEY_GROCERY_LIST,
						false);
			else if (tut == TutorialEnum.TAP_CART_LIST_ITEM)
				result = mSharedPreferences.getBoolean(PREF_KEY_TAP_CART_LIST_ITEM,
						false);
		}
		// true when there is no Context or no matching step; otherwise the stored value, or false
		// if none is stored.
		return result;
	}

	/**
	 * Marks a step's action as performed in the PREF_NAME file, but only when that step is already
	 * marked shown. A call made before setShown for the same step writes nothing.
	 */
	public static void setActionPerformed(Context mContext,
			TutorialEnum tut) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			// Each branch checks the step and then its shown flag. If the step matches but isShown
			// is false, the later branches cannot match either, so nothing is written. commit()
			// writes synchronously before returning.
			if (tut == TutorialEnum.SWIPE_CART && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit().putBoolean(PREF_KEY_SWIPE_CART, true)
						.commit();
			else if (tut == TutorialEnum.DRAG_ADD_CART && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_DRAG_ADD_CART, true).commit();
			else if (tut == TutorialEnum.DRAG_VIEW_MORE && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_DRAG_VIEW_CART, true).commit();
			else if (tut == TutorialEnum.TAP_CART && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit().putBoolean(PREF_KEY_TAP_CART, true)
						.commit();
			else if (tut == TutorialEnum.SWIPE_LEFT && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit().putBoolean(PREF_KEY_SWIPE_LEFT, true)
						.commit();
			else if (tut == TutorialEnum.SWIPE_RIGHT && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_SWIPE_RIGHT, true).commit();
			else if (tut == TutorialEnum.AWESOME && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_AWESOME, true).commit();
			else if (tut == TutorialEnum.SEARCH && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_SEARCH, true).commit();
			else if (tut == TutorialEnum.GROCERY_LIST && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_GROCERY_LIST, true).commit();
			else if (tut == TutorialEnum.TAP_CART_LIST_ITEM && TutorialSharedPref.isShown(mContext, tut))
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_TAP_CART_LIST_ITEM, true).commit();
		}
	}

	/**
	 * Returns the "shown" flag for the step from the PREF_NAME_SHOWN file. It works the same way
	 * as isActionPerformed, but reads the other file.
	 */
	public static boolean isShown(Context mContext,
			TutorialEnum tut) {
		// Defaults to true for a null Context or an unmatched step, just as isActionPerformed
		// does.
		boolean result = true;
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREF_NAME_SHOWN,
							Context.MODE_PRIVATE);
			if (tut == TutorialEnum.SWIPE_CART)
				result = mSharedPreferences
						.getBoolean(PREF_KEY_SWIPE_CART, false);
			else if (tut == TutorialEnum.DRAG_ADD_CART)
				result = mSharedPreferences.getBoolean(PREF_KEY_DRAG_ADD_CART,
						false);
			else if (tut == TutorialEnum.DRAG_VIEW_MORE)
				result = mSharedPreferences.getBoolean(PREF_KEY_DRAG_VIEW_CART,
						false);
			else if (tut == TutorialEnum.TAP_CART)
				result = mSharedPreferences.getBoolean(PREF_KEY_TAP_CART,
						false);
			else if (tut == TutorialEnum.SWIPE_LEFT)
				result = mSharedPreferences.getBoolean(PREF_KEY_SWIPE_LEFT,
						false);
			else if (tut == TutorialEnum.SWIPE_RIGHT)
				result = mSharedPreferences.getBoolean(PREF_KEY_SWIPE_RIGHT,
						false);
			else if (tut == TutorialEnum.AWESOME)
				result = mSharedPreferences.getBoolean(PREF_KEY_AWESOME,
						false);
			else if (tut == TutorialEnum.SEARCH)
				result = mSharedPreferences.getBoolean(PREF_KEY_SEARCH,
						false);
			else if (tut == TutorialEnum.GROCERY_LIST)
				result = mSharedPreferences.getBoolean(PREF_KEY_GROCERY_LIST,
						false);
			else if (tut == TutorialEnum.TAP_CART_LIST_ITEM)
				result = mSharedPreferences.getBoolean(PREF_KEY_TAP_CART_LIST_ITEM,
						false);
		}
		// true when there is no Context or no matching step; otherwise the stored value, or false
		// if none is stored.
		return result;
	}

	/**
	 * Unconditionally marks a step as shown. This is the call that unlocks setActionPerformed for
	 * that step.
	 */
	public static void setShown(Context mContext,
			TutorialEnum tut) {
		// With a null Context, nothing is written, and later isShown calls with a real Context
		// still return false.
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext
					.getSharedPreferences(PREF_NAME_SHOWN,
							Context.MODE_PRIVATE);
			// commit() writes synchronously, so a later isShown, and therefore setActionPerformed,
			// sees the new value straight away.
			if (tut == TutorialEnum.SWIPE_CART)
				mSharedPreferences.edit().putBoolean(PREF_KEY_SWIPE_CART, true)
						.commit();
			else if (tut == TutorialEnum.DRAG_ADD_CART)
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_DRAG_ADD_CART, true).commit();
			else if (tut == TutorialEnum.DRAG_VIEW_MORE)
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_DRAG_VIEW_CART, true).commit();
			else if (tut == TutorialEnum.TAP_CART)
				mSharedPreferences.edit().putBoolean(PREF_KEY_TAP_CART, true)
						.commit();
			else if (tut == TutorialEnum.SWIPE_LEFT)
				mSharedPreferences.edit().putBoolean(PREF_KEY_SWIPE_LEFT, true)
						.commit();
			else if (tut == TutorialEnum.SWIPE_RIGHT)
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_SWIPE_RIGHT, true).commit();
			else if (tut == TutorialEnum.AWESOME)
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_AWESOME, true).commit();
			else if (tut == TutorialEnum.SEARCH)
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_SEARCH, true).commit();
			else if (tut == TutorialEnum.GROCERY_LIST)
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_GROCERY_LIST, true).commit();
			else if (tut == TutorialEnum.TAP_CART_LIST_ITEM)
				mSharedPreferences.edit()
						.putBoolean(PREF_KEY_TAP_CART_LIST_ITEM, true).commit();
		}
	}
}
