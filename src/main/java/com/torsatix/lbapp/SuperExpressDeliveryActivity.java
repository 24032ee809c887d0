/*
 * Shows an immediate-delivery offer loaded from the server and, once the user confirms, posts the
 * offer's return data back before opening payment. onCreate reads the address and bag choice from
 * the intent and requests the offer with tag 55. onResponse stores the result in mDelivery and
 * reveals Next, and the More options link when slots exist. Next posts mDelivery's return JSON
 * with tag 56, and a 200 reply opens CheckoutPaymentActivity. mDelivery is set only by the tag 55
 * reply, so the button handlers rely on that reply arriving first.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.SuperExpressDelivery;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies arrive through onResponse, keyed by the integer tag given when each request is
 * made; the database callback methods are left empty.
 */
public class SuperExpressDeliveryActivity extends BaseActivity implements NetworkReceiver, DatabaseCallBack, View.OnClickListener {
    protected Activity mContext;
    private SuperExpressDelivery mDelivery;
    private TextView mTxtDeliveryMsg, mLine;
    private Button mBtnNext, mBtnPrev;
    private ProgressBar mProgressBar;
    private TextView mTxtChargesMsg, mBtnMoreOptions;
    private NetworkCall mInstance;
    /**
     * Both values are read from the launching intent, default to 0, and are forwarded unchanged to
     * whichever screen opens next.
     */
    private int addressPosition = 0;
    private int mPlasticBag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_express_delivery);
        mContext = this;
        // The activity is passed as both context and receiver, so every reply from this
        // NetworkCall comes back to onResponse or onError here.
        mInstance = new NetworkCall(this, this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // These extra keys must match those written by the caller and are reused exactly for
            // the next screens.
            addressPosition = bundle.getInt("addressPosition", 0);
            mPlasticBag = bundle.getInt("isPlaticBagSelected", 0);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mBtnNext = (Button) findViewById(R.id.btnNext);
        mBtnPrev = (Button) findViewById(R.id.btnPrev);
        mBtnMoreOptions = (TextView) findViewById(R.id.btnMoreOptions);
        mLine = (TextView) findViewById(R.id.line);
        mTxtDeliveryMsg = (TextView) findViewById(R.id.tvDeliveryMsg);
        mTxtChargesMsg = (TextView) findViewById(R.id.tvDeliveryCharges);

        // Lets a long server message scroll inside its TextView instead of being cut off.
        mTxtDeliveryMsg.setMovementMethod(new ScrollingMovementMethod());

        mBtnNext.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));
        mBtnPrev.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));
        mTxtDeliveryMsg.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR_2));
        mTxtChargesMsg.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));

        mBtnPrev.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);
        mBtnMoreOptions.setOnClickListener(this);
        // Next stays hidden until a tag 55 reply with code 200 is shown, so updateTempOrder only
        // runs once mDelivery has been set.
        mBtnNext.setVisibility(View.GONE);

        getDeliverNowMsg();

        EventTracker.TrackCheckoutEvent(mContext, "InstabanyaSlots", "checkout", "InstabanyaSlotsSelection", 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables Next when the user comes back, because a click disables it.
        mBtnNext.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrev:
                mContext.onBackPressed();
                break;

            case R.id.btnNext:
                // Disabled before the post so repeated taps do not send a second request;
                // onResponse or onResume enable it again.
                mBtnNext.setClickable(false);
                updateTempOrder();

                TrackDetails details = new TrackDetails();
                details.setScreenName("InstabanyaDeliverySlot");
                details.setEventType("Checkout");
                details.setCategoryName("CheckoutButton");
                details.setActionName("CheckoutFromDeliverySlotSelection");
                details.setLabel("CheckoutFromDeliverySlotSelection");
                EventTracker.TrackEvent(mContext, details);
                break;

            case R.id.btnMoreOptions:
                // This link is visible only when the offer has weekly slots, so mDelivery is
                // already set; the whole offer and its charges text go to the slot screen.
                Intent intent = new Intent(this, DeliverySlotActivity.class);
                intent.putExtra("fromInstabanya", true);
                intent.putExtra("slotData", mDelivery);
                intent.putExtra("addressPosition", addressPosition);
                intent.putExtra("isPlaticBagSelected", mPlasticBag);
                intent.putExtra("isSuperExpressDelv", true);
                intent.putExtra("expressDeliveryText", mDelivery.getChargesMsg());
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the spinner and starts the tag 55 request only when a connection exists; otherwise a
     * toast is shown and nothing is sent.
     */
    private void getDeliverNowMsg() {
        if (Config.isNetConnected(mContext)) {
            mProgressBar.setVisibility(View.VISIBLE);
            // tag 55: deliver-now message request
            mInstance.getJsonData(Config.DELIVER_NOW, 55);
        } else {
            showToast("No Internet Connection");
        }
    }

    /**
     * Gson turns the return data into a JSON string, which is parsed into a JSONObject for the
     * post; if the return data is null, no request is made.
     */
    void updateTempOrder() {
        if (mDelivery.getReturnJson() != null) {
            if (Config.isNetConnected(mContext)) {
                Gson gson = new Gson();
                try {
                    // tag 56: temp order update request
                    mInstance.postJsonData(Config.DELV_NOW_UPDATE_TEMP_ORDR, new JSONObject(gson.toJson(mDelivery.getReturnJson())), 56);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("No Internet Connection");
            }
        }
    }

    /**
     * These DatabaseCallBack methods are required by the interface, but this screen does no
     * database work, so they do nothing.
     */
    @Override
    public void onCompleteInsertion(int tag, String msg) {

    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {

    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {

    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {

    }

    @Override
    public void onDatabaseError(int status, String msg) {

    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        // Runs for every tag, so the spinner is hidden and Next re-enabled whichever request
        // finished.
        mBtnNext.setClickable(true);
        mProgressBar.setVisibility(View.GONE);
        if (tag == 55) {
            mDelivery = (SuperExpressDelivery) obj;
            // On code 200 the message and charges text are shown when present; any other code
            // keeps Next hidden and shows only the message, so checkout cannot continue.
            if (mDelivery.getCode() == 200) {
                mBtnNext.setVisibility(View.VISIBLE);
                if (mDelivery.getMessage() != null) {
                    mTxtDeliveryMsg.setText(mDelivery.getMessage());
                }

                if (mDelivery.getChargesMsg() != null) {
                    mTxtChargesMsg.setText(mDelivery.getChargesMsg());
                }

                // For example, a null or empty slot list hides both the More options link and its
                // divider line, while one or more slots shows both.
                if (mDelivery.getSlotsPerWeek() != null && mDelivery.getSlotsPerWeek().size() > 0) {
                    mBtnMoreOptions.setVisibility(View.VISIBLE);
                    mLine.setVisibility(View.VISIBLE);
                } else {
                    mBtnMoreOptions.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                }
            } else {
                mBtnNext.setVisibility(View.GONE);

                if (mDelivery.getMessage() != null) {
                    mTxtDeliveryMsg.setText(mDelivery.getMessage());
                }
            }
        }

        // A 200 reply to the post moves on to payment with the same address, bag and super-express
        // flags; any other code re-enables Next so the user can retry.
        if (tag == 56) {
            ServerResponse response = (ServerResponse) obj;
            if (response.getCode() == 200) {
                Intent intent = new Intent(getApplicationContext(), CheckoutPaymentActivity.class);
                intent.putExtra("addressPosition", addressPosition);
                intent.putExtra("isPlaticBagSelected", mPlasticBag);
                intent.putExtra("isSuperExpressDelv", true);
                startActivity(intent);
            } else {
                mBtnNext.setClickable(true);
            }
        }
    }

    /**
     * Errors are not handled by this screen.
     */
    @Override
    public void onError() {

    }
}
