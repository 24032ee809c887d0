/*
 * Runs the last checkout step: it loads the local cart to compute mTotalBill, adds delivery
 * charges, fetches available rewards, lets the user apply a reward or coupon, and places the order
 * as cash on delivery or online payment. Each server call goes through mInstance with an integer
 * tag, and onResponse branches on that tag; local database work goes through DatabaseOperation,
 * whose callbacks branch on their own tags. Before an order is placed, the cart is refreshed from
 * the server and compared with the local copy: any difference rewrites the local cart (delete,
 * insert carts, insert SKUs) and asks the user to recheck, otherwise processCheckout posts the
 * order. For online payment, the returned bill id leads to parameter setup, a signature request, a
 * profile read and then the gateway web view, whose outcome arrives in onActivityResult. Fields
 * such as mTotalBill, displayAmount, billId, paymentModeType and rewardButtonAction carry state
 * between these asynchronous steps.
 */
package com.torsatix.lbapp;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fenrorio.citruspaylib.CitrusSSLLibrary;
import com.fenrorio.citruspaylib.model.Address;
import com.fenrorio.citruspaylib.model.Card;
import com.fenrorio.citruspaylib.model.Customer;
import com.fenrorio.citruspaylib.model.ExtraParams;
import com.fenrorio.citruspaylib.model.PaymentGateWayStatusEnum;
import com.fenrorio.citruspaylib.service.CitrusGetWebClientJSResponse;
import com.google.gson.Gson;
import com.torsatix.classes.PaymentModesEnum;
import com.torsatix.model.ApplyDiscount;
import com.torsatix.model.AvailableRewardPointResponse;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.CheckoutParams;
import com.torsatix.model.EcouponResponse;
import com.torsatix.model.ExpressDelivery;
import com.torsatix.model.ProcessCheckoutResponse;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.ServerStatusResponse;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.CitrusHttpResponse;
import com.torsatix.utility.Config;
import com.torsatix.utility.Config.CustomFonts;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity initializes the payment settings and displays the various modes of payment.
 */
public class CheckoutPaymentActivity extends BaseActivity implements NetworkReceiver,DatabaseCallBack{
	
	/**
	 * Read in confirmOnlinePayment through getWebClientJsResponse once the gateway web view has
	 * returned.
	 */
	CitrusSSLLibrary citrusSSLLibrary;

	private ArrayList<Cart> mArrCartItems;
	private ArrayList<CartSku> mArrCartSkuItems;
	
	/**
	 * Sent as the paymentRemark of the cancel-order call when the gateway screen comes back
	 * cancelled or under another request code.
	 */
	private static final String BACK_BUTTON_PRESSED = "back button pressed";
	private static final Double ZERO_DOUBLE= 0.0;
	private static final String CARD_TYPE_DEFAULT = "none";
	/**
	 * Sent as the remark when a failed gateway response carries no payment mode or no message.
	 */
	private static final String ONLINE_TRANSACTION_NO_MESSAGE_FROM_GATEWAY = "online transaction no message from gateway";
	/**
	 * Confirm or cancel dialog built once in onCreate; shown on the cash on delivery click and
	 * when a discount covers the whole bill.
	 */
	DialogFragment dialogFragment;

	private Button btnBanyaPoint;
	private Button btnECouponPoint;
	private Button btnSodexoPoint;
	private Button btnRewardSubmit;
	private EditText inputRewardValue;
	private ProgressBar mProgPayment;
	
	/**
	 * Starts with zero points so the button texts can be built before the tag 26 response replaces
	 * this object with the server's.
	 */
	private AvailableRewardPointResponse rewardPoints;
	
	private TextView textViewInfo1;
	private TextView textViewInfo2;
	private TextView textViewRewardApplied;
	private TextView prevDeliverySlotText;
	private TextView displayAmountTV;
	private TextView txtCodLable;
	
	private LinearLayout prevDeliverySlot;
	
	private ImageView cashOnDelivary;
	private ImageView netBanking;
	
	/**
	 * Bill number taken from the message of a successful tag 22 response; later used as the
	 * merchant transaction id and in the status-update and cancel calls.
	 */
	String billId;
	
	/**
	 * Local cart rows from the tag 6 database read; the source of mTotalBill and the baseline the
	 * refreshed server cart is compared against.
	 */
	private List<Cart> mArr = new ArrayList<Cart>();
	/**
	 * Sum of quantity times price over mArr, then raised by the charges on tag 39; null until the
	 * first database read, and getDisplayAmount turns null into 0.0.
	 */
	private Double mTotalBill;
	private Double banyaPoints;
	private Double sodexo;
	/**
	 * mTotalBill minus the current discount, floored at zero; also sent to the gateway as the
	 * order amount.
	 */
	private Double displayAmount;
	/**
	 * Sent with the checkout parameters; cancelCheckout resets it to 0.
	 */
	private Integer discountApplied = 0;
	/**
	 * Set by a payment click before refreshCart; read on tag 22 to choose the online or
	 * on-delivery path, and in onActivityResult.
	 */
	private String paymentModeType;
	/**
	 * Cart id from the refresh response; compared against each stored profile's cart id in the tag
	 * 52 retrieval.
	 */
	private int mCartId;
	/**
	 * Lowest mTotalBill that lets a payment button go on; 1 when the super-express preference is
	 * set, otherwise Config.MINUMUM_BILL_VALUE.
	 */
	private double mBillMin;
	/**
	 * Extra from the previous screen; the value 1 makes tag 39 add plasticBagCharge to the bill.
	 */
	private int mPlasticBag = 0;
	/**
	 * Request code for the gateway web view; onActivityResult only confirms payment for this code.
	 */
	private static final int ACTION_WEB_VIEW = 111;

	private ServerStatusResponse cancelOrderResponse;
	private ServerStatusResponse updateBillingResponse;

	/**
	 * Rebuilt for each online attempt in prepareOnlineTransaction and posted to the signature
	 * server.
	 */
	private List<NameValuePair> citrusParmeters;
	/**
	 * Holds the return url, amount, bill id, currency and signature handed to the gateway web
	 * view.
	 */
	private ExtraParams mExtraParams;	
	private NetworkCall mInstance;


	private int addressPosition=0;
	private Boolean isExpressDelv = false;
	private Boolean isSuperExpressDelv=false;
	private Double plasticBagCharge=ZERO_DOUBLE;
	private Double expressDelvCharge=ZERO_DOUBLE;
	private Double deliverNowCharge=ZERO_DOUBLE;
	/**
	 * Cleared while a checkout post is in flight so back presses are ignored; set again by the tag
	 * 31 response and by offline paths.
	 */
	private Boolean isBackExecutable=true;

	/**
	 * Selected reward mode: 27 for the coupon button, 28 for btnBanyaPoint, 29 for btnSodexoPoint;
	 * it picks the input filters, the discount code and the tracking category.
	 */
	private Integer rewardButtonAction;
	private String generateRandomTransactionId;
	private Customer mCustomer;
	private Address mAddress;
	private Card mCard;
	private boolean fromInstabanya=false;

	/**
	 * Read from the session in onCreate and passed to OrderConfirmation.
	 */
	private Integer cartIdBP;

