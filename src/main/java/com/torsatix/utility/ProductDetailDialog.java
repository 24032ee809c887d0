/*
 * Shows one product in a popup dialog: name, brand, up to four selectable SKU variants with price,
 * MRP, discount and descriptions, tag badges, and either a single product image or an image
 * carousel that swipes. The constructor binds the views and renders SKU 0. A click on a variant
 * label renders that variant through the matching showSkuN method, which also stores the selected
 * index and SKU id that the add-to-cart and add-to-list clicks read. A java.util.Timer moves the
 * carousel forward every three seconds on a background thread and posts each page change to the UI
 * thread. A running task must be cancelled before a new one is built, and dismissing the dialog
 * stops the timer. Network and database results come back through the NetworkReceiver and
 * DatabaseCallBack callbacks, matched by the tags 800 and 3.
 */
package com.torsatix.utility;

import static com.torsatix.utility.Config.CustomFonts.BITTER_REGULAR_2;
import static com.torsatix.utility.Config.CustomFonts.MUSE_LIGHT;
import static com.torsatix.utility.Config.CustomFonts.MUSE_REGULAR;
import static com.torsatix.utility.Config.debug;
import static com.torsatix.utility.Config.error;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.classes.ProductTagEnum;
import com.torsatix.lbapp.ApplicationUtil;
import com.torsatix.lbapp.BaseActivity;
import com.torsatix.lbapp.EventTracker;
import com.torsatix.lbapp.GroceryListDialog;
import com.torsatix.lbapp.LBAppMembers;
import com.torsatix.lbapp.TorsaTixActivity;
import com.torsatix.lbapp.ProductListFragment;
import com.torsatix.lbapp.ProductSearchActivity;
import com.torsatix.lbapp.R;
import com.torsatix.lbapp.SubCatTabActivity;
import com.torsatix.model.FetchSkuInList;
import com.torsatix.model.Filters.Filter;
import com.torsatix.model.Grocery;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.TrackDetails;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The dialog is its own dismiss, click, database and network listener, so every callback below
 * works on the same fields. The hosting Context is cast to Activity and BaseActivity throughout,
 * so it must be a BaseActivity for the clicks and callbacks to work.
 */
