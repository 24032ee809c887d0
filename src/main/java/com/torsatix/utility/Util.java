package com.torsatix.utility;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.Date;

/**
 * Small calculations shared by several screens.
 */
public class Util {

	/**
	 * Age in whole years on today's date.
	 */
	public static int calculateAge(Date dateOfBirth) {
		Calendar dob = Calendar.getInstance();
		dob.setTime(dateOfBirth);
		Calendar today = Calendar.getInstance();
		int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
		// Not yet had this year's birthday
		if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))
			age--;
		return age;
	}

	/**
	 * The discount label, e.g. "20% off" for 80 against an MRP of 100. Returns "" when the selling
	 * price is not below the MRP or the rounded discount is 0%.
	 */
	public static String calculateDiscount(double sellingPrice, double mrp) {
		if (mrp <= 0 || sellingPrice >= mrp)
			return "";
		long percent = Math.round((mrp - sellingPrice) * 100 / mrp);
		if (percent <= 0)
			return "";
		return percent + "% off";
	}

	/**
	 * The screen's density bucket as one of Config.MDPI, HDPI, XHDPI or XXHDPI (the same
	 * instances, so callers may compare with ==). Lower densities count as MDPI, higher ones as
	 * XXHDPI.
	 */
	public static String getScreenDpi(Context context) {
		int density = context.getResources().getDisplayMetrics().densityDpi;
		if (density <= DisplayMetrics.DENSITY_MEDIUM)
			return Config.MDPI;
		if (density <= DisplayMetrics.DENSITY_HIGH)
			return Config.HDPI;
		if (density <= DisplayMetrics.DENSITY_XHIGH)
			return Config.XHDPI;
		return Config.XXHDPI;
	}

	/**
	 * The screen's diagonal in inches, from its pixel size and physical dots per inch.
	 */
	public static double getScreenDiagonalInches(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		double width = metrics.widthPixels / (double) metrics.xdpi;
		double height = metrics.heightPixels / (double) metrics.ydpi;
		return Math.sqrt(width * width + height * height);
	}
}
