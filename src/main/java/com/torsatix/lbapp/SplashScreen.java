/*
 * Splash activity that shows the splash image, rebuilds the saved cart from the database, requests
 * a cart id from the server and then opens TorsaTixActivity. Network and database results come
 * back through the NetworkReceiver and DatabaseCallBack callbacks, which tell requests apart only
 * by the integer tag passed when each request was started. After the server reply (tag 9), an
 * empty profile table gets a new profile inserted. Otherwise the stored profile is read (tag 8),
 * deleted (tag 32) and inserted again with the new cart id. Only a finished insert with tag 9
 * schedules navigation. The fields mCartId, profile and uriExtraData carry state between these
 * callbacks.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.j256.ormlite.dao.Dao;
import com.torsatix.model.Cart;
import com.torsatix.model.CartID;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * This is the first Screen of the App. It displays the TorsaTix splash screen,
 * fetches the Cart Id from the server, stores the user profile and displays an
 * error message if a problem occurs.
 * 
 */
public class SplashScreen extends BaseActivity implements NetworkReceiver,
		DatabaseCallBack {
	// Constants

	private static final String CRITTERCISM_KEY = "YOUR_CRITTERCISM_APP_ID";

	// Instance of Network Call
	private NetworkCall mInstance;

	private TrackDetails details = new TrackDetails();

	private PeopleData pdata = new PeopleData();

	// Cart Id
	private int mCartId = 0;

	// ProgressBar
	private ProgressBar mSplashProgress;

	// ImageView
	private ImageView mImgSplash;

	// User Profile DAO
	private Dao<ProfileDetails, Integer> mUserProfileDao;

	// DB Helper
	private DBHelper mDbHelper;

	// profile
	private ProfileDetails profile;

	// Bitmap
	private Bitmap splashBitmap;

	/**
	 * Data URI of the launching intent, read by getExtras. It is forwarded as "uriExtras" unless a
	 * "url" extra replaces it in goToLBActivity.
	 */
	private Uri uriExtraData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		getExtras();
		// Starts the cart restore early; it runs in parallel with the cart id request, and its
		// result arrives in onCompleteRetrieval under tag 6.
		getCartData();
		Crittercism.initialize(mContext,CRITTERCISM_KEY);
		// Track the app launch
		TrackDetails details = new TrackDetails();
		details.setScreenName("AppLaunched");
		details.setCategoryName("AppLaunched");
		details.setActionName("AppLaunched");
		details.setEventType("App Launched");
		
		EventTracker.TrackEvent(mContext,details);

		

		// The DAO and progress bar must be set before getCartId runs, because getCartId shows the
		// progress bar and onResponse counts rows through mUserProfileDao.
		mDbHelper = DBHelper.getInstance(mContext);
		mUserProfileDao = mDbHelper.getUserProfileDao();
		mSplashProgress = (ProgressBar) findViewById(R.id.splashProgress);

		// Initializing Network Call Instance
		mInstance = new NetworkCall(mContext, this);
		mImgSplash = (ImageView) findViewById(R.id.imgSplash);

		splashBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.splash);

		mImgSplash.setImageBitmap(splashBitmap);
		printKeyHash(mContext);
		getCartId();

		printKeyHash(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		getExtras();
		// Restarts the whole chain for a new intent: cart id request, then profile refresh, then
		// navigation.
		getCartId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the decoded splash bitmap; the null check keeps a second call from recycling it
		// twice.
		if (splashBitmap != null) {
			splashBitmap.recycle();
			splashBitmap = null;
		}
	}

	/*
	 * Fetch the saved cart items from the database
	 */
	void getCartData() {

		Config.error("Fetch Strted " + System.currentTimeMillis());
		new DatabaseOperation<Cart>(this, this, null, 6,
				Config.Records.SELECT).execute();

	}

	/**
	 * Keep the data URI the activity was launched with
	 */
	private void getExtras() {

		Intent intent = getIntent();
		uriExtraData = intent.getData();
	}

	// Get Cart Id
	private void getCartId() {
		// The progress bar stays visible until onResponse or onError hides it. When offline, the
		// Retry button in the error dialog calls this method again.
		mSplashProgress.setVisibility(View.VISIBLE);
		try {
			if (Config.isNetConnected(mContext)) {
				mInstance.getJsonData(Config.CART_ID_URL,
						9);
			} else {
				showToast("No Internet Connection");
				errorDialog();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String printKeyHash(Activity context) {
		PackageInfo packageInfo;
		String key = null;
		try {
			// getting application package name, as defined in manifest
			String packageName = context.getApplicationContext()
					.getPackageName();

			// Retriving package info
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);

			// Each signing certificate is hashed with SHA (SHA-1) and Base64-encoded with flag 0,
			// the default mode that ends the text with a newline. Each pass overwrites key, so
			// only the last signature's hash is returned; key stays null if the lookup throws.
			Signature[] signatures = packageInfo.signatures;

			for (Signature signature : signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				key = new String(Base64.encode(md.digest(), 0));

			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("Name not found", e1.toString());

		} catch (NoSuchAlgorithmException e) {

			Log.e("No such an algorithm", e.toString());
		} catch (Exception e) {

			Log.e("Exception", e.toString());
		}
		return key;
	}

	/**
	 * Get User Profile from the Database
	 */
	void getUserProfile() {
		mSplashProgress.setVisibility(View.VISIBLE);
		// Reads all stored profiles; onCompleteRetrieval handles them under tag 8.
		new DatabaseOperation<ProfileDetails>(this, mContext, null,
				8, Config.Records.SELECT).execute();
	}

	/**
	 * Delete User Profile if it exist
	 */
	void deleteProfile() {
		try {
			mSplashProgress.setVisibility(View.VISIBLE);
			// Deletes the stored profile so the updated copy can be inserted again;
			// onCompleteDeletion continues under tag 32.
			new DatabaseOperation<ProfileDetails>(this, mContext, null,
					32, Config.Records.DELETE).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public <T> void onResponse(T obj, int tag) {
		mSplashProgress.setVisibility(View.GONE);

		// Only the cart id request is handled. The id and the server UTC timestamp go into the
		// session, and analytics starts with user id 0 before any profile is known.
		if (tag == 9) {
			CartID cartId = (CartID) obj;
			profile = new ProfileDetails();
			mCartId = cartId.getCartId();

			Config.debug("Cart Id Splash " + mCartId);
			mSession.createCartId("" + cartId.getCartId());
			mSession.createServerUtcTimeStamp(cartId.getServerUtcTimeStamp());
			analyticsStart(mCartId, 0);

			try {
				// If countOf throws, the exception is only printed and no navigation is ever
				// scheduled.
				if (mUserProfileDao.countOf() != 0) {
					getUserProfile();
				} else {
					profile.setCartId(cartId.getCartId());
					insertData(profile);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}

	void insertData(ProfileDetails profile) {
		mSplashProgress.setVisibility(View.VISIBLE);
		// This database tag shares the number 9 with the network request, but its result arrives
		// through onCompleteInsertion, not onResponse.
		new DatabaseOperation<ProfileDetails>(this, mContext, profile,
				9, Config.Records.INSERT).execute();

	}

	@Override
	public void onError() {
		// Any network failure leads to the same Retry/Exit dialog as having no connection.
		mSplashProgress.setVisibility(View.GONE);
		errorDialog();

	}

	/**
	 * Show a Retry / Exit Dialog when the server can't be reached.
	 */
	void errorDialog() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder.setTitle("TorsaTix");
			// The dialog cannot be cancelled, so the user must choose. Retry repeats the cart id
			// request, and Exit finishes the activity.
			alertDialogBuilder
					.setMessage("Unable to connect to the server.")
					.setCancelable(false)
					.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									getCartId();
									dialog.dismiss();
								}
							})
					.setNegativeButton("Exit",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									SplashScreen.this.mContext.finish();
									dialog.dismiss();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onCompleteInsertion(int tag, String msg) {
		mSplashProgress.setVisibility(View.GONE);
		if (tag == 9) {
			proceed(500L);
		}
	}

	@Override
	public void onCompleteUpdation(int tag, String msg) {
		mSplashProgress.setVisibility(View.GONE);

	}

	@Override
	public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
		mSplashProgress.setVisibility(View.GONE);
		if (tag == 8) {
			ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) obj;
			// Each row restarts analytics with its user id and registers the user's email, id and
			// gender. Afterwards profile holds the last row. With an empty list it keeps the blank
			// object created in onResponse.
			for (ProfileDetails profileDetails : mArr) {

				profile = profileDetails;
				Config.debug(" Cart Data Cart Id"
						+ profileDetails.getCartId() + " First Name "
						+ profileDetails.getFirstname());
				// Set Wiz Rocket User

				analyticsStart(mCartId, profileDetails.getUserId());

				PeopleData pd = new PeopleData();
				pd.setEmail( profileDetails.getEmail());
				pd.setUserId(String.valueOf( profileDetails.getUserId()));
				pd.setGender(profileDetails.getGender());
				EventTracker.addPeopleToWizRocket(mContext, pd);

			}
			// The new cart id is stamped on the kept profile before the delete, so the reinsertion
			// after tag 32 stores it.
			profile.setCartId(mCartId);
			deleteProfile();
		} else if (tag == 6) {
			if (obj != null) {
				Config.error("Fetch onComplete " + System.currentTimeMillis());
				ArrayList<Cart> mArr = (ArrayList<Cart>) obj;
				CartOperations operations = CartOperations.getInstance(this);
				double amount = 0D;
				// Rebuilds the in-memory cart. For example, rows priced 100 with qty 2 and 50 with
				// qty 1 give a total of 250, and each SKU's quantity is restored.
				for (Cart cart : mArr) {
					amount += cart.getProductPrice() * cart.getQty();
					operations.setQuantityForSkuId(cart.getSkuId(),
							cart.getQty());

				}
				operations.setmCartTotalAmount(amount);

			}

		}

	}

	@Override
	public void onCompleteDeletion(int tag, String msg) {

		mSplashProgress.setVisibility(View.GONE);
		// Delete then insert replaces the stored profile. The insert completes under tag 9, which
		// triggers proceed.
		if (tag == 32) {
			insertData(profile);
		}
	}

	void proceed(long TIME_OUT) {

		// Waits TIME_OUT milliseconds (500 from onCompleteInsertion) before leaving the splash
		// screen.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				goToLBActivity();
			}
		}, TIME_OUT);

	}

	public void goToLBActivity() {
		Intent intent = new Intent(mContext, TorsaTixActivity.class);

		if (uriExtraData != null) {
			intent.putExtra("uriExtras", uriExtraData);
		}

		Bundle extras = getIntent().getExtras();
		// A "url" extra takes priority over the data URI. "paynow" is forwarded only when no "url"
		// extra is present.
		if (extras != null && extras.containsKey("url")) {
			uriExtraData = Uri.parse(extras.getString("url"));
			intent.putExtra("uriExtras", uriExtraData);
		} else if (extras != null && extras.containsKey("paynow")) {
			intent.putExtra("paynow", true);
		}

		// The activity finishes after starting the next one with no transition animation, so Back
		// does not return to the splash screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	/**
	 * Shows City Selector Dialog
	 */
	public void showCitySelectorDialog() {

		new CityChangeDialog().show(getFragmentManager(), "");

	}

	@Override
	public void onDatabaseError(int status, String msg) {
		// Database errors only hide the progress bar; no retry or navigation is started, so the
		// flow stops here.
		mSplashProgress.setVisibility(View.GONE);

	}

	private void analyticsStart(Integer cartId, Integer userId) {
		// Reports the activity start to Google Analytics and opens a tracking session. The boxed
		// ids are passed as strings, for example "0" for the user before any profile is known.
		GoogleAnalytics.getInstance(getApplication())
				.reportActivityStart(this);
		EventTracker.AppSessionStart(this, "AppStart", cartId.toString(),
				userId.toString());
	}

}
