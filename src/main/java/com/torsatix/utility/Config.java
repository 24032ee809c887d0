package com.torsatix.utility;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import com.torsatix.lbapp.Constants;

import java.util.HashMap;

/**
 * App-wide settings: the server URLs, shared constants, logging, fonts and input filters.
 *
 * Every URL is built from Constants.DOMAIN_NAME_PORT_80 (which ends with '/') when this class is
 * first loaded, so the server address has to be set before anything touches Config. A constant
 * that callers append a value to directly ends with '/' or '='; one they append "/" + value to has
 * no trailing '/'.
 */
public class Config {

	private static final String TAG = "LBApp";

	/**
	 * The root of the shop server's API, e.g. "http://www.shop.example/api/".
	 */
	private static final String BASE_URL = Constants.DOMAIN_NAME_PORT_80 + Constants.WEBSERVER + "/";

	// Catalogue
	public static final String CATEGORIES_URL = BASE_URL + "categories";
	public static final String FILTER_URL = BASE_URL + "filters";
	public static final String PRODUCT_INFO = BASE_URL + "products/";
	public static final String PRODUCTS_BY_ID_URL = BASE_URL + "products?subCatId=";
	public static final String SEARCH_URL = BASE_URL + "search?term=";
	public static final String DETAILED_SEARCH_URL = BASE_URL + "search/detailed?term=";

	// Cities and areas
	public static final String CITIES_URL = BASE_URL + "cities";
	public static final String AREA_URL = BASE_URL + "areas";

	// App settings
	public static final String CHECK_APP_VERSION_URL = BASE_URL + "app/version";
	public static final String GET_CONFIG_FROM_SERVER = BASE_URL + "config";
	public static final String NPS = BASE_URL + "nps";

	// Cart
	public static final String CART_ID_URL = BASE_URL + "cart/id";
	public static final String REFRESH_CART_URL = BASE_URL + "cart/refresh";
	public static final String ADD_TO_CART = BASE_URL + "cart/add";
	public static final String SYNC_CART = BASE_URL + "cart/sync";

	// Grocery lists
	public static final String FETCH_LIST = BASE_URL + "lists";
	public static final String FETCH_SKU_DIFF_LIST = BASE_URL + "lists/sku/";
	public static final String CREATE_LIST = BASE_URL + "lists/create";
	public static final String DELETE_LIST = BASE_URL + "lists/delete";
	public static final String ADD_LIST_TO_CART = BASE_URL + "lists/tocart";
	public static final String ADD_PRODUCT_TO_LIST = BASE_URL + "lists/products/add";
	public static final String UPDATE_PRODUCT_TO_LIST = BASE_URL + "lists/products/update";
	public static final String ADD_PRODUCT_TO_CART = BASE_URL + "lists/products/tocart";

	// User
	public static final String LOGIN_URL = BASE_URL + "user/login";
	public static final String LOGIN_URL_SOCIAL_MEDIA = BASE_URL + "user/login/social";
	public static final String FORGOT_PASSWORD_URL = BASE_URL + "user/password/forgot";
	public static final String REGISTRATION_URL = BASE_URL + "user/register";
	public static final String FETCH_PROFILE = BASE_URL + "user/profile";
	public static final String UPDATE_USER_DETAIL_URL = BASE_URL + "user/details";
	public static final String UPDATE_USER_PASSWOD_URL = BASE_URL + "user/password";
	public static final String URL_FOR_MYORDERS = BASE_URL + "user/orders";
	public static final String URL_FOR_POINTS = BASE_URL + "user/points";
	public static final String URL_FOR_FEEDBACK = BASE_URL + "user/feedback";

	// Checkout
	public static final String UPDATE_TEMP_ORDER_CART_URL = BASE_URL + "order/temp";
	public static final String DELV_SLOT_URL = BASE_URL + "delivery/slots";
	public static final String DELIVER_NOW = BASE_URL + "delivery/now";
	public static final String DELV_SLOT_UPDATE_TEMP_ORDR = BASE_URL + "order/temp/slot";
	public static final String DELV_NOW_UPDATE_TEMP_ORDR = BASE_URL + "order/temp/delivernow";
	public static final String CONFIG_PARAMS = BASE_URL + "checkout/charges/";
	public static final String AVAILIABLE_REWARD_PTS = BASE_URL + "checkout/rewards";
	public static final String APPLY_DISCOUNT = BASE_URL + "checkout/discount";
	public static final String APPLY_ECOUPON = BASE_URL + "checkout/ecoupon";
	public static final String REMOVE_ECOUPON = BASE_URL + "checkout/ecoupon/remove";
	public static final String REMOVE_ECOUPON_ALL = BASE_URL + "checkout/ecoupon/removeall";
	public static final String PROCESS_CHECKOUT = BASE_URL + "checkout/process";
	public static final String CREDIT_GAME_POINTS_URL = BASE_URL + "rewards/credit";

