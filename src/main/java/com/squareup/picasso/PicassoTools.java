package com.squareup.picasso;

/**
 * The app's own helper, not part of Picasso: it sits in Picasso's package so it can reach the
 * package-private memory cache of a Picasso instance.
 */
public class PicassoTools {

	/**
	 * Empties the instance's memory cache. Does nothing for null and never throws.
	 */
	public static void clearCache(Picasso picasso) {
		try {
			if (picasso != null)
				picasso.cache.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
