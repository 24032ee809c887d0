package com.torsatix.lbapp;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.SyncCartItems;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.Config.CustomFonts;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Util;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TorsaTixActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, View.OnTouchListener,
        ExpandableListView.OnGroupClickListener,
        DialogInterface.OnDismissListener, onRowTouch, View.OnClickListener,
        DatabaseCallBack, onGridPageChange, NetworkReceiver,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ProductFragment.OnResponseReceivedListener, SyncBulkResponse {


    private NetworkCall mInstance;

    private TextView mTxtTitle, mTxtProductPrice, mTxtTorsaTixPrice;

    private TextView mTxtInfoProductPrize, mTxtInfoTorsaTixPrize,
            mTxtInfoSkuUnitOne, mTxtSkuUnitOne;

    private TextView mTxtInfoSkuUnitTwo, mTxtInfoSkuUnitThree,
            mTxtInfoSkuUnitFour, mTxtInfoSkuLable, mTxtInfoSkuDiscount;

    private TextView mTxtSkuUnitTwo, mTxtSkuUnitThree, mTxtSkuUnitFour;

    private ImageView mImgSkuInfo, mImgCartLeft, mImgCartRight, mImgCart;

    private ImageView mImgInfoAddToList;

    private ProductData data;

    private double mProductPrize = 0;

    private TextView mImgInfoAddToCart;

    private CustomViewPager mViewPager;

    private boolean isRememberToBuy = false, isCart = false,
            isSearchVisible = false, isLoginVisible = false,
            isRegisterVisible = false;
    private TrackDetails details;
    private ProductsAnalytics anylProduct;
    private int mProductQuantity = 1;
    private int mProductSkuId = 0;
    private Handler mHandler;
    private Dialog mDialogInfo;
    private TextView mTxtInfoSkuDesc, mTxtInfoDescription;
    private RelativeLayout mRelGramLayout;
    private View mShadow;

    @SuppressWarnings("deprecation")
    void showSku4() {
        int skuSize = data.getSku().size();
        if (skuSize != 0) {

            showSKUSpecificProdImage(data, 3);

            setupProductSkuTags(data.getSku().get(3));

            double mProdFullPrize = (data.getSku().get(3).getMrp() == 0) ? 0
                    : data.getSku().get(3).getMrp();
            double mProdDiscountPrize = (data.getSku().get(3).getAmount() == 0) ? 0
                    : data.getSku().get(3).getAmount();

            String strWeightCode = data.getSku().get(3).getWeight() + " "
                    + data.getSku().get(3).getUnit();
            // createCartItem later reads these two fields, so the cart takes the price and SKU id
            // of whichever SKU was shown last.
            mProductPrize = mProdDiscountPrize;
            mProductSkuId = data.getSku().get(3).getSkuId();

            // The MRP is shown struck through only when the selling amount is below it. For
            // example, MRP 50 and amount 45 show "₹ 50.0" struck and "₹ 45.0", because the doubles
            // are concatenated directly.
            if (mProdDiscountPrize < mProdFullPrize) {
                mTxtProductPrice.setText("\u20b9 " + mProdFullPrize);
                mTxtInfoProductPrize.setText("\u20b9 " + mProdFullPrize);


                mTxtProductPrice.setPaintFlags(mTxtProductPrice
                        .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice
                        .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                // Only the text is cleared here. Any strike-through flag set earlier stays on but
                // has nothing to draw.
                mTxtProductPrice.setText("");
                mTxtInfoProductPrize.setText("");
            }

            mTxtTorsaTixPrice.setText("\u20b9 " + mProdDiscountPrize);
            mTxtInfoTorsaTixPrize.setText("\u20b9 " + mProdDiscountPrize);

            mTxtInfoSkuLable.setText(strWeightCode);

            // An empty result from Util.calculateDiscount means there is no badge. INVISIBLE
            // rather than GONE keeps the badge's space in the layout.
            if (!Util.calculateDiscount(mProdDiscountPrize, mProdFullPrize)
                    .equalsIgnoreCase("")) {

                mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);

                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(
                        mProdDiscountPrize, mProdFullPrize));

            } else
                mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);

            // Empty SKU and master descriptions are removed with GONE, so the dialog closes up
            // around them.
            if (!data.getSku().get(3).getSkuDescription()
                    .equalsIgnoreCase("")) {

                mTxtInfoSkuDesc.setVisibility(View.VISIBLE);

                mTxtInfoSkuDesc.setText(data.getSku().get(3)
                        .getSkuDescription());
            } else
                mTxtInfoSkuDesc.setVisibility(View.GONE);

            if (!data.getSku().get(3).getMasterDescription()
                    .equalsIgnoreCase("")) {

                mTxtInfoDescription.setVisibility(View.VISIBLE);

                mTxtInfoDescription.setText(data.getSku().get(3)
                        .getMasterDescription());
            } else
                mTxtInfoDescription.setVisibility(View.GONE);

            // The position is 1-based, matching the unit labels One to Four.
            highlightCodeSelectedSku(4, skuSize);
        }

    }

    /**
     * The first switch resets every unit label that exists to its unselected style. The second
     * then marks the chosen one black. The reset must run first, or it would recolour the
     * selection.
     */
    private void highlightCodeSelectedSku(int skuToBeHighlighted, int skuSize) {
        // Only four label pairs exist, so larger SKU counts are capped at 4. A count of 0 or less
        // resets nothing.
        switch (skuSize > 4 ? 4 : skuSize) {
            case 4:
                mTxtInfoSkuUnitFour.setTextColor(getResources().getColor(
                        R.color.app_green));
                mTxtSkuUnitFour.setTextColor(getResources().getColor(
                        R.color.white));
                mTxtInfoSkuUnitFour.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitFour.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
            // There are no breaks in these cases on purpose. Each case falls through, so a count
            // of 3 resets units three, two and one and leaves unit four untouched.
            case 3:
                mTxtInfoSkuUnitThree.setTextColor(getResources().getColor(
                        R.color.app_green));
                mTxtSkuUnitThree.setTextColor(getResources().getColor(
                        R.color.white));
                mTxtInfoSkuUnitThree.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitThree.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
            case 2:
                mTxtInfoSkuUnitTwo.setTextColor(getResources().getColor(
                        R.color.app_green));
                mTxtSkuUnitTwo.setTextColor(getResources().getColor(
                        R.color.white));
                mTxtInfoSkuUnitTwo.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitTwo.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
            case 1:
                mTxtInfoSkuUnitOne.setTextColor(getResources().getColor(
                        R.color.app_green));
                mTxtSkuUnitOne.setTextColor(getResources()
                        .getColor(R.color.white));
                mTxtInfoSkuUnitOne.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitOne.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                break;
            default:
                break;
        }

        // A value outside 1 to 4 leaves every label in its reset style.
        switch (skuToBeHighlighted) {
            case 4:
                mTxtInfoSkuUnitFour.setTextColor(getResources().getColor(
                        R.color.black));
                mTxtSkuUnitFour.setTextColor(getResources()
                        .getColor(R.color.black));
                mTxtInfoSkuUnitFour.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitFour.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                break;
            case 3:
                mTxtInfoSkuUnitThree.setTextColor(getResources().getColor(
                        R.color.black));
                mTxtSkuUnitThree.setTextColor(getResources().getColor(
                        R.color.black));
                mTxtInfoSkuUnitThree.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitThree.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                break;
            case 2:
                mTxtInfoSkuUnitTwo.setTextColor(getResources()
                        .getColor(R.color.black));
                mTxtSkuUnitTwo
                        .setTextColor(getResources().getColor(R.color.black));
                mTxtInfoSkuUnitTwo.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitTwo.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                break;
            case 1:
                mTxtInfoSkuUnitOne.setTextColor(getResources()
                        .getColor(R.color.black));
                mTxtSkuUnitOne
                        .setTextColor(getResources().getColor(R.color.black));
                mTxtInfoSkuUnitOne.setTypeface(Config.getCustomTypeFace(
                        mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                mTxtSkuUnitOne.setTypeface(Config.getCustomTypeFace(mContext,
                        CustomFonts.MUSE_LIGHT), Typeface.BOLD);
                break;
            default:
                break;
        }
    }

    private void analyticsForViewMore(boolean isDrag) {
        details = new TrackDetails();
        details.setScreenName("ProductInfo");
        details.setCategoryName("ProductBrowsing");
        details.setEventType("ViewDetails");
        details.setActionName(isDrag ? "ProductInfoViewMoreDrag"
                : "ProductInfoViewMoreClick");
        details.setLabel("ProductDescription");
        if (data != null) {
            details.setProductCategoryName(data.getCatName());
            details.setProductSubCategoryName(data.getSubcatName());
            details.setProductName(data.getProductName());
        }
        EventTracker.TrackEcommerceActionOnlyEvent(mContext, details, "detail");
    }

    private int mSkuUnit = 1;

    @Override
    public void onClick(View v) {
        // Taps on the dialog's unit labels cancel the item-info timer task before switching SKU
        // and start it again afterwards. They do not change mSkuUnit.
        if (v.getId() == mTxtInfoSkuUnitOne.getId()) {
            cancelItemInfoTimerTask();
            showSku1();
            runItemInfoTimerTask();
        } else if (v.getId() == mTxtInfoSkuUnitTwo.getId()) {
            cancelItemInfoTimerTask();
            showSku2();
            runItemInfoTimerTask();
        } else if (v.getId() == mTxtInfoSkuUnitThree.getId()) {
            cancelItemInfoTimerTask();
            showSku3();
            runItemInfoTimerTask();
        } else if (v.getId() == mTxtInfoSkuUnitFour.getId()) {
            cancelItemInfoTimerTask();
            showSku4();
            runItemInfoTimerTask();
        } else if (v.getId() == mTxtSkuUnitOne.getId()) {
            // Taps on the grid row's unit labels record mSkuUnit, so the info button later opens
            // the dialog on the same SKU.
            mSkuUnit = 1;
            showSku1();
        } else if (v.getId() == mTxtSkuUnitTwo.getId()) {
            mSkuUnit = 2;
            showSku2();
        } else if (v.getId() == mTxtSkuUnitThree.getId()) {
            mSkuUnit = 3;
            showSku3();
        } else if (v.getId() == mTxtSkuUnitFour.getId()) {
            mSkuUnit = 4;
            showSku4();
        } else if (v.getId() == mImgSkuInfo.getId()) {

            // mSkuUnit starts at 1 and is only ever set to 1 to 4. The dialog is filled before it
            // is shown, so it never opens with another product's SKU.
            if (mSkuUnit == 1)
                showSku1();
            else if (mSkuUnit == 2)
                showSku2();
            else if (mSkuUnit == 3)
                showSku3();
            else if (mSkuUnit == 4)
                showSku4();
            mDialogInfo.show();
            runItemInfoTimerTask();
            hideGrammageLayout();
            analyticsForViewMore(false);

        } else if (v.getId() == mImgInfoAddToCart.getId()) {
            // createCartItem assigns anylProduct, so it must run before
            // productAdditionEventTracking reads it.
            vibrate(30);
            createCartItem(data);
            productAdditionEventTracking("addProductToCart", anylProduct);
            mDialogInfo.dismiss();
        } else if (v.getId() == mImgInfoAddToList.getId()) {
            vibrate(30);
            addItemToList();
            trackEventAddedToList();
            mDialogInfo.dismiss();
        } else if (v.getId() == mTxtTitle.getId()) {

            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before the
            // categories are shown.
            getFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            showCategories();

            hideGrammageLayout();

        } else if (v.getId() == mImgCartLeft.getId()) {
            // The search fragment is reloaded with an empty query before the overlay check runs,
            // so this happens whether or not the page then moves.
            if (isSearchVisible) {
                loadSearchFragment(R.id.frmFragmentContainer, "");
            }
            // While the remember-to-buy list, cart, login or register screen is showing, the arrow
            // only disables fling on the pager and does not change page.
            if (isRememberToBuy || isCart || isLoginVisible
                    || isRegisterVisible) {
                if (mViewPager != null && mViewPager.getAdapter() != null) {
                    mViewPager.setFlingAllowed(false);
                }
            } else {
                // The cart icon is turned to face the direction of travel, and both arrows are
                // hidden after the move.
                mImgCart.setImageResource(R.drawable.ic_cart_left);
                moveToPreviousPage(true);
                mImgCartLeft.setVisibility(View.GONE);
                mImgCartRight.setVisibility(View.GONE);
                trackEventCartNavigation(false);
            }
        } else if (v.getId() == mImgCartRight.getId()) {
            if (isSearchVisible) {
                loadSearchFragment(R.id.frmFragmentContainer, "");
            }
            if (isRememberToBuy || isCart || isLoginVisible
                    || isRegisterVisible) {
                if (mViewPager != null && mViewPager.getAdapter() != null) {
                    mViewPager.setFlingAllowed(false);
                }

            } else {
                mImgCart.setImageResource(R.drawable.ic_cart_right);
                moveToNextPage(true);
                mImgCartLeft.setVisibility(View.GONE);
                mImgCartRight.setVisibility(View.GONE);
                trackEventCartNavigation(false);
            }
        }
    }

    private void trackEventCartNavigation(boolean isSwipe) {
        details = new TrackDetails();
        details.setScreenName("ProductBrowsing");
        details.setCategoryName("ProductBrowsing");
        // The label stays "Swipe" for both kinds of navigation. Only the action name tells icon
        // taps from swipes apart.
        details.setActionName(isSwipe ? "NavigateUsingSwipeGesture"
                : "NavigateUsingCartIcons");
        details.setLabel("Swipe");
        details.setEventType("GridNavigation");
        EventTracker.TrackEvent(mContext, details);
    }

    private void trackEventAddedToList() {
        if (data != null) {
            details = new TrackDetails();
            details.setScreenName("GroceryList");
            details.setCategoryName("AddProductToGroceryList");
            details.setEventType("AddedToList");
            details.setActionName("AddToListFromCart");
            details.setLabel(data.getProductName().trim());
            details.setProductCategoryName(data.getCatName());
            details.setProductSubCategoryName(data.getSubcatName());
            details.setProductName(data.getProductName().trim());

            EventTracker.TrackEvent(mContext, details);
        }
    }

    private void trackEventCartClicked() {
        details = new TrackDetails();
        details.setScreenName("ProductBrowsing");
        details.setCategoryName("CartBrowsing");
        details.setActionName("CartClick");
        details.setLabel("CartList");
        details.setEventType("Cart");
        EventTracker.TrackEvent(mContext, details);
    }

    /**
     * Builds a cart row from the product and the SKU whose id matches mProductSkuId. If no SKU
     * matches, the SKU-specific fields are left unset, but price and quantity are still written.
     */
    public void createCartItem(ProductData data) {
        Cart cart = new Cart();
        cart.setProductId(data.getProductId());
        cart.setBrandName(data.getBrandName());
        cart.setProductName(data.getProductName());
        cart.setPrimarySubCategory(data.getPrimarySubCategory());
        cart.setPosition(data.getPosition());

        cart.setCatId(data.getCatId());
        cart.setCatName(data.getCatName());
        cart.setSubcatId(data.getSubcatId());
        cart.setSubcatName(data.getSubcatName());
        // The modification time is stored as epoch milliseconds.
        cart.setModifiedDateTime(new Date().getTime());

        ArrayList<ProductSku> mArr = data.getSku();
        int i = 0;
        // Getting Product sku details
        for (i = 0; i < mArr.size(); i++) {
            if (mProductSkuId == mArr.get(i).getSkuId()) {
                cart.setSkuId(mProductSkuId);
                cart.setMrp(mArr.get(i).getMrp());
                cart.setAmount(mArr.get(i).getAmount());
                cart.setDiscount(mArr.get(i).getDiscount());
                cart.setDescription(mArr.get(i).getDescription());
                cart.setWeight(mArr.get(i).getWeight());
                cart.setUnit(mArr.get(i).getUnit());
                cart.setWeightCode(mArr.get(i).getWeightCode());
                cart.setMaxCart(mArr.get(i).getMaxCart());
                cart.setImagePath(mArr.get(i).getImagePath());
                break;
            }

        }
        // The price comes from mProductPrize, set by the last showSku call, not from the matched
        // SKU's amount.
        cart.setProductPrice(mProductPrize);
        cart.setQty(mProductQuantity);

        anylProduct = new ProductsAnalytics();
        anylProduct.setId(cart.getSkuId());
        anylProduct.setBrand(cart.getBrandName());
        anylProduct.setName(cart.getProductName());
        anylProduct.setPrice(cart.getAmount());
        // Analytics always reports a quantity of 1, whatever mProductQuantity holds.
        anylProduct.setQuantity(1);
        anylProduct.setVariant(cart.getWeight() + " " + cart.getUnit());
        anylProduct.setCategory(cart.getSubcatName());

        ArrayList<CartSku> mSkuArr = new ArrayList<CartSku>();

        // Every SKU of the product is stored as a CartSku, not only the one that was chosen.
        for (i = 0; i < mArr.size(); i++) {
            CartSku cartSku = new CartSku();
            cartSku.setProductId(data.getProductId());
            cartSku.setSkuId(mArr.get(i).getSkuId());
            cartSku.setMrp(mArr.get(i).getMrp());
            cartSku.setAmount(mArr.get(i).getAmount());
            cartSku.setDiscount(mArr.get(i).getDiscount());
            cartSku.setDescription(mArr.get(i).getDescription());
            cartSku.setWeight(mArr.get(i).getWeight());
            cartSku.setUnit(mArr.get(i).getUnit());
            cartSku.setWeightCode(mArr.get(i).getWeightCode());
            cartSku.setMaxCart(mArr.get(i).getMaxCart());
            mSkuArr.add(cartSku);
        }

        // The cart row is added before its SKU list.
        addToCart(cart);
        addCartSku(mSkuArr);

        Config.debug("Cart row Add " + cart.getProductName() + " "
                + cart.getWeightCode());
        showTicker();
    }

    /**
     * Sends a single cart change for syncing. The quantity is always Config.DEFAULT_QTY, never the
     * cart row's own quantity.
     */
    void createSyncJson(Cart data, boolean isDelete) {
        SyncCartItems syncCart = new SyncCartItems();
        syncCart.setSkuId(data.getSkuId());
        syncCart.setProdId(data.getProductId());
        syncCart.setWeightCode(data.getWeightCode());
        syncCart.setQuantity(Config.DEFAULT_QTY);
        syncCart.setIsDeleted(isDelete);

        Gson gson = new Gson();
        try {
            // Gson output is parsed back into a JSONObject for postJsonData. On a JSONException
            // the trace is printed and nothing is posted. The second conversion exists only for
            // the debug log.
            syncCart(new JSONObject(gson.toJson(syncCart)));
            Config.debug("sync json "
                    + new JSONObject(gson.toJson(syncCart)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    void syncCart(JSONObject json) {
        mInstance.postJsonData(Config.ADD_TO_CART, json, 21);
    }

    /**
     * Slides the ticker in from the bottom. When that slide ends, the slide-out is queued and the
     * ticker ends up hidden.
     */
    private void showTicker() {
        Animation a = AnimationUtils.makeInChildBottomAnimation(mContext);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Slide the ticker back out two seconds after it has come in
                Animation anim = AnimationUtils.loadAnimation(mContext,
                        R.anim.slide_out_bottom);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 2000);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // GONE after the slide-out stops the ticker from keeping its place in the
                        // layout.
                        mLayoutTicker.setVisibility(View.GONE);
                    }
                });
                mLayoutTicker.setAnimation(anim);
                mLayoutTicker.animate();

            }
        });

        mLayoutTicker.setAnimation(a);
        mLayoutTicker.animate();
        // The view is made visible after the animation is attached, so it appears already
        // animating.
        mLayoutTicker.setVisibility(View.VISIBLE);

    }

    private View mLayoutTicker;

    private AnimatorSet animPushUpOut;

    private AnimatorSet animShadowFadeOut;

    /**
     * Each hide animation starts only if its view is currently shown, including all its ancestors.
     * The two checks are independent.
     */
    public void hideGrammageLayout() {

        if (mRelGramLayout.isShown()) {
            // Posting the start to mHandler defers it to a later message-loop pass rather than
            // starting it inside the caller.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    animPushUpOut.start();
                }
            });
        }

        if (mShadow.isShown()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    animShadowFadeOut.start();
                }
            });
        }
    }


}
