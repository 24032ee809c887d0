/*
 * Runs the checkout step where a logged-in user picks one of up to three saved delivery addresses,
 * adds or edits them, enters delivery instructions and accepts the terms. On create it fetches the
 * profile over the network as request 13. The reply fills three radio buttons, greys out any
 * address whose city code differs from the one in CityPref, and then copies the address list into
 * local profile table 8. Tapping Next reads the chosen slot, loads the cart from local table 6,
 * builds a CartOrderVO and posts it as JSON as request 14. A 200 reply saves the instructions and
 * the hide-COD flag, then opens either the regular or the super-express delivery screen.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsatix.model.Address;
import com.torsatix.model.Cart;
import com.torsatix.model.CartOrderVO;
import com.torsatix.model.CartProductsVO;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own callback for network replies, database results, radio clicks and radio
 * touches. The asynchronous steps are told apart by the integer codes 13 and 14 (network) and 6
 * and 8 (database tables).
 */
public class AddressSelection extends BaseActivity implements NetworkReceiver, DatabaseCallBack, OnClickListener, OnTouchListener {

    /**
     * Cleared at the start of displayRadioButton, so a selection from an earlier profile load
     * never survives a reload.
     */
    private RadioGroup radioGroup;
    /**
     * Three fixed slots whose indices 0, 1 and 2 match positions in the profile's address list and
     * the values of checkPosition.
     */
    private RadioButton mBtnRadioAddress, mBtnRadioAddress2, mBtnRadioAddress3;
    /**
     * Edit icons, one per slot; each opens EditAddress in edit mode for its index and is hidden
     * together with its radio when that slot has no address.
     */
    private ImageView mImgAddress1, mImgAddress2, mImgAddress3;
    Button mBtnAddAddress;
    EditText deliveryInstruction;
    TextView textViewDeliveryInstruction;
    /**
     * The Next arrow is made unclickable while an order is being submitted. It is made clickable
     * again by onResponse, onError or the offline branch of tempCartId.
     */
    ImageView nextActivity;
    private ProgressBar mProgAddress;
    private NetworkCall mInstance;

    String tickerFontPath = "fonts/DS-DIGI.TTF";

    CheckBox cbxTerms;
    /**
     * The TermsAndConditionPref file holds the terms-accepted flag and the last delivery
     * instructions the server accepted; editor writes to that file.
     */
    private TextView termAndCondition;private static SharedPreferences.Editor editor ;
    private SharedPreferences pref;

    boolean listVisibal = false;

    /**
     * Area id of the chosen address, kept as text and parsed to an int when the order is built; it
     * stays "0" when no address has been looked up.
     */
    private String mSelectedAreaId = "0";// default value
    /**
     * City code read from CityPref, defaulting to "1"; saved addresses with a different city code
     * become unselectable.
     */
    private String cityCode;
    private SharedPreferences cityPref;
    /**
     * A single toast is kept so that showing a new message cancels the old one, and onPause can
     * dismiss whatever is on screen.
     */
    private Toast mToast;

    /**
     * mAddressToSend holds the slot key "address", "address2" or "address3"; mSelectedAddress
     * holds the chosen Address's toString text.
     */
    private String mAddressToSend = "";
    private String mSelectedAddress = "";
    private ImageView mImgPrev; //previous Screen
    /**
     * Replaced by each profile reply. It is passed to EditAddress and supplies the email, mobile
     * number and client code for the order.
     */
    ProfileDetails profileDetails = new ProfileDetails();
    /**
     * One order object is reused for every submission, with all of its fields overwritten each
     * time.
     */
    CartOrderVO cartOrder = new CartOrderVO();
    private ArrayList<Cart> mArr = new ArrayList<Cart>();