	// Online payment
	public static final String GENERATE_HMAC_URL = BASE_URL + "payment/hmac";
	public static final String RETURN_URL = BASE_URL + "payment/return";
	public static final String UPDATE_PAYMENT_STATUS = BASE_URL + "payment/status";
	public static final String CANCEL_ORDER = BASE_URL + "payment/cancel";

	// Terms and conditions
	public static final String AGREEMENT_URL = BASE_URL + "terms";
	public static final String AGREEMENT = "I agree to the <a href=\"" + AGREEMENT_URL
			+ "\">Terms and Conditions</a>";

	/**
	 * Server time minus device time, in milliseconds. SessionManager sets it from the server's
	 * time stamp.
	 */
	public static long TIME_OFFSET = 0;

	public static final int DEFAULT_QTY = 1;

	public static final Double MINUMUM_BILL_VALUE = 200.0;

	// Screen density buckets, returned as these same instances by Util.getScreenDpi
	public static final String MDPI = "mdpi";
	public static final String HDPI = "hdpi";
	public static final String XHDPI = "xhdpi";
	public static final String XXHDPI = "xxhdpi";

	private static final String NAME_CHARACTERS = "[a-zA-Z .&]+";
	private static final String ADDRESS_CHARACTERS = "[a-zA-Z0-9 ,.:/#&()'-]+";
	private static final String SEARCH_CHARACTERS = "[a-zA-Z0-9 &'.-]+";

	private static final HashMap<CustomFonts, Typeface> sTypefaces = new HashMap<CustomFonts, Typeface>();

	/**
	 * The kind of work a DatabaseOperation does.
	 */
	public enum Records {
		INSERT, INSERT_ALL, UPDATE, DELETE, SELECT, RAW_QUERY
	}

	/**
	 * The app's fonts, each an asset under assets/fonts.
	 */
	public enum CustomFonts {
		BITTER_REGULAR("fonts/Bitter-Regular.ttf"),
		BITTER_REGULAR_2("fonts/Bitter-Regular.ttf"),
		MUSE_LIGHT("fonts/Muse-Light.ttf"),
		MUSE_REGULAR("fonts/Muse-Regular.ttf"),
		HANDWRITING("fonts/Handwriting.ttf"),
		DS_DIGI("fonts/DS-DIGI.TTF");

		private final String path;

		CustomFonts(String path) {
			this.path = path;
		}
	}

	/**
	 * What the server recommends in reply to the app version check; matched by name.
	 */
	public enum appRecommendations {
		FORCED, RECOMMENDED, LOGOUT, FORCEDCITYCHANGE
	}

	public static void debug(String message) {
		if (Constants.LOGS_ENABLE)
			Log.d(TAG, String.valueOf(message));
	}

	public static void error(String message) {
		if (Constants.LOGS_ENABLE)
			Log.e(TAG, String.valueOf(message));
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkIfFragmentAdded(FragmentManager manager, String tag) {
		Fragment fragment = manager.findFragmentByTag(tag);
		return fragment != null && fragment.isAdded();
	}

	/**
	 * Loads a font from the assets once and hands out the same Typeface afterwards.
	 */
	public static Typeface getCustomTypeFace(Context context, CustomFonts font) {
		synchronized (sTypefaces) {
			Typeface typeface = sTypefaces.get(font);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), font.path);
				sTypefaces.put(font, typeface);
			}
			return typeface;
		}
	}

	/**
	 * Caps the length and allows letters, spaces, '.' and '&', as the name checks do.
	 */
	public static InputFilter[] getNameFilter(int maxLength) {
		return new InputFilter[] { new InputFilter.LengthFilter(maxLength),
				getCharacterFilter(NAME_CHARACTERS) };
	}

	/**
	 * Caps the length and allows letters, digits, spaces and the punctuation of an address.
	 */
	public static InputFilter[] getAddressFilter(int maxLength) {
		return new InputFilter[] { new InputFilter.LengthFilter(maxLength),
				getCharacterFilter(ADDRESS_CHARACTERS) };
	}

	/**
	 * Caps the length and allows letters, digits, spaces and "&'.-".
	 */
	public static InputFilter[] getSearchFilter(int maxLength) {
		return new InputFilter[] { new InputFilter.LengthFilter(maxLength),
				getCharacterFilter(SEARCH_CHARACTERS) };
	}

	/**
	 * Drops typed or pasted text that holds any character outside the allowed set.
	 */
	private static InputFilter getCharacterFilter(final String allowed) {
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (end > start && !source.subSequence(start, end).toString().matches(allowed))
					return "";
				return null;
			}
		};
	}

	/**
	 * The server's time for a device time, both in epoch milliseconds.
	 */
	public static long getTimeInMil(long deviceTimeMillis) {
		return deviceTimeMillis + TIME_OFFSET;
	}
}
