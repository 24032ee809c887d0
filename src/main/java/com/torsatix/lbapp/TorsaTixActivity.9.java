package com.torsatix.lbapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Tutorial;
import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialView;
import com.torsatix.utility.Util;
import com.squareup.picasso.PicassoTools;
import java.util.ArrayList;

/**
 * Main shopping screen: handles back navigation across fragments, the product info dialog, logout
 * after sync, and drag-and-drop of products onto SKU, info and cart targets.
 */
public class TorsaTixActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        View.OnTouchListener, ExpandableListView.OnGroupClickListener, DialogInterface.OnDismissListener,
        onRowTouch, View.OnClickListener, DatabaseCallBack, onGridPageChange, NetworkReceiver,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ProductFragment.OnResponseReceivedListener, SyncBulkResponse {

    private View mShadow;
    private ImageView mImgCart;

    private Dialog mDialogInfo;
    private RelativeLayout mRelGramLayout;
    private FrameLayout mCategFragmentContainer;

    private TextView mTxtSkuUnitOne;
    private TextView mTxtSkuUnitTwo;
    private TextView mTxtSkuUnitThree;
    private TextView mTxtSkuUnitFour;
    private ImageView mImgCartLeft;
    private ImageView mImgCartRight;
    private ImageView mImgSkuInfo;
    private TextView mTxtInfoSkuDiscount;
    private ArrayList<String> mItemInfoImagePaths;

    private ProductInfoAdapter mItemInfoAdapter;
    private GoogleApiClient mGoogleApiClient;
    private Handler mHandler;
    private AnimatorSet animShadowFadeOut;
    /**
     * Becomes true once the info target has been entered, so later drag end or drop events do not
     * start the shadow fade-out again.
     */
    private boolean isAnimationDone = false;

    private ProductData data;
    /**
     * Static, so the first back press of the exit pair is remembered across instances of this
     * activity within the process.
     */
    private static long back_pressed = 0L;
    private TrackDetails details;
    private ProductsAnalytics dragProduct;
    public int pressCounter;
    int backStackCount = 0;
    /**
     * Static and only read in onSyncComplete; if it is null there, the exception is caught and
     * logout still finishes.
     */
    private static SharedPreferences.Editor editor;
    /**
     * 1-based SKU slot chosen by dragging, from 1 to 4, matching showSku1..showSku4.
     */
    private int mSkuUnit = 1;
    private ProductsAnalytics anylProduct;

    @Override
    public void onBackPressed() {
        Config.debug("onBackPressed backStackCounter " + backStackCount);
        // A visible grammage layout takes the whole back press; nothing else runs until it is
        // hidden.
        if (mRelGramLayout.isShown()) {
            hideGrammageLayout();
        } else {
            // The two checks are independent: with one entry and hidden categories, categories are
            // shown and the else branch below still removes the fragment.
            if (backStackCount == 1 && !mCategFragmentContainer.isShown()) {
                showCategories();
            }
            if (backStackCount == 0) {
                showCategories();

                // Exit needs a second press within 2000 ms. For example, a first press at 10,000
                // ms stores 10,000; a press at 11,500 exits because 12,000 > 11,500, while a press
                // at 12,500 shows the toast again and restarts the window.
                if (back_pressed + 2000 > System.currentTimeMillis())
                    super.onBackPressed();
                else {
                    showToast("Press once again to exit");
                    back_pressed = System.currentTimeMillis();
                }

            } else {

                try {
                    FragmentManager manager = getFragmentManager();


                    // Registration is left one page at a time: page 1 goes back to page 0, and any
                    // other page removes the fragment. A null pager makes the press do nothing.
                    Fragment fragment = manager.findFragmentByTag(RegistrationFragment.class.getSimpleName());
                    if (fragment != null && fragment instanceof RegistrationFragment) {
                        RegistrationFragment regFrag = (RegistrationFragment) fragment;
                        CustomViewPager pager = regFrag.getmViewPager();
                        if (pager != null) {
                            if (pager.getCurrentItem() == 1) {
                                pager.setCurrentItem(0);
                            } else {
                                removeFragment(fragment);
                                Config.debug("removeFragment(fragment) backStackCount localactivity" + backStackCount);
                                pressCounter = 0;
                            }
                        }
                    } else {
                        super.onBackPressed();
                        pressCounter = 0;
                        Config.debug("backStackCount localactivity" + backStackCount);
                        // The Picasso cache is cleared only after a non-registration fragment is
                        // popped.
                        PicassoTools.clearCache(ApplicationUtil.getInstance().getPicassoInstance());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    super.onBackPressed();
                }

            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key must match the one written in onSaveInstanceState; if the key is absent, getInt
        // yields 0.
        backStackCount = savedInstanceState.getInt("backStackCount");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("backStackCount", backStackCount);
    }


    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Tracks the user's grammage selection on the product drag view with the app tracker
     */
    private void grammageSelectionEventTrack() {

        details = new TrackDetails();
        details.setScreenName("ProductDrag");
        details.setCategoryName("ProductGrammage");
        details.setEventType("ViewDetails");
        details.setActionName("DragProductToNewGrammage");
        details.setLabel("GrammageSelection");

        if (data != null) {
            details.setProductCategoryName(data.getCatName());
            details.setProductSubCategoryName(data.getSubcatName());
            details.setProductName(data.getProductName());
        }

        EventTracker.TrackEvent(mContext, details);

    }


    /**
     * Method Run when googleapi client is disconnected
     */
    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away whatever the suspension cause.
        mGoogleApiClient.connect();
    }

    /* OnConnectionFailedListener interface method implementation */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Used to Track Cart Product additions using ecommerce Tracker
     */
    private void productAdditionEventTracking(String orientation, ProductsAnalytics analyProduct) {

        details = new TrackDetails();

        details.setCategoryName("ProductShopping");
        details.setEventType("AddedToCart");
        details.setLabel("CartAddition");
        if (data != null) {
            details.setProductCategoryName(data.getCatName());
            details.setProductSubCategoryName(data.getSubcatName());
            details.setProductName(data.getProductName());
        }

        // orientation must be non-null. Any value other than these two leaves the screen and
        // action names unset.
        if (orientation.equals("addProductToCart")) {
            details.setScreenName("ProductInfo");
            details.setActionName("AddProductToCart");


        } else if (orientation.equals("dragProductToCart")) {
            details.setScreenName("ProductDrag");
            details.setActionName("DragProductToCart");
        }

        EventTracker.TrackEcommerceEvent(mContext, details, analyProduct, "add");
    }

    @Override
    public void onResponseReceived(int tag) {
        // Only tag 5 has an effect, refreshing the cart image; the returned resource is discarded.
        // Other tags are ignored.
        switch (tag) {
            case 5:
                getAppropriateCartImage();
                break;
        }
    }


    @Override
    protected void onDestroy() {

        try {
            // A tracking failure is caught so that super.onDestroy always runs.
            TrackDetails details = new TrackDetails();
            details.setActionName("AppStop");
            details.setLabel("AppStop");
            EventTracker.TrackEvent(mContext, details);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }


    private String getImagePath(String imagePath) {

        Config.debug("BM: " + imagePath);
        if (imagePath == null)
            return null;

        // String.replace swaps every occurrence, so ".../small/a.jpg" becomes
        // ".../prod-image/286X224/a.jpg". A null path is returned unchanged.
        return imagePath.replace("small",
                "prod-image/286X224");
    }

    public void showProductInfoDialog(ProductData itemData, String weightCode) {
        // This field is also read by the drag listener and the tracking methods, so it must be set
        // before they run.
        data = itemData;
        setUpSkuDta(data);
        setUpProductDataTags(data);
        ArrayList<ProductSku> skuItems = itemData.getSku();
        // Uses the first SKU whose weight code matches, ignoring case, and highlights its 1-based
        // position. Only positions 0 to 3 have a showSku method. With no match, the dialog still
        // opens without a selected SKU.
        for (int i = 0; i < skuItems.size(); i++) {
            if (!skuItems.get(i).getWeightCode().equalsIgnoreCase(weightCode))
                continue;
            highlightCodeSelectedSku(i + 1,skuItems.size());
            setupProductSkuTags(skuItems.get(i));
            if (i == 0)
                showSku1();
            else if (i == 1)
                showSku2();
            else if (i == 2)
                showSku3();
            else if (i == 3)
                showSku4();
            break;
        }


        Config.error("TAGS DIALOG SHOWN in SHOW_INFO");
        mDialogInfo.show();
        // The timer is started only after the dialog is shown.
        runItemInfoTimerTask();


    }

    @Override
    public void onSyncComplete(boolean success) {
        // Logs the user out whatever the value of success, then resets the cart, bill and city
        // selection.
        mSession.logoutUser();
        mMenuDialog.setMenuAdapter();
        logoutFromGooglePlus();
        logoutFromFacebook();
        setBillAmount("0");
        showToast("Logged out successfully.");
        deleteCart();
        getCartId();
        try {
            // clear() removes every key this editor covers, not only the terms key.
            editor.remove("key_terms_and_conditions").clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCitySelectorDialog(3);

    }

    /**
     * Leaves a single null path, so the adapter still has one item to show.
     */
    private void resetProductImage() {
        mItemInfoImagePaths.clear();
        mItemInfoImagePaths.add(null);
        mItemInfoAdapter.notifyDataSetChanged();
    }


    // Custom Drag Listener
    class ProductDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            // The local state is the dragged item view passed when the drag began; it can be null.
            View view = (View) event.getLocalState();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Android sends DRAG_STARTED to every view with a drag listener, so this block
                    // runs once for each registered target view.
                    new Tutorial(mContext).show(TutorialSharedPref.TutorialEnum.DRAG_VIEW_MORE, mContext.findViewById(R.id.gridPager));
                    mImgCart.setImageResource(R.drawable.ic_cart_full);
                    mImgCartLeft.setImageResource(android.R.color.transparent);
                    mImgCartRight.setImageResource(android.R.color.transparent);
                    vibrate(5);

                    // Tracking
                    details = new TrackDetails();
                    details.setScreenName("ProductDrag");
                    details.setCategoryName("ProductShopping");
                    details.setEventType("AddedToCart");

                    details.setActionName("ProductDragStarted");
                    details.setLabel("DragStarted");

                    // With SKUs present, analytics always describe the first SKU with quantity 1,
                    // whatever grammage is later chosen.
                    if (data.getSku().isEmpty() || data.getSku() == null) {

                        //send tracklabels without ecommerce tracking
                        EventTracker.TrackEvent(mContext, details);
                    } else {
                        //send tracklabels with ecommerce tracking
                        dragProduct = new ProductsAnalytics();
                        dragProduct.setId(data.getSku().get(0).getSkuId());
                        dragProduct.setBrand(data.getBrandName());
                        dragProduct.setName(data.getProductName());
                        dragProduct.setPrice(data.getSku().get(0).getAmount());
                        dragProduct.setQuantity(1);
                        dragProduct.setVariant(data.getSku().get(0).getWeight() + " "
                                + data.getSku().get(0).getUnit());
                        dragProduct.setCategory(data.getSubcatName());

                        details.setProductCategoryName(data.getCatName());
                        details.setProductSubCategoryName(data.getSubcatName());
                        details.setProductName(data.getProductName());

                        EventTracker.TrackEcommerceEvent(mContext, details, dragProduct, "click");
                    }
                    break;

                // Re-Enable Item View
                case DragEvent.ACTION_DRAG_EXITED:
                    if (view != null) {
                        // Posted so the view becomes visible after the current drag dispatch
                        // finishes.
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    mImgCartLeft
                            .setImageResource(R.drawable.ic_cart_arrow_left);
                    mImgCartRight
                            .setImageResource(R.drawable.ic_cart_arrow_right);

                    if (!isAnimationDone) {
                        animShadowFadeOut.start();

                        if (TutorialSharedPref.isActionPerformed(mContext, TutorialSharedPref.TutorialEnum.TAP_CART)) {
                            TutorialView.getInstance(mContext).dismiss();
                        }
                    }

                    if (view != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // The cart icon set at drag start is replaced with the one matching the
                    // current cart.
                    mImgCart.setImageResource(getAppropriateCartImage());
                    // Tracking
                    details = new TrackDetails();
                    details.setScreenName("ProductDrag");
                    details.setCategoryName("ProductShopping");
                    details.setEventType("AddedToCart");

                    details.setActionName("ProductDragEnded");
                    details.setLabel("DragEnded");

                    details.setProductCategoryName(data.getCatName());
                    details.setProductSubCategoryName(data.getSubcatName());
                    details.setProductName(data.getProductName());

                    if (data.getSku().isEmpty() || data.getSku() == null) {
                        EventTracker.TrackEcommerceEvent(mContext, details, null, null);
                    } else {
                        ProductSku dragProd = data.getSku().get(0);
                        dragProduct = new ProductsAnalytics();
                        dragProduct.setId(dragProd.getSkuId());
                        dragProduct.setBrand(data.getBrandName());
                        dragProduct.setName(data.getProductName());
                        dragProduct.setPrice(dragProd.getAmount());
                        dragProduct.setQuantity(1);
                        dragProduct.setVariant(dragProd.getWeight() + " " + dragProd.getUnit());
                        dragProduct.setCategory(data.getSubcatName());

                        EventTracker.TrackEcommerceEvent(mContext, details, dragProduct, null);
                    }

                    // Returns before the shared "return true" below.
                    return false;
                // on Drop Process / Update Cart Item
                case DragEvent.ACTION_DROP:
                    Config.error(data.getProductName() + " drag dropped");
                    if (view != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // Add & Update Cart Item
                    if (v.getId() == mImgCart.getId()) {
                        hideGrammageLayout();
                        vibrate(30);
                        createCartItem(data);
                        TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.DRAG_ADD_CART);
                        TutorialView.getInstance(mContext).dismiss();

                        // Event Add To Cart Tracking
                        productAdditionEventTracking("dragProductToCart", anylProduct);

                    }
                    if (!isAnimationDone) {
                        animShadowFadeOut.start();
                        if (TutorialSharedPref.isActionPerformed(mContext, TutorialSharedPref.TutorialEnum.TAP_CART)) {
                            TutorialView.getInstance(mContext).dismiss();
                        }
                    }
                    mImgCart.setImageResource(getAppropriateCartImage());

                    // After 200 ms the tap-cart tutorial is shown, unless the info dialog is null
                    // or already showing.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDialogInfo == null || mDialogInfo.isShowing()) {
                                return;
                            }
                            new Tutorial(TorsaTixActivity.this).show(TutorialSharedPref.TutorialEnum.TAP_CART, mImgCart);
                        }
                    }, 200);
                    break;
                // Grammage selection or product info when entering a target view
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entering a SKU target selects that slot. This happens on enter, not on drop.
                    if (v.getId() == mTxtSkuUnitOne.getId()) {
                        grammageSelectionEventTrack();
                        mSkuUnit = 1;
                        showSku1();
                    } else if (v.getId() == mTxtSkuUnitTwo.getId()) {
                        grammageSelectionEventTrack();
                        mSkuUnit = 2;
                        showSku2();
                    } else if (v.getId() == mTxtSkuUnitThree.getId()) {
                        grammageSelectionEventTrack();
                        mSkuUnit = 3;
                        showSku3();
                    } else if (v.getId() == mTxtSkuUnitFour.getId()) {
                        grammageSelectionEventTrack();
                        mSkuUnit = 4;
                        showSku4();
                    } else if (v.getId() == mImgSkuInfo.getId()) {
                        showSku1();
                        // An empty discount text hides the label with INVISIBLE, which keeps its
                        // layout space.
                        if (!Util.calculateDiscount(data.getSku().get(0).getAmount(),
                                data.getSku().get(0).getMrp())
                                .equalsIgnoreCase("")) {
                            mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                            mTxtInfoSkuDiscount.setText(Util.calculateDiscount(data
                                    .getSku().get(0).getAmount(), data.getSku()
                                    .get(0).getMrp()));
                        } else {
                            mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
                        }
                        if (view != null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        mDialogInfo.show();
                        runItemInfoTimerTask();
                        hideGrammageLayout();

                        TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.DRAG_VIEW_MORE);
                        animShadowFadeOut.start();
                        if (TutorialSharedPref.isActionPerformed(mContext, TutorialSharedPref.TutorialEnum.TAP_CART)) {
                            TutorialView.getInstance(mContext).dismiss();
                        }
                        // Stops later DRAG_ENDED or DROP events from restarting the fade-out.
                        isAnimationDone = true;
                        //analyticsForViewMore method with true parameter considering dragged product in logs
                        analyticsForViewMore(true);
                    }
                    break;
                default:
                    if (view != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
            }

            // Returning true for DRAG_STARTED is what lets this view receive the later drag
            // events.
            return true;
        }
    }

    private class AnimShadowFadeOutListener implements
            Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Hides the shadow fully once the fade ends, so it no longer covers the views below.
            mShadow.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

    private class AnimPushOutListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Hides the layout only after the push-out finishes; before then isShown stays true in
            // onBackPressed.
            mRelGramLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