    /**
     * Both flags are sent as the strings "0" or "1"; mEbill is never changed in this class, so it
     * is always sent as "0".
     */
    private int mPlasticBag = 0, mEbill = 0;// 0 not selected; 1 selected;
    /**
     * Stays -1 until a slot is chosen. It is then used as an index into the address list and is
     * passed on as addressPosition.
     */
    int checkPosition = -1;
    /**
     * Number of addresses in the latest profile. Zero blocks Next with "Please add address", and
     * more than two hides the add button.
     */
    private int addressCount = 0;
    private  int addAddressCounter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_selection);
        addressCount = 0;

        mInstance = new NetworkCall(mContext, this);
        mProgAddress = (ProgressBar) findViewById(R.id.progAddress);
        termAndCondition = (TextView) findViewById(R.id.termsAndConditionAdressSelection);

        pref=mContext.getSharedPreferences("TermsAndConditionPref",0);
        editor=pref.edit();
        cityPref = mContext.getSharedPreferences("CityPref", 0);
        cityCode = cityPref.getString("city_code", "1");
        // Without a session the profile is never fetched, so addressCount stays 0 and Next can
        // only show the add-address toast.
        if (mSession.isLoggedIn()) {
            // Fetch user profile
            getUserProfile();

        } else {
            Config.debug("You are not logged in");
        }


        radioGroup = (RadioGroup) findViewById(R.id.radioGroupAddr);
        mBtnRadioAddress = (RadioButton) findViewById(R.id.radioAddress);
        mBtnRadioAddress2 = (RadioButton) findViewById(R.id.radioAddress2);
        mBtnRadioAddress3 = (RadioButton) findViewById(R.id.radioAddress3);
        mBtnAddAddress = (Button) findViewById(R.id.btnAddaddress);
        // Touch listeners let a tap on a greyed-out radio show the city message before the click
        // is handled; see onTouch.
        mBtnRadioAddress.setOnTouchListener(this);
        mBtnRadioAddress2.setOnTouchListener(this);
        mBtnRadioAddress3.setOnTouchListener(this);

        mImgAddress1 = (ImageView) findViewById(R.id.imgEditAddress1);
        mImgAddress2 = (ImageView) findViewById(R.id.imgEditAddress2);
        mImgAddress3 = (ImageView) findViewById(R.id.imgEditAddress3);
        mImgPrev = (ImageView) findViewById(R.id.imageViewPrev);

        deliveryInstruction = (EditText) findViewById(R.id.editDeliverInstruction);
        // The input filter caps the length as the user types; Next checks the same limit again
        // before submitting.
        deliveryInstruction.setFilters(Config.getAddressFilter(getResources()
                .getInteger(R.integer.max_length_delivery_instructions)));

        textViewDeliveryInstruction = (TextView) findViewById(R.id.txtDescLable);
        textViewDeliveryInstruction.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        checkBoxPlastic = (CheckBox) findViewById(R.id.checkBoxPlasticBag);
        cbxTerms = (CheckBox) findViewById(R.id.cbxTerms);
        nextActivity = (ImageView) findViewById(R.id.imageViewNext);

        mBtnRadioAddress.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mBtnRadioAddress2.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        mBtnRadioAddress3.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        mBtnAddAddress
                .setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        deliveryInstruction.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        checkBoxPlastic.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        cbxTerms.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        termAndCondition.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        // The add button stays hidden until the profile reply or an error makes it visible.
        mBtnAddAddress.setVisibility(View.GONE);

        mImgPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mBtnAddAddress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (addAddressCounter < 2 )
                    addAddressCounter ++;

                // Opens EditAddress in add mode. Its position is addressCount, so the new entry
                // takes the next free slot: with two saved addresses it gets position 2. Result
                // code 11 is handled in onActivityResult.
                Intent addAddr = new Intent(AddressSelection.this, EditAddress.class);
                addAddr.putExtra("userProfile", profileDetails);
                addAddr.putExtra("isEdit", false);
                addAddr.putExtra("position", addressCount);

                startActivityForResult(addAddr, 11);
            }
        });

        deliveryInstruction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deliveryInstruction.setCursorVisible(true);
            }
        });

        deliveryInstruction.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits. DONE hides the
                // keyboard, and returning false lets the default editor handling run as well.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),
                                0);
                    default:
                        break;
                }
                return false;
            }
        });


        // Each icon passes its own slot index to editAddress.
        mImgAddress1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddress(0);
            }
        });

        mImgAddress2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddress(1);
            }
        });

        mImgAddress3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editAddress(2);
            }
        });

        nextActivity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {



                // The checks run in this order: terms, at least one address, then instruction
                // length. Any failure shows a toast and returns with Next still clickable.
                if (cbxTerms.isChecked()) {
                    if (addressCount == 0) {
                        // add address first
                        showToast("Please add address");
                        return;
                    }

                    if (deliveryInstruction.getText().length() > getResources().getInteger(
                            R.integer.max_length_delivery_instructions)) {
                        showToast("Delivery Instructions cannot contain more than "
                                + getResources().getInteger(
                                R.integer.max_length_delivery_instructions) + " characters");
                        return;
                    }

                    // The three checks run in sequence, so the last checked button wins. For
                    // example, with only the second radio checked, checkPosition is 1 and the key
                    // is "address2". If none is checked, checkPosition and the key keep their
                    // earlier values.
                    if (mBtnRadioAddress.isChecked()) {
                        checkPosition = 0;
                        mAddressToSend = "address";
                    }
                    if (mBtnRadioAddress2.isChecked()) {
                        checkPosition = 1;
                        mAddressToSend = "address2";
                    }
                    if (mBtnRadioAddress3.isChecked()) {
                        checkPosition = 2;
                        mAddressToSend = "address3";
                    }

                    // Looks up the chosen Address and turns its int area id into text; an area id
                    // of 27 becomes "27".
                    if (checkPosition != -1 && profileDetails.getAddressList() != null) {
                        Address address = profileDetails.getAddressList().get(checkPosition);
                        if (address != null) {
                            mSelectedAddress = address.toString();
                            mSelectedAreaId = Integer.toString(address.getAreaId());
                        }
                    }

                    if (checkBoxPlastic.isChecked()) {
                        mPlasticBag = 1; // selected
                    } else
                        mPlasticBag = 0; // NOT selected

                    // Next is disabled before the asynchronous cart load starts, so repeated taps
                    // cannot begin a second submission while one is in flight.
                    nextActivity.setClickable(false);
                    getCartData();
                    // Acceptance is saved as soon as the local checks pass, before the server
                    // replies, so onCreate pre-ticks the box next time.
                    editor.putBoolean("key_terms_and_conditions", true);
                    editor.commit();



                } else
                    showToast("Please accept the terms and conditions.");
                // The tracking event is recorded on every tap of Next, whether or not the terms
                // were accepted.
                TrackDetails event  = new TrackDetails();
                event.setScreenName("AddressSelection");
                event.setEventType("Checkout");
                event.setCategoryName("CheckoutButton");
                event.setActionName("CheckoutFromAddressSelection");
                event.setLabel("CheckoutFromAddressSelection");
                EventTracker.TrackEvent(mContext,event);
            }
        });
        mBtnRadioAddress.setOnClickListener(this);
        mBtnRadioAddress2.setOnClickListener(this);
        mBtnRadioAddress3.setOnClickListener(this);

        // Any failure while setting up the agreement text or reading the preferences is only
        // logged, and the screen carries on.
        try {
            termAndCondition.setClickable(true);
            termAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
            String text = Config.AGREEMENT;
            termAndCondition.setText(Html.fromHtml(text));
            EventTracker.TrackCheckoutEvent(mContext, "Address", "checkout", "DeliveryAddressSelection", 1);

            // Restores the saved acceptance flag and the last delivery instructions the server
            // accepted.
            boolean acceptenceFlag = pref.getBoolean("key_terms_and_conditions", false);
            String delvInstructionPref = pref.getString("deliveryInstructions","");

            if(acceptenceFlag)
                cbxTerms.setChecked(true);
            if(!delvInstructionPref.isEmpty())
                deliveryInstruction.setText(delvInstructionPref);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the toast so it does not stay on screen after the user leaves.
        if (mToast != null)
            mToast.cancel();
    }

    /**
     * Uses the same request code 11 as adding, so a successful edit also triggers a profile
     * refetch in onActivityResult.
     */
    void editAddress(int pos) {

        Intent addAddr = new Intent(this, EditAddress.class);
        addAddr.putExtra("userProfile", profileDetails);
        addAddr.putExtra("isEdit", true);
        addAddr.putExtra("position", pos);

        startActivityForResult(addAddr, 11);
    }

    /**
     * Shows progress and asks for a select on local table 6. The rows come back in
     * onCompleteRetrieval, which builds and posts the order.
     */
    void getCartData() {
        mProgAddress.setVisibility(View.VISIBLE);
        DatabaseOperation mDbOp = new DatabaseOperation(this, AddressSelection.this, null, 6,
                Config.Records.SELECT);
        mDbOp.execute();
    }

    /**
     * The reply arrives in onResponse as request 13. When offline only a toast is shown and the
     * progress bar is left hidden.
     */
    void getUserProfile() {
        if (Config.isNetConnected(mContext)) {
            mProgAddress.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.FETCH_PROFILE, 13);
        } else
            showToast("No Internet Connection");
    }

    /**
     * Posts the order built from the cart as request 14. If offline, a toast is shown and Next
     * takes taps again.
     */
    void tempCartId(JSONObject json) {
        if (Config.isNetConnected(mContext)) {
            mProgAddress.setVisibility(View.VISIBLE);
            mInstance.postJsonData(Config.UPDATE_TEMP_ORDER_CART_URL, json, 14);
        } else {
            showToast("No Internet Connection");
            nextActivity.setClickable(true);
        }
    }

    /**
     * Read when Next is tapped to set mPlasticBag to 1 if ticked and 0 if not.
     */
    CheckBox checkBoxPlastic;


    /**
     * Fills the three slots from the profile. A slot whose city code matches cityCode is enabled
     * and shown in white, while a mismatched one is unchecked, unclickable, shown in gray and
     * triggers the city toast. The first enabled slot becomes the default. For example, with
     * cityCode "1" and address city codes 2, 1, 1, slot 0 is grey, slot 1 is checked, and slot 2
     * stays unchecked because slot 1 is already checked.
     */
    public void displayRadioButton(ProfileDetails user) {
        try {
            radioGroup.clearCheck();
            ArrayList<Address> mAddresses = user.getAddressList();
            if (mAddresses == null) addressCount = 0;
            else
                addressCount = mAddresses.size();

            // Only indices 0 to 2 match a case, so any address beyond the third is skipped.
            if (addressCount != 0) {
                for (int i = 0; i < addressCount; i++) {

                    Address address = mAddresses.get(i);

                    switch (i) {
                        case 0:
                            // A slot is shown only when its address is non-null and its toString
                            // text is not empty; otherwise its radio and edit icon are hidden.
                            if (address != null && !TextUtils.isEmpty(address.toString())) {
                                mBtnRadioAddress
                                        .setText(address.getAddress() + ", " + address.getAreaName()
                                                + ", pincode " + address.getPincode()
                                                + ", Landmark " + address.getLandmark());
                                // Compares the codes as text, ignoring case; a cityCode of "1"
                                // matches getCityCode() returning 1.
                                if (cityCode.equalsIgnoreCase(Integer.toString(address
                                        .getCityCode()))) {
                                    mBtnRadioAddress.setChecked(true);
                                    mBtnRadioAddress.setClickable(true);
                                    mBtnRadioAddress.setTextColor(getResources()
                                            .getColor(R.color.white));
                                } else {
                                    mBtnRadioAddress.setChecked(false);// disabling default selection
                                    mBtnRadioAddress.setClickable(false);
                                    mBtnRadioAddress
                                            .setTextColor(getResources().getColor(R.color.gray));
                                    // Each mismatched slot shows the toast again, and because of
                                    // the single shared toast only the last one stays visible.
                                    showUnselectableCityMsg();
                                }
                                mImgAddress1.setVisibility(View.VISIBLE);
                                mBtnRadioAddress.setVisibility(View.VISIBLE);
                            } else {
                                mImgAddress1.setVisibility(View.GONE);
                                mBtnRadioAddress.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            if (address != null && !TextUtils.isEmpty(address.toString())) {
                                mBtnRadioAddress2
                                        .setText(address.getAddress() + ", " + address.getAreaName()
                                                + ", pincode " + address.getPincode()
                                                + ", Landmark " + address.getLandmark());
                                if (cityCode.equalsIgnoreCase(Integer.toString(address
                                        .getCityCode()))) {
                                    if (!mBtnRadioAddress.isChecked()) // as checked already
                                        mBtnRadioAddress2.setChecked(true);
                                    mBtnRadioAddress2.setClickable(true);
                                    mBtnRadioAddress2.setTextColor(getResources()
                                            .getColor(R.color.white));

                                } else {
                                    mBtnRadioAddress2.setChecked(false);// disabling default selection
                                    mBtnRadioAddress2.setClickable(false);
                                    mBtnRadioAddress2
                                            .setTextColor(getResources().getColor(R.color.gray));
                                    showUnselectableCityMsg();
                                }
                                mImgAddress2.setVisibility(View.VISIBLE);
                                mBtnRadioAddress2.setVisibility(View.VISIBLE);
                            } else {
                                mImgAddress2.setVisibility(View.GONE);
                                mBtnRadioAddress2.setVisibility(View.GONE);
                            }
                            break;
                        case 2:
                            if (address != null && !TextUtils.isEmpty(address.toString())) {
                                mBtnRadioAddress3
                                        .setText(address.getAddress() + ", " + address.getAreaName()
                                                + ", pincode " + address.getPincode()
                                                + ", Landmark " + address.getLandmark());
                                if (cityCode.equalsIgnoreCase(Integer.toString(address
                                        .getCityCode()))) {
                                    if (!mBtnRadioAddress.isChecked()
                                            && !mBtnRadioAddress2.isChecked()) // as checked
                                        // already
                                        mBtnRadioAddress3.setChecked(true);
                                    mBtnRadioAddress3.setClickable(true);
                                    mBtnRadioAddress3.setTextColor(getResources()
                                            .getColor(R.color.white));
                                } else {
                                    mBtnRadioAddress3.setChecked(false);// disabling default selection
                                    mBtnRadioAddress3.setClickable(false);
                                    mBtnRadioAddress3
                                            .setTextColor(getResources().getColor(R.color.gray));
                                    showUnselectableCityMsg();
                                }
                                mImgAddress3.setVisibility(View.VISIBLE);
                                mBtnRadioAddress3.setVisibility(View.VISIBLE);
                            } else {
                                mImgAddress3.setVisibility(View.GONE);
                                mBtnRadioAddress3.setVisibility(View.GONE);
                            }
                            break;
                    }
                }

                // With at least one address the button reads "Add another Address"; with none it
                // reads "Add new Address".
                mBtnAddAddress.setText("Add another Address");
            } else {
                mBtnAddAddress.setText("Add new Address");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Runs even if filling the slots throws. The add button is hidden once there are three
            // or more addresses and shown otherwise.
            if (addressCount > 2)
                mBtnAddAddress.setVisibility(View.GONE);
            else
                mBtnAddAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the message from R.string.addrErrMsg, filled with the city name from CityPref
     * (default "Mumbai") and the word "selectable", after cancelling any earlier toast.
     */
    private void showUnselectableCityMsg() {
        if (mToast != null)
            mToast.cancel();
        mToast = Toast
                .makeText(
                        mContext,
                        String.format(
                                getString(R.string.addrErrMsg),
                                mContext.getSharedPreferences("CityPref", 0).getString(
                                        "city_name", "Mumbai"),
                                "selectable"), Toast.LENGTH_LONG);
        mToast.show();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onResponse(T result, int refCode) {

        // These two lines run for every reply code, so any response ends the loading state and
        // re-enables Next.
        mProgAddress.setVisibility(View.GONE);
        nextActivity.setClickable(true);
        if (refCode == 13) {

            if (result != null) {

                // Request 13 delivers a UserProfile, and its details replace profileDetails.
                UserProfile mUser = (UserProfile) result;
                mBtnAddAddress.setVisibility(View.VISIBLE);
                profileDetails = mUser.getDetails();
                // Clears all radios before refilling, then syncs the fresh address list into local
                // table 8 through getLocalUserProfile.
                deactivateButton();
                displayRadioButton(profileDetails);
                getLocalUserProfile();
            }
        }
        /**Response for call back of Temp orders*/
        if (refCode == 14) {
            ServerResponse response = (ServerResponse) result;
            if (response.getCode() == 200) {
                // Instructions are saved only after the server accepts the order; onCreate
                // restores them on the next visit.
                editor.putString("deliveryInstructions",deliveryInstruction.getText().toString());
                editor.commit();
                Intent delivery;
                // The is_super_express_delivery_selected flag in TorsaTixPref, default false,
                // chooses between the regular slot screen and the super-express screen.
                if(!getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE).getBoolean("is_super_express_delivery_selected",false)){
                    delivery= new Intent(getApplicationContext(), DeliverySlotActivity.class);
                }
                else {
                    delivery= new Intent(getApplicationContext(), SuperExpressDeliveryActivity.class);
                }
                // The next screen receives the area id as text, the slot index, the client code
                // and the plastic-bag flag as 0 or 1.
                delivery.putExtra("areaId", mSelectedAreaId);
                delivery.putExtra("addressPosition", checkPosition);
                delivery.putExtra("clientCode", profileDetails.getClientCode());
                delivery.putExtra("isPlaticBagSelected", mPlasticBag);
                // A hideCOD value of 1 stores true and any other value stores false; the value is
                // committed before the next screen starts.
                if(response.getHideCOD() == 1) {
                    getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE).edit().putBoolean("hide_cod", true).commit();
                } else {
                    getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE).edit().putBoolean("hide_cod", false).commit();
                }
                startActivity(delivery);
            } else {
                // On any code other than 200 the server's message is shown, and Next was already
                // re-enabled above.
                showToast(response.getMessage());
            }
        }
    }

    @Override
    public void onError() {
        // Uses the same threshold as displayRadioButton: the add button is shown only while fewer
        // than three addresses are known.
        if (addressCount < 3)
            mBtnAddAddress.setVisibility(View.VISIBLE);
        mProgAddress.setVisibility(View.GONE);
        nextActivity.setClickable(true);
    }

    @Override
    public void onCompleteInsertion(int tableid, String result) {

    }

    @Override
    public void onCompleteUpdation(int tableId, String result) {
        // Completion of the table 8 update is only logged.
        if(tableId==8)
            Config.debug("Updation of Profile Table completed");

    }

    /**
     * Handles two tables: table 6 returns cart rows that become the order, and table 8 returns the
     * local profile that gets the fresh address list.
     */
    @Override
    public <T> void onCompleteRetrieval(int tableId, ArrayList<T> dbRecords, String result) {
        mProgAddress.setVisibility(View.GONE);

        if (tableId == 6) {
            if (dbRecords != null) {
                // Clearing first stops rows from an earlier Next tap from piling up in the order.
                mArr.clear();
                mArr.addAll((ArrayList<Cart>) dbRecords);
                ArrayList<CartProductsVO> arrProductsVo = new ArrayList<CartProductsVO>();

                // Each cart row becomes one product entry that carries only its SKU id and
                // quantity.
                for (Cart cart : mArr) {
                    CartProductsVO productsSku = new CartProductsVO();
                    productsSku.setQuantity(cart.getQty());
                    productsSku.setSkuId(cart.getSkuId());
                    arrProductsVo.add(productsSku);
                }

                cartOrder.setAddress(mAddressToSend);
                cartOrder.setFullAddress(mSelectedAddress);
                // Parses the stored area id back to an int, so an address whose id became "27" is
                // sent as 27, and "0" is sent when no address was looked up.
                cartOrder.setAreaId(Integer.parseInt(mSelectedAreaId));
                cartOrder.setEmail(profileDetails.getEmail());
                cartOrder.setMobile(profileDetails.getMobile());
                cartOrder.setClientCode(profileDetails.getClientCode());
                cartOrder.setCartProductsVO(arrProductsVo);
                cartOrder.setPlasticBag("" + mPlasticBag);
                cartOrder.setEbill("" + mEbill);
                cartOrder.setDeliveryInstruction(deliveryInstruction.getText().toString());

                Gson gson = new Gson();
                Config.debug("Temp order Json " + gson.toJson(cartOrder).toString());

                // Gson serialises the order, and the text is parsed into a JSONObject for
                // postJsonData. A parse failure is only logged, and nothing is posted.
                try {
                    tempCartId(new JSONObject(gson.toJson(cartOrder)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Each row overwrites user in turn, so the last row wins; with two rows the second is
        // used. The server's address list is copied onto it and written back.
        if(tableId==8)
        {
            ProfileDetails user=new ProfileDetails();

            ArrayList<ProfileDetails> profileDetailLocal=(ArrayList<ProfileDetails>)dbRecords;
            for(ProfileDetails pd:profileDetailLocal)
            {
                Config.debug("Cart Login"+ pd.getCartId());
                user=pd;
            }

            user.setAddressList(profileDetails.getAddressList());
            updateUserProfile(user);
        }

    }

    /**
     * Issues an update on table 8; its completion is reported through onCompleteUpdation.
     */
    void updateUserProfile(ProfileDetails user)
    {
        DatabaseOperation mDbOp = new DatabaseOperation(this, mContext, user, 8,
                Config.Records.UPDATE);
        mDbOp.execute();
    }

    @Override
    public void onCompleteDeletion(int tableId, String result) {

    }

    @Override
    public void onDatabaseError(int tableId, String result) {

    }

    /**
     * Issues a select on table 8, and the rows arrive in onCompleteRetrieval under table id 8.
     */
    void getLocalUserProfile()
    {
        DatabaseOperation mDbOp = new DatabaseOperation(this, mContext, null, 8,
                Config.Records.SELECT);
        mDbOp.execute();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from EditAddress with request code 11 refetches the profile; a
        // cancelled edit leaves the list as it is.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            Config.debug("OnActivity Address");
            getUserProfile();
        }
    }

    @Override
    public void onClick(View v) {
        // A radio made unclickable for another city can still reach this listener through
        // performClick in onTouch, so it is unchecked again here.
        if (!v.isClickable()) {
            if (v instanceof RadioButton)
                ((RadioButton) v).setChecked(false);
        } else {
            if (v.getId() == mBtnRadioAddress.getId()) {
                if (mBtnRadioAddress.isChecked()) {
                    // Unchecks all three and then rechecks the tapped one, so only that slot stays
                    // checked, and its index is recorded in checkPosition.
                    deactivateButton();
                    mBtnRadioAddress.setChecked(true);
                    checkPosition = 0;
                }

            }
            if (v.getId() == mBtnRadioAddress2.getId()) {
                if (mBtnRadioAddress2.isChecked()) {
                    deactivateButton();
                    mBtnRadioAddress2.setChecked(true);
                    checkPosition = 1;
                }

            }
            if (v.getId() == mBtnRadioAddress3.getId()) {
                if (mBtnRadioAddress3.isChecked()) {
                    deactivateButton();
                    mBtnRadioAddress3.setChecked(true);
                    checkPosition = 2;
                }
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Shows the city message when the touched radio is one of the greyed-out, unclickable
        // slots.
        switch (v.getId()){
            case R.id.radioAddress:
                if(!mBtnRadioAddress.isClickable())
                    showUnselectableCityMsg();

                break;
            case R.id.radioAddress2:
                if(!mBtnRadioAddress2.isClickable())
                    showUnselectableCityMsg();

                break;
            case R.id.radioAddress3:
                if(!mBtnRadioAddress3.isClickable())
                    showUnselectableCityMsg();

                break;
        }
        // performClick runs for each touch event delivered, so onClick can run more than once per
        // tap with the same effect each time. Returning false lets the radio also handle the touch
        // normally.
        v.performClick();
        return false;
    }
    /**
     * Unchecks all three slots without changing their clickability or colour.
     */
    void deactivateButton() {
        mBtnRadioAddress.setChecked(false);
        mBtnRadioAddress2.setChecked(false);
        mBtnRadioAddress3.setChecked(false);
    }
}
