/*
 * Shows the order confirmation screen after a payment. It displays the invoice number passed in
 * the launching intent, logs tracking events, and resets the cart state and checkout preferences.
 * The cart reset is an asynchronous chain driven by callbacks. Deleting the cart (tag 25) leads to
 * getCartId, which either selects the stored profile (tag 19), deletes it (tag 32) and retries, or
 * requests a new cart id from the server (tag 9) and saves it in the session and a profile row. A
 * separate path credits game points: the game's result score is copied into cBP, serialised with
 * Gson and posted (tag 35).
 */
package com.torsatix.lbapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.torsatix.gamification.GameMain;
import com.torsatix.model.CartID;
import com.torsatix.model.CreditBanyaPoints;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmation extends BaseActivity implements
		DatabaseCallBack, NetworkReceiver {

	private TextView infoText1, infoText2,infoText3,txtInvoiceNumber;
	private Button btnContinueShopping, btnPlayGame;
	private static final int REQUEST_CODE = 11;
	private boolean gamePlayed = false;

	private Dao<ProfileDetails, Integer> mUserProfileDao;
	private DBHelper mDbHelper;

	private ProfileDetails profile, tempProfile;
	String billNo;

	private NetworkCall mInstance;
	private int mCartId = 0;
	private double gameBanyaPoints = 0.0d;
	private ProgressBar progressBar;

	private int cartIdBP = 0, userIdBP = 0;
	TextView billNoDisplay;
	private Double mTotalBill;

	/**
	 * Collects the bill, cart and user ids in onCreate and the game score in onActivityResult;
	 * creditBanyaPoints adds the fixed description, count and source just before sending it.
	 */
	private CreditBanyaPoints cBP = new CreditBanyaPoints();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final);

		mDbHelper = DBHelper.getInstance(mContext);
		mUserProfileDao = mDbHelper.getUserProfileDao();
		mInstance = new NetworkCall(mContext, this);

		progressBar = (ProgressBar) findViewById(R.id.pBGame);

		infoText1 = (TextView) findViewById(R.id.textView1);
		infoText2 = (TextView) findViewById(R.id.textView2);
		infoText3 = (TextView) findViewById(R.id.textView3);
		infoText1.setTypeface(Config.getCustomTypeFace(mContext,
				Config.CustomFonts.MUSE_LIGHT));
		infoText2.setTypeface(Config.getCustomTypeFace(mContext,
				Config.CustomFonts.MUSE_REGULAR));

		// check if we've got the bill id
		Bundle bundle = getIntent().getExtras();

		// Extras are read only when present; getDouble and getInt give 0 for missing keys, but
		// billId must hold a decimal integer string because Integer.valueOf parses it, e.g. "1042"
		// becomes 1042.
		if (bundle != null) {
			billNo = bundle.getString("billId");
			mTotalBill = bundle.getDouble("orderAmt");
			cartIdBP = bundle.getInt("cartId");
			userIdBP = bundle.getInt("userId");
			cBP.setBillNo(Integer.valueOf(billNo));
			cBP.setCartId(cartIdBP);
			cBP.setUserId(userIdBP);

			txtInvoiceNumber = (TextView) findViewById(R.id.txtInvoiceNumber);

			txtInvoiceNumber.setText(getResources().getString(
					R.string.txt_invoice_number)
					+ " " + billNo);
			txtInvoiceNumber.setTypeface(Config.getCustomTypeFace(mContext,
					Config.CustomFonts.BITTER_REGULAR));

			TrackDetails trackDetails = new TrackDetails();
			trackDetails.setScreenName("TaxInvoice");
			trackDetails.setCategoryName("Orders");
			trackDetails.setActionName("ViewInvoice");
			trackDetails.setLabel("Invoice");

			EventTracker.TrackPurchaseEvent(mContext,
					"TaxInvoice", trackDetails, billNo,
					mTotalBill);
		}

		btnContinueShopping = (Button) findViewById(R.id.btnContinueShopping);
		btnContinueShopping
				.setTypeface(Config.getCustomTypeFace(this,
						Config.CustomFonts.BITTER_REGULAR));
		btnPlayGame = (Button) findViewById(R.id.btnPlayGame);
		btnPlayGame.setTypeface(Config.getCustomTypeFace(this,
				Config.CustomFonts.BITTER_REGULAR));
		btnContinueShopping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				trackEvents(v.getId());
				clearActivitiesAndCallHome(TorsaTixActivity.class);
			}
		});

		btnPlayGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(OrderConfirmation.this,
						GameMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				trackEvents(v.getId());
				startActivityForResult(intent, REQUEST_CODE);
			}
		});

		btnPlayGame.setVisibility(View.GONE);
		// Starts the asynchronous reset chain; the in-memory cart total and SKU ids on the next
		// lines are cleared at once without waiting for it.
		clearCart();
		CartOperations.getInstance(this).setmCartTotalAmount(0.0);
		CartOperations.getInstance(this).clearAllSkuId();
		clearSuperExpressDeliveryPrefs();
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the flags are saved before
		// onCreate goes on.
		this.getSharedPreferences("TorsaTixPref", 0).edit()
				.putBoolean("hide_cod", false).commit();
		this.getSharedPreferences("TermsAndConditionPref", 0)
				.edit().remove("deliveryInstructions").commit();
		TrackDetails trackDetails = new TrackDetails();
		trackDetails.setScreenName("PlayGame");
		trackDetails.setCategoryName("PlayGame");
		trackDetails.setEventType("Charged");
		// profile is assigned only when the cart-id reply arrives in onResponse, so the user label
		// is added only if that has already happened.
		if (profile != null)
			trackDetails.setLabel(profile.getUserId() + "");
		trackDetails.setActionName("PaymentMade");
		EventTracker.TrackEvent(mContext, trackDetails);
	}

	/**
	 * Logs a PlayGame-category event whose action name depends on which button was clicked; any
	 * other id still logs the event, with no action name set.
	 */
	private void trackEvents(int id) {
		TrackDetails trackDetails = new TrackDetails();
		trackDetails.setScreenName("PlayGame");
		trackDetails.setCategoryName("PlayGame");
		trackDetails.setEventType("Game");
		if (profile != null)
			trackDetails.setLabel(profile.getUserId() + "");

		switch (id) {
		case R.id.btnPlayGame:
			trackDetails.setActionName("PlayGame");
			break;
		case R.id.btnContinueShopping:
			trackDetails
					.setActionName("ContinueShopping");
			break;
		default:
			break;
		}
		EventTracker.TrackEvent(mContext, trackDetails);
	}

	private void clearCart() {

		// Tag 25 marks this delete so that onCompleteDeletion continues with getCartId; no entity
		// is passed.
		new DatabaseOperation<>(this, mContext, null,
				25, Config.Records.DELETE)
				.execute();

	}

	private void clearSuperExpressDeliveryPrefs() {
		// Only when the order was not limited to super-express delivery are the selection flag and
		// the whole SuperExpressPrefs file cleared.
		if (!getSharedPreferences("TorsaTixPref", 0).getBoolean(
				"is_only_super_express_delivery", false)) {
			getSharedPreferences("TorsaTixPref", 0).edit()
					.remove("is_super_express_delivery_selected").apply();
			getSharedPreferences("SuperExpressPrefs",
					MODE_PRIVATE).edit().clear().apply();
		}

	}

	private void clearActivitiesAndCallHome(Class<?> activity) {

		Intent intent = new Intent(this, activity);
		// setFlags replaces any earlier flags; together with NEW_TASK, CLEAR_TASK empties the task
		// so the target becomes its root and Back from it cannot return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the game started with REQUEST_CODE credits points; any
		// failure in the block, such as null data or a non-numeric score, is caught and printed.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			try {

				btnPlayGame.setVisibility(View.INVISIBLE);
				infoText1.setText("CONGRATULATIONS");
				infoText2.setText("YOU HAVE JUST EARNED");
				infoText2.setTextSize(24);
				infoText3.setVisibility(View.VISIBLE);
				infoText1.setTypeface(Config.getCustomTypeFace(mContext,
						Config.CustomFonts.MUSE_REGULAR));
				infoText2.setTypeface(Config.getCustomTypeFace(mContext,
						Config.CustomFonts.MUSE_LIGHT));
				infoText3.setTypeface(Config.getCustomTypeFace(mContext,
						Config.CustomFonts.MUSE_LIGHT));
				
				txtInvoiceNumber.setVisibility(View.GONE);

				Config.debug("Data  " + data);
				// The score defaults to "0" when absent; e.g. "150" becomes 150.0 points and the
				// label reads "150 BANYA POINTS".
				String score = data.getExtras().getString("score", "0");
				cBP.setBanyaPoints(Double.valueOf(score));
				infoText3.setText(score + " BANYA POINTS");
				creditBanyaPoints();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Back behaves like Continue Shopping, clearing the task and reopening the home activity.
		clearActivitiesAndCallHome(TorsaTixActivity.class);
	}

	@Override
	public void onCompleteInsertion(int TAG, String message) {
	}

	@Override
	public void onCompleteUpdation(int TAG, String message) {
	}

	@Override
	public <T> void onCompleteRetrieval(int TAG, ArrayList<T> object,
			String id_TAG) {
		// Tag 19 answers the profile select from getCartId; the loop keeps the last row as
		// tempProfile, so its details survive the delete that follows and the new cart id can
		// later be written onto it.
		if (TAG == 19) {
			ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) object;

			for (ProfileDetails data : mArr) {
				tempProfile = data;
				Config.debug(" Cart Data Cart Id" + data.getCartId()
						+ " First Name " + data.getFirstname());
			}
			deleteProfile();
		}
	}

	@Override
	public void onCompleteDeletion(int TAG, String message) {
		if (TAG == 25) {
			Config.debug("cart cleared");
			getCartId();
		}
		// Tag 32 follows deleteProfile: the session cart id is reset to "0" and getCartId runs
		// again, so that with the table emptied it requests a new id.
		if (TAG == 32) {
			mSession.createCartId("0");
			getCartId();
		}
	}

	/**
	 * An empty profile table triggers the network request for a cart id (tag 9, answered in
	 * onResponse); otherwise the stored profile is read first (tag 19). Exceptions from countOf
	 * are caught and printed.
	 */
	void getCartId() {
		try {
			if (mUserProfileDao.countOf() == 0) {
				mInstance.getJsonData(Config.CART_ID_URL, 9);
			} else {
				getUserProfile(19);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void getUserProfile(int TAG) {
		new DatabaseOperation<ProfileDetails>(this, mContext, null, TAG,
				Config.Records.SELECT).execute();
	}

	void deleteProfile() {
		try {
			new DatabaseOperation<ProfileDetails>(this, mContext, null,
					32, Config.Records.DELETE)
					.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDatabaseError(int TAG, String message) {
	}

	@Override
	public <T> void onResponse(T response, int TAG) {
		// Reuses tempProfile when one was read before the delete, otherwise a blank profile. It
		// sets the new cart id, stores the id and server timestamp in the session, then inserts
		// the row.
		if (TAG == 9) {
			CartID cartIdData = (CartID) response;
			profile = new ProfileDetails();
			if (tempProfile != null)
				profile = tempProfile;

			profile.setCartId(cartIdData.getCartId());
			Config.debug("Cart Id Splash " + profile.getCartId());
			mSession.createCartId(cartIdData.getCartId() + "");
			mSession.createServerUtcTimeStamp(cartIdData
					.getServerUtcTimeStamp());

			insertData(profile);

		} else if (TAG == 35) {
			// Tag 35 is the reply to the points credit; the spinner is hidden and the server
			// message is shown whatever the response code.
			progressBar.setVisibility(View.GONE);
			ServerResponse serverResponse = (ServerResponse) response;
			if (serverResponse.getCode() == 200)
				showToast(serverResponse.getMessage());
			else {

				showToast(serverResponse.getMessage());
			}

		}
	}

	void insertData(ProfileDetails data) {
		new DatabaseOperation<ProfileDetails>(this, mContext, data,
				9, Config.Records.INSERT)
				.execute();
	}

	@Override
	public void onError() {

	}

	/**
	 * Shows the spinner, fills the fixed fields, and turns the Gson JSON of cBP into a JSONObject
	 * for the POST; with no connection only a toast is shown.
	 */
	private void creditBanyaPoints() {

		progressBar.setVisibility(View.VISIBLE);
		cBP.setDescription("Banya Points Won in Game");

		cBP.setReDelCount(1);

		cBP.setSource("Game on Android App");

		Gson gson = new Gson();
		Config.debug("Banya Points Json " + gson.toJson(cBP).toString());

		try {
			JSONObject cBPJSON = new JSONObject(gson.toJson(cBP));

			if (Config.isNetConnected(mContext))
				mInstance.postJsonData(Config.CREDIT_GAME_POINTS_URL, cBPJSON,
						35);
			else
				showToast("No Internet Connection");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