public class ProductDetailDialog extends Dialog implements
        DialogInterface.OnDismissListener, View.OnClickListener, DatabaseCallBack,
        NetworkReceiver {

    // Product Info
    private LinearLayout mTagsLayout;
    /**
     * Amount of the variant currently shown. Each render takes it from the same SKU as
     * mProductSkuId.
     */
    private double mProductPrize;
    /**
     * mSkuNo is the zero-based index into data.getSku() of the shown variant (0 to 3), and
     * mProductSkuId is that SKU's id. The cart click reads the max-cart limit by index and the
     * quantity by id, so each render path writes the two together.
     */
    private int mSkuNo, mProductSkuId;

    /**
     * mVegTag shows the product-level veg or non-veg icon. mGridTag shows the single grid badge
     * chosen in setupProductSkuTags.
     */
    private ImageView mVegTag, mGridTag;
    /**
     * The four SkuUnit labels act as variant selectors, one per SKU for the first four SKUs. Each
     * label's click goes to the matching showSkuN.
     */
    private TextView mTxtInfoProductTitle, mTxtInfoBrandTitle, mTxtInfoSkuDesc,
            mTxtInfoProductPrize, mTxtInfoTorsaTixPrize, mTxtInfoSkuUnitOne,
            mTxtInfoSkuUnitTwo, mTxtInfoSkuUnitThree, mTxtInfoSkuUnitFour,
            mTxtInfoDescription;
    private ImageView mImgSkuInfo, mImgProductImage, mImgInfoAddToList,
            mImgCloseGram;
    private TextView mTxtInfoSkuLable, mTxtInfoSkuDiscount, mImgInfoAddToCart;

    private TextView mTxtListSize, mTxtStrikeCount;
    private Context mContext;
    /**
     * Product being shown. showProductInfoDialog replaces it. Only showSku1 and onDismiss check it
     * for null.
     */
    private ProductData data;
    /**
     * Receives every add-to-cart click before the cart itself is updated.
     */
    private ProductListFragment mFragment;
    /**
     * setUpSkuDta shows one divider fewer than there are visible variant labels, so no divider
     * follows the last label. The fourth divider stays hidden in every case.
     */
    private View mViewInfoDividerOne, mViewInfoDividerTwo,
            mViewInfoDividerThree, mViewInfoDividerFour;
    private RelativeLayout mRelGramLayout;
    /**
     * Sends the list-details request. Because this dialog is passed as the receiver, replies
     * arrive in onResponse or onError.
     */
    private NetworkCall mInstance;

    private ViewPager mItemInfoPager;
    private ProductInfoAdapter mItemInfoAdapter;
    /**
     * List given to each ProductInfoAdapter. It is refilled in place before every new adapter is
     * built for a multi-image variant.
     */
    private ArrayList<String> mItemInfoImagePaths;
    /**
     * Pending carousel task. A TimerTask can be scheduled only once, so each multi-image render
     * builds a fresh one, and the previous one must be cancelled and cleared first.
     */
    private TimerTask mItemInfoTimerTask;
    /**
     * Set by every branch of showSKUSpecificProdImage and true only after a render with more than
     * one image path. runItemInfoTimerTask schedules nothing while it is false.
     */
    private boolean mIsItemInfoMultiImage;
    /**
     * onDismiss cancels this timer and sets it to null, because a cancelled Timer accepts no more
     * tasks. runItemInfoTimerTask creates a new one when it finds null.
     */
    private Timer mItemInfoTimer;
    /**
     * Page index read on the timer thread and incremented in the runnable posted to the UI thread.
     * It is set to -1 on the last page so that the increment lands on page 0.
     */
    private int mItemInfoCurrentItem;
    private CirclePageIndicator mIteminfoIndicator;

    /**
     * Calls only the Dialog constructor and sets no fields or views. Every other method needs the
     * three-argument constructor to have run.
     */
    public ProductDetailDialog(Context context) {
        super(context);
    }

    /**
     * Sets things up in a fixed order. Window features and the content view come first so
     * findViewById can find the views. Then the carousel, then the other views, fonts and
     * listeners, and last the product data.
     */
    public ProductDetailDialog(Context context, ProductData saveProductData,
                               ProductListFragment fragment) {
        this(context);
        mContext = context;
        data = saveProductData;
        mFragment = fragment;

        // Android rejects a window feature that is requested after content has been added, so the
        // no-title request must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_productinfo_dialog);
        // A transparent window background means only the layout's own drawing shows, without the
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Any dismissal goes to onDismiss, which stops the carousel timer.
        setOnDismissListener(this);
        // The context is cast to Activity here, so building the dialog with a context that is not
        // an Activity throws ClassCastException.
        mInstance = new NetworkCall((Activity) mContext, this);

        // Product Desc
        mItemInfoImagePaths = new ArrayList<>();
        // The first adapter starts over the empty list. resetProductImage below gives it one
        // entry.
        mItemInfoAdapter = new ProductInfoAdapter(mContext,
                mItemInfoImagePaths);
        mItemInfoPager = (ViewPager) findViewById(R.id.vpgProdDesc);

        mIteminfoIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        if (mItemInfoPager != null)
            mItemInfoPager.setAdapter(mItemInfoAdapter);

        // The indicator dots follow the pager's current page.
        mIteminfoIndicator.setViewPager(mItemInfoPager);
        mItemInfoPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is MotionEvent.ACTION_UP. When a finger lifts from the carousel,
                // automatic advancing stops for this render. A later variant click builds and
                // schedules a new task.
                if (1 == event.getAction()) {
                    cancelItemInfoTimerTask();
                }
                // performClick is reported for accessibility. Returning false leaves the event
                // unconsumed, so the pager still handles the swipe.
                v.performClick();
                return false;
            }
        });
        // Created at once but runs nothing until runItemInfoTimerTask schedules a task on it.
        mItemInfoTimer = new Timer();

        // Must run after the adapter exists. It clears the list, adds a single null entry and
        // notifies the adapter, so the pager starts with exactly one page.
        resetProductImage();
        mTagsLayout = (LinearLayout) findViewById(R.id.tags_layout);

        mVegTag = (ImageView) findViewById(R.id.imgVegTag);
        mGridTag = (ImageView) findViewById(R.id.imgGridTag);

        mTxtInfoProductTitle = (TextView) findViewById(R.id.txtInfoProductTitle);
        mTxtInfoBrandTitle = (TextView) findViewById(R.id.txtInfoProductBrand);
        mTxtInfoSkuDesc = (TextView) findViewById(R.id.txtInfoSkuDesc);
        mTxtInfoProductPrize = (TextView) findViewById(R.id.txtInfoProductPrize);
        mTxtInfoTorsaTixPrize = (TextView) findViewById(R.id.txtInfoTorsaTixPrize);
        mTxtInfoSkuUnitOne = (TextView) findViewById(R.id.txtInfoSkuUnitOne);
        mTxtInfoSkuUnitTwo = (TextView) findViewById(R.id.txtInfoSkuUnitTwo);
        mTxtInfoSkuUnitThree = (TextView) findViewById(R.id.txtInfoSkuUnitThree);
        mTxtInfoSkuUnitFour = (TextView) findViewById(R.id.txtInfoSkuUnitFour);
        mImgProductImage = (ImageView) findViewById(R.id.imgProdDesc);
        mTxtInfoDescription = (TextView) findViewById(R.id.txtInfoDesc);
        mTxtInfoSkuLable = (TextView) findViewById(R.id.txtSkuLable);
        mTxtInfoSkuDiscount = (TextView) findViewById(R.id.txtSkuDiscount);
        mImgInfoAddToCart = (TextView) findViewById(R.id.imgInfoAddToCart);
        mImgInfoAddToList = (ImageView) findViewById(R.id.imgInfoAddToList);

        // A TextView scrolls its marquee text only while it is selected, so both title labels are
        // marked selected.
        mTxtInfoProductTitle.setSelected(true);
        mTxtInfoBrandTitle.setSelected(true);

        mTxtInfoProductTitle.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mTxtInfoBrandTitle.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mTxtInfoSkuDesc.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mTxtInfoProductPrize.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mTxtInfoTorsaTixPrize.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mTxtInfoDescription.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mImgInfoAddToCart.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));

        // The variant labels use the light face. highlightCodeSelectedSku later applies it again
        // with BOLD style.
        mTxtInfoSkuUnitOne.setTypeface(Config.getCustomTypeFace(mContext,
                MUSE_LIGHT));
        mTxtInfoSkuUnitTwo.setTypeface(Config.getCustomTypeFace(mContext,
                MUSE_LIGHT));
        mTxtInfoSkuUnitThree.setTypeface(Config.getCustomTypeFace(mContext,
                MUSE_LIGHT));
        mTxtInfoSkuUnitFour.setTypeface(Config.getCustomTypeFace(mContext,
                MUSE_LIGHT));
        mTxtInfoSkuLable.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mTxtInfoSkuDiscount.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));
        mImgInfoAddToCart.setTypeface(Config.getCustomTypeFace(mContext,
                BITTER_REGULAR_2));

        // All four variant labels and both action views are handled by onClick, which dispatches
        // on the view id.
        mTxtInfoSkuUnitOne.setOnClickListener(this);
        mTxtInfoSkuUnitTwo.setOnClickListener(this);
        mTxtInfoSkuUnitThree.setOnClickListener(this);
        mTxtInfoSkuUnitFour.setOnClickListener(this);
        mImgInfoAddToCart.setOnClickListener(this);
        mImgInfoAddToList.setOnClickListener(this);
        mViewInfoDividerOne = findViewById(R.id.skuInfoDividerOne);
        mViewInfoDividerTwo = findViewById(R.id.skuInfoDividerTwo);
        mViewInfoDividerThree = findViewById(R.id.skuInfoDividerThree);
        mViewInfoDividerFour = findViewById(R.id.skuInfoDividerFour);

        // Fills the name, brand, image, variant labels and dividers, prices, descriptions and tags
        // from the product, with SKU 0 selected.
        setUpSkuDta(saveProductData);
        setUpProductDataTags(saveProductData);
        // setUpSkuDta has already built a carousel task if SKU 0 has several images. Cancelling it
        // here means only the task that showSku1 builds next gets scheduled, since a TimerTask
        // cannot be scheduled twice.
        cancelItemInfoTimerTask();
        // Applies the highlight and SKU 0's tags. These replace the tags that setUpSkuDta took
        // from the last labelled SKU.
        showSku1();
        // Schedules automatic advancing only when SKU 0 has more than one image.
        runItemInfoTimerTask();
    }

    /**
     * Sets both description views back to VISIBLE; each later render sets them again from the
     * SKU's text. Then it cancels the pending task and the timer itself. The timer field is
     * cleared because a cancelled Timer cannot be reused.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (data != null) {
            mTxtInfoDescription.setVisibility(TextView.VISIBLE);
            mTxtInfoSkuDesc.setVisibility(TextView.VISIBLE);
        }
        cancelItemInfoTimerTask();
        if (mItemInfoTimer != null) {
            mItemInfoTimer.cancel();
            mItemInfoTimer = null;
        }
    }

    /**
     * Does nothing when no task is pending. The cancelled task is dropped rather than kept,
     * because a TimerTask cannot be scheduled again.
     */
    private void cancelItemInfoTimerTask() {
        if (mItemInfoTimerTask != null) {
            mItemInfoTimerTask.cancel();
            mItemInfoTimerTask = null;
        }
    }

    private void resetProductImage() {
        mItemInfoImagePaths.clear();
        mItemInfoImagePaths.add(null);
        mItemInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Colours the variant labels: every visible label turns green and bold, and the selected one
     * turns black. skuCount is one-based, so SKU index 0 is passed as 1.
     */
    private void highlightCodeSelectedSku(int skuCount, int totalSkuCount) {
        // Only four labels exist, so a larger total is capped at 4.
        if (totalSkuCount > 4) {
            totalSkuCount = 4;
        }
        // Cases 4, 3 and 2 have no break. Entering at the capped total therefore colours that
        // label and every lower-numbered label. A total of 0 matches no case and changes nothing.
        switch (totalSkuCount) {

            case 4:
                mTxtInfoSkuUnitFour
                        .setTextColor(mContext.getResources().getColor(R.color.app_green));
                mTxtInfoSkuUnitFour.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);

            case 3:
                mTxtInfoSkuUnitThree
                        .setTextColor(mContext.getResources().getColor(R.color.app_green));
                mTxtInfoSkuUnitThree.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);

            case 2:
                mTxtInfoSkuUnitTwo
                        .setTextColor(mContext.getResources().getColor(R.color.app_green));
                mTxtInfoSkuUnitTwo.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);

            case 1:
                mTxtInfoSkuUnitOne.setTextColor(mContext.getResources().getColor(R.color.app_green));
                mTxtInfoSkuUnitOne.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);
                break;

            default:
                break;
        }
        // Only the selected label then turns black. Example: skuCount 2 and totalSkuCount 6 gives
        // a cap of 4, so labels 4, 3, 2 and 1 turn green, then label 2 turns black. A skuCount
        // outside 1 to 4 leaves every label green.
        switch (skuCount) {
            case 1:
                mTxtInfoSkuUnitOne.setTextColor(mContext.getResources().getColor(R.color.black));
                mTxtInfoSkuUnitOne.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);
                break;
            case 2:
                mTxtInfoSkuUnitTwo.setTextColor(mContext.getResources().getColor(R.color.black));
                mTxtInfoSkuUnitTwo.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);
                break;
            case 3:
                mTxtInfoSkuUnitThree.setTextColor(mContext.getResources().getColor(R.color.black));
                mTxtInfoSkuUnitThree.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);
                break;
            case 4:
                mTxtInfoSkuUnitFour.setTextColor(mContext.getResources().getColor(R.color.black));
                mTxtInfoSkuUnitFour.setTypeface(Config.getCustomTypeFace(mContext, MUSE_LIGHT), Typeface.BOLD);
                break;
            default:
                break;
        }
    }

    /**
     * Renders SKU 0 as the selected variant: image or carousel, tags, prices, variant text,
     * discount, descriptions and highlight. Unlike showSku2 to showSku4, it returns without change
     * when data is null. Those three repeat the same steps for indices 1, 2 and 3.
     */
    void showSku1() {
        if (data != null) {
            mSkuNo = 0;
            int skusize = data.getSku().size();
            if (skusize != 0) {
                showSKUSpecificProdImage(data, 0);

                setupProductSkuTags(data.getSku().get(0));

                // The ternary gives the getter's value either way, with zero staying zero. Prices
                // are held as doubles, so they print with a decimal point: 45 shows as ₹ 45.0.
                double mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data
                        .getSku().get(0).getMrp();
                double amount1 = data.getSku().get(0).getAmount() == 0 ? 0
                        : data.getSku().get(0).getAmount();
                String variant1 = data.getSku().get(0).getWeight() + " "
                        + data.getSku().get(0).getUnit();
                // The amount, SKU id and mSkuNo set just above all refer to index 0, so the cart
                // click reads one consistent SKU.
                mProductPrize = amount1;
                mProductSkuId = data.getSku().get(0).getSkuId();
                // set up amount fields
                if (amount1 < mrp1) {
                    mTxtInfoProductPrize.setText("\u20B9 " + mrp1);
                } else {
                    mTxtInfoProductPrize.setText("");
                }

                mTxtInfoTorsaTixPrize.setText("\u20B9 " + amount1);
                mTxtInfoSkuLable.setText(variant1);

                // An empty string from calculateDiscount means no discount. The label then becomes
                // INVISIBLE and keeps its space, while empty descriptions below use GONE and
                // collapse.
                if (!Util.calculateDiscount(amount1, mrp1).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(amount1,
                            mrp1));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(TextView.INVISIBLE);
                }
                // An empty SKU description hides its view. Both description getters must return
                // non-null strings, because equalsIgnoreCase is called on them.
                if (!data.getSku().get(0).getSkuDescription()
                        .equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuDesc.setText(data.getSku().get(0)
                            .getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(TextView.GONE);
                }
                if (!data.getSku().get(0).getMasterDescription()
                        .equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(TextView.VISIBLE);
                    mTxtInfoDescription.setText(data.getSku().get(0)
                            .getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(TextView.GONE);
                }
                highlightCodeSelectedSku(1, skusize);
            }
        }
    }

    /**
     * Same steps as showSku1 for index 1, without the null check on data. It is reached from the
     * second variant label, which setUpSkuDta shows only when there are at least two SKUs, or from
     * showProductInfoDialog when index 1 matches.
     */
    void showSku2() {

        mSkuNo = 1;
        int skusize = data.getSku().size();
        if (skusize != 0) {
            showSKUSpecificProdImage(data, 1);
            setupProductSkuTags(data.getSku().get(1));
            double mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data
                    .getSku().get(1).getMrp();
            double amount2 = data.getSku().get(1).getAmount() == 0 ? 0
                    : data.getSku().get(1).getAmount();

            String variant2 = data.getSku().get(1).getWeight() + " "
                    + data.getSku().get(1).getUnit();

            mProductPrize = amount2;
            mProductSkuId = data.getSku().get(1).getSkuId();

            if (amount2 < mrp2) {
                mTxtInfoProductPrize.setText("\u20B9 " + mrp2);
            } else {
                mTxtInfoProductPrize.setText("");
            }

            mTxtInfoTorsaTixPrize.setText("\u20B9 " + amount2);
            mTxtInfoSkuLable.setText(variant2);

            if (!Util.calculateDiscount(amount2, mrp2).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(TextView.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(amount2,
                        mrp2));
            } else {
                mTxtInfoSkuDiscount.setVisibility(TextView.INVISIBLE);
            }
            if (!data.getSku().get(1).getSkuDescription()
                    .equalsIgnoreCase("")) {
                mTxtInfoSkuDesc.setVisibility(TextView.VISIBLE);
                mTxtInfoSkuDesc.setText(data.getSku().get(1)
                        .getSkuDescription());
            } else {
                mTxtInfoSkuDesc.setVisibility(TextView.GONE);
            }
            if (!data.getSku().get(1).getMasterDescription()
                    .equalsIgnoreCase("")) {
                mTxtInfoDescription.setVisibility(TextView.VISIBLE);
                mTxtInfoDescription.setText(data.getSku().get(1)
                        .getMasterDescription());
            } else {
                mTxtInfoDescription.setVisibility(TextView.GONE);
            }
            highlightCodeSelectedSku(2, skusize);
        }
    }

    /**
     * Same steps as showSku1 for index 2. The third label that calls it is shown only when there
     * are at least three SKUs.
     */
    void showSku3() {

        mSkuNo = 2;
        int skusize = data.getSku().size();
        if (skusize != 0) {
            showSKUSpecificProdImage(data, 2);
            setupProductSkuTags(data.getSku().get(2));
            double mrp3 = data.getSku().get(2).getMrp() == 0 ? 0 : data
                    .getSku().get(2).getMrp();
            double amount3 = data.getSku().get(2).getAmount() == 0 ? 0
                    : data.getSku().get(2).getAmount();

            String variant3 = data.getSku().get(2).getWeight() + " "
                    + data.getSku().get(2).getUnit();

            mProductPrize = amount3;
            mProductSkuId = data.getSku().get(2).getSkuId();

            if (amount3 < mrp3) {
                mTxtInfoProductPrize.setText("\u20B9 " + mrp3);
            } else {
                mTxtInfoProductPrize.setText("");
            }

            mTxtInfoTorsaTixPrize.setText("\u20B9 " + amount3);
            mTxtInfoSkuLable.setText(variant3);

            if (!Util.calculateDiscount(amount3, mrp3).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(TextView.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(amount3,
                        mrp3));
            } else {
                mTxtInfoSkuDiscount.setVisibility(TextView.INVISIBLE);
            }
            if (!data.getSku().get(2).getSkuDescription()
                    .equalsIgnoreCase("")) {
                mTxtInfoSkuDesc.setVisibility(TextView.VISIBLE);
                mTxtInfoSkuDesc.setText(data.getSku().get(2)
                        .getSkuDescription());
            } else {
                mTxtInfoSkuDesc.setVisibility(TextView.GONE);
            }
            if (!data.getSku().get(2).getMasterDescription()
                    .equalsIgnoreCase("")) {
                mTxtInfoDescription.setVisibility(TextView.VISIBLE);
                mTxtInfoDescription.setText(data.getSku().get(2)
                        .getMasterDescription());
            } else {
                mTxtInfoDescription.setVisibility(TextView.GONE);
            }
            highlightCodeSelectedSku(3, skusize);
        }
    }

    /**
     * Same steps as showSku1 for index 3. The fourth label is shown only when there are four or
     * more SKUs.
     */
    void showSku4() {

        mSkuNo = 3;
        int skusize = data.getSku().size();
        if (skusize != 0) {

            showSKUSpecificProdImage(data, 3);

            setupProductSkuTags(data.getSku().get(3));

            double mrp4 = data.getSku().get(3).getMrp() == 0 ? 0 : data
                    .getSku().get(3).getMrp();
            double amount4 = data.getSku().get(3).getAmount() == 0 ? 0
                    : data.getSku().get(3).getAmount();

            String variant4 = data.getSku().get(3).getWeight() + " "
                    + data.getSku().get(3).getUnit();

            mProductPrize = amount4;
            mProductSkuId = data.getSku().get(3).getSkuId();

            if (amount4 < mrp4) {
                mTxtInfoProductPrize.setText("\u20B9 " + mrp4);
            } else {
                mTxtInfoProductPrize.setText("");
            }
            mTxtInfoTorsaTixPrize.setText("\u20B9 " + amount4);
            mTxtInfoSkuLable.setText(variant4);

            if (!Util.calculateDiscount(amount4, mrp4).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(TextView.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(amount4,
                        mrp4));
            } else {
                mTxtInfoSkuDiscount.setVisibility(TextView.INVISIBLE);
            }

            if (!data.getSku().get(3).getSkuDescription()
                    .equalsIgnoreCase("")) {
                mTxtInfoSkuDesc.setVisibility(TextView.VISIBLE);
                mTxtInfoSkuDesc.setText(data.getSku().get(3)
                        .getSkuDescription());
            } else {
                mTxtInfoSkuDesc.setVisibility(TextView.GONE);
            }
            if (!data.getSku().get(3).getMasterDescription()
                    .equalsIgnoreCase("")) {
                mTxtInfoDescription.setVisibility(TextView.VISIBLE);
                mTxtInfoDescription.setText(data.getSku().get(3)
                        .getMasterDescription());
            } else {
                mTxtInfoDescription.setVisibility(TextView.GONE);
            }
            highlightCodeSelectedSku(4, skusize);
        }
    }

    /**
     * Chooses between the single ImageView and the carousel for SKU i by the size of its image
     * path list. A null list shows the bundled no_image drawable. One path is loaded with Picasso.
     * More than one fills the pager and builds an advancing task without scheduling it. An empty
     * list falls back to the SKU's single image path.
     */
    private void showSKUSpecificProdImage(ProductData data, int i) {
        // Returns before touching any view when the SKU list or entry is null. The previous image
        // and the multi-image flag then stay as they were.
        if (data.getSku() == null || data.getSku().get(i) == null) {
            return;
        }

        final List<String> imagePathList = data.getSku().get(i)
                .getImagePathList();
        if (imagePathList == null) {
            // No image paths: show the placeholder image
            mIsItemInfoMultiImage = false;
            mItemInfoPager.setVisibility(ViewPager.INVISIBLE);
            mIteminfoIndicator.setVisibility(View.GONE);
            mImgProductImage.setVisibility(ImageView.VISIBLE);
            mImgProductImage.setImageResource(R.drawable.no_image);
        } else if (imagePathList.size() == 1) {
            mIsItemInfoMultiImage = false;
            mItemInfoPager.setVisibility(ViewPager.INVISIBLE);
            mIteminfoIndicator.setVisibility(View.GONE);
            mImgProductImage.setVisibility(ImageView.VISIBLE);
            error("from list:http://static.grocer.example/"
                    + getImagePath(data.getSku().get(i).getImagePathList()
                    .get(0)));
            // Picasso shows no_image while loading and also if the load fails. The path is
            // rewritten by getImagePath before it is appended to the fixed host prefix.
            ApplicationUtil
                    .getInstance()
                    .getPicassoInstance()
                    .load("http://static.grocer.example/"
                            + getImagePath(data.getSku().get(i)
                            .getImagePathList().get(0)))
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image).into(mImgProductImage);
        } else if (imagePathList.size() > 1) {
            mIsItemInfoMultiImage = true;
            mItemInfoPager.setVisibility(ViewPager.VISIBLE);
            mIteminfoIndicator.setVisibility(View.VISIBLE);
            mImgProductImage.setVisibility(ImageView.GONE);
            // Starts the carousel at page 0 for the new variant.
            mItemInfoPager.setCurrentItem(0);
            // An offscreen limit equal to the image count keeps every image page alive instead of
            // rebuilding pages as the carousel cycles.
            mItemInfoPager.setOffscreenPageLimit(imagePathList.size());
            mItemInfoImagePaths.clear();
            mItemInfoImagePaths.addAll(imagePathList);
            // A new adapter is set instead of notifying the old one, so the pager rebuilds its
            // pages for the refilled list.
            mItemInfoAdapter = new ProductInfoAdapter(mContext,
                    mItemInfoImagePaths);
            mItemInfoPager.setAdapter(mItemInfoAdapter);

            // Built here but scheduled only by runItemInfoTimerTask. Its run method executes on
            // the Timer's background thread.
            mItemInfoTimerTask = new TimerTask() {

                @Override
                public void run() {
                    mItemInfoCurrentItem = mItemInfoPager.getCurrentItem();
                    // Wraps at the last page. With 3 images and page 2 showing, the index becomes
                    // -1 and the pre-increment below moves to page 0. From page 0 it moves to page
                    // 1.
                    if (mItemInfoCurrentItem == imagePathList.size() - 1) {
                        mItemInfoCurrentItem = -1;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mItemInfoPager.setCurrentItem(
                                    ++mItemInfoCurrentItem, true);
                        }
                    });
                }
            };
        } else {
            mIsItemInfoMultiImage = false;
            mItemInfoPager.setVisibility(ViewPager.INVISIBLE);
            mIteminfoIndicator.setVisibility(View.GONE);
            mImgProductImage.setVisibility(ImageView.VISIBLE);
            // In the empty-list branch, an empty single image path becomes null, and getImagePath
            // passes null through unchanged.
            final String imgUrl = (data.getSku().get(i).getImagePath()
                    .length() == 0 ? null : data.getSku().get(i).getImagePath());

            error("from imagePath: " + imgUrl);

            ApplicationUtil
                    .getInstance()
                    .getPicassoInstance()
                    .load("http://static.grocer.example/" + getImagePath(imgUrl))
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image).into(mImgProductImage);
        }
    }

    /**
     * Renders a product with SKU 0 selected and lays out the variant selector: one label for each
     * of the first four SKUs, with any further SKUs ignored. The locals start at zero and empty
     * strings, so the debug lines print those values for slots that have no SKU. Any exception
     * inside is caught and printed, leaving whatever was set before it.
     */
    void setUpSkuDta(ProductData data) {
        double mrp1 = 0, mrp2 = 0, mrp3 = 0, mrp4 = 0;
        double amount1 = 0, amount2 = 0, amount3 = 0, amount4 = 0;
        String variant1 = "", variant2 = "", variant3 = "", variant4 = "";

        try {
            // set up basic fields
            mTxtInfoProductTitle.setText(data.getProductName());
            mTxtInfoBrandTitle.setText(data.getBrandName());

            // set up proper image according to sku

            showSKUSpecificProdImage(data, 0);

            debug("SKU SIZE " + data.getSku().size());

            // set up sku fields;
            int skusize = data.getSku().size();
            // An empty SKU list leaves the labels, prices, descriptions and tags from the previous
            // render as they were.
            if (skusize != 0) {

                if (skusize == 1) {

                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0
                            : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0
                            : data.getSku().get(0).getAmount();
                    variant1 = data.getSku().get(0).getWeight() + " "
                            + data.getSku().get(0).getUnit();

                    debug("SKU DATA Weight "
                            + data.getSku().get(0).getWeight() + " Unit "
                            + data.getSku().get(0).getUnit());
                    mTxtInfoSkuUnitOne.setText(variant1);

                    mTxtInfoSkuUnitOne.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(TextView.GONE);
                    mTxtInfoSkuUnitThree.setVisibility(TextView.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(TextView.GONE);

                    mViewInfoDividerOne.setVisibility(View.GONE);
                    mViewInfoDividerTwo.setVisibility(View.GONE);
                    mViewInfoDividerThree.setVisibility(TextView.GONE);
                    mViewInfoDividerFour.setVisibility(TextView.GONE);

                    debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    debug("Mrp4 " + mrp4 + " Amount4 " + amount4);

                    debug("Weight1 " + " unit1 " + variant1);
                    debug("Weight2 " + " unit2 " + variant2);
                    debug("Weight3 " + " unit3 " + variant3);
                    debug("Weight4 " + " unit4 " + variant4);
                    // Tags come from the last SKU that has a label: index 0, 1, 2 or 3 depending
                    // on the count. Callers that run showSkuN next replace them with the selected
                    // SKU's tags.
                    setupProductSkuTags(data.getSku().get(0));

                } else if (skusize == 2) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0
                            : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0
                            : data.getSku().get(0).getAmount();

                    variant1 = data.getSku().get(0).getWeight() + " "
                            + data.getSku().get(0).getUnit();
                    variant2 = data.getSku().get(1).getWeight() + " "
                            + data.getSku().get(1).getUnit();

                    mTxtInfoSkuUnitOne.setText(variant1);
                    mTxtInfoSkuUnitTwo.setText(variant2);
                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data
                            .getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data
                            .getSku().get(1).getAmount();

                    mTxtInfoSkuUnitOne.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(TextView.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(TextView.GONE);

                    mViewInfoDividerOne.setVisibility(TextView.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(TextView.GONE);
                    mViewInfoDividerThree.setVisibility(TextView.GONE);
                    mViewInfoDividerFour.setVisibility(TextView.GONE);
                    debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    debug("Weight1 " + " unit1 " + variant1);
                    debug("Weight2 " + " unit2 " + variant2);
                    debug("Weight3 " + " unit3 " + variant3);
                    debug("Weight4 " + " unit4 " + variant4);
                    setupProductSkuTags(data.getSku().get(1));

                } else if (skusize == 3) {

                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0
                            : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0
                            : data.getSku().get(0).getAmount();

                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0
                            : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0
                            : data.getSku().get(1).getAmount();

                    mrp3 = data.getSku().get(2).getMrp() == 0 ? 0
                            : data.getSku().get(2).getMrp();
                    amount3 = data.getSku().get(2).getAmount() == 0 ? 0
                            : data.getSku().get(2).getAmount();

                    variant1 = data.getSku().get(0).getWeight() + " "
                            + data.getSku().get(0).getUnit();
                    variant2 = data.getSku().get(1).getWeight() + " "
                            + data.getSku().get(1).getUnit();
                    variant3 = data.getSku().get(2).getWeight() + " "
                            + data.getSku().get(2).getUnit();

                    mTxtInfoSkuUnitOne.setText(variant1);
                    mTxtInfoSkuUnitTwo.setText(variant2);
                    mTxtInfoSkuUnitThree.setText(variant3);

                    mTxtInfoSkuUnitOne.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitFour.setVisibility(TextView.GONE);

                    mViewInfoDividerOne.setVisibility(TextView.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(TextView.VISIBLE);
                    mViewInfoDividerThree.setVisibility(TextView.GONE);
                    mViewInfoDividerFour.setVisibility(TextView.GONE);
                    debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    debug("Weight1 " + " unit1 " + variant1);
                    debug("Weight2 " + " unit2 " + variant2);
                    debug("Weight3 " + " unit3 " + variant3);
                    debug("Weight4 " + " unit4 " + variant4);
                    setupProductSkuTags(data.getSku().get(2));
                } else if (skusize >= 4) {

                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0
                            : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0
                            : data.getSku().get(0).getAmount();

                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0
                            : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0
                            : data.getSku().get(1).getAmount();

                    mrp3 = data.getSku().get(2).getMrp() == 0 ? 0
                            : data.getSku().get(2).getMrp();
                    amount3 = data.getSku().get(2).getAmount() == 0 ? 0
                            : data.getSku().get(2).getAmount();

                    mrp4 = data.getSku().get(3).getMrp() == 0 ? 0
                            : data.getSku().get(3).getMrp();
                    amount4 = data.getSku().get(3).getAmount() == 0 ? 0
                            : data.getSku().get(3).getAmount();

                    variant1 = data.getSku().get(0).getWeight() + " "
                            + data.getSku().get(0).getUnit();
                    variant2 = data.getSku().get(1).getWeight() + " "
                            + data.getSku().get(1).getUnit();
                    variant3 = data.getSku().get(2).getWeight() + " "
                            + data.getSku().get(2).getUnit();
                    variant4 = data.getSku().get(3).getWeight() + " "
                            + data.getSku().get(3).getUnit();

                    mTxtInfoSkuUnitOne.setText(variant1);
                    mTxtInfoSkuUnitTwo.setText(variant2);
                    mTxtInfoSkuUnitThree.setText(variant3);
                    mTxtInfoSkuUnitFour.setText(variant4);

                    debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    debug("Mrp4 " + mrp4 + " Amount4 " + amount4);

                    debug("Weight1 " + " unit1 " + variant1);
                    debug("Weight2 " + " unit2 " + variant2);
                    debug("Weight3 " + " unit3 " + variant3);
                    debug("Weight4 " + " unit4 " + variant4);
                    mTxtInfoSkuUnitOne.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuUnitFour.setVisibility(TextView.VISIBLE);

                    mViewInfoDividerOne.setVisibility(TextView.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(TextView.VISIBLE);
                    mViewInfoDividerThree.setVisibility(TextView.VISIBLE);
                    mViewInfoDividerFour.setVisibility(TextView.GONE);
                    setupProductSkuTags(data.getSku().get(3));

                }

                // set up amount fields
                mProductPrize = amount1;
                // mSkuNo is set to SKU 0 with this id, so the cart check reads SKU 0 until a
                // later showSkuN call changes both.
                mSkuNo = 0;
                mProductSkuId = data.getSku().get(0).getSkuId();

                // The strike-through flag is added with a bitwise OR, so the label's existing
                // paint flags are kept. Nothing in this class removes the flag, so the MRP stays
                // struck through in every later render.
                mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize
                        .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                if (amount1 < mrp1) {
                    mTxtInfoProductPrize.setText("\u20B9 " + mrp1);
                } else {
                    mTxtInfoProductPrize.setText("");
                }
                mTxtInfoTorsaTixPrize.setText("\u20B9 " + amount1);
                mTxtInfoSkuLable.setText(variant1);
                if (!data.getSku().get(0).getSkuDescription()
                        .equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuDesc.setText(data.getSku().get(0)
                            .getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(TextView.GONE);
                }
                if (!data.getSku().get(0).getMasterDescription()
                        .equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(TextView.VISIBLE);
                    mTxtInfoDescription.setText(data.getSku().get(0)
                            .getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(TextView.GONE);
                }
                // The veg or non-veg icon depends on the product, not on a SKU, so it is set once
                // here rather than in showSkuN.
                setUpProductDataTags(data);
                // This call passes the raw getters rather than the locals. Since the locals equal
                // the getter values, the result matches what showSku1 computes.
                if (!Util
                        .calculateDiscount(data.getSku().get(0).getAmount(),
                                data.getSku().get(0).getMrp())
                        .equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(TextView.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(data
                            .getSku().get(0).getAmount(), data.getSku().get(0)
                            .getMrp()));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(TextView.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the product's nutrient value, ignoring case, with the two enum values. Any other
     * value, including an empty one, hides the icon but keeps its space. getNutrientValue must not
     * return null.
     */
    private void setUpProductDataTags(ProductData saveProductData) {
        if (saveProductData.getNutrientValue().equalsIgnoreCase(
                ProductTagEnum.NON_VEG.getValue())) {
            mVegTag.setVisibility(ImageView.VISIBLE);
            mVegTag.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.ic_non_veg_tag));
        } else if (saveProductData.getNutrientValue().equalsIgnoreCase(
                ProductTagEnum.VEG.getValue())) {
            mVegTag.setVisibility(ImageView.VISIBLE);
            mVegTag.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.ic_veg_tag));
        } else {
            mVegTag.setVisibility(ImageView.INVISIBLE);
        }
    }

    /**
     * Rebuilds the badge row for one SKU from the app-wide tag lookup map, keyed by tag id, and
     * then chooses the grid badge image. The row is made visible and emptied first, so a row
     * hidden as GONE for a previous SKU can show again. With a null SKU the row stays visible but
     * empty, and the grid badge is left as it was.
     */
    private void setupProductSkuTags(ProductSku data) {
        HashMap<Integer, Filter> masterTagList = LBAppMembers.getInstance().masterTagLookupMap;

        mTagsLayout.setVisibility(LinearLayout.VISIBLE);
        mTagsLayout.removeAllViews();
        if (data != null) {
            // show tag images based on the product
            List<Integer> additionalInfoTagList = data
                    .getProductTagAddtionalInfoId();
            // inflate a tag view for every known tag with an image
            LayoutInflater inflator = getLayoutInflater();
            // A tag id is skipped when the map is null, the id is not in it, or its image path is
            // null or empty. Here the path only decides whether a badge is made; it is not loaded.
            // The SKU's id list must not be null for this loop.
            for (Integer tag : additionalInfoTagList) {
                if (masterTagList != null && masterTagList.get(tag) != null
                        && masterTagList.get(tag).getImagePath() != null
                        && !masterTagList.get(tag).getImagePath()
                        .equalsIgnoreCase("")) {
                    TextView tv = (TextView) inflator.inflate(
                            R.layout.tag_text, null);
                    // A width of 0 with weight 1 splits the row evenly among the badges, so three
                    // badges each take a third. The margins are given in pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(2, 2, 2, 2);
                    tv.setLayoutParams(params);
                    tv.setTypeface(Config.getCustomTypeFace(mContext,
                            MUSE_REGULAR), Typeface.BOLD);

                    // Ids 5, 7, 8, 9 and 20 get a drawable background. Ids 10 to 19 get upper-case
                    // text. Any other id still adds a badge, with only the look that tag_text
                    // defines.
                    if (masterTagList.get(tag).getTagId() == 5) {
                        tv.setBackgroundResource(R.drawable.limited_stock);
                    } else if (masterTagList.get(tag).getTagId() == 7) {
                        tv.setBackgroundResource(R.drawable.bogo);
                    } else if (masterTagList.get(tag).getTagId() == 8) {
                        tv.setBackgroundResource(R.drawable.btgo);
                    } else if (masterTagList.get(tag).getTagId() == 9) {
                        tv.setBackgroundResource(R.drawable.free_prod);
                    } else if (masterTagList.get(tag).getTagId() == 20) {
                        tv.setBackgroundResource(R.drawable.bthgo);
                    } else if (masterTagList.get(tag).getTagId() == 10) {
                        tv.setText("FOOD");
                    } else if (masterTagList.get(tag).getTagId() == 11) {
                        tv.setText("NON-FOOD");
                    } else if (masterTagList.get(tag).getTagId() == 12) {
                        tv.setText("ZERO GLUTEN");
                    } else if (masterTagList.get(tag).getTagId() == 13) {
                        tv.setText("HIGH FIBRE");
                    } else if (masterTagList.get(tag).getTagId() == 14) {
                        tv.setText("IMPORTED");
                    } else if (masterTagList.get(tag).getTagId() == 15) {
                        tv.setText("KID FRIENDLY");
                    } else if (masterTagList.get(tag).getTagId() == 16) {
                        tv.setText("LOW CHOLESTEROL");
                    } else if (masterTagList.get(tag).getTagId() == 17) {
                        tv.setText("LOW SODIUM");
                    } else if (masterTagList.get(tag).getTagId() == 18) {
                        tv.setText("ORGANIC");
                    } else if (masterTagList.get(tag).getTagId() == 19) {
                        tv.setText("SEASONAL");
                    }
                    mTagsLayout.addView(tv);
                }
            }
            // If no id passed the checks, the row is collapsed so it takes no space.
            if (mTagsLayout.getChildCount() == 0) {
                mTagsLayout.setVisibility(LinearLayout.GONE);
            }
            // The grid badge is hidden first. It is shown only for the first id in the
            // grid-visible list, and only if that id passes the same map checks. Later ids are
            // never looked at.
            mGridTag.setVisibility(ImageView.INVISIBLE);
            // Check if grid image has to be displayed or not
            List<Integer> listDetegoreeTagIds = data
                    .getProductTagGridVisibleId();
            if (listDetegoreeTagIds != null && listDetegoreeTagIds.size() > 0) {
                if (masterTagList != null
                        && masterTagList.get(listDetegoreeTagIds.get(0)) != null
                        && masterTagList.get(listDetegoreeTagIds.get(0))
                        .getImagePath() != null
                        && !masterTagList.get(listDetegoreeTagIds.get(0))
                        .getImagePath().equalsIgnoreCase("")) {
                    Filter filter = masterTagList.get(listDetegoreeTagIds
                            .get(0));
                    mGridTag.setVisibility(ImageView.VISIBLE);
                    // Ids 5 and 7 to 20 each map to a drawable. Any other id hides the badge
                    // again, even though it passed the map checks.
                    if (filter.getTagId() == 5) {
                        mGridTag.setImageResource(R.drawable.limited_stock);
                    } else if (filter.getTagId() == 7) {
                        mGridTag.setImageResource(R.drawable.bogo);
                    } else if (filter.getTagId() == 8) {
                        mGridTag.setImageResource(R.drawable.btgo);
                    } else if (filter.getTagId() == 9) {
                        mGridTag.setImageResource(R.drawable.free_prod);
                    } else if (filter.getTagId() == 10) {
                        mGridTag.setImageResource(R.drawable.food);
                    } else if (filter.getTagId() == 11) {
                        mGridTag.setImageResource(R.drawable.non_food);
                    } else if (filter.getTagId() == 12) {
                        mGridTag.setImageResource(R.drawable.gluten_free);
                    } else if (filter.getTagId() == 13) {
                        mGridTag.setImageResource(R.drawable.high_fibre);
                    } else if (filter.getTagId() == 14) {
                        mGridTag.setImageResource(R.drawable.international);
                    } else if (filter.getTagId() == 15) {
                        mGridTag.setImageResource(R.drawable.kid_friendly);
                    } else if (filter.getTagId() == 16) {
                        mGridTag.setImageResource(R.drawable.low_cholesterol);
                    } else if (filter.getTagId() == 17) {
                        mGridTag.setImageResource(R.drawable.low_sodium);
                    } else if (filter.getTagId() == 18) {
                        mGridTag.setImageResource(R.drawable.organic);
                    } else if (filter.getTagId() == 19) {
                        mGridTag.setImageResource(R.drawable.seasonal);
                    } else if (filter.getTagId() == 20) {
                        mGridTag.setImageResource(R.drawable.bthgo);
                    } else {
                        mGridTag.setVisibility(ImageView.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Rewrites every occurrence of "small" in the path as "prod-image/286X224", so "a/small/b.jpg"
     * becomes "a/prod-image/286X224/b.jpg". Null is returned as null.
     */
    private String getImagePath(String imagePath) {
        debug("BM: " + imagePath);
        if (imagePath == null) {
            return null;
        } else {
            return imagePath.replace("small", "prod-image/286X224");
        }
    }

    /**
     * Reuses the dialog for another product. It first renders the product with SKU 0 selected,
     * then selects the first SKU whose weight code equals weightCode, ignoring case. A match at
     * index 0 to 3 is rendered by showSkuN. A match at index 4 or later only colours every label
     * green and sets that SKU's tags. No match, including a null weightCode, leaves SKU 0
     * selected.
     */
    public void showProductInfoDialog(ProductData productData, String weightCode) {
        data = productData;
        setUpSkuDta(productData);
        setUpProductDataTags(productData);
        ArrayList<ProductSku> skus = data.getSku();
        for (int i = 0; i < skus.size(); i++) {
            if (skus.get(i).getWeightCode().equalsIgnoreCase(weightCode)) {
                // The highlight and tags applied here are applied again inside showSkuN for
                // indices 0 to 3.
                highlightCodeSelectedSku(i + 1, skus.size());
                setupProductSkuTags(skus.get(i));
                if (i == 0) {
                    showSku1();
                }
                if (i == 1) {
                    showSku2();
                }
                if (i == 2) {
                    showSku3();
                }
                if (i == 3) {
                    showSku4();
                }
                // The first matching SKU wins, even if later SKUs share the same weight code.
                break;
            }
        }
        error("TAGS DIALOG SHOWN in SHOW_INFO");
        // Schedules advancing if the variant shown last has more than one image.
        runItemInfoTimerTask();
    }

    /**
     * Each variant click cancels the pending task first, because showSkuN may build a new one and
     * only one task should run. runItemInfoTimerTask then schedules the new task if the variant
     * has several images.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtInfoSkuUnitOne:
                cancelItemInfoTimerTask();
                showSku1();
                runItemInfoTimerTask();

                break;

            case R.id.txtInfoSkuUnitTwo:
                cancelItemInfoTimerTask();
                showSku2();
                runItemInfoTimerTask();
                break;

            case R.id.txtInfoSkuUnitThree:
                cancelItemInfoTimerTask();
                showSku3();
                runItemInfoTimerTask();
                break;

            case R.id.txtInfoSkuUnitFour:
                cancelItemInfoTimerTask();
                showSku4();
                runItemInfoTimerTask();
                break;

            case R.id.imgInfoAddToList:

                // Adding to a list needs a logged-in user. Then it requests the SKU's list details
                // with tag 800, which onResponse handles. Otherwise only the two activity types
                // checked open a login screen, and other hosts just close the dialog. dismiss()
                // runs in every case, and onDismiss stops the carousel.
                if (((BaseActivity) mContext).isUserLoggedIn()) {
                    getSKUListDetails(mProductSkuId, 800);
                } else {
                    if (mContext instanceof SubCatTabActivity) {
                        ((SubCatTabActivity) mContext).loadLoginFragment();
                    } else if (mContext instanceof ProductSearchActivity) {
                        ((ProductSearchActivity) mContext).loadLoginFragment();
                    }
                }
                dismiss();
                break;
            case R.id.imgInfoAddToCart:

                // The fragment hears of the click before the limit check, so it is told even when
                // the cart quantity is already at its limit.
                mFragment.onProductAdded(data, mProductSkuId);

                CartOperations cartOperations = CartOperations
                        .getInstance((Activity) mContext);
                int cartQty = cartOperations
                        .getQuantityForSkuId(mProductSkuId);
                // The quantity is looked up by SKU id but the limit by index mSkuNo, which is why
                // both are always set together. Example: with a max cart of 5 and 4 in the cart,
                // the quantity becomes 5. With 5 already, the toast reads "You cannot add more
                // than 5 quantity".
                if (cartQty < data.getSku().get(mSkuNo).getMaxCart()) {
                    cartOperations.setmProductSkuId(mProductSkuId);
                    cartOperations.setQuantityForSkuId(mProductSkuId,
                            cartQty + 1);
                    cartOperations.addSingleItemToCart(data, false);
                } else {
                    ((BaseActivity) mContext)
                            .showToast("You cannot add more than * quantity"
                                    .replace("*", "" + data.getSku().get(mSkuNo).getMaxCart()));
                }
                // The dialog closes after either outcome.
                dismiss();
                break;

        }
    }

    /**
     * Requests list details only when online, with the SKU id appended to the fixed fetch URL. The
     * progress dialog shown here is hidden in onResponse or onError. The tag passed in comes back
     * as TAG, and onResponse handles only 800. When offline, a toast is shown and no request is
     * made.
     */
    private void getSKUListDetails(int skuId, int FETCH_DATA_TAG) {

        if (Config.isNetConnected(mContext)) {
            ((BaseActivity) mContext).showProgressDialog();

            try {
                mInstance.getJsonData(Config.FETCH_SKU_DIFF_LIST
                        + skuId, FETCH_DATA_TAG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((BaseActivity) mContext).showToast("No Internet Connection");
        }
    }

    /**
     * Saves the trimmed product name as one grocery-list entry and records an analytics "add"
     * event. The analytics data always uses SKU 0's id, amount, weight and unit, not the selected
     * SKU. The insert runs through DatabaseOperation with tag 3, and its completion arrives in
     * onCompleteInsertion, which checks for that tag.
     */
    void addItemToList() {
        ArrayList<Grocery> arr_grocery_all = new ArrayList<Grocery>();

        Grocery grocery_all = new Grocery();
        grocery_all.setGroceryName(data.getProductName().trim());
        grocery_all.setItemState(0);
        arr_grocery_all.add(grocery_all);

        TrackDetails details = new TrackDetails();
        details.setScreenName("Search");
        details.setCategoryName("ProductShopping");
        details.setEventType("AddedToList");
        details.setActionName("AddToListFromSearch");
        details.setLabel(data.getProductName().trim());

        ProductsAnalytics anylProduct = new ProductsAnalytics();
        anylProduct.setBrand(data.getBrandName());
        anylProduct.setName(data.getProductName());
        anylProduct.setCategory(data.getSubcatName());
        anylProduct.setId(data.getSku().get(0).getSkuId());
        anylProduct.setPrice(data.getSku().get(0).getAmount());
        anylProduct.setQuantity(1);
        anylProduct.setVariant(data.getSku().get(0).getWeight() + " "
                + data.getSku().get(0).getUnit());

        // The event is sent before the database insert starts, so it is recorded whether or not
        // the insert later succeeds.
        EventTracker.TrackEcommerceEvent((Activity) mContext, details,
                anylProduct, "add");

        new DatabaseOperation<Grocery>(this, (Activity) mContext,
                arr_grocery_all, 3,
                Config.Records.INSERT_ALL)
                .execute();
    }

    /**
     * Schedules the current task every 3000 ms, starting after 3000 ms, but only after a render
     * with several images. A Timer cleared by onDismiss is replaced first, so a dialog that is
     * shown again can still advance. At a fixed rate, a run that starts late is followed by
     * catch-up runs.
     */
    void runItemInfoTimerTask() {
        if (mIsItemInfoMultiImage) {
            if (mItemInfoTimer == null) {
                mItemInfoTimer = new Timer();
            }
            mItemInfoTimer.scheduleAtFixedRate(mItemInfoTimerTask, 3000, 3000);
        }
    }

    /**
     * Tag 3 matches the insert started by addItemToList. The toast names the product, and the host
     * activity reloads its grocery list for the three activity types checked.
     */
    @Override
    public void onCompleteInsertion(int tag, String success) {
        if (tag == 3) {
            Toast.makeText(mContext, data.getProductName() + " Added to list",
                    Toast.LENGTH_LONG).show();
            if (mContext instanceof TorsaTixActivity) {
                ((TorsaTixActivity) mContext).getGrocery();
            } else if (mContext instanceof SubCatTabActivity) {
                ((SubCatTabActivity) mContext).getGrocery();
            } else if (mContext instanceof ProductSearchActivity) {
                ((ProductSearchActivity) mContext).getGrocery();
            }
        }
    }

    /**
     * Required by DatabaseCallBack. This dialog only ever inserts, so the update, retrieval,
     * deletion and error callbacks do nothing.
     */
    @Override
    public void onCompleteUpdation(int tag, String success) {

    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> arrayList,
                                        String success) {

    }

    @Override
    public void onCompleteDeletion(int tag, String success) {

    }

    @Override
    public void onDatabaseError(int tag, String error) {

    }

    /**
     * First hides the progress dialog from getSKUListDetails, for any tag. For tag 800, a non-null
     * result closes this dialog and opens the grocery-list chooser with the returned SKU id and
     * lists. A null result leaves this dialog open. The cast expects tag 800 to carry a
     * FetchSkuInList.
     */
    @Override
    public <T> void onResponse(T obj, int TAG) {
        ((BaseActivity) mContext).hideDialog();
        switch (TAG) {

            case 800:
                FetchSkuInList response_getsku = (FetchSkuInList) obj;

                if (response_getsku != null) {
                    dismiss();
                    GroceryListDialog dialog_grocery_list = new GroceryListDialog(
                            mContext, 800,
                            response_getsku.getSkuId().intValue(),
                            response_getsku.getLists());
                    dialog_grocery_list.show();
                }
                break;
        }

    }

    /**
     * A failed request only hides the progress dialog. No message is shown and this dialog stays
     * open.
     */
    @Override
    public void onError() {
        ((BaseActivity) mContext).hideDialog();
    }

}
