/*
 * Shows a delivery-day list above a time-slot list, lets the user pick a slot, then posts it as
 * the temporary order and opens CheckoutPaymentActivity. Slot data either arrives in the intent
 * (the Instabanya path) or is fetched over the network. Network results come back through
 * onResponse, keyed by tag: 15 for slots, 39 for the express-delivery config and 16 for the
 * temp-order update. Both lists are padded with two empty placeholders at each end so that real
 * items can scroll to the centre. A day or slot is selected by a tap or when a list stops
 * scrolling, and the chosen item is then scrolled to the middle. mArrSlots, mTimeSlots,
 * selectedDay and hasScrolledManually are shared by the click handlers, the scroll listener and
 * the data loader.
 */
package com.torsatix.lbapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsatix.adapters.DaysAdapter;
import com.torsatix.adapters.TimeSlotAdapter;
import com.torsatix.model.DeliverySlotData;
import com.torsatix.model.DisplayTimeSlot;
import com.torsatix.model.ExpressDelivery;
import com.torsatix.model.InstabanyaTimeSlot;
import com.torsatix.model.SlotsPerDay;
import com.torsatix.model.SuperExpressDelivery;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class DeliverySlotActivity extends BaseActivity implements NetworkReceiver, DatabaseCallBack,
        AbsHListView.OnScrollListener {

    /**
     * mExpressDeliveryText is filled first from the intent extras and may be overwritten later by
     * the tag 39 config response.
     */
    private TextView mTxtSelectedSlot, mHeader, mExpressDelivery, mExpressDeliveryText;

    private DeliverySlotData mDeliverySlot;

    private DisplayTimeSlot mDisplayTimeSlot;

    private Button mBtnNext, mBtnPrev;

    private DaysAdapter mDaysAdapter;

    private TimeSlotAdapter mTimeAdapter;

    private HListView mDayList, mTimeList;

    private ProgressBar mProgDeliverySlot;

    ProgressBar progress;

    private NetworkCall mInstance;

    /**
     * Backing list for mTimeAdapter, refilled in place by daySlotClicked before the adapter is
     * notified.
     */
    private ArrayList<DisplayTimeSlot> mTimeSlots;

    /**
     * Passed through unchanged to checkout under the extra "isPlaticBagSelected".
     */
    private int mPlasticBag = 0;

    /**
     * isExpressDelv is set when the chosen slot is an express slot and is reset after the checkout
     * intent is built; isSuperExpressDelv is only forwarded on the Instabanya path.
     */
    private Boolean isExpressDelv = false, isSuperExpressDelv = false;

    /**
     * These defaults apply when extras are missing; mCartId stays empty unless the user is logged
     * in, and it goes into the slot request URL.
     */
    private String mUserId = "", mCartId = "", clientCode = "LB", areaId = "0";
    /**
     * selectedDay starts at -1, so the first day selection always refills the time slots.
     */
    private int addressPosition = 0, selectedDay = -1;

    private String mSlots;

    /**
     * Holds the days that have at least one enabled slot, plus empty placeholders at indexes 0 and
     * 1 and at the last two indexes.
     */
    private ArrayList<SlotsPerDay> mArrSlots = new ArrayList<SlotsPerDay>();
    private boolean fromInstabanya = false;
    /**
     * True after the finger lifts on the time list, false after a day tap or after the day list
     * settles; timeSlotClicked uses it to choose how far to scroll.
     */
    private boolean hasScrolledManually = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_slot);
        mInstance = new NetworkCall(mContext, this);
        Bundle bundle = getIntent().getExtras();
        // Decides whether slots come from the intent extras or from the network.
        fromInstabanya = getIntent().getBooleanExtra("fromInstabanya", false);
        if (bundle != null) {
            areaId = bundle.getString("areaId", "0");
            addressPosition = bundle.getInt("addressPosition", 0);
            clientCode = bundle.getString("clientCode", "LB");
            mPlasticBag = bundle.getInt("isPlaticBagSelected", 0);
        }
        mExpressDeliveryText = (TextView) findViewById(R.id.expressDeliveryText);
        mExpressDeliveryText.setMovementMethod(new ScrollingMovementMethod());
        mExpressDelivery = (TextView) findViewById(R.id.expressDelivery);
        mExpressDelivery.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        mExpressDeliveryText.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        if (bundle != null)
            mExpressDeliveryText.setText(bundle.getString("expressDeliveryText", ""));
        mDayList = (HListView) findViewById(R.id.dayListView);
        mTimeList = (HListView) findViewById(R.id.timeListView);
        mDayList.setOnScrollListener(this);
        mTimeList.setOnScrollListener(this);
        // Both lists stay hidden until setDeliverySlots has attached their adapters.
        mDayList.setVisibility(View.INVISIBLE);
        mTimeList.setVisibility(View.INVISIBLE);
        mTxtSelectedSlot = (TextView) findViewById(R.id.txtSelectedSlot);
        mTxtSelectedSlot.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR_2));
        mBtnNext = (Button) findViewById(R.id.btnNext);
        mBtnPrev = (Button) findViewById(R.id.btnPrev);
        mBtnNext.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        mBtnPrev.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        mHeader = (TextView) findViewById(R.id.subCatName);
        mHeader.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));

        if (mSession.isLoggedIn()) {
            mUserId = (String) mSession.getUserDetails().get("userId");
            mCartId = (String) mSession.getUserDetails().get("cartId");
        } else {
            Config.debug("You are not logged in");
        }

        mProgDeliverySlot = (ProgressBar) findViewById(R.id.progressBar);
        // On the Instabanya path the slot data arrives serialized in the intent, so no slot or
        // config request is made. isSuperExpressDelv defaults to true when its extra is absent.
        if (fromInstabanya) {
            setDeliverySlots(getIntent().getSerializableExtra("slotData"));
            addressPosition = getIntent().getIntExtra("addressPosition", 0);
            mPlasticBag = getIntent().getIntExtra("isPlaticBagSelected", 0);
            isSuperExpressDelv = getIntent().getBooleanExtra("isSuperExpressDelv", true);
            mBtnPrev.setText("Instabanya");
        } else {
            // The two requests run independently, and their responses reach onResponse as tags 15
            // and 39 in whatever order they finish.
            getDeliverSlots();
            getConfig();
        }

        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Next does nothing until a slot is selected. It is made unclickable to block
                // repeat taps and is re-enabled in onResponse, in onError or in the no-network
                // branch of updateTempOrder.
                if (mDisplayTimeSlot != null) {
                    mBtnNext.setClickable(false);
                    updateTempOrder(mDisplayTimeSlot);
                    // The express flag is read only when the tag 16 response builds the checkout
                    // intent.
                    if (mDisplayTimeSlot.isExpress_delivery()) {
                        isExpressDelv = true;
                    }
                    // fire a checkout event from the delivery slot selection
                    TrackDetails details = new TrackDetails();
                    details.setScreenName("DeliverySlotSelection");
                    details.setEventType("Checkout");
                    details.setCategoryName("CheckoutButton");
                    details.setActionName("CheckoutFromDeliverySlotSelection");
                    details.setLabel("CheckoutFromDeliverySlotSelection");
                    EventTracker.TrackEvent(DeliverySlotActivity.this.mContext, details);
                }
            }
        });
        mBtnPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });

        mDayList.setOnItemClickListener(new DaysListItemClickListener());
        mTimeList.setOnItemClickListener(new TimeSlotListItemClickListener());
        // Returning false leaves scrolling to the list; ACTION_UP only records that the user moved
        // the time list by hand.
        mTimeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        hasScrolledManually = true;
                        break;

                }
                return false;
            }
        });

        //fire an event for tracking Checkout
        EventTracker.TrackCheckoutEvent(mContext, "DeliverySlots", "checkout", "DeliverySlotsSelection", 2);
        mExpressDeliveryText.setMovementMethod(new ScrollingMovementMethod());

    }

    private void daySlotClicked(View view, int position) {
        try {
            // Indexes 0, 1 and the last two are placeholders and are ignored. For example, with
            // three real days the size is 7 and only positions 2 to 4 react.
            if (position == 0 || position == 1 ||
                    position == mArrSlots.size() - 1 || position == mArrSlots.size() - 2)
                return;



            // The time list is refilled only when the day changes: enabled slots are copied, two
            // placeholders are added at each end, and a click on position 2 is posted so that the
            // first real slot becomes selected once the current message has been handled.
            if (selectedDay != position) {

                mTimeSlots.clear();
                for (DisplayTimeSlot slot : mArrSlots.get(position).getSlotsPerDay()) {
                    if (!slot.isDisabled())
                        mTimeSlots.add(slot);
                }

                mTimeSlots.add(0, new DisplayTimeSlot());
                mTimeSlots.add(0, new DisplayTimeSlot());
                mTimeSlots.add(mTimeSlots.size(), new DisplayTimeSlot());
                mTimeSlots.add(mTimeSlots.size(), new DisplayTimeSlot());
                mTimeAdapter.notifyDataSetChanged();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mTimeList.performItemClick(mTimeList.getChildAt(2), 2, mTimeList.getAdapter().getItemId(2));
                    }
                });
            }
            selectedDay = position;
            // Scrolls so the tapped view's centre lands on the list's centre. With width 600 and
            // scrollX 0 the centre is 300; a view at left 400 with width 200 gives (100+400)-300 =
            // 200 px to the right over 1000 ms. If the view is null, both values stay 0 and the
            // list scrolls by -center.
            int center = mDayList.getScrollX() + (mDayList.getWidth() / 2);
            View dayView = view;
            int viewLeft = 0, viewWidth = 0;
            if (dayView != null) {
                viewLeft = dayView.getLeft();
                viewWidth = dayView.getWidth();
            }
            mDayList.smoothScrollBy((viewWidth / 2 + viewLeft) - center, 1000);
            mDaysAdapter.setSelectedPosition(position);
            mDaysAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void timeSlotClicked(View view, int position) {
        try {
            // Placeholders are skipped here as well, counted from the adapter's current size.
            if (position == 0 || position == 1 ||
                    position == mTimeAdapter.getCount() - 1 || position == mTimeAdapter.getCount() - 2)
                return;
            int center = mTimeList.getScrollX() + (mTimeList.getWidth() / 2);
            View slotView = view;
            int viewLeft = slotView.getLeft();
            int viewWidth = slotView.getWidth();
            // x is the previously selected position, used for the distance-based scroll below.
            int x = mTimeAdapter.getSelectedPosition();
            Config.error("selected item: " + x + " position: " + position);
            Config.error(" view half width: "+viewWidth/2+" view current position: "+viewLeft+"hasScrolledManually"+hasScrolledManually);
            // After a manual touch, or when the position is unchanged, the tapped view is centred.
            // Otherwise (a selection made by code after a day change or a scroll stop) the list
            // moves by whole item widths from the old selection: from 2 to 4 with width 150 gives
            // 300 px.
            if (hasScrolledManually ) {
                mTimeList.smoothScrollBy((viewWidth / 2 + viewLeft) - center, 1000);
            } else if (x != position) {
                mTimeList.smoothScrollBy((position - x) * viewWidth, 1000);
            } else {
                mTimeList.smoothScrollBy((viewWidth / 2 + viewLeft) - center, 1000);
            }

            mTimeAdapter.setSelectedPosition(position);
            // The slot is read from the adapter's list at the same index, so it matches the
            // highlighted item.
            setSelectedDisplayTimeSlot(mTimeAdapter.getmArrSlots().get(position));
            mTimeAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the slot that Next will submit and shows it in bold on a new line as weekday,
     * day-month and the start-end times. A null slot clears the selection but leaves the text
     * unchanged.
     */
    void setSelectedDisplayTimeSlot(DisplayTimeSlot timeSlot) {
        mDisplayTimeSlot = timeSlot;
        SimpleDateFormat day = new SimpleDateFormat("E");
        SimpleDateFormat date = new SimpleDateFormat("dd MMM");

        if (mDisplayTimeSlot != null) {
            String deliveryText = "<br/>" + "<b>" + day.format(new Date(mDisplayTimeSlot.getSlotDateTime())) + " " +
                    date.format(new Date(mDisplayTimeSlot.getSlotDateTime())) + " " +
                    getAMPMTimeString(mDisplayTimeSlot.getSlotStartTime()) + "-" +
                    getAMPMTimeString(mDisplayTimeSlot.getSlotEndTime()) + "</b>";

            mTxtSelectedSlot.setText(Html.fromHtml(
                    "You have selected time slot" + deliveryText));

        }
    }

    private class DaysListItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            hasScrolledManually = false;
            DeliverySlotActivity.this.daySlotClicked(view, position);
        }
    }

    private class TimeSlotListItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            DeliverySlotActivity.this.timeSlotClicked(view, position);
        }
    }

    private void getConfig() {
        // The config response returns with tag 39 and fills the express-delivery header and
        // message.
        if (Config.isNetConnected(mContext))
            mInstance.getJsonData(
                    Config.CONFIG_PARAMS + "0", 39);
        else
            showToast("No Internet Connection");
    }

    /**
     * The funtion updates the delivery slot
     *
     * @param selectedObject contains the selectedDisplayTimeslot Object
     */
    void updateTempOrder(DisplayTimeSlot selectedObject) {
        // The progress bar stays up until onResponse hides it 3 s after the reply, or until
        // onError hides it.
        mProgDeliverySlot.setVisibility(View.VISIBLE);
        if (Config.isNetConnected(mContext)) {
            Gson gson = new Gson();
            try {
                // Instabanya slots are wrapped in an InstabanyaTimeSlot and posted to their own
                // endpoint, while normal slots are posted as they are. Both use tag 16, so
                // onResponse handles them the same way.
                if (fromInstabanya) {
                    InstabanyaTimeSlot timeSlot = new InstabanyaTimeSlot();
                    timeSlot.setDeliverNowTimeSlot(selectedObject);
                    mInstance.postJsonData(Config.DELV_NOW_UPDATE_TEMP_ORDR,
                            new JSONObject(gson.toJson(timeSlot)), 16);
                    Config.debug("Instabanya Slot Update Temp " + gson.toJson(timeSlot));
                } else {
                    mInstance.postJsonData(Config.DELV_SLOT_UPDATE_TEMP_ORDR,
                            new JSONObject(gson.toJson(selectedObject)), 16);
                    Config.debug("Delivery Slot Update Temp " + gson.toJson(selectedObject));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a network the progress and Next are restored at once, because no response
            // will arrive.
            mProgDeliverySlot.setVisibility(View.GONE);
            mBtnNext.setClickable(true);
            showToast("No Internet Connection");
        }
    }

    /**
     * @param time the time in milliseconds
     * @return Returns the time formatted as hh:mm AM/PM
     */
    String getAMPMTimeString(Long time) {
        // Uses a 12-hour clock with an AM/PM marker in the default time zone, so 13:30 local time
        // becomes "01:30 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        String formatedTime = dateFormat.format(time);
        return formatedTime;
    }

    /**
     * Requests the delivery slots for the current area, client code and cart.
     */
    void getDeliverSlots() {
        mProgDeliverySlot.setVisibility(View.VISIBLE);
        // The reply arrives as tag 15 and is passed to setDeliverySlots.
        if (Config.isNetConnected(mContext))
            mInstance.getJsonData(
                    Config.DELV_SLOT_URL + "?areaId=" + areaId +
                            "&clientCode=" + clientCode + "&cartId=" + mCartId, 15);
        else
            showToast("No Internet Connection");
    }

    private <T> void setDeliverySlots(T obj) {
        // A SuperExpressDelivery is converted into a new DeliverySlotData by copying its code,
        // message and weekly slots; any other object is cast to DeliverySlotData directly.
        if (obj instanceof SuperExpressDelivery) {
            SuperExpressDelivery superExpressDelivery = (SuperExpressDelivery) obj;
            mDeliverySlot = new DeliverySlotData();
            mDeliverySlot.setCode(superExpressDelivery.getCode());
            mDeliverySlot.setMessage(superExpressDelivery.getMessage());
            mDeliverySlot.setSlotsPerWeek(superExpressDelivery.getSlotsPerWeek());
        } else
            mDeliverySlot = (DeliverySlotData) obj;

        // The day list is rebuilt from scratch on every load.
        mArrSlots = new ArrayList<SlotsPerDay>();
        mArrSlots.clear();
        SimpleDateFormat day = new SimpleDateFormat("E");
        SimpleDateFormat date = new SimpleDateFormat("dd MMM");
        if (mDeliverySlot != null) {
            for (int i = 0; i < mDeliverySlot.getSlotsPerWeek().size(); i++) {
                String dayToDisplay = "", dateToDisplay = "";
                boolean isDisabled = false;
                // The day and date of each day's first slot are used only in the debug log, so
                // every day needs at least one slot or get(0) throws.
                dayToDisplay = day.format(new Date(mDeliverySlot.getSlotsPerWeek()
                        .get(i).getSlotsPerDay().get(0).getSlotDateTime()))
                        .toString();
                dateToDisplay = date
                        .format(new Date(mDeliverySlot.getSlotsPerWeek().get(i)
                                .getSlotsPerDay().get(0).getSlotDateTime()))
                        .toString();
                ArrayList<DisplayTimeSlot> perDaySlots = mDeliverySlot.getSlotsPerWeek().get(i).getSlotsPerDay();
                // a day is kept only if at least one of its slots is enabled
                for (DisplayTimeSlot displayTimeSlot : perDaySlots) {
                    if (!displayTimeSlot.isDisabled()) {
                        isDisabled = false;
                        break;
                    }
                    isDisabled = true;
                }
                Config.debug("Test Day Date" + dateToDisplay + " " + dayToDisplay);
                if (!isDisabled)
                    mArrSlots.add(mDeliverySlot.getSlotsPerWeek().get(i));
            }
        }

        // two empty placeholders on each side so real items can be centred
        mArrSlots.add(0, new SlotsPerDay());
        mArrSlots.add(1, new SlotsPerDay());
        mArrSlots.add(mArrSlots.size(), new SlotsPerDay());
        mArrSlots.add(mArrSlots.size(), new SlotsPerDay());
        // For example, seven days with two fully disabled give five kept days plus four
        // placeholders, so the size is 9 and real days sit at indexes 2 to 6.
        Config.debug("Delivery Slot Day Size " + mArrSlots.size());
        mDayList.setVisibility(View.VISIBLE);
        mTimeList.setVisibility(View.VISIBLE);
        mDaysAdapter = new DaysAdapter(mContext, 0, 0, mArrSlots);
        mTimeSlots = new ArrayList<DisplayTimeSlot>();
        // The time list starts with every slot of the first real day, disabled ones included and
        // without placeholders. The delayed day click then replaces this with the enabled, padded
        // list.
        mTimeSlots.addAll(mArrSlots.get(2).getSlotsPerDay());
        mTimeAdapter = new TimeSlotAdapter(mContext, mTimeSlots);
        mDayList.setAdapter(mDaysAdapter);
        mTimeList.setAdapter(mTimeAdapter);
        // The 200 ms delay lets the day list lay out its children before getChildAt(2) is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                daySlotClicked(DeliverySlotActivity.this.mDayList.getChildAt(2), 2);
                // selectedDay is set to 2 even if daySlotClicked threw before it could set it.
                selectedDay = 2;
            }
        }, 200);
        mBtnNext.setVisibility(View.VISIBLE);
        // The server message is toasted only on the network path.
        if (!isFinishing() && !fromInstabanya)
            showToast(mDeliverySlot.getMessage());
    }

    /**
     * The DatabaseCallBack methods are required by the interface but do no work here.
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

    /**
     * The network call response functions
     * tag 15 stands for the delivery slots
     * tag 16 stands for the temp order update
     * tag 39 stands for the express delivery config
     */
    @Override
    public <T> void onResponse(T obj, int tag) {
        // Next is re-enabled for every tag, so a failed or finished submit can be retried.
        mBtnNext.setClickable(true);
        // A null slot reply shows the earlier message only if slot data was loaded before.
        if (tag == 15) {
            if (obj != null) {
                setDeliverySlots(obj);
            } else if (!isFinishing() && mDeliverySlot != null)
                showToast(mDeliverySlot.getMessage());
        } else if (tag == 16) {
            // Checkout receives the address, the bag choice and either the express or the
            // super-express flag, depending on the path.
            Intent intent = new Intent(getApplicationContext(),
                    CheckoutPaymentActivity.class);
            intent.putExtra("addressPosition", addressPosition);
            intent.putExtra("isPlaticBagSelected", mPlasticBag);
            if (!fromInstabanya) {
                intent.putExtra("fromInstabanya", false);
                intent.putExtra("isExpressDelv", isExpressDelv);
            } else {
                intent.putExtra("fromInstabanya", true);
                intent.putExtra("isSuperExpressDelv", isSuperExpressDelv);
            }
            // The flag is cleared so that a later submit of a non-express slot does not carry it
            // over.
            isExpressDelv = false;
            startActivity(intent);
        } else if (tag == 39) {
            // Each express field is applied only if present, so the texts from the intent stay
            // otherwise.
            ExpressDelivery delivery = (ExpressDelivery) obj;
            if (delivery.getExpress() != null && delivery.getExpress().getHeader() != null)
                mExpressDelivery.setText(delivery.getExpress().getHeader());
            if (delivery.getExpress() != null && delivery.getExpress().getMessage() != null)
                mExpressDeliveryText.setText(delivery.getExpress().getMessage());
        }
        // Whatever the tag, the progress bar is hidden 3 seconds after a response.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgDeliverySlot.setVisibility(View.INVISIBLE);
            }
        }, 3000);
    }

    @Override
    public void onError() {
        // Restores the controls that updateTempOrder and Next disabled.
        mProgDeliverySlot.setVisibility(View.GONE);
        mBtnNext.setClickable(true);
    }


    /**
     * When a list stops scrolling, the item nearest the middle of the visible range is selected.
     */
    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {

            // select the item nearest the middle of the visible range
            int x = view.getFirstVisiblePosition();
            int y = view.getLastVisiblePosition();
            // The division is integer, so ceil changes nothing. With first 0 and last 4,
            // midVisible is 2 and index is 2.
            int midVisible = (int) Math.ceil((y - x) / 2);
            int actualLastItem = view.getCount() - x - 3;
            // At the start, midVisible is raised to 2 so the placeholders are never chosen. At the
            // end it is capped at count-x-3: with count 9, first 5 and last 8, midVisible is 1 and
            // the index is 6, the last real item.
            if (x == 0 && 2 > midVisible)
                midVisible = 2;
            else if(view.getCount() == y + 1 && midVisible >= actualLastItem)
                midVisible = actualLastItem;
            int index = x + midVisible;
            switch (view.getId()) {
                case R.id.dayListView:
                    // Clearing the flag makes the time slot selected after a day change use the
                    // distance-based scroll.
                    hasScrolledManually = false;
                    // getChildAt takes an index among the visible children, so midVisible (not the
                    // adapter index) picks the view.
                    daySlotClicked(mDayList.getChildAt(midVisible), index);
                    break;

                case R.id.timeListView:
                    timeSlotClicked(mTimeList.getChildAt(midVisible), index);
                    break;
            }
        }
    }

    /**
     * This callback is required by OnScrollListener; selection happens only when scrolling stops.
     */
    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