	private Integer userIdBP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_payment);
		
		textViewInfo1 = (TextView) findViewById(R.id.textViewBanyaPoints1);
		textViewInfo2 = (TextView) findViewById(R.id.textViewBanyaPoints2);
		txtCodLable = (TextView) findViewById(R.id.txtCodLable);

		mInstance = new NetworkCall(mContext, this);

		mArrCartItems = new ArrayList<Cart>();
		mArrCartSkuItems = new ArrayList<CartSku>();

		cashOnDelivary = (ImageView) findViewById(R.id.cashOnDelivary);
		netBanking = (ImageView) findViewById(R.id.netBanking);

		btnBanyaPoint = (Button) findViewById(R.id.button1);
		btnECouponPoint = (Button) findViewById(R.id.button3);
		btnSodexoPoint = (Button) findViewById(R.id.button2);
		btnRewardSubmit = (Button) findViewById(R.id.submitReward);
		prevDeliverySlot = (LinearLayout) findViewById(R.id.llPrevDeliverySlot);
		prevDeliverySlotText = (TextView) findViewById(R.id.tvPrevDeliverySlot);

		inputRewardValue = (EditText) findViewById(R.id.inputRewardValue);
		textViewRewardApplied = (TextView) findViewById(R.id.textViewRewardApplied);
		rewardPoints = new AvailableRewardPointResponse();
		rewardPoints.setBanyaPoints(ZERO_DOUBLE);
		rewardPoints.setSodexo(ZERO_DOUBLE);

		mProgPayment=(ProgressBar) findViewById(R.id.progPayment);

		banyaPoints = ZERO_DOUBLE;
		sodexo=ZERO_DOUBLE;

		citrusSSLLibrary = new CitrusSSLLibrary();
		// ConfirmOrderDialog reads these arguments; being non-cancelable, it can only be closed
		// through its buttons.
		dialogFragment = new ConfirmOrderDialog();
		dialogFragment.setCancelable(false);
		Bundle b = new Bundle();
		b.putInt("layoutFile", R.layout.activity_fragment_confirm_cancel);
		b.putString("btnText1", getResources().getString(R.string.cancel_btn_txt));
		b.putString("btnText2", getResources().getString(R.string.confirm_order_btn_txt));
		b.putInt("dialogSource", 1);
		dialogFragment.setArguments(b);


		displayAmountTV = (TextView) findViewById(R.id.tvAmountDisplay);

		displayAmountTV.setTypeface(Config.getCustomTypeFace(mContext,CustomFonts.BITTER_REGULAR));

		// Extras from the previous screen; each key keeps its default when absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mPlasticBag = bundle.getInt("isPlaticBagSelected", 0);
			addressPosition = bundle.getInt("addressPosition",0);
			isExpressDelv = bundle.getBoolean("isExpressDelv", Boolean.FALSE);
			isSuperExpressDelv = bundle.getBoolean("isSuperExpressDelv", Boolean.FALSE);
		    fromInstabanya=bundle.getBoolean("fromInstabanya",Boolean.FALSE);
		}

		prevDeliverySlotText.setTypeface(Config.getCustomTypeFace(mContext,CustomFonts.BITTER_REGULAR));
		textViewInfo1.setTypeface(Config.getCustomTypeFace(mContext,CustomFonts.BITTER_REGULAR));
		textViewInfo2.setTypeface(Config.getCustomTypeFace(mContext,CustomFonts.BITTER_REGULAR));
		textViewRewardApplied.setTypeface(Config.getCustomTypeFace(mContext,CustomFonts.BITTER_REGULAR));

		// The session must hold numeric strings for cartId and userId, since Integer.valueOf
		// throws on a missing or non-numeric value.
		cartIdBP = Integer.valueOf(mSession.getUserDetails().get("cartId")).intValue();
		userIdBP = Integer.valueOf(mSession.getUserDetails().get("userId")).intValue();

		// Both payment buttons are disabled first so a second tap cannot start another order;
		// error and offline paths enable them again.
		cashOnDelivary.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				cashOnDelivary.setEnabled(false);
				netBanking.setEnabled(false);

				dialogFragment.show(mContext.getFragmentManager(),ConfirmOrderDialog.class.getSimpleName());

				trackEvents(v.getId());
			}
		});

		netBanking.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks the minimum first; for example, with mBillMin 1 and an empty cart
				// (mTotalBill 0.0) only the toast is shown. Tag 42 then goes through the cart
				// comparison in onResponse before any order is posted.
				if(mTotalBill!= null && mTotalBill >= mBillMin) {

					netBanking.setEnabled(false);
					cashOnDelivary.setEnabled(false);

					paymentModeType = PaymentModesEnum.NET_BANKING.getModeName();
					refreshCart(42);

				} else {
					showToast("Cart empty");
				}

				trackEvents(v.getId());

			}
		});

		rewardButtonAction = 28;

		inputRewardValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputRewardValue.setTypeface(Config.getCustomTypeFace(mContext,CustomFonts.BITTER_REGULAR));

		// Switches to points mode: resets the input, asks the server to drop any applied coupon
		// (tag 37) and redraws the amount with the base discount held in rewardPoints.
		btnBanyaPoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				textViewInfo1.setText("You have "+rewardPoints.getBanyaPoints().intValue()+ " Banya Points");
				textViewInfo2.setText("How many Banya Points do you wish to redeem?");
				textViewInfo2.setVisibility(LinearLayout.VISIBLE);
				// 4 equals View.INVISIBLE, so the applied-reward text keeps its space while
				// hidden.
				textViewRewardApplied.setVisibility(4);

				rewardButtonAction = 28;
				btnBanyaPoint.setTextColor(getResources().getColor(R.color.textColor));
				btnECouponPoint.setTextColor(getResources().getColor(R.color.white));
				// With the hide_cod preference set, btnSodexoPoint stays gray here to match the
				// unclickable state set in onCreate.
				if(getSharedPreferences("TorsaTixPref", MODE_PRIVATE).getBoolean("hide_cod",false)){
					btnSodexoPoint.setTextColor(getResources().getColor(R.color.lightGray));
				}

				else{

					btnSodexoPoint.setTextColor(getResources().getColor(R.color.white));
				}

				inputRewardValue.setFilters(getInputFilters(28));
				inputRewardValue.setInputType(InputType.TYPE_CLASS_NUMBER);
				inputRewardValue.setText(null);
				removeEcoupon();

				if (rewardPoints.getDiscount() != null) {
					changeDisplayAmount(rewardPoints.getDiscount());
				} else {
					changeDisplayAmount(0.0);
				}

				trackEvents(v.getId());
			}
		});

		btnECouponPoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				textViewInfo1.setText("Please enter the ecoupon code");
				textViewInfo2.setVisibility(LinearLayout.INVISIBLE);
				textViewRewardApplied.setVisibility(4);		
				// Coupon mode takes free text, filtered to letters and digits by
				// getInputFilters(27).
				rewardButtonAction = 27;
				btnECouponPoint.setTextColor(getResources().getColor(R.color.textColor));
				btnBanyaPoint.setTextColor(getResources().getColor(R.color.white));
				if(getSharedPreferences("TorsaTixPref", MODE_PRIVATE).getBoolean("hide_cod",false)){
					btnSodexoPoint.setTextColor(getResources().getColor(R.color.lightGray));
				}
				else{

					btnSodexoPoint.setTextColor(getResources().getColor(R.color.white));
				}
				inputRewardValue.setText(null);
				inputRewardValue.setFilters(getInputFilters(27));
				inputRewardValue.setInputType(InputType.TYPE_CLASS_TEXT);
				removeEcoupon();

				if (rewardPoints.getDiscount() != null) {
					changeDisplayAmount(rewardPoints.getDiscount());
				} else {
					changeDisplayAmount(0.0);
				}

				trackEvents(v.getId());
			}
		});


		btnSodexoPoint.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				textViewInfo1.setText("You can redeem upto " + rewardPoints.getSodexo().intValue() + " Sodexo Meal Passes");
				textViewInfo2.setText("How many Sodexo Meal Passes do you wish to redeem?");
				textViewInfo2.setVisibility(LinearLayout.VISIBLE);
				textViewRewardApplied.setVisibility(4);		
				// Meal-pass mode uses the same digits-only filters as points mode.
				rewardButtonAction = 29;
				btnSodexoPoint.setTextColor(getResources().getColor(R.color.textColor));
				btnECouponPoint.setTextColor(getResources().getColor(R.color.white));
				btnBanyaPoint.setTextColor(getResources().getColor(R.color.white));
				inputRewardValue.setFilters(getInputFilters(29));
				inputRewardValue.setInputType(InputType.TYPE_CLASS_NUMBER);
				inputRewardValue.setText(null);
				removeEcoupon();

				if (rewardPoints.getDiscount() != null) {
					changeDisplayAmount(rewardPoints.getDiscount());
				} else {
					changeDisplayAmount(0.0);
				}
				trackEvents(v.getId());
			}
		});

		btnRewardSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled until the tag 54 response, or until applyRewards finds the input empty,
				// so one value is not sent twice.
				btnRewardSubmit.setEnabled(false);
				applyRewards();
				trackEvents(v.getId());
				hideKeyboard();
			}
		});

		prevDeliverySlot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Leaving through the previous delivery slot strips every applied reward on the
				// server (tag 43) before this screen closes.
				removeEcouponAll();
				mContext.finish();

			}
		});

		inputRewardValue.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// The keyboard's done action applies the value too; returning false lets the
				// default editor handling still run.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					applyRewards();
					trackEvents(v.getId());
				}
				return false;
			}
		});


		// The progress bar stays up and the submit button hidden until the first network response,
		// which reverses both in onResponse.
		mProgPayment.setVisibility(View.VISIBLE);
		btnRewardSubmit.setVisibility(View.GONE);
		// Starts the chain tag 6 retrieval, then mTotalBill, then getConfig, then tag 39 charges
		// and the displayed amount.
		getCartData(); 
		// Rewards are fetched only on a fresh start, not when the activity is recreated from saved
		// state.
		if (savedInstanceState == null) {
			getApplicableRewardPts();
		}	
		
		mBillMin = getSharedPreferences("TorsaTixPref", MODE_PRIVATE).getBoolean("is_super_express_delivery_selected",false) ? 1 : Config.MINUMUM_BILL_VALUE;

		// With hide_cod set, cash on delivery is hidden, btnSodexoPoint cannot be clicked and net
		// banking gets its alternate image.
		if(getSharedPreferences("TorsaTixPref", MODE_PRIVATE).getBoolean("hide_cod",false)){

			txtCodLable.setVisibility(View.GONE);
			cashOnDelivary.setVisibility(View.GONE);
			btnSodexoPoint.setClickable(false);
			btnSodexoPoint.setTextColor(getResources().getColor(R.color.lightGray));
			netBanking.setImageResource(R.drawable.on_no_cod_net_banking_click);
		}
		else{

			txtCodLable.setVisibility(View.VISIBLE);
			cashOnDelivary.setVisibility(View.VISIBLE);
			netBanking.setImageResource(R.drawable.on_net_banking_click);
			btnSodexoPoint.setClickable(true);
			btnSodexoPoint.setTextColor(getResources().getColor(R.color.white));
		}

		// Reports reaching the payment-mode step with step number 3.
		EventTracker.TrackCheckoutEvent(mContext, "PaymentSelection","checkout", "PaymentModeSelection", 3);		
	}

	/**
	 * This method specifies the filters on the input field depending on the selected reward
	 * (ecoupon, Banya Points or Sodexo).
	 * 
	 * @param actionType
	 */
	private InputFilter[] getInputFilters(int actionType) {

		// Each mode gets a length limit from resources plus a character filter. Returning "" drops
		// the whole inserted chunk, returning source keeps it, and deletions arrive as an empty
		// source and pass. For example, pasting "AB-12" in coupon mode is dropped entirely, while
		// typing "A" is kept. Any other action returns an empty array, which removes all filters.
		InputFilter[] inputFilter;
		switch (actionType) {
		case 27:
			inputFilter = new InputFilter[] {
					new InputFilter.LengthFilter(
							getResources().getInteger(R.integer.max_length_ecoupon)),
							new InputFilter() {               

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {

							if (!source.equals("") && !source.toString().matches("[a-zA-Z0-9]+"))
								return "";
							return source;
						}
					} 
			};
			break;

		case 28:
		case 29:
			inputFilter = new InputFilter[] {
					new InputFilter.LengthFilter(
							getResources().getInteger(R.integer.max_length_banya_points)),
							new InputFilter() {               

						@Override
						public CharSequence filter(CharSequence source,
								int start, int end, Spanned dest, int dstart, int dend) {

							if (!source.equals("") && !source.toString().matches("[0-9]+"))
								return "";
							return source;
						}
					} 
			};
			break;

		default:
			inputFilter = new InputFilter[] {};
		}

		return inputFilter;

	}

	/**
	 * This method tracks the events depending on the action of the user on the payment screen.
	 * 
	 * @param viewId
	 */
	private void trackEvents(int viewId) {


		// Fixed screen, category and label names are set first; the switch adds the action name,
		// and the apply actions also replace the category and label.
		TrackDetails details = new TrackDetails();
		details.setScreenName("PaymentCheckout"); 
		details.setCategoryName("PaymentCheckout");
		details.setLabel("PaymentCheckout");
		details.setEventType("Payment");

		switch (viewId) {

		case R.id.button1:
			details.setActionName("BanyaPoints");
			break;

		case R.id.button2:
			details.setActionName("Sodexo");
			break;

		case R.id.button3:
			details.setActionName("ECoupon");
			break;

		case R.id.inputRewardValue:
			setAppliedRewardsTypeAndValue(details);
			details.setActionName("ApplyKeyboardButtonClick");
			break;

		case R.id.submitReward:
			setAppliedRewardsTypeAndValue(details);
			details.setActionName("ApplyButtonClick");
			break;

		case R.id.cashOnDelivary:
			details.setActionName("COD");
			break;

		case R.id.netBanking:
			details.setActionName("NetBanking");
			break;

		// Unknown view ids are still reported, only without an action name.
		default:
			break;
		}
		EventTracker.TrackEvent(mContext, details);
	}

	/**
	 * 
	 * This method get the applied rewards type and their value during the current transaction
	 * 
	 * @param details
	 */
	private void setAppliedRewardsTypeAndValue(TrackDetails details) {
		// Overwrites the category with the current reward mode and the label with the raw typed
		// value, so the event records what was submitted.
		String inputVal = inputRewardValue.getText().toString();
		switch (rewardButtonAction) {

		case 27:
			details.setCategoryName("ECoupon");
			break;

		case 28:
			details.setCategoryName("BanyaPoints");
			break;

		case 29:
			details.setCategoryName("Sodexo");
			break;

		default:
			break;
		}

		details.setLabel(inputVal);
	}

	/**
	 * This method gets the web configuration
	 */
	private void getConfig() {

		// The current bill is appended to the url; for example, mTotalBill 250.0 requests
		// CONFIG_PARAMS followed by "250.0". The response arrives as tag 39.
		if(Config.isNetConnected(mContext))
			mInstance.getJsonData(Config.CONFIG_PARAMS + mTotalBill,39);	
		else
			showToast("No Internet Connection");
	}

	/**
	 * This method gets the applicable rewards points as we provide points that are dynamic in nature.
	 */
	private void getApplicableRewardPts() {

		// Also called after a cancelled order (tag 31) so the points shown match the server again.
		if(Config.isNetConnected(mContext))
		{
			mInstance.getJsonData(Config.AVAILIABLE_REWARD_PTS,26);
		}
		else
			showToast("No Internet Connection");
	}

	/**
	 * This method sends the entered value as a discount of the selected reward type
	 * (ecoupon, Sodexo or Banya Points).
	 */
	private void applyRewards() {

		try {

			// The typed text is sent as is; the server works out the discount, and the tag 54
			// response updates the amount.
			String inputVal = inputRewardValue.getText().toString();

				Math.ceil(mTotalBill);

				ApplyDiscount applyDiscount = new ApplyDiscount();
				applyDiscount.setDiscountValue(inputVal);

				// Mode to code mapping: 27 sends code 3, 29 sends code 2 and 28 sends code 1.
				// Empty input or no mode only re-enables the submit button.
				if (rewardButtonAction != null && !inputVal.isEmpty()) {
					if (rewardButtonAction.equals(27)) {

						applyDiscount.setDiscountCode(3);
						applyDiscounts(applyDiscount);

					}else if (rewardButtonAction.equals(29)) {

						applyDiscount.setDiscountCode(2);
						applyDiscounts(applyDiscount);

					}else if (rewardButtonAction.equals(28)) {

						applyDiscount.setDiscountCode(1);
						applyDiscounts(applyDiscount);

					}

				}else{

					btnRewardSubmit.setEnabled(true);

				}




		} catch (NumberFormatException nfe) {

			btnRewardSubmit.setEnabled(true);
			nfe.printStackTrace();
			inputRewardValue.setText("");
			showToast("Enter valid value");

		}

	}

	/**
	 * This method call an api Config.APPLY_DISCOUNT to send discount parameters to server
	 * @param applyDiscount
	 */
	private void applyDiscounts(ApplyDiscount applyDiscount){
		if(Config.isNetConnected(mContext))
		{
			// Gson serializes the object to a JSON string, which is parsed into the JSONObject
			// that postJsonData takes; the response arrives as tag 54.
			Gson gson = new Gson();
			JSONObject json;
			try {
				json = new JSONObject(gson.toJson(applyDiscount));
				mInstance.postJsonData(Config.APPLY_DISCOUNT, json,54);
			} catch (JSONException e) {
				Config.error(e.toString());
			}
		}
		else
			showToast("No Internet Connection");

	}
	/**
	 * This methods refreshes the cart and receives the updated prices of the items in the cart
	 * @param cur_tag
	 */
	void refreshCart(int cur_tag) {

		// cur_tag is 41 for cash on delivery and 42 for net banking; onResponse treats both alike.
		// Offline, the payment buttons are enabled again because the caller disabled them.
		if(Config.isNetConnected(mContext))
		{
			mInstance.getJsonData(Config.REFRESH_CART_URL,cur_tag);
		}
		else {
			cashOnDelivary.setEnabled(true);
			netBanking.setEnabled(true);
			showToast("No Internet Connection");
		}
	}

	/**
	 * This method applies the given E-coupon code
	 * @param couponCode
	 */
	private void applyEcoupon(String couponCode) {
		// The progress bar is hidden again by onResponse on the tag 27 reply, or right away when
		// offline.
		mProgPayment.setVisibility(View.VISIBLE);
		if(Config.isNetConnected(mContext))
		{	
			Map<String, String> params = new HashMap<String, String>();
			params.put("code", couponCode.toString());		
			mInstance.postStringData(Config.APPLY_ECOUPON, params,27);
		}
		else {
			mProgPayment.setVisibility(View.GONE);
			showToast("No Internet Connection");
		}

	}


	/**
	 * This method removes the applied reward.
	 */
	private void removeEcoupon() {

		if(Config.isNetConnected(mContext))
		{
			// The tag 37 response zeroes the applied points and redraws the amount.
			mInstance.getJsonData(Config.REMOVE_ECOUPON,37);	
		}
		else
			showToast("No Internet Connection");
	}
	
	/**
	 * This method removes all applied rewards.
	 */
	private void removeEcouponAll() {

		if(Config.isNetConnected(mContext))
		{
			// The tag 43 response clears the coupon, product and discount fields on rewardPoints.
			mInstance.getJsonData(Config.REMOVE_ECOUPON_ALL,43);	
		}
		else
			showToast("No Internet Connection");
	}

	
	/**
	 * This method confirms the online payment on return from the payment gateway,
	 * or cancels the order when the payment was abandoned
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Config.error("onActivityResult");

		try {
			// A resultCode of 0 is Activity.RESULT_CANCELED, so only a completed gateway screen
			// goes on to confirmation, and only for the two online modes. Every other case cancels
			// the bill and resets the screen; a null mTotalBill throws here and is only logged by
			// the catch.
			if (requestCode == ACTION_WEB_VIEW && resultCode != 0) {

				if ((PaymentModesEnum.NET_BANKING.getModeName().equals(paymentModeType)) 
						|| (PaymentModesEnum.CREDIT_DEBIT_CARD.getModeName().equals(paymentModeType))) {

					confirmOnlinePayment();					
				}

			} else {
				// On Back Button cancel the onlinePayment
				cancelOrderForFailedPayment(billId, mTotalBill.toString(), CARD_TYPE_DEFAULT, BACK_BUTTON_PRESSED);
				cancelCheckout();
			}

		} catch (Exception ex) {

			// Log any error message to the logcat.
			ex.printStackTrace();
		}
	}
	
	/**
	 * This method confirm cash payment
	 */
	void confirmCheckout() {
		if(mTotalBill!= null && mTotalBill >= mBillMin)
		{
			paymentModeType = PaymentModesEnum.CASH_ON_DELIVERY.getModeName();
			refreshCart(41);
		}
		else {
			cashOnDelivary.setEnabled(true);
			netBanking.setEnabled(true);
			showToast("Cart empty");
		}
	}


	/**
	 * This method cancels the order while checkout
	 */
	void cancelCheckout() {
		// Undoes everything a payment attempt set up, then redraws the amount with the server's
		// base discount, which changeDisplayAmount treats as zero when null.
		enablePaymentButtons();
		banyaPoints = ZERO_DOUBLE;
		sodexo=ZERO_DOUBLE;
		paymentModeType = "";
		discountApplied = 0;
		if (rewardPoints != null) {
			changeDisplayAmount(rewardPoints.getDiscount());
		} else {
			changeDisplayAmount(0.0);
		}
		inputRewardValue.setText(null);
		textViewRewardApplied.setText(null);
	}

	/**
	 * This method enables the cash on delivery and net banking buttons
	 */
	void enablePaymentButtons() {
		cashOnDelivary.setEnabled(true);
		netBanking.setEnabled(true);
	}

	private void confirmOnlinePayment() {

		// The library keeps the gateway's last script response; null means the web view never
		// delivered one.
		String response = citrusSSLLibrary.getWebClientJsResponse();

		if (response != null) {

			CitrusGetWebClientJSResponse citrusGetWebClientJSResponse = new CitrusGetWebClientJSResponse(response);

			// The status is compared without regard to case. On success the payment is recorded
			// (tag 33); on failure the bill is cancelled, using the gateway's mode and message
			// when both are present.
			if (PaymentGateWayStatusEnum.SUCCESS.getStatus().equalsIgnoreCase(citrusGetWebClientJSResponse.getTxStatus())) {

				updatePaymentStatus(citrusGetWebClientJSResponse);

			} else {

				if (citrusGetWebClientJSResponse.getPaymentMode() != null && citrusGetWebClientJSResponse.getTxMsg() != null) {

					cancelOrderForFailedPayment(billId, mTotalBill.toString() , citrusGetWebClientJSResponse.getPaymentMode(), 
							citrusGetWebClientJSResponse.getTxMsg());

				} else {

					cancelOrderForFailedPayment(billId, mTotalBill.toString() , CARD_TYPE_DEFAULT, ONLINE_TRANSACTION_NO_MESSAGE_FROM_GATEWAY);
					showToast("Order Cancelled");
					cancelCheckout();
				}
			}

		} else {

			showToast("Data not recieved from payment gateway");
		}
	}

	/**
	 * This method updates the payment status on the server; the response opens the Order confirmation activity
	 * @param citrusGetWebClientJSResponse
	 */
	private void updatePaymentStatus(CitrusGetWebClientJSResponse citrusGetWebClientJSResponse) {
		// paymentRemark joins both values with no separator; for example, TxId "123" and TxMsg
		// "ok" give "TxId:123TxMsg:ok".
		Map<String, String> params = new HashMap<String, String>();
		params.put("billNo", billId);
		params.put("totalAmountReceived", citrusGetWebClientJSResponse.getAmount());
		params.put("cardType", citrusGetWebClientJSResponse.getPaymentMode());
		params.put("paymentRemark", "TxId:" + citrusGetWebClientJSResponse.getTxId() + "TxMsg:" + 
				citrusGetWebClientJSResponse.getTxMsg());

		showProgressDialog("Please wait...");
		mInstance.postStringData(Config.UPDATE_PAYMENT_STATUS, params,33);
	}

	@Override
	public <T> void onResponse(T data, int curTag) {
		// Runs for every tag, so any reply ends the loading state and reveals the submit button.
		mProgPayment.setVisibility(View.GONE);
		btnRewardSubmit.setVisibility(View.VISIBLE);
		Config.debug("Transaction Total Bill Amount "+mTotalBill);
		
		ProcessCheckoutResponse pc;
		//Payment confirmation
		if(curTag==22) {

			 if(data!= null) {
				 pc = (ProcessCheckoutResponse) data;
				 if(pc.getCode() == 200) {

					 billId = pc.getMessage();
					 Config.debug(billId);

					 // The message must parse as a positive integer bill number; a non-numeric
					 // message makes Integer.valueOf throw. Online modes then prepare the gateway;
					 // on-delivery modes show the server's custom message in a one-button dialog
					 // (source 3) or open order confirmation directly.
					 if(!TextUtils.isEmpty(billId) && Integer.valueOf(billId) > 0) {

						 if(paymentModeType.equals(PaymentModesEnum.NET_BANKING.getModeName()) ||
								 paymentModeType.equals(PaymentModesEnum.CREDIT_DEBIT_CARD.getModeName())  ) {

							 prepareOnlineTransaction();

						 } else if(paymentModeType.equals(PaymentModesEnum.CASH_ON_DELIVERY.getModeName()) || 
								 paymentModeType.equals(PaymentModesEnum.CARD_ON_DELIVERY.getModeName())) {

							 if(!TextUtils.isEmpty(pc.getCustomMessage())) {

								 ConfirmOrderDialog dialogFragment = new ConfirmOrderDialog();
								 Bundle b = new Bundle();
								 b.putInt("layoutFile", R.layout.activity_fragment_ivr);
								 b.putString("btnText1",getResources().getString(R.string.ok_btn_txt));
								 b.putString("textMessage",pc.getCustomMessage());
								 b.putInt("dialogSource",3);
								 dialogFragment.setArguments(b);
								 dialogFragment.show(mContext.getFragmentManager(), ConfirmOrderDialog.class.getSimpleName());

							 } else {

								 goToOrderConfirmationActivity();
							 }					 
						 }

					 } else {

						 // A missing or non-positive bill id leaves the order unplaced, so the
						 // buttons are enabled for another try.
						 cashOnDelivary.setEnabled(true);
						 netBanking.setEnabled(true);
						 showToast("Error Occurred");
					 }

				 } else {

					 cashOnDelivary.setEnabled(true);
					 netBanking.setEnabled(true);
					 showLongToast(pc.getMessage());
				 }
			 }
		} else if(curTag==26) { //available points 

			if(data!= null) {
				// Replaces the placeholder from onCreate; later handlers read its discount as the
				// base discount that applies without any user-entered reward.
				rewardPoints = (AvailableRewardPointResponse) data;

				textViewInfo1.setText("You Have " + rewardPoints.getBanyaPoints().intValue() + " Banya Points");
				textViewInfo2.setText("How many Banya Points do you wish to redeem?");


				if (rewardPoints.getDiscount() != null) {
					changeDisplayAmount(rewardPoints.getDiscount());
				} 
				textViewRewardApplied.setText(rewardPoints.getMessage());
			}
		}else if(curTag == 27) { //  Apply E Coupon
			btnRewardSubmit.setEnabled(true);
			EcouponResponse ecouponResponse;
			if(data != null) {
				String message = "";
				
				ecouponResponse = (EcouponResponse) data;

				// Only a 200 code updates the amount; any other code only shows the server's
				// message.
				if(ecouponResponse.getCode() == 200) {
					
					
					if(ecouponResponse.getMessage() != null) {
						message = ecouponResponse.getMessage();
						textViewRewardApplied.setText(message);
					}
					
					if(ecouponResponse.getDiscount() != null) {
						changeDisplayAmount(ecouponResponse.getDiscount());
					}
					
					Gson gson = new Gson();
					Config.debug("Ecoupon response: "+gson.toJson(ecouponResponse));

				} else {
					message = ecouponResponse.getMessage();	
					textViewRewardApplied.setText(message);

				}
			}

		} else if(curTag == 31) {

			if(data!= null) {
				// The cancelled order no longer blocks back, and the points are refetched because
				// the cancelled bill may have used some.
				cancelOrderResponse = (ServerStatusResponse)data;
				isBackExecutable = true;
				getApplicableRewardPts();
			}

		} else if (curTag == 33) {
			hideDialog();
			if(data!= null) {
				updateBillingResponse = (ServerStatusResponse)data;
				// The status must equal the string "true" exactly; any other value leaves the user
				// on this screen with the dialog hidden.
				if(updateBillingResponse.getStatus().equals(Boolean.TRUE.toString())) {

					Intent intent = new Intent(mContext, OrderConfirmation.class);				
					intent.putExtra("jsvalue", "");
					intent.putExtra("billId", billId);
					intent.putExtra("orderAmt", mTotalBill);
					intent.putExtra("cartId", cartIdBP);
					intent.putExtra("userId", userIdBP);
					startActivity(intent);

				}
			}
		}else if (curTag == 41 || curTag == 42) {

			RefreshCart refresh;

			boolean isDataChanged = false;
			if(data != null) {

				refresh = (RefreshCart) data;

				if (refresh != null) {

					ArrayList<Cart> arrCartServer = refresh.getArrCart();
					ArrayList<ProductData> mArrProductData = refresh.getArrCartSku();
					// The server cart id is saved to the session and then to the stored profile
					// through updateCartId (tag 52).
					mCartId = refresh.getCartId();
					mSession.createCartId(String.valueOf(refresh.getCartId()));
					updateCartId();

					if(arrCartServer != null && !arrCartServer.isEmpty()) {
						// Copies each local row's modified time onto the server row with the same
						// SKU id, so the rows written back on a change keep their local times.
						for(Cart localCart : mArr) {
							for(Cart serverCart : arrCartServer) {
								if(localCart.getSkuId() == serverCart.getSkuId()) {
									serverCart.setModifiedDateTime(localCart.getModifiedDateTime());
									break;
								}
							}
						}
						mArrCartItems.clear();
						//Update the cart keyValue pair with serverCart Response
						mArrCartItems.addAll(arrCartServer);
						mArrCartSkuItems.clear();

						// Flattens every SKU of every product into CartSku rows, which are written
						// to the database after the cart rows when the cart has changed.
						for (int i = 0; i < mArrProductData.size(); i++) {
							for (int j = 0; j < mArrProductData.get(i).getSku()
									.size(); j++) {

								CartSku cart = new CartSku();
								cart.setAmount(mArrProductData.get(i).getSku().get(j)
										.getAmount());
								cart.setDescription(mArrProductData.get(i).getSku()
										.get(j).getDescription());
								cart.setDiscount(mArrProductData.get(i).getSku()
										.get(j).getDiscount());
								cart.setMaxCart(mArrProductData.get(i).getSku()
										.get(j).getMaxCart());
								cart.setMrp(mArrProductData.get(i).getSku().get(j)
										.getMrp());
								cart.setProductId(mArrProductData.get(i)
										.getProductId());
								cart.setSkuId(mArrProductData.get(i).getSku().get(j)
										.getSkuId());
								cart.setUnit(mArrProductData.get(i).getSku().get(j)
										.getUnit());
								cart.setWeight(mArrProductData.get(i).getSku().get(j)
										.getWeight());
								cart.setWeightCode(mArrProductData.get(i).getSku()
										.get(j).getWeightCode());
								Config.debug("Cart Sku " + mArrProductData.get(i)
										.getSku().get(j).getSkuId());
								mArrCartSkuItems.add(cart);
							}
						}

						for (Cart c : arrCartServer) {
							Config.debug("Cart Product Name " + c.getProductName());
						}

						Config.debug("Server CartSize " + arrCartServer.size() + " Local Cart Size " + mArr.size());

						// A size difference alone marks the cart as changed. Otherwise rows are
						// matched by SKU id and any difference in price, quantity or maximum cart
						// size marks a change, as does a server SKU missing locally. For example,
						// local and server both have two rows but one quantity is 1 locally and 2
						// on the server, so the cart is rewritten. Local duplicates of one SKU id
						// keep only the last row in the map.
						if(mArr.size() != arrCartServer.size()) {
							
							isDataChanged = true;
							
						} else {
							
							Map<Integer, Cart> localMapCart = new HashMap<Integer,Cart>();
							
							for( int i = 0;i < mArr.size(); i ++) {
								
								Cart localCart = mArr.get(i);
								localMapCart.put(localCart.getSkuId(), localCart);
							}
						
							for (int i = 0; i < arrCartServer.size(); i++) {
								
								Cart serverCart = arrCartServer.get(i);
								
								if(localMapCart.containsKey(serverCart.getSkuId())) {
									
									Cart localCart = localMapCart.get(serverCart.getSkuId());
									
									if(serverCart.getProductPrice() != localCart.getProductPrice()) {
										
										isDataChanged = true;
										break;
										
									} else if(serverCart.getQty() != localCart.getQty()) {
										
										isDataChanged = true;
										break;
										
									} else if(serverCart.getMaxCart() != localCart.getMaxCart()) {
										
										isDataChanged = true;
										break;
									}
									
								} else {
									
									isDataChanged = true;
								}
							}
						}
						
						// A changed cart goes through delete (tag 25), cart insert (tag 6) and SKU
						// insert (tag 7), ending in notifyUser; an unchanged cart places the
						// order.
						if(isDataChanged) {
							
							deleteCart();
							
						} else {
							
							processCheckout();
						}
						
					} else {
						
						// An empty server cart skips the comparison and goes straight to the
						// update notice.
						notifyUser();
					}
				}
			}
		} else if(curTag == 37) {
			
			banyaPoints = ZERO_DOUBLE;
			sodexo=ZERO_DOUBLE;
			if (rewardPoints.getDiscount() != null) {
				changeDisplayAmount(rewardPoints.getDiscount());
			} else {
				changeDisplayAmount(0.0);
			}
			
			// Coupon removal result; the points and amount above are reset whatever the code, and
			// only a 200 code shows the message.
			ServerResponse serverResp = (ServerResponse) data;
			
			if ((serverResp.getCode() == 200)) {
				
				showLongToast(serverResp.getMessage());
			}
		} else if(curTag == 43) {
			ServerResponse serverResp = (ServerResponse) data;
			
			if ((serverResp.getCode() == 200)) {
				rewardPoints.setBanyaPointsEcoupon(null);
				rewardPoints.setProducts(null);
				rewardPoints.setDiscount(null);
				showLongToast(serverResp.getMessage());
			}
			
		} else if(curTag == 39) {
			ExpressDelivery expressDelivery;
			expressDelivery = (ExpressDelivery) data;
			
			plasticBagCharge = Double.valueOf(expressDelivery.getPackagingCharge());
			expressDelvCharge = Double.valueOf(expressDelivery.getExpressDelvCharge());
			deliverNowCharge = Double.valueOf(expressDelivery.getDeliverNowCharge());
			
			// Each flag adds its charge once per response; for example, a bill of 250 with a bag
			// charge of 5 and an express charge of 20 becomes 275.
			if(mPlasticBag == 1) {
				mTotalBill = mTotalBill + plasticBagCharge;
			}
			
			if(isExpressDelv) {
				
				mTotalBill = mTotalBill + expressDelvCharge;
			}
			
			if(isSuperExpressDelv) {
				mTotalBill = mTotalBill + deliverNowCharge;
			}
			
			try {
				// "##.##" keeps at most two decimals, so 275.456 shows as 275.46; if formatting or
				// parsing fails, displayAmount keeps its previous value.
				displayAmount = Double.valueOf(new DecimalFormat("##.##").format(getDisplayAmount()));
			} catch(Exception ex) {
				
			}
			
			displayAmountTV.setText("\u20B9 " + displayAmount);
			
			// The shown amount is then recomputed with the base reward discount, which replaces
			// the text set just above.
			if (rewardPoints != null) {
				changeDisplayAmount(rewardPoints.getDiscount());
			} else {
				changeDisplayAmount(0.0);
			}
		} else if(curTag == 54) {		
			EcouponResponse serverResponse;
			serverResponse = (EcouponResponse) data;

			// On success, the applied points and meal-pass amounts are kept so processCheckout
			// sends them with the order.
			if (200 == serverResponse.getCode()) {
				changeDisplayAmount(serverResponse.getDiscount());
				banyaPoints = serverResponse.getBanyaPointsApplied();
				sodexo = serverResponse.getSodexoApplied();
			} 
			
			textViewRewardApplied.setVisibility(0);
			
			if (serverResponse.getMessage() != null) {
				textViewRewardApplied.setText(serverResponse.getMessage());
			} else {
				textViewRewardApplied.setText(null);
			}

			btnRewardSubmit.setEnabled(true);
			
			// A discount equal to the bill rounded up means nothing is left to pay, so the
			// confirmation dialog opens directly; for example, mTotalBill 249.4 rounds up to 250,
			// and a discount of 250 opens it.
			if (serverResponse.getDiscount() != null
					&& serverResponse.getDiscount() == Math.ceil(mTotalBill)) {
				
				dialogFragment.show(mContext.getFragmentManager(),ConfirmOrderDialog.class.getSimpleName());
				
			} else {
				
				// Otherwise the hint names only the payment modes that the hide_cod preference
				// leaves visible.
				if (!getSharedPreferences("TorsaTixPref", MODE_PRIVATE).getBoolean("hide_cod",false)) {
					
					showToast("Complete your order using COD or Online Payment");
					
				} else {
					
					showToast("Complete your order using Online Payment");
				}
			}
		}
	}

	/**
	 *This method controls the redirection to order confirmation activity
	 */
	public void goToOrderConfirmationActivity() {

		// Sends the same extras as the tag 33 success path, built here with the application
		// context.
		Intent intent = new Intent(getApplicationContext(), OrderConfirmation.class);
		intent.putExtra("jsvalue", "");
		intent.putExtra("billId", billId);
		intent.putExtra("orderAmt", mTotalBill);
		intent.putExtra("cartId", cartIdBP);
		intent.putExtra("userId", userIdBP);
		startActivity(intent);
	}


	@Override
	public void onCompleteInsertion(int tag,String msg) {
		// Tag 6 is the cart insert after a changed refresh, which is followed by the SKU insert;
		// tag 7 ends the rewrite by reloading the cart and showing the update notice.
		if(tag == 6) { 
			Config.debug("Cart Insertion completed ");
			insertCartSkuItems(mArrCartSkuItems);
		} else if(tag == 7) {
			Config.debug("Cart Sku Insertion completed ");
			getCartData();
			notifyUser();
		}

	}

	@Override
	public void onCompleteUpdation(int tag,String msg) {


	}

	@Override
	public <T> void onCompleteRetrieval(int tag,ArrayList<T> data,String msg) {
		// Recomputes the bill from scratch on each read, for example 2 × 50 + 1 × 30 = 130, and
		// then asks for the delivery charges.
		if (tag == 6) {

			if(data != null) {

				double sumOfPrize = 0;
				mArr.clear();
				mArr.addAll((Collection<? extends Cart>) data);


				for (Cart cart : mArr) {

					sumOfPrize+=(cart.getQty()*cart.getProductPrice());
				}
				mTotalBill=sumOfPrize;

				getConfig();
			}
		}else if (tag == 8) {

			ArrayList<ProfileDetails> mArr;
			mArr  = (ArrayList<ProfileDetails>)data;

			// Each profile overwrites the customer, address and card, so the last one wins.
			// addressPosition must be a valid index into its address list.
			for (ProfileDetails profileDetails : mArr) {
				Config.debug("Cart Login"+profileDetails.getCartId());

				mCustomer = new Customer();
				mCustomer.setFirstName(profileDetails.getFirstname());
				mCustomer.setLastName(profileDetails.getLastname());
				mCustomer.setEmail(profileDetails.getEmail());
				mCustomer.setPhoneNumber(profileDetails.getMobile());

				mAddress = new Address();

				com.torsatix.model.Address addr = profileDetails.getAddressList().get(addressPosition);
				mAddress.setAddressStreet1(addr.getAddress().trim());
				mAddress.setAddressZip(addr.getPincode());
				mAddress.setAddressCity(addr.getCityName());
				mAddress.setAddressState(addr.getStateName());
				mAddress.setAddressCountry(addr.getCountryName());
				mCard=new Card();
			}

			// The gateway web view returns through onActivityResult with ACTION_WEB_VIEW.
			Intent launchIntent = new Intent(mContext, PaymentGateWayWebViewActivity.class);

			if(Config.isNetConnected(mContext))
			{
				launchIntent.putExtra("paramCustomer", mCustomer);

				launchIntent.putExtra("paramAddress", mAddress);

				launchIntent.putExtra("paramCard", mCard);

				launchIntent.putExtra("paramExtras", mExtraParams);

				startActivityForResult(launchIntent, ACTION_WEB_VIEW);
			}
			else
				showToast("No Internet Connection");

		} else if(tag == 52) {
			ArrayList<ProfileDetails> mArr;
			mArr  = (ArrayList<ProfileDetails>)data;

			// Profiles whose stored cart id differs from mCartId are updated under tag 8, which
			// onCompleteUpdation ignores.
			for (ProfileDetails profileDetails : mArr) {
				int oldCartId = profileDetails.getCartId();
				if(oldCartId != mCartId) {
					profileDetails.setCartId(mCartId);
					updateUserProfile(profileDetails, 8);
				}
			}					
		}
	}

	@Override
	public void onCompleteDeletion(int tag,String msg) {

		// After tag 25 clears the local cart, the server rows are written back.
		if(tag == 25) { 
			Config.debug("Delete completed ");
			insertCartItems(mArrCartItems);
		}


	}

	@Override
	public void onError() {
		// Ends every loading state and enables the payment buttons again, whatever request failed.
		hideDialog();
		mProgPayment.setVisibility(View.GONE);
		cashOnDelivary.setEnabled(true);
		netBanking.setEnabled(true);
	}

	@Override
	public void onDatabaseError(int code, String msg) {
		// Nothing to handle


	}

	/**
	 * This method posts the checkout details to the server to place the order
	 * with the selected payment mode.
	 */
	void processCheckout() {

		// Back presses are blocked until the cancel response (tag 31) or the offline branch clears
		// this.
		isBackExecutable = false;
		mProgPayment.setVisibility(View.VISIBLE);

		Double bill  =  mTotalBill;

		if(Config.isNetConnected(mContext))
		{
			Gson gson = new Gson();
			JSONObject json;
			try {

				// The total sent is mTotalBill before any discount; the applied points and
				// meal-pass amounts travel as separate fields. The response arrives as tag 22.
				CheckoutParams selectedObject = new CheckoutParams();
				selectedObject.setBanyaPoints(banyaPoints);
				selectedObject.setSodexoApplied(sodexo);
				selectedObject.setTotalAmount(bill);
				selectedObject.setPaymentMode(paymentModeType);
				selectedObject.setDiscountApplied(discountApplied);
				selectedObject.setStatus2("AndroidApp");

				json = new JSONObject(gson.toJson(selectedObject));
				mInstance.postJsonData(Config.PROCESS_CHECKOUT, json,22);

				Config.debug("Process Checkout "+gson.toJson(selectedObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else{
			isBackExecutable = true;
			showToast("No Internet Connection");
		}

	}

	/**
	 * This provides access to Local banya database to retrieve cart data
	 */
	private void getCartData() {

		// Results arrive in onCompleteRetrieval under tag 6.
		new DatabaseOperation<>(this,mContext,null,6, Config.Records.SELECT).execute();
	}
	/**
	 * Insert cart items in local database of application
	 * @param cart
	 */
	void insertCartItems(ArrayList<Cart> cart) {

		// Completion arrives in onCompleteInsertion under tag 6, which then inserts the SKU rows.
		new DatabaseOperation<>(this,mContext, cart,6, Config.Records.INSERT_ALL).execute();
	}

	/**
	 * Size and quantity of every item added in cart
	 * @param cart
	 */
	void insertCartSkuItems(ArrayList<CartSku> cart) {

		// Completion arrives under tag 7, which reloads the cart and notifies the user.
		new DatabaseOperation<>(this,mContext, cart,7, Config.Records.INSERT_ALL).execute();
	}
	
	void deleteCart() {

		try {
			Config.debug("Delete called ");
			// Completion arrives in onCompleteDeletion under tag 25.
			new DatabaseOperation<>(this,mContext, null,25, Config.Records.DELETE).execute();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	void notifyUser() {

		try {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
			alertDialogBuilder.setTitle("TorsaTix");
			alertDialogBuilder
			.setMessage("Cart Updated! ")
			.setCancelable(false)
			.setPositiveButton("Checkout",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					// "Checkout" only re-enables the payment buttons so the user can choose again
					// with the refreshed cart.
					dialog.dismiss();
					netBanking.setEnabled(true);
					cashOnDelivary.setEnabled(true);
				}
			})
			.setNegativeButton("View Changed Cart",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
					// The flags bring an existing main screen to the front instead of stacking a
					// new one, and openCart asks it to show the cart; this screen then finishes.
					Intent intent = new Intent(mContext, TorsaTixActivity.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("openCart", true);
					mContext.startActivity(intent);
					mContext.finish();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();

		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * This method prepares the parameters of an online transaction and requests
	 * its signature from the merchant server.
	 */
	void prepareOnlineTransaction() {

		// Both are rebuilt for each attempt. The signature request starts only when displayAmount
		// and billId are set; otherwise no request is made.
		mExtraParams = new ExtraParams();
		citrusParmeters = new ArrayList<NameValuePair>();
		if(setExtraParamsData()) {	
			new GetSignatureFromMerchantServer(citrusParmeters).execute();
		}
	}

	private void updateCartId() {
		// Results arrive under tag 52, which writes mCartId into stored profiles that differ.
		new DatabaseOperation<>(this,mContext,null,52, Config.Records.SELECT).execute();
	}

	void updateUserProfile(ProfileDetails profile,int updateIntent) {
		// The update tag is passed through to onCompleteUpdation.
		new DatabaseOperation<>(this,this, profile,updateIntent,Config.Records.UPDATE).execute();
	}

	private String generateRandomMerchantTransactionId() {

		// Draws 64 random bits and returns them as a non-negative decimal string, from 0 to 2^64 −
		// 1.
		BigInteger b = new BigInteger(64, new SecureRandom());
		String tId = b.toString();
		return tId;
	}

	private void getUserData() {

		// Loads the stored profile details for the payment gateway
		new DatabaseOperation<>(this,mContext,null,8, Config.Records.SELECT).execute();
	}

	// Fetches the transaction signature (HMAC) from the merchant server.

	private class GetSignatureFromMerchantServer extends AsyncTask<Void, Void, String> {

		/**
		 * The parameters built by setExtraParamsData, posted to the signature url.
		 */
		List<NameValuePair> citrusParmeters;
		private String generatedHMAC;

		public GetSignatureFromMerchantServer(List<NameValuePair> nameValuePairs) {
			this.citrusParmeters = nameValuePairs;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("Authenticating Transaction...");
		}

		@Override
		protected String doInBackground(Void... params) {

			if(Config.isNetConnected(mContext))
			{
				// The result is stored in mExtraParams before onPostExecute runs, so the web view
				// launched after the tag 8 read carries it.
				generatedHMAC = CitrusHttpResponse.communicateToServer(Config.GENERATE_HMAC_URL, citrusParmeters);
				mExtraParams.setHMACValue(generatedHMAC);
			}
			else
				showToast("No Internet Connection");
			return generatedHMAC;			
		}

		@Override
		protected void onPostExecute(String result) {
			// Reads the profile (tag 8), whose handler launches the gateway web view.
			getUserData();
			hideDialog();
		}

	}

	/**
	 * This methods sets all parameters required for the online transactions
	 */
	private Boolean setExtraParamsData() {

		Boolean retVal = false;

		mExtraParams.setReturnUrl(Config.RETURN_URL);

		// Both values come from the same attempt: displayAmount as the order amount, for example
		// 275.46 sent as "275.46", and billId from tag 22.
		if(displayAmount != null && billId != null) {

			mExtraParams.setOrderAmountValue(displayAmount.toString());
			mExtraParams.setMerchantTxnId(billId);
			retVal = true;
		}		

		mExtraParams.setCurrency("INR");

		// Posted to the signature server in this order, together with the amount, currency and
		// bill id stored in mExtraParams.
		citrusParmeters.add(new BasicNameValuePair("vanityUrl", "YOUR_VANITY_URL"));
		citrusParmeters.add(new BasicNameValuePair("orderAmount", mExtraParams.getOrderAmountValue()));
		citrusParmeters.add(new BasicNameValuePair("currency", "INR"));
		citrusParmeters.add(new BasicNameValuePair("merchantTxnId", mExtraParams.getMerchantTxnId()));

		return retVal;
	}

	private void cancelOrderForFailedPayment(String billno, String payableAmount, String cardType, String txnMsg) {

		if(Config.isNetConnected(mContext))
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("billNo", billno);
			params.put("totalAmount", payableAmount);
			params.put("cardType", cardType);
			params.put("paymentStatus", "incomplete");
			params.put("paymentRemark", txnMsg);

			// The response arrives as tag 31, which allows back again and refetches points.
			mInstance.postStringData(Config.CANCEL_ORDER, params,31);
		}
		else {

			isBackExecutable = true;
			showToast("No Internet Connection");
		}

		// Clicking the points button resets the reward controls and asks the server to remove any
		// applied coupon (tag 37); the payment buttons are enabled again whether or not the cancel
		// was sent.
		btnBanyaPoint.performClick();
		cashOnDelivary.setEnabled(true);
		netBanking.setEnabled(true);

	}

	/**
	 * This method shows the total amount reduced by the given discount.
	 * 
	 * @param discount
	 */
	private void changeDisplayAmount(Double discount) {

		if (discount == null)
			discount = 0.0;

		// For example, 275.46 with a discount of 25 shows "₹ 250.46", while a discount of 300 goes
		// negative and is shown as 0.0.
		displayAmount = getDisplayAmount() - discount;

		if (displayAmount < 0.0)
			displayAmount = ZERO_DOUBLE;

		try {

			Double finalDisplayBill = Double.valueOf (new DecimalFormat("##.##").format(displayAmount));
			displayAmountTV.setText("\u20B9 " + finalDisplayBill);

		} catch(Exception ex) {
			Config.error(ex.toString());
		}
	}

	private Double getDisplayAmount(){

		// Turns a null bill into zero as a side effect, so later null checks on mTotalBill see
		// 0.0.
		if (mTotalBill == null) 
			mTotalBill = ZERO_DOUBLE; 

		Double displayAmount = mTotalBill ;

		return displayAmount;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(t!=null)
			t.cancel();

	}

	/**
	 * Goes back only when no checkout is in progress, and removes all applied rewards.
	 */
	@Override
	public void onBackPressed() {

		// While a checkout post is in flight, back does nothing; otherwise the screen closes and
		// every applied reward is removed on the server.
		if(isBackExecutable) {
			super.onBackPressed();
			removeEcouponAll();
		}

	}

}
