/*
 * Builds cart rows from a product and its selected SKU, writes them through asynchronous
 * DatabaseOperation requests, and reacts in the DatabaseCallBack methods, where the request code
 * sent with each operation picks the follow-up step. One shared instance holds the current
 * activity, the selected SKU id, the last matched price and a running cart total. Callers must
 * therefore set the SKU id before adding, removing or updating, and every callback reads whatever
 * those fields hold when it runs. It also obtains a cart id: from the network when no profile is
 * stored, or else by deleting the stored profile and trying again.
 */
package com.torsatix.utility;

import android.app.Activity;

import com.torsatix.lbapp.BaseActivity;
import com.torsatix.lbapp.EventTracker;
import com.torsatix.model.Cart;
import com.torsatix.model.CartID;
import com.torsatix.model.CartSku;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.TrackDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CartOperations implements DatabaseCallBack, NetworkReceiver {
    private static CartOperations cartOperations;
    /**
     * Static and overwritten by every getInstance call, so toasts, badge updates and database
     * operations go to the activity passed most recently.
     */
    private static Activity mActivity;
    /**
     * mProductPrize is the amount of the last matched SKU; mCartTotalAmount is a running total
     * moved by that amount on each add, remove or update, never recomputed from the database here.
     */
    private double mProductPrize = 0, mCartTotalAmount;
    private int mProductSkuId, mProductQuantity;
    private ProductData mData;
    /**
     * Per-SKU quantities kept in memory for callers; nothing in this class reads it when writing
     * cart rows.
     */
    private HashMap<Integer, Integer> productQuantity = new HashMap<>();

    private CartOperations() {
    }

    /**
     * Creates the single instance on first call; every call also replaces the stored activity.
     */
    public static CartOperations getInstance(Activity mAct) {
        mActivity = mAct;
        if (cartOperations == null) {
            cartOperations = new CartOperations();
        }
        return cartOperations;
    }

    /**
     * Passes +1, whose positive sign makes createCartItem insert rather than delete.
     */
    public void addSingleItemToCart(ProductData mData, boolean isAnalyticsRequired) {
        createCartItem(mData, 1, isAnalyticsRequired);
    }

    /**
     * Passes -1, whose sign makes createCartItem delete the row.
     */
    public void removeSingleItemToCart(ProductData mData, boolean isAnalyticsRequired) {
        createCartItem(mData, -1, isAnalyticsRequired);
    }

    public int getQuantityForSkuId(int skuId) {
        // Returns 0 for an unknown SKU, avoiding the NullPointerException that unboxing a missing
        // entry would throw.
        return productQuantity.get(skuId) == null ? 0 : productQuantity.get(skuId);
    }

    public void setQuantityForSkuId(int skuId, int quantity) {
        productQuantity.put(skuId, quantity);
    }

    public void removeSkuId(int skuId) {
        productQuantity.remove(skuId);
    }

    public void clearAllSkuId() {
        productQuantity.clear();
    }

    /**
     * The row takes its SKU fields from the SKU whose id equals mProductSkuId. If none matches,
     * those fields stay unset and mProductPrize keeps its earlier value, which is still used for
     * the total.
     */
    public void createCartItem(ProductData mData, int mQty, boolean isAnalyticsRequired) {
        this.mData = mData;

        Cart cart = new Cart();
        cart.setProductId(mData.getProductId());
        cart.setBrandName(mData.getBrandName());
        cart.setProductName(mData.getProductName());
        cart.setPrimarySubCategory(mData.getPrimarySubCategory());
        cart.setPosition(mData.getPosition());
        cart.setCatId(mData.getCatId());
        cart.setCatName(mData.getCatName());
        cart.setSubcatId(mData.getSubcatId());
        cart.setSubcatName(mData.getSubcatName());
        cart.setModifiedDateTime(new Date().getTime());

        ArrayList<ProductSku> mArr = mData.getSku();

        // Stops at the first SKU with the selected id.
        for (int i = 0; i < mArr.size(); i++) {
            if (mProductSkuId == mArr.get(i).getSkuId()) {
                mProductPrize = mArr.get(i).getAmount();
                cart.setSkuId(mProductSkuId);
                cart.setMrp(mArr.get(i).getMrp());
                cart.setProductPrice(mArr.get(i).getAmount());
                cart.setAmount(mProductPrize);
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
        mProductQuantity = mQty;
        cart.setQty(mProductQuantity);
        if(isAnalyticsRequired) {
            ProductsAnalytics anylProduct = new ProductsAnalytics();
            anylProduct.setId(cart.getSkuId());
            anylProduct.setBrand(cart.getBrandName());
            anylProduct.setName(cart.getProductName());
            anylProduct.setPrice(cart.getAmount());
            // Analytics always reports a quantity of 1, whatever mQty is.
            anylProduct.setQuantity(1);
            anylProduct.setVariant(cart.getWeight() + " " + cart.getUnit());
            anylProduct.setCategory(cart.getSubcatName());

            TrackDetails trackDetails = new TrackDetails();
            trackDetails.setCategoryName("ProductShopping");
            // The sign of mQty picks both the event type here and the "add" or "remove" action
            // passed to the tracker.
            trackDetails.setEventType(mQty > 0 ? "AddedToCart" : "RemovedFromCart");
            trackDetails.setLabel("CartAddition");
            if (mData != null) {
                trackDetails.setProductCategoryName(mData.getCatName());
                trackDetails.setProductSubCategoryName(mData.getSubcatName());
                trackDetails.setProductName(mData.getProductName());
                trackDetails.setScreenName("ProductInfo");
                trackDetails.setActionName("AddProductToCart");
            }

            EventTracker.TrackEcommerceEvent(mActivity, trackDetails, anylProduct, mQty > 0 ? "add" : "remove");
        }
        // Builds a CartSku for every SKU of the product, not only the selected one; they are
        // stored only on the add path.
        ArrayList<CartSku> mSkuArr = new ArrayList<>();

        for (int i = 0; i < mArr.size(); i++) {
            CartSku temp = new CartSku();
            temp.setProductId(mData.getProductId());
            temp.setSkuId(mArr.get(i).getSkuId());
            temp.setMrp(mArr.get(i).getMrp());
            temp.setAmount(mArr.get(i).getAmount());
            temp.setDiscount(mArr.get(i).getDiscount());
            temp.setDescription(mArr.get(i).getDescription());
            temp.setWeight(mArr.get(i).getWeight());
            temp.setUnit(mArr.get(i).getUnit());
            temp.setWeightCode(mArr.get(i).getWeightCode());
            temp.setMaxCart(mArr.get(i).getMaxCart());
            mSkuArr.add(temp);
        }
        // Any positive mQty adds one price, not mQty times the price. Example: total 100, price
        // 40, mQty 1 gives 140 and inserts the row and SKUs; mQty -1 gives 60 and deletes the row.
        if (mQty > 0) {
            mCartTotalAmount = mCartTotalAmount + mProductPrize;
            addToCart(cart);
            addCartSku(mSkuArr);
        } else {
            mCartTotalAmount = mCartTotalAmount - mProductPrize;
            deleteProduct(cart);

        }
        Config.debug("Cart row Add " + cart.getProductName() + " " + cart.getWeightCode());

    }

    /**
     * With no stored profile, it fetches a cart id over the network (code 9), and onResponse
     * stores it. Otherwise it selects profiles (code 19); the retrieval callback deletes one, and
     * the deletion callback calls this method again, which takes the network branch once the table
     * is empty.
     */
    public void getCartId() {
        try {
            // countOf can throw SQLException, which the catch below only prints.
            if (DBHelper.getInstance(mActivity).getUserProfileDao().countOf() == 0) {
                new NetworkCall(mActivity, this).getJsonData(Config.CART_ID_URL, 9);
            } else {
                new DatabaseOperation<ProfileDetails>(this, mActivity, null, 19, Config.Records.SELECT).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The badge is set only when the activity is a BaseActivity; otherwise the call does nothing.
     */
    void updateBadge(double mAmount) {
        if (mActivity instanceof BaseActivity)
            ((BaseActivity) mActivity).setBadgeAmount(mAmount);
    }

    /**
     * Matches the SKU the same way as createCartItem, then updates the row for that SKU, or
     * deletes it when the quantity is below 1.
     */
    public void updateCartItem(ProductData mData, int mQty) {
        this.mData = mData;

        Cart cart = new Cart();
        cart.setProductId(mData.getProductId());
        cart.setBrandName(mData.getBrandName());
        cart.setProductName(mData.getProductName());
        cart.setPrimarySubCategory(mData.getPrimarySubCategory());
        cart.setPosition(mData.getPosition());
        cart.setCatId(mData.getCatId());
        cart.setCatName(mData.getCatName());
        cart.setSubcatId(mData.getSubcatId());
        cart.setSubcatName(mData.getSubcatName());
        cart.setModifiedDateTime(new Date().getTime());

        ArrayList<ProductSku> mArr = mData.getSku();

        for (int i = 0; i < mArr.size(); i++) {
            if (mProductSkuId == mArr.get(i).getSkuId()) {
                mProductPrize = mArr.get(i).getAmount();
                cart.setSkuId(mProductSkuId);
                cart.setMrp(mArr.get(i).getMrp());
                cart.setProductPrice(mArr.get(i).getAmount());
                cart.setAmount(mProductPrize);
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
        mProductQuantity = mQty;
        cart.setQty(mProductQuantity);
        // Subtracts the matched price whatever mQty is; e.g. total 140 and price 40 gives 100.
        mCartTotalAmount = mCartTotalAmount - mProductPrize;
        // A quantity of 0 or less removes the row instead of storing it.
        if (mQty < 1) {
            deleteProduct(cart);
        } else {
            DatabaseOperation<Cart> mInstance = new DatabaseOperation<Cart>(this, mActivity, cart, 6, Config.Records.UPDATE);
            // The update targets rows whose skuId column equals the selected SKU id.
            mInstance.setColumn_name("skuId");
            mInstance.setValue(mProductSkuId);
            mInstance.execute();
        }
        updateBadge(mCartTotalAmount);

    }

    /**
     * Code 6 routes the result to the code 6 branch of onCompleteDeletion.
     */
    void deleteProduct(Cart mCart) {
        DatabaseOperation<Cart> mInstance = null;

        mInstance = new DatabaseOperation<Cart>(this, mActivity, mCart, 6, Config.Records.DELETE);

        mInstance.execute();

    }

    /**
     * Code 25 with no object; no callback here has a branch for 25, so nothing follows the
     * deletion.
     */
    public void deleteCart() {
        try {
            DatabaseOperation<Cart> mInstance = null;

            mInstance = new DatabaseOperation<Cart>(this, mActivity, null, 25, Config.Records.DELETE);

            mInstance.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Code 19 makes onCompleteDeletion call getCartId again.
     */
    void deleteProfile(ProfileDetails profileDetails)
    {
        try {
            DatabaseOperation<ProfileDetails> mInstance = null;
            mInstance = new DatabaseOperation<ProfileDetails>(this, mActivity, profileDetails, 19, Config.Records.DELETE);
            mInstance.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void addToCart(Cart mCart) {
        DatabaseOperation<Cart> mInstance = null;

        mInstance = new DatabaseOperation<Cart>(this, mActivity, mCart, 6, Config.Records.INSERT);

        mInstance.execute();
    }

    /**
     * Stores every CartSku in one INSERT_ALL request under code 7, which onCompleteInsertion does
     * not handle.
     */
    void addCartSku(ArrayList<CartSku> mArrCart) {
        DatabaseOperation<Cart> mInstance = null;

        mInstance = new DatabaseOperation<Cart>(this, mActivity, mArrCart, 7, Config.Records.INSERT_ALL);

        mInstance.execute();

    }

    // Fetches the cart row stored for the given SKU.
    void getCartRow(int skuId) {
        // Code 30 has no branch in onCompleteRetrieval here, so the row that is read is not used
        // in this class.
        DatabaseOperation<Cart> mInstance = new DatabaseOperation<Cart>(this, mActivity, null, 30, Config.Records.SELECT);
        mInstance.setColumn_name("skuId");
        mInstance.setValue(skuId);
        mInstance.execute();
    }

    @Override
    public void onCompleteInsertion(int requestCode, String message) {
        switch (requestCode) {
            case 6:

                // An empty message means the insert succeeded; any other text is shown as is.
                // Exceptions in the success path, such as a null mData, are only logged.
                if (message.length() == 0) {
                    try {

                        ((BaseActivity) mActivity).showToast(mData.getProductName() + " Added to cart");

                        updateBadge(mCartTotalAmount);
                    } catch (Exception e) {
                        Config.error(e.toString());
                    }

                } else {
                    ((BaseActivity) mActivity).showToast(message);
                }
                ((BaseActivity) mActivity).getCartData(this);
                // After success or failure, the cart data is reloaded and the row for the current
                // SKU is queried.
                getCartRow(mProductSkuId);
                break;
            case 9:
                // Runs after the profile from onResponse is stored; it reads profiles back under
                // code 8 only so they can be logged.
                DatabaseOperation<ProfileDetails> mInstance = new DatabaseOperation<ProfileDetails>(this, mActivity, null, 8, Config.Records.SELECT);
                mInstance.execute();
                break;
        }

    }

    @Override
    public void onCompleteUpdation(int requestCode, String message) {
        switch (requestCode) {
            case 6:
                // Shows the running total after a successful update of a cart row.
                updateBadge(mCartTotalAmount);
                ((BaseActivity) mActivity).showToast(mData.getProductName() + " updated in cart");
                break;
        }
    }

    @Override
    public <T> void onCompleteRetrieval(int requestCode, ArrayList<T> obj, String message) {
        // Code 8 only logs each profile's cart id and first name.
        if (requestCode == 8)
        {
            ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) obj;
            for (ProfileDetails profileDetails : mArr) {
                Config.debug(" Cart Data Cart Id" + profileDetails.getCartId() + " First Name " + profileDetails.getFirstname());
            }
        }
        // Keeps the last profile in the list and deletes it. An empty list deletes nothing, so the
        // getCartId loop stops here.
        if (requestCode == 19)
        {
            ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) obj;
            ProfileDetails delProfile=null;
            for (ProfileDetails profileDetails : mArr) {
                delProfile=profileDetails;

                Config.debug(" Cart Data Cart Id" + profileDetails.getCartId() + " First Name " + profileDetails.getFirstname());
            }
            if(delProfile!=null)
            {
                deleteProfile(delProfile);
            }
        }

    }

    @Override
    public void onCompleteDeletion(int requestCode, String message) {
        switch (requestCode) {
            case 19:
                // Runs after a profile is deleted and restarts getCartId.
                getCartId();
                break;
            case 6:

                // An empty message means success; otherwise the message is shown.
                if (message.length() == 0) {
                    try {

                        ((BaseActivity) mActivity).showToast(mData.getProductName() + " removed from cart");
                    } catch (Exception e) {
                        Config.error(e.toString());
                    }

                } else {
                    ((BaseActivity) mActivity).showToast(message);
                }
                ((BaseActivity) mActivity).getCartData(this);
                getCartRow(mProductSkuId);
                break;
        }

    }

    /**
     * Database errors are ignored, so a failed operation gets no toast or follow-up step.
     */
    @Override
    public void onDatabaseError(int requestCode, String message) {

    }

    public double getmProductPrize() {
        return mProductPrize;
    }

    public void setmProductPrize(double mProductPrize) {
        this.mProductPrize = mProductPrize;
    }

    public int getmProductSkuId() {
        return mProductSkuId;
    }

    public void setmProductSkuId(int mProductSkuId) {
        this.mProductSkuId = mProductSkuId;
    }

    public int getmProductQuantity() {
        return mProductQuantity;
    }

    public void setmProductQuantity(int mProductQuantity) {
        this.mProductQuantity = mProductQuantity;
    }

    /**
     * For code 9, it saves the cart id and server timestamp in the session, stores a profile
     * holding only the cart id (insert code 9), then records a session start.
     */
    @Override
    public <T> void onResponse(T obj, int requestCode) {
        if (requestCode == 9) {
            CartID profileDetails = (CartID) obj;
            ProfileDetails profile = new ProfileDetails();
            profile.setCartId(profileDetails.getCartId());
            Config.debug("Cart Id Splash " + profile.getCartId());
            ((BaseActivity) mActivity).mSession.createCartId("" + profileDetails.getCartId());
            ((BaseActivity) mActivity).mSession.createServerUtcTimeStamp(profileDetails.getServerUtcTimeStamp());
            DatabaseOperation<CartID> mInstance = new DatabaseOperation<CartID>(this, mActivity, profile, 9, Config.Records.INSERT);
            mInstance.execute();

            EventTracker.AppSessionStart(
                    mActivity,
                    "Logout",
                    String.valueOf(profileDetails.getCartId()),
                    String.valueOf(0));

        }
    }

    /**
     * Network errors are ignored, so getCartId ends without a cart id.
     */
    @Override
    public void onError() {

    }

    public double getmCartTotalAmount() {
        return mCartTotalAmount;
    }

    /**
     * Replaces the running total, which otherwise changes only by the add, remove and update steps
     * above.
     */
    public void setmCartTotalAmount(double mCartTotalAmount) {
        this.mCartTotalAmount = mCartTotalAmount;
    }
}
