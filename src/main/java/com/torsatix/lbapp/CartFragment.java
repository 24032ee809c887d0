/*
 * Shows the locally stored cart in a list, lets the user change a row's sku and quantity or delete
 * it through a dialog, and leads to checkout. Opening loads local cart rows and starts a bulk
 * sync. A successful sync fetches the server cart, and any difference replaces the local cart and
 * sku rows and alerts the user. Database and network calls are asynchronous and answer through
 * callbacks keyed by a tag number, so each flow is a chain of tags. Checkout needs login, a bill
 * at the minimum, and a fresh sync after local edits.
 */
package com.torsatix.lbapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmetia.CartEvents;
import com.torsatix.adapters.CartListAdapter;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Tutorial;
import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialSharedPref.TutorialEnum;
import com.torsatix.utility.TutorialView;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives results through four callback interfaces: database completions, network responses, list
 * row taps and bulk sync completion. Each result is routed by its integer tag to the next step of
 * a flow.
 */
public class CartFragment extends android.app.Fragment implements DatabaseCallBack, NetworkReceiver, AdapterView.OnItemClickListener,SyncBulkResponse {

    // ListView
    private ListView mListCart;

    // Add Cart Adapter
    private CartListAdapter mAdapter = null;

    private TextView mTxtContinueShopping, mTxtCheckout;

    //membertextviews
    private TextView mTxtMrpBill, mTxtLocalBanyAmount;

    private TextView mTxtSavedBill;

    //Cart items shown in the list
    private ArrayList<Cart> mArr = new ArrayList<>();

    /**
     * Shown when a database or network request starts and hidden at the top of most callbacks
     * whatever their tag. It therefore reflects the latest call to finish rather than all pending
     * work.
     */
    ProgressBar mProgCart;

    /**
     * The row whose edit dialog was opened last. Updates write into it, and the toasts after an
     * update or delete read its product name.
     */
    private Cart mCartData;

    /**
     * Built once in onCreate and reused for every row. Its button listeners are replaced on each
     * open so they capture the tapped row.
     */
    private Dialog mCartDialog;

    private ImageView mBtnDelete, mImgIncreaseQty, mImgDecreaseQty;
    /**
     * Quantity entry in the dialog, parsed with Integer.parseInt by the plus, minus and update
     * handlers.
     */
    private EditText mEdtQty;
    private TextView mTxtBrandName, mTxtProductName;
    private TextView mTxtCartSku1, mTxtMrp;
    private TextView mTxtCartSku2;
    private TextView mTxtCartSku3;
    private TextView mTxtCartSku4;
    private View mView;
    /**
     * Sku choices of the product being edited, loaded by the tag 7 query. The four chips map to
     * its first four entries in order.
     */
    private ArrayList<CartSku> mArrSku = new ArrayList<>();
    private ArrayList<Cart> mArrCartSync = new ArrayList<>();
    /**
     * Filled only by tag 46 results, which are logged.
     */
    private ArrayList<CartSku> mArrSkuSync = new ArrayList<>();
    /**
     * Selling price of the sku currently chosen in the dialog. It starts from the cart row and
     * changes when a chip is tapped.
     */
    private double mProductPrize = 0;
    /**
     * mProductMrp pairs with mProductPrize. mBillMin is the bill a cart must reach before any
     * checkout step, set in onCreateView.
     */
    private double mProductMrp = 0, mBillMin;
    /**
     * Quantity in the dialog. It is reset to 1 on each open, and updateCartItem never stores less
     * than 1.
     */
    private int mQty = 1;
    private ImageView mBtnUpdate;
    /**
     * Weight and unit text of the chosen sku, sent as the analytics variant. selectedSkuPrice and
     * the weight and unit fields are copied into the list row after an update.
     */
    private String selectedSku = "";
    private String selectedWeight = "";
    private String selectedUnit="";
    private double selectedSkuPrice;

    private TextView mTxtProductHeader, mTxtQtyHeader, mTxtCartPriceHeader;
    /**
     * Host activity cast in onCreate. It serves login state, toasts, fragment removal and the
     * total badge.
     */
    private BaseActivity mBaseActivity;
    /**
     * Sum of quantity times selling price over the last cart load. It is compared with mBillMin
     * before every checkout step.
     */
    private double mTotalBill = 0;
    /**
     * Sku of the row being edited. A chip tap switches it, and the update and the row lookup use
     * the switched value.
     */
    private int mSkuId = 0;
    /**
     * Product of the row being edited, passed to the update as its product value.
     */
    private int mProdId;
    private ImageView mImgContinueShopping, mImgCheckOut;

    protected SessionManager mSession;
    private String mWeightCode = "";
    /**
     * Server cart id from the last refresh response, zero until one arrives. It is written into
     * the profile when the profile is read back from the database under tag 8.
     */
    private int mCartId;
    /**
     * Container passed to onCreateView. Its id is where the login fragment is added.
     */
    private ViewGroup mContainer;
    /**
     * Sku rows flattened from the refresh response. They are inserted after the cart rows when the
     * local cart is replaced.
     */
    private ArrayList<CartSku> mArrCartSkuItems;
    /**
     * Shared per-sku quantity and cart total, rebuilt on each cart load and updated on delete.
     */
    private CartOperations operations;
    private TrackDetails details;
    /**
     * Max-cart value of the chosen sku, copied into the row on update.
     */
    private int maxCart = 0;
    private ProductsAnalytics anylProduct;
    /**
     * Profile used by checkForProfileCompleteness, taken from the network response or from the
     * database.
     */
    private ProfileDetails profile;
    //Boolean for profile completeness
    private boolean isProfileComplete = false;
    /**
     * Default EventBus. A CartEvents carrying the loaded rows is posted on it after each cart
     * load.
     */
    private EventBus bus = EventBus.getDefault();
    // set when the local cart changed and has to be synced before checkout
    private boolean syncAll=false;
    /**
     * Set once any sku chip is tapped. It lets an update with unchanged quantity still send an
     * analytics event.
     */
    private boolean isEdited=false;
    /**
     * Server cart rows from the last refresh, inserted into the local table after the old rows are
     * deleted.
     */
    private ArrayList<Cart> mArrCartItems;

    /**
     * isProceed is set only by checkOut and tells the tag 24 handler to continue to checkout when
     * nothing changed. The handler clears it on either outcome.
     */
    private Boolean isCartCreated,isProceed;
    private NetworkCall mInstance;
    /**
     * Singleton that pushes the local cart in bulk and reports back through onSyncComplete.
     */
    private SyncBulkCartDataUtil syncUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is not retained, so onCreate runs again for each new activity. The dialog,
        // adapter and dialog views below are therefore built against the current activity.
        setRetainInstance(false);

        isCartCreated=false;

        isProceed=false;

        // The adapter keeps a reference to mArr. Later loads must therefore refill that same list
        // in place with clear then addAll, rather than assign a new list.
        mAdapter = new CartListAdapter(getActivity(), 0, 0, mArr);

        syncUtil=SyncBulkCartDataUtil.getInstance();

        // The host must be a BaseActivity, since any other activity fails this cast.
        mBaseActivity = (BaseActivity) getActivity();

        operations = CartOperations.getInstance(mBaseActivity);

        // Removes any tutorial overlay already showing before the cart appears.
        TutorialView.getInstance(mBaseActivity).dismiss();

        mArrCartItems=new ArrayList<>();

        mArrCartSkuItems=new ArrayList<>();

        //initialize cartDialog
        mCartDialog = new Dialog(getActivity());
        // No title bar and a transparent window background, so only the layout's own shape is
        // visible.
        mCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCartDialog.setContentView(R.layout.layout_cart_edit_dialog);
        mCartDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //initializing views
        mTxtProductName = (TextView) mCartDialog.findViewById(R.id.txtCartDProductName);
        mTxtBrandName = (TextView) mCartDialog.findViewById(R.id.txtCartDBrandName);
        mTxtLocalBanyAmount = (TextView) mCartDialog.findViewById(R.id.txtCartDTorsaTixPrize);
        mTxtMrp = (TextView) mCartDialog.findViewById(R.id.txtCartDProductPrize);
        mTxtCartSku1 = (TextView) mCartDialog.findViewById(R.id.txtCartSkuUnitOne);
        mTxtCartSku2 = (TextView) mCartDialog.findViewById(R.id.txtCartSkuUnitTwo);
        mTxtCartSku3 = (TextView) mCartDialog.findViewById(R.id.txtCartSkuUnitThree);
        mTxtCartSku4 = (TextView) mCartDialog.findViewById(R.id.txtCartSkuUnitFour);
        mEdtQty = (EditText) mCartDialog.findViewById(R.id.edtQtyMultiplier);

        //setting Typefaces
        mTxtProductName.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtBrandName.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtLocalBanyAmount.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtMrp.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtCartSku1.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtCartSku2.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtCartSku3.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtCartSku4.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mEdtQty.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        // Delete, update and the quantity buttons get their listeners in onCartRowEditClicked, not
        // here, because each handler must capture the tapped row and its list position.
        mBtnDelete = (ImageView) mCartDialog.findViewById(R.id.btnDeleteCartItem);
        mBtnUpdate = (ImageView) mCartDialog.findViewById(R.id.btnUpdate);
        mImgIncreaseQty = (ImageView) mCartDialog.findViewById(R.id.imgIncrease);
        mImgDecreaseQty = (ImageView) mCartDialog.findViewById(R.id.imgDecrease);

        // Responses for every network tag come back to onResponse of this fragment.
        mInstance = new NetworkCall(getActivity(), this);

        mSession=new SessionManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = container;
        // With super express delivery selected the minimum drops to 1.0, so any priced cart
        // qualifies; otherwise the configured minimum applies. The value is reread each time the
        // view is created.
        mBillMin = mBaseActivity.getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE).getBoolean("is_super_express_delivery_selected", false) ? 1.0 : Config.MINUMUM_BILL_VALUE.doubleValue();

        mView = inflater.inflate(R.layout.layout_cart_fragment, container, false);

        //initialize
        mListCart = (ListView) mView.findViewById(R.id.lstCartProducts); // ListView
        mTxtMrpBill = (TextView) mView.findViewById(R.id.txtMrpBill);
        mTxtSavedBill = (TextView) mView.findViewById(R.id.txtSavedBill);
        mProgCart = (ProgressBar) mView.findViewById(R.id.progCart);
        mTxtCheckout = (TextView) mView.findViewById(R.id.txtCheckout);
        mTxtProductHeader = (TextView) mView.findViewById(R.id.txtProductHeader);
        mTxtQtyHeader = (TextView) mView.findViewById(R.id.txtQtyHeader);
        mTxtCartPriceHeader = (TextView) mView.findViewById(R.id.txtCartPriceHeader);
        mTxtContinueShopping = (TextView) mView.findViewById(R.id.txtContinueShopping);

        //Setting Typefaces fro TextViews of Lists

        mTxtProductHeader.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR), Typeface.BOLD);
        mTxtQtyHeader.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR), Typeface.BOLD);
        mTxtCartPriceHeader.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR), Typeface.BOLD);
        mTxtProductHeader.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
        mTxtMrpBill.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR), Typeface.BOLD);
        mTxtSavedBill.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR), Typeface.BOLD);
        mTxtCheckout.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtContinueShopping.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));

        mImgContinueShopping = (ImageView) mView.findViewById(R.id.imgContinueShopping);
        mImgCheckOut = (ImageView) mView.findViewById(R.id.imgCheckout);

        // Hides the keyboard that may still be up from the screen the cart opened over.
        hideKeyBoard();

        mImgCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A logged-in user's tap disables the image until a response or error re-enables
                // it, which blocks double taps during the profile fetch.
                if (mBaseActivity.isUserLoggedIn()) {
                    mImgCheckOut.setEnabled(false);
                    fetchUserProfile();
                } else {
                    loadLoginFragment(mContainer);
                }

            }
        });

        // The text label goes straight to the profile fetch, without the login check or the
        // disabling that the image's handler performs.
        mTxtCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fetchUserProfile();
            }
        });

        // Continue shopping only removes the cart fragment through the host.
        mTxtContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mBaseActivity.removeCartFragment(CartFragment.this);
            }
        });

        mImgContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mBaseActivity.removeCartFragment(CartFragment.this);

            }
        });

        mListCart.setAdapter(mAdapter);

        mListCart.setOnItemClickListener(CartFragment.this);

        // Loads the local rows for the list while the sync below runs. The refresh that follows
        // the sync compares against whatever mArr holds when the server answers.
        getCartData();

        syncCartItems();

        return mView;
    }

    /**
     * Adds the login screen into the cart's container, but only when no fragment tagged with the
     * LoginFragment class name is already added, so repeated taps do not stack copies.
     */
    void loadLoginFragment(ViewGroup container) {
        LoginFragment fragment = new LoginFragment();
        if (!Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
            mBaseActivity.addLoginFragment(container.getId(), fragment, LoginFragment.class.getSimpleName(), true);
        }
    }

    /**
     * Pushes local cart changes through the shared sync helper. The result arrives in
     * onSyncComplete, which leads on to refreshCart.
     */
    void syncCartItems(){

        mProgCart.setVisibility(View.VISIBLE);

        syncUtil.performSync(this,getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Final gate before leaving the cart, reached after the profile response under tag 36. The
     * image is re-enabled first so each branch that stops here leaves it tappable, and the
     * proceeding branch disables it again.
     */
    void checkOut() {
        mImgCheckOut.setEnabled(true);
        if (mTotalBill >= mBillMin) {
            if (mBaseActivity.isUserLoggedIn()) {
                mImgCheckOut.setEnabled(false);
                // Any local add, update or delete sets syncAll, and checkout then goes through a
                // sync and refresh so a server-side change is shown before leaving. It is only
                // ever set to true in this class, so later checkouts from this instance take the
                // same route.
                if(syncAll){
                    // Tells the tag 24 handler to continue to the address or profile screen once
                    // the refresh finds no change. Only this path sets it, so the refresh of a
                    // sync still running from the cart's opening does not proceed a second time.
                    isProceed=true;
                    syncCartItems();
                }else {
                    if (isProfileComplete) {
                        proceedToAddress();
                    } else {
                        goToEditPersonalDetails();
                    }
                }
                // The checkout event is tracked on both branches, after navigation or the sync has
                // been started.
                details = new TrackDetails();
                details.setScreenName("CartScreen");
                details.setEventType("Checkout");
                details.setCategoryName("CheckoutButton");
                details.setActionName("CheckoutFromCart");
                details.setLabel("CheckoutFromCart");
                EventTracker.TrackEvent(getActivity(), details);
            } else {
                loadLoginFragment(mContainer);
            }
        } else {
            // The "Cart empty" toast appears for any total below mBillMin, including a non-empty
            // cart under the minimum.
            mBaseActivity.showToast("Cart empty");
        }
    }

    // Network call to fetch User Profile
    private void fetchUserProfile() {
        // Tag 36 answers in onResponse, which saves the profile and calls checkOut. Offline, the
        // image is re-enabled because the caller may have disabled it.
        if (Config.isNetConnected(getActivity())) {
            mProgCart.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.FETCH_PROFILE, 36);
        } else {
            mImgCheckOut.setEnabled(true);
            mBaseActivity.showToast("No Internet Connection");
        }
    }

    /**
     * Hides the soft keyboard using the decor view's window token, so it works whichever view
     * holds focus.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Fetches the server's view of the cart under tag 24; onResponse compares it with the local
     * rows. Offline, checkout is re-enabled and a toast is shown.
     */
    void refreshCart() {
        if (Config.isNetConnected(getActivity())) {
            mProgCart.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.REFRESH_CART_URL,24);
        } else {
            mImgCheckOut.setEnabled(true);
            mBaseActivity.showToast("No Internet Connection");
        }
    }

    /**
     * Reads all local cart rows under tag 6. onCompleteRetrieval rebuilds the list, totals, badge
     * and checkout visibility from them.
     */
    void getCartData() {
        Config.error("Fetch Strted " + System.currentTimeMillis());
        mProgCart.setVisibility(View.VISIBLE);
        new DatabaseOperation(CartFragment.this, getActivity(), null, 6, Config.Records.SELECT).execute();

    }

    /**
     * Reads the sku rows of one product under tag 7. The result fills mArrSku and the dialog's
     * chips.
     */
    void getCartSkuData(int productId) {
        mProgCart.setVisibility(View.VISIBLE);
        DatabaseOperation mInstance = new DatabaseOperation(CartFragment.this, getActivity(), null, 7, Config.Records.SELECT);
        mInstance.setColumn_name("productId");
        mInstance.setValue(productId);
        mInstance.execute();
    }

    /**
     * Tags 6 and 7 here form the second half of replacing the cart after a refresh: cart rows
     * first, then their skus, then a reload and an alert.
     */
    @Override
    public void onCompleteInsertion(int tag, String msg) {

        mProgCart.setVisibility(View.GONE);

        // Tag 3 is an add to the grocery list; the grocery table is read again after the toast.
        if(tag==3){
            if (mBaseActivity != null) {
                mBaseActivity.showToast("Added to grocery list.");
            }

            /**Fetching the groceryProduct once add to grocery is successful*/
            getGrocery();

            Config.debug("Added to grocery");
        }

        // The cart-row insert is done, so the sku rows follow. msg must not be null since its
        // length is read; an empty message means no toast.
        if (tag == 6) {
            syncAll=true;
            Config.debug("Cart Insertion completed ");
            if (msg.length() == 0) {
            } else {
                showToast(msg);
            }
            insertCartSkuItems(mArrCartSkuItems);
        }
        // Once the sku rows are in, the list is reloaded and the user is asked to check out or
        // review the changed cart.
        if (tag == 7) {

            Config.debug("Cart Sku Insertion completed ");

            getCartData();

            notifyUser();
        }
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
        mProgCart.setVisibility(View.GONE);
        // A dialog update finished. The cart is marked for sync, the list reloads, and the updated
        // row is looked up under tag 30, whose result is only logged.
        if (tag == 6) {
            syncAll=true;
            if (msg.length() == 0) {
                showToast(mCartData.getProductName() + " updated in cart");
            } else {
                showToast(msg);
            }
            getCartData();
            getCartRow(mSkuId);
        } else if (tag == 8) {

            Config.debug("Updation of Profile Table completed");

            checkForProfileCompleteness();
        }
    }

    /**
     * Reads the local cart row for one skuId under tag 30.
     */
    void getCartRow(int skuId){
        DatabaseOperation mInstance = new DatabaseOperation(CartFragment.this, getActivity(), null, 30, Config.Records.SELECT);
        mInstance.setColumn_name("skuId");
        mInstance.setValue(skuId);
        mInstance.execute();
    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
        mProgCart.setVisibility(View.GONE);

        if (tag == 6) {

            // A null result leaves the list, totals and checkout visibility as they were.
            if (obj != null) {
                Config.error("Fetch onComplete " + System.currentTimeMillis());
                double sumOfMrp = 0, sumOfPrize = 0, savedaAmout = 0;
                mArr.clear();
                mArr.addAll((ArrayList<Cart>) obj);

                // The per-sku quantities are cleared first so skus no longer in the cart drop out
                // before the loop sets each remaining one.
                operations.clearAllSkuId();
                CartEvents cartEvents=new CartEvents();
                // Listeners on the default bus receive the fresh rows under tag 6.
                cartEvents.onCartUpdate(6,mArr);
                bus.post(cartEvents);

                // Example: rows of qty 2 at MRP 50 and price 45, and qty 1 at MRP 120 and price
                // 110, give sumOfMrp 220 and sumOfPrize 200. The bill is 200 and the saving 20.
                for (Cart cart : mArr) {

                    operations.setQuantityForSkuId(cart.getSkuId(), cart.getQty());

                    sumOfMrp = sumOfMrp + (cart.getQty() * cart.getMrp());

                    sumOfPrize = sumOfPrize + (cart.getQty() * cart.getProductPrice());

                    Config.debug("Cart Row Retrive "+cart.getProductName() +" "+cart.getWeightCode()+ " isDeleted " +cart.getDeleted());
                }

                savedaAmout = sumOfMrp - sumOfPrize;

                mAdapter.notifyDataSetChanged();

                mTotalBill = sumOfPrize;

                // The total is stored in the shared operations object and shown as the activity's
                // badge.
                operations.setmCartTotalAmount(mTotalBill);

                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).setBadgeAmount(mTotalBill);
                }

                // Checkout controls are hidden on an empty cart. The tap-a-row tutorial is shown
                // only while the fragment is added and not being removed.
                if(mArr.size()!=0){
                    mImgCheckOut.setVisibility(View.VISIBLE);
                    mTxtCheckout.setVisibility(View.VISIBLE);
                    if (isAdded() && !isRemoving()) {
                        new Tutorial(getActivity()).show(TutorialEnum.TAP_CART_LIST_ITEM, mImgCheckOut);
                    }
                }else {
                    mImgCheckOut.setVisibility(View.GONE);
                    mTxtCheckout.setVisibility(View.GONE);
                }
                // DecimalFormat rounds half-even. The bill keeps up to two decimals without
                // trailing zeros (245.5 stays 245.5, 245.567 becomes 245.57), and the saving shows
                // whole numbers (30.6 becomes 31).
                mTxtMrpBill.setText("Bill = ₹ " + new DecimalFormat("##.##").format(sumOfPrize));
                mTxtSavedBill.setText("You save = ₹ " + new DecimalFormat("##").format(savedaAmout));
                Config.error("Fetch ended " + System.currentTimeMillis());

            }
        } else if (tag == 30) {

            // The row read after an update is only logged.
            ArrayList<Cart> mArrCartRow = new ArrayList<>();

            mArrCartRow.clear();

            mArrCartRow.addAll((ArrayList<Cart>) obj);
            Config.debug("Cart Row size " + mArrCartRow.size());

            for(Cart cart:mArrCartRow){
                Config.debug("Cart Row " + cart.getProductName() + cart.getQty() + " Skuid " + cart.getSkuId() + " WeightCode " + cart.getWeightCode());
            }

        }else if (tag == 46) {

            mArrSkuSync.clear();

            mArrSkuSync.addAll((ArrayList<CartSku>) obj);
            Config.debug("Cart SKU size " + mArrSkuSync.size());

            for(CartSku cart:mArrSkuSync){
                Config.error("Cart Sync SKU " + cart.getSkuId() + " " + cart.getMrp() + " " + cart.getAmount()+" isDeleted "+cart.getDeleted());
            }
        } else if (tag == 7) {

            // Sku rows of the product in the open dialog. setUpSkuDta fills the chips and marks
            // the cart's current sku.
            mArrSku.clear();

            mArrSku.addAll((ArrayList<CartSku>) obj);
            Config.debug("Cart SKU size " + mArrSku.size());

            for(CartSku cart:mArrSku){
                Config.debug("Cart SKU " + cart.getSkuId() + " " + cart.getMrp() + " " + cart.getAmount());
            }
            setUpSkuDta(mArrSku);

        } else if (tag == 8) {
            // Profile read from the database after the tag 36 request failed. The loop keeps the
            // last row returned, stamps it with mCartId from the latest refresh, and writes it
            // back, which leads to the tag 8 update callback.
            ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) obj;

            for (ProfileDetails profileDetails : mArr) {
                profile = profileDetails;
                Config.debug(" Cart Data Cart Id"+profileDetails.getCartId() + " First Name " + profileDetails.getFirstname());
            }
            profile.setCartId(mCartId);

            updateUserProfile(profile, 8);
        }
    }

    void updateUserProfile(ProfileDetails profile,int tag) {
        new DatabaseOperation(CartFragment.this, getActivity(), profile, tag, Config.Records.UPDATE).execute();
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {
        mProgCart.setVisibility(View.GONE);
        // A row deleted from the dialog. The cart is marked for sync and reloaded, and the toast
        // names mCartData, the row whose dialog held the delete button.
        if (tag == 6) {
            syncAll=true;
            getCartData();
            showToast(mCartData.getProductName() + " removed from cart");
        }
        // Tag 25 is the deletion started by deleteCart after a refresh found differences. The
        // server's rows are inserted next.
        if(tag==25){
            syncAll=true;
            Config.debug("Delete completed ");
            insertCartItems(mArrCartItems);
        }
    }

    /**
     * Only hides the spinner; the checkout image keeps whatever enabled state it had.
     */
    @Override
    public void onDatabaseError(int status, String msg) {

        if (mProgCart != null) {
            if (mProgCart.isShown()) {
                mProgCart.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the edit dialog for one row. The sku query is asynchronous, so the code below first
     * fills the dialog from the cart row, and setUpSkuDta later adds the chips and highlight.
     * position indexes mArr and is used by the update handler.
     */
    public void onCartRowEditClicked(int position, final Cart cart) {

        mCartData = cart;
        mCartDialog.show();
        getCartSkuData(cart.getProductId());

        // Clears the previous row's texts. It must come before the setText calls further down, or
        // it would blank them.
        resetSkuData();
        Config.debug("Cart Row Edit clicked "+cart.getWeightCode());
        // mSkuId is set before the sku query can answer, since setUpSkuDta matches chips against
        // it.
        mSkuId = cart.getSkuId();
        mProdId = cart.getProductId();

        try {
            // Select-all on focus lets a typed number replace the whole quantity.
            mEdtQty.setSelectAllOnFocus(true);
            if (mEdtQty.getText().toString().length() != 0) {
                mEdtQty.setSelection(0, mEdtQty.getText().length() - 1);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Each chip tap marks the dialog as edited and makes that chip's position in mArrSku the
        // chosen sku.
        mTxtCartSku1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEdited=true;
                showSku1();

            }
        });

        mTxtCartSku2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEdited=true;
                showSku2();

            }
        });

        mTxtCartSku3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isEdited=true;
                showSku3();

            }
        });

        mTxtCartSku4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isEdited=true;
                showSku4();


            }
        });

        // Deletes the row under tag 6, closes the dialog, and reports a remove event with the
        // row's quantity.
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProduct(cart);
                mCartDialog.dismiss();

                details = new TrackDetails();
                details.setScreenName("ShoppingCart");
                details.setCategoryName("ProductShopping");
                details.setEventType("Cart");
                details.setActionName("DeleteProductFromCart");
                details.setLabel("DeleteProduct");
                details.setProductCategoryName(cart.getCatName());
                details.setProductSubCategoryName(cart.getSubcatName());
                details.setProductName(cart.getProductName());

                anylProduct = new ProductsAnalytics();
                anylProduct.setId(cart.getSkuId());
                anylProduct.setBrand(cart.getBrandName());
                anylProduct.setName(cart.getProductName());
                anylProduct.setPrice(cart.getProductPrice());
                anylProduct.setVariant(cart.getWeight()+" "+cart.getUnit());
                anylProduct.setCategory(cart.getSubcatName());
                anylProduct.setQuantity(cart.getQty());
                EventTracker.TrackEcommerceEvent(getActivity(), details, anylProduct, "remove");

            }
        });

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old quantity is captured before updateCartItem writes the new one into this
                // same object, which is mCartData.
                final int preEditQuan=cart.getQty();

                // An empty or zero entry only shows a toast. The dialog still closes, and the
                // analytics below still run with mQty as it stood.
                if (mEdtQty.getText().toString().length() == 0) {
                    showToast("Please enter valid quantity");

                } else if (Integer.parseInt(mEdtQty.getText().toString()) == 0) {
                    showToast("Please enter valid quantity");
                } else {
                    // updateCartItem parses and clamps mQty first. The row in mArr is then
                    // patched, so the list shows the new values before the database reload
                    // arrives.
                    updateCartItem();

                    mArr.get(position).setBrandName(cart.getBrandName());
                    mArr.get(position).setProductName(cart.getProductName());
                    mArr.get(position).setProductPrice(selectedSkuPrice);
                    mArr.get(position).setCatName(cart.getSubcatName());
                    mArr.get(position).setMrp(mProductMrp);
                    mArr.get(position).setQty(mQty);
                    mArr.get(position).setAmount(mProductPrize);
                    mArr.get(position).setWeightCode(mWeightCode);
                    mArr.get(position).setWeight(selectedWeight);
                    mArr.get(position).setUnit(selectedUnit);
                    mArr.get(position).setMaxCart(maxCart);
                }

                mCartDialog.dismiss();

                // Example: 2 before and 5 after gives a change of 3, sent as add; 5 to 2 gives -3,
                // sent as remove. An unchanged quantity sends an event with a null action only
                // after a chip tap.
                final int postEditQuan=mQty;

                final int changeQuan=postEditQuan-preEditQuan;


                details = new TrackDetails();
                details.setScreenName("ShoppingCart");
                details.setCategoryName("ProductShopping");
                details.setEventType("Cart");
                details.setActionName("EditQuantity");
                details.setLabel("ProductQuantityEdits");
                details.setProductCategoryName(cart.getCatName());
                details.setProductSubCategoryName(cart.getSubcatName());
                details.setProductName(cart.getProductName());

                anylProduct = new ProductsAnalytics();
                anylProduct.setId(cart.getSkuId());
                anylProduct.setBrand(cart.getBrandName());
                anylProduct.setName(cart.getProductName());
                anylProduct.setPrice(selectedSkuPrice);
                anylProduct.setVariant(selectedSku);
                anylProduct.setCategory(cart.getSubcatName());
                anylProduct.setQuantity(mQty);
                if(changeQuan>0){
                    EventTracker.TrackEcommerceEvent(getActivity(), details, anylProduct, "add");
                }else if(changeQuan<0){
                    EventTracker.TrackEcommerceEvent(getActivity(), details, anylProduct, "remove");
                }if(isEdited && changeQuan==0){
                    EventTracker.TrackEcommerceEvent(getActivity(), details, anylProduct, null);
                }

            }
        });

        // Dialog state starts from the cart row, and chip taps overwrite these values.
        mProductPrize = cart.getProductPrice();
        mProductMrp = cart.getMrp();
        mWeightCode = cart.getWeightCode();
        maxCart=cart.getMaxCart();
        mTxtMrp.setText("₹ " + mProductMrp);
        // The MRP is struck through to set it apart from the selling price beside it.
        mTxtMrp.setPaintFlags(mTxtMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTxtLocalBanyAmount.setText("₹ " + mProductPrize);
        mEdtQty.setText("" + cart.getQty());
        mTxtBrandName.setText(cart.getBrandName());
        mTxtProductName.setText(cart.getProductName());

        // Plus reads the current text, adds one and writes it back. It does nothing while the
        // field is empty.
        mImgIncreaseQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mEdtQty.getText().length() != 0) {

                    mQty = Integer.parseInt(mEdtQty.getText().toString());

                    mQty = mQty + 1;

                    mEdtQty.setText("" + mQty);
                }
            }
        });

        // Minus stops at 1: from 3 it shows 2, and from 1 it stays at 1.
        mImgDecreaseQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mEdtQty.getText().length() != 0) {

                    mQty = Integer.parseInt(mEdtQty.getText().toString());

                    if (mQty == 1) {

                    } else if (mQty > 1) {

                        mQty = mQty - 1;
                    }

                    mEdtQty.setText("" + mQty);

                }
            }
        });

    }

    /**
     * Sets the shared quantity for the sku to 0 at once, then deletes the row under tag 6;
     * onCompleteDeletion reloads the list.
     */
    void deleteProduct(Cart cart) {
        mProgCart.setVisibility(View.VISIBLE);
        operations.setQuantityForSkuId(cart.getSkuId(),0);
        new DatabaseOperation(CartFragment.this, getActivity(), cart, 6, Config.Records.DELETE).execute();

    }

    /**
     * Clears the dialog's texts and resets price and quantity. Selected sku fields, chip
     * visibility and highlights are left for setUpSkuDta to replace.
     */
    void resetSkuData() {

        mProductPrize = 0;
        mQty = 1;

        mTxtCartSku1.setText("");
        mTxtCartSku2.setText("");
        mTxtCartSku3.setText("");
        mTxtCartSku4.setText("");
        mEdtQty.setText("");
        mTxtLocalBanyAmount.setText("");
        mTxtMrp.setText("");
        mTxtProductName.setText("");
        mTxtBrandName.setText("");

    }

    void resetViews() {

    }

    /**
     * Fills up to four chips from the product's sku rows and highlights the one whose skuId equals
     * mSkuId. Rows past the fourth are not shown. Any exception is printed, and the dialog keeps
     * what it had.
     */
    void setUpSkuDta(ArrayList<CartSku> data) {

        try {
            double skuMrp1 = 0, skuAmount1 = 0;
            double skuMrp2 = 0, skuAmount2 = 0;
            double skuMrp3 = 0, skuAmount3 = 0;
            double skuMrp4 = 0, skuAmount4 = 0;

            String weight1 = "", weight2 = "", weight3 = "", weight4 = "";
            String unit1 = "", unit2 = "", unit3 = "", unit4 = "";
            String sku1 = "", sku2 = "", sku3 = "", sku4 = "";
            // Stays 0 when the cart's sku is not among the rows.
            int skuCode = 0;
            resetViews();


            // An empty list leaves the chips as they were.
            if (data.size() != 0) {
                int totalTimes = data.size();

                // The switch decides only how many chips get text and become visible. The MRP and
                // amount locals are only logged.
                switch (totalTimes) {
                    case 1:
                        Config.debug("SKU inside 1");

                        skuMrp1 = data.get(0).getMrp() == 0 ? 0 : data.get(0).getMrp();
                        skuAmount1 = data.get(0).getAmount() == 0 ? 0 : data.get(0).getAmount();

                        weight1 = data.get(0).getWeight();
                        unit1 = data.get(0).getUnit();

                        sku1 = weight1 + " " + unit1;

                        mTxtCartSku1.setText(sku1);

                        mTxtCartSku1.setVisibility(View.VISIBLE);
                        mTxtCartSku2.setVisibility(View.GONE);
                        mTxtCartSku3.setVisibility(View.GONE);
                        mTxtCartSku4.setVisibility(View.GONE);


                        Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                        Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                        Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                        Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);

                        Config.debug("Weight1  unit1 " + sku1);
                        Config.debug("Weight2  unit2 " + sku2);
                        Config.debug("Weight3  unit3 " + sku3);
                        Config.debug("Weight4  unit4 " + sku4);

                        break;

                    case 2:
                        Config.debug("SKU inside 2");

                        skuMrp1 = data.get(0).getMrp() == 0 ? 0 : data.get(0).getMrp();
                        skuAmount1 = data.get(0).getAmount() == 0 ? 0 : data.get(0).getAmount();

                        weight1 = data.get(0).getWeight();
                        unit1 = data.get(0).getUnit();

                        weight2 = data.get(1).getWeight();
                        unit2 = data.get(1).getUnit();

                        sku1 = weight1 + " " + unit1;
                        sku2 = weight2 + " " + unit2;

                        mTxtCartSku1.setText(sku1);
                        mTxtCartSku2.setText(sku2);

                        skuMrp2 = data.get(1).getMrp() == 0 ? 0 : data.get(1).getMrp();
                        skuAmount2 = data.get(1).getAmount() == 0 ? 0 : data.get(1).getAmount();

                        mTxtCartSku1.setVisibility(View.VISIBLE);
                        mTxtCartSku2.setVisibility(View.VISIBLE);
                        mTxtCartSku3.setVisibility(View.GONE);
                        mTxtCartSku4.setVisibility(View.GONE);


                        Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                        Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                        Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                        Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);

                        Config.debug("Weight1  unit1 " + sku1);
                        Config.debug("Weight2  unit2 " + sku2);
                        Config.debug("Weight3  unit3 " + sku3);
                        Config.debug("Weight4  unit4 " + sku4);

                        break;

                    case 3:
                        Config.debug("SKU inside 3");

                        skuMrp1 = data.get(0).getMrp() == 0 ? 0 : data.get(0).getMrp();
                        skuAmount1 = data.get(0).getAmount() == 0 ? 0 : data.get(0).getAmount();

                        skuMrp2 = data.get(1).getMrp() == 0 ? 0 : data.get(1).getMrp();
                        skuAmount2 = data.get(1).getAmount() == 0 ? 0 : data.get(1).getAmount();

                        skuMrp3 = data.get(2).getMrp() == 0 ? 0 : data.get(2).getMrp();
                        skuAmount3 = data.get(2).getAmount() == 0 ? 0 : data.get(2).getAmount();

                        weight1 = data.get(0).getWeight();
                        unit1 = data.get(0).getUnit();

                        weight2 = data.get(1).getWeight();
                        unit2 = data.get(1).getUnit();

                        weight3 = data.get(2).getWeight();
                        unit3 = data.get(2).getUnit();

                        sku1 = weight1 + " " + unit1;
                        sku2 = weight2 + " " + unit2;
                        sku3 = weight3 + " " + unit3;

                        mTxtCartSku1.setText(sku1);
                        mTxtCartSku2.setText(sku2);
                        mTxtCartSku3.setText(sku3);
                        
                        mTxtCartSku1.setVisibility(View.VISIBLE);
                        mTxtCartSku2.setVisibility(View.VISIBLE);
                        mTxtCartSku3.setVisibility(View.VISIBLE);
                        mTxtCartSku4.setVisibility(View.GONE);

                        Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                        Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                        Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                        Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);

                        Config.debug("Weight1  unit1 " + sku1);
                        Config.debug("Weight2  unit2 " + sku2);
                        Config.debug("Weight3  unit3 " + sku3);
                        Config.debug("Weight4  unit4 " + sku4);


                        break;
                    // Four or more rows show the first four.
                    default:
                        if(totalTimes>=4) {
                            Config.debug("SKU inside 4");

                            skuMrp1 = data.get(0).getMrp() == 0 ? 0 : data.get(0).getMrp();
                            skuAmount1 = data.get(0).getAmount() == 0 ? 0 : data.get(0).getAmount();

                            skuMrp2 = data.get(1).getMrp() == 0 ? 0 : data.get(1).getMrp();
                            skuAmount2 = data.get(1).getAmount() == 0 ? 0 : data.get(1).getAmount();

                            skuMrp3 = data.get(2).getMrp() == 0 ? 0 : data.get(2).getMrp();
                            skuAmount3 = data.get(2).getAmount() == 0 ? 0 : data.get(2).getAmount();

                            skuMrp4 = data.get(3).getMrp() == 0 ? 0 : data.get(3).getMrp();
                            skuAmount4 = data.get(3).getAmount() == 0 ? 0 : data.get(3).getAmount();

                            weight1 = data.get(0).getWeight();
                            unit1 = data.get(0).getUnit();

                            weight2 = data.get(1).getWeight();
                            unit2 = data.get(1).getUnit();

                            weight3 = data.get(2).getWeight();
                            unit3 = data.get(2).getUnit();

                            weight4 = data.get(3).getWeight();
                            unit4 = data.get(3).getUnit();

                            sku1 = weight1 + " " + unit1;
                            sku2 = weight2 + " " + unit2;
                            sku3 = weight3 + " " + unit3;
                            sku4 = weight4 + " " + unit4;

                            mTxtCartSku1.setText(sku1);
                            mTxtCartSku2.setText(sku2);
                            mTxtCartSku3.setText(sku3);
                            mTxtCartSku4.setText(sku4);

                            Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                            Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                            Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                            Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);

                            Config.debug("Weight1  unit1 " + sku1);
                            Config.debug("Weight2  unit2 " + sku2);
                            Config.debug("Weight3  unit3 " + sku3);
                            Config.debug("Weight4  unit4 " + sku4);

                            mTxtCartSku1.setVisibility(View.VISIBLE);
                            mTxtCartSku2.setVisibility(View.VISIBLE);
                            mTxtCartSku3.setVisibility(View.VISIBLE);
                            mTxtCartSku4.setVisibility(View.VISIBLE);

                            break;
                                                }
                }

                /**{@link #mSkuId} Is the cart skuId*/
                int j = 0;
                // Example: rows with skuIds 11, 12 and 13 and mSkuId 12 give skuCode 2. No match
                // keeps 0, and a match past the fourth row gives a code with no chip; either way
                // every visible chip is grayed and none is bold.
                for (j = 0; j < data.size(); j++) {
                    if (data.get(j).getSkuId() == mSkuId) {
                        // 1-based position of the cart's sku
                        skuCode = j + 1;

                        // The match also becomes the selection that the update handler copies into
                        // the list row.
                        selectedSku = data.get(j).getWeight() + " " + data.get(j).getUnit();
                        selectedSkuPrice = data.get(j).getAmount();
                        selectedWeight = data.get(j).getWeight();
                        selectedUnit = data.get(j).getUnit();

                        break;
                    }
                }

                Config.debug("Selected Sku position is " + skuCode);

                highlightCodeSelectedSku(skuCode,totalTimes);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the first sku the chosen one. Its price, MRP, sku id, weight code and max-cart go to
     * the fields used by updateCartItem, and the price texts and highlight follow. Nothing happens
     * while no sku rows are loaded.
     */
    void showSku1() {

        if(mArrSku!=null) {
            int skuSize = mArrSku.size();
            if (skuSize != 0) {
                double skuMrp1 = 0.0;
                double skuAmount1 = 0.0;
                if (mArrSku.size() > 0) {

                    skuMrp1 = mArrSku.get(0).getMrp() == 0 ? 0 : mArrSku.get(0).getMrp();
                    skuAmount1 = mArrSku.get(0).getAmount() == 0 ? 0 : mArrSku.get(0).getAmount();

                    mProductPrize = skuAmount1;
                    mProductMrp = skuMrp1;
                    mSkuId = mArrSku.get(0).getSkuId();
                    mWeightCode = mArrSku.get(0).getWeightCode();
                    maxCart = mArrSku.get(0).getMaxCart();

                    mTxtMrp.setText("₹ " + skuMrp1);
                    mTxtMrp.setPaintFlags(mTxtMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mTxtLocalBanyAmount.setText("₹ " + skuAmount1);
                    selectedSku = mArrSku.get(0).getWeight() + " " + mArrSku.get(0).getUnit();
                    selectedSkuPrice = mArrSku.get(0).getAmount();
                    selectedWeight = mArrSku.get(0).getWeight();
                    selectedUnit = mArrSku.get(0).getUnit();
                    highlightCodeSelectedSku(1,skuSize);
                }


            }
        }
    }

    /**
     * Same as showSku1 for the second row, and needs at least two rows.
     */
    void showSku2() {

        int skuSize = mArrSku.size();
        if (skuSize != 0) {
            double skuMrp2 = 0.0;
            double skuAmount2 = 0.0;
            if (mArrSku.size() > 1) {

                skuMrp2 = mArrSku.get(1).getMrp() == 0 ? 0 : mArrSku.get(1).getMrp();
                skuAmount2 = mArrSku.get(1).getAmount() == 0 ? 0 : mArrSku.get(1).getAmount();
                mProductPrize = skuAmount2;
                mProductMrp = skuMrp2;
                mSkuId = mArrSku.get(1).getSkuId();
                mWeightCode = mArrSku.get(1).getWeightCode();
                maxCart = mArrSku.get(1).getMaxCart();
                mTxtMrp.setText("₹ " + skuMrp2);
                mTxtMrp.setPaintFlags(mTxtMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtLocalBanyAmount.setText("₹ " + skuAmount2);
                selectedSku = mArrSku.get(1).getWeight() + " " + mArrSku.get(1).getUnit();
                selectedSkuPrice = mArrSku.get(1).getAmount();
                selectedWeight = mArrSku.get(1).getWeight();
                selectedUnit = mArrSku.get(1).getUnit();
                highlightCodeSelectedSku(2,skuSize);
            }
        }
    }

    /**
     * Same as showSku1 for the third row, and needs at least three rows.
     */
    void showSku3() {
        int skuSize = mArrSku.size();
        if (skuSize != 0) {
            double skuMrp3 = 0.0;
            double skuAmount3 = 0.0;
            if (mArrSku.size() > 2) {

                skuMrp3 = mArrSku.get(2).getMrp() == 0 ? 0 : mArrSku.get(2).getMrp();
                skuAmount3 = mArrSku.get(2).getAmount() == 0 ? 0 : mArrSku.get(2).getAmount();
                mProductPrize = skuAmount3;
                mProductMrp = skuMrp3;
                mSkuId = mArrSku.get(2).getSkuId();
                mWeightCode = mArrSku.get(2).getWeightCode();
                maxCart = mArrSku.get(2).getMaxCart();
                mTxtMrp.setText("₹ " + skuMrp3);
                mTxtMrp.setPaintFlags(mTxtMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtLocalBanyAmount.setText("₹ " + skuAmount3);
                selectedSku = mArrSku.get(2).getWeight() + " " + mArrSku.get(2).getUnit();
                selectedSkuPrice = mArrSku.get(2).getAmount();
                selectedWeight = mArrSku.get(2).getWeight();
                selectedUnit = mArrSku.get(2).getUnit();
                highlightCodeSelectedSku(3,skuSize);
            }
        }
    }

    /**
     * Same as showSku1 for the fourth row, and needs at least four rows.
     */
    void showSku4() {
        int skuSize = mArrSku.size();
        if (skuSize != 0) {
            double skuMrp4 = 0.0;
            double skuAmount4 = 0.0;
            if (mArrSku.size() > 3) {

                skuMrp4 = mArrSku.get(3).getMrp() == 0 ? 0 : mArrSku.get(3).getMrp();
                skuAmount4 = mArrSku.get(3).getAmount() == 0 ? 0 : mArrSku.get(3).getAmount();

                mProductPrize = skuAmount4;
                mProductMrp = skuMrp4;
                mSkuId = mArrSku.get(3).getSkuId();
                mWeightCode = mArrSku.get(3).getWeightCode();
                maxCart = mArrSku.get(3).getMaxCart();
                mTxtMrp.setText("₹ " + skuMrp4);
                mTxtMrp.setPaintFlags(mTxtMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtLocalBanyAmount.setText("₹ " + skuAmount4);
                selectedSku = mArrSku.get(3).getWeight() + " " + mArrSku.get(3).getUnit();
                selectedSkuPrice = mArrSku.get(3).getAmount();
                selectedWeight = mArrSku.get(3).getWeight();
                selectedUnit = mArrSku.get(3).getUnit();
                highlightCodeSelectedSku(4,skuSize);

            }
        }

    }

    /**
     * Method to Highlight the sku selected
     *
     * @param skuToBeHighlighted Sku Position
     * @param skuSize number of skus shown
     */
    private void highlightCodeSelectedSku(int skuToBeHighlighted,int skuSize) {

        // Only four chips exist, so larger sizes are capped. The cases below fall through without
        // break, so size 3 grays chips 3, 2 and 1.
        skuSize=skuSize>4?4:skuSize;

        switch (skuSize){

            case 4:
                mTxtCartSku4.setTextColor(getResources().getColor(R.color.gray));
                mTxtCartSku4.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.NORMAL);
            case 3:
                mTxtCartSku3.setTextColor(getResources().getColor(R.color.gray));
                mTxtCartSku3.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.NORMAL);
            case 2:
                mTxtCartSku2.setTextColor(getResources().getColor(R.color.gray));
                mTxtCartSku2.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.NORMAL);
            case 1:
                mTxtCartSku1.setTextColor(getResources().getColor(R.color.gray));
                mTxtCartSku1.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.NORMAL);
        }

        // Only the chosen chip turns black and bold. A position of 0 or above 4 leaves all chips
        // gray.
        switch (skuToBeHighlighted) {
            case 1:
                mTxtCartSku1.setTextColor(getResources().getColor(R.color.black));
                mTxtCartSku1.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.BOLD);
                break;
            case 2:
                mTxtCartSku2.setTextColor(getResources().getColor(R.color.black));
                mTxtCartSku2.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.BOLD);
                break;
            case 3:
                mTxtCartSku3.setTextColor(getResources().getColor(R.color.black));
                mTxtCartSku3.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.BOLD);
                break;
            case 4:
                mTxtCartSku4.setTextColor(getResources().getColor(R.color.black));
                mTxtCartSku4.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2),Typeface.BOLD);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the dialog's choice into mCartData and updates the database under tag 6, passing
     * mProdId and the currently chosen mSkuId. Integer.parseInt throws on text that is not a whole
     * number, and values below 1 become 1, so entering -3 stores 1.
     */
    void updateCartItem() {
        mQty = Integer.parseInt(mEdtQty.getText().toString());
        if (mQty < 1) {
            mQty = 1;
        }
        mProgCart.setVisibility(View.VISIBLE);
        mCartData.setMrp(mProductMrp);
        mCartData.setQty(mQty);
        mCartData.setProductPrice(mProductPrize);
        mCartData.setWeightCode(mWeightCode);
        mCartData.setMaxCart(maxCart);

        DatabaseOperation mInstance = new DatabaseOperation(CartFragment.this, getActivity(), mCartData, 6, Config.Records.UPDATE);
        mInstance.setProdValue(mProdId);
        mInstance.setColumn_name("skuId");
        mInstance.setValue(mSkuId);
        mInstance.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Opens the dialog for the tapped row, then records that the tap-row tutorial action was
        // performed.
        onCartRowEditClicked(position, mArr.get(position));
        TutorialView.getInstance(mBaseActivity).dismiss();
        TutorialSharedPref.setActionPerformed(getActivity(), TutorialEnum.TAP_CART_LIST_ITEM);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any tutorial overlay so it does not stay over the next screen.
        TutorialView.getInstance(getActivity()).dismiss();
    }

    void deleteDisabledItems(){
        try {
            Config.debug("Delete called ");
            mProgCart.setVisibility(View.VISIBLE);
            new DatabaseOperation(this, getActivity(), null, 47, Config.Records.DELETE).execute();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    //********************Networking Functionality*********************************************************

    @Override
    public <T> void onResponse(T obj, int tag) {
        // Every response, whatever its tag, re-enables checkout and hides the spinner first.
        mImgCheckOut.setEnabled(true);
        mProgCart.setVisibility(View.GONE);
        // A code of 200 leads to the tag 47 delete; any other code shows the server's message.
        if(tag==21) {

            ServerResponse response=(ServerResponse)obj;
            if(response.getCode()==200){
                Config.debug("Cart Item Synced");
                deleteDisabledItems();
            }else{
                showToast(response.getMessage());
            }
        }
        if(tag==24){

            boolean isDataChanged = false;

            RefreshCart refresh = (RefreshCart) obj;


            if (refresh != null) {

                ArrayList<Cart> arrCartServer = refresh.getArrCart();

                ArrayList<ProductData> mArrProductData = refresh.getArrCartSku();
                // The server cart id is kept in the field for profile writes and also stored in
                // the session as a string.
                mCartId=refresh.getCartId();

                mSession.createCartId(String.valueOf(refresh.getCartId()));

                // Server rows are held until the local delete finishes and they can be inserted.
                mArrCartItems.clear();

                mArrCartItems.addAll(arrCartServer);

                mArrCartSkuItems.clear();

                // Flattens each product's sku list into CartSku rows tagged with that product's
                // id. Two products with three and one skus give four rows.
                for (int i = 0; i < mArrProductData.size(); i++) {
                    for (int j = 0; j < mArrProductData.get(i).getSku().size(); j++) {
                        CartSku cartSku = new CartSku();
                        cartSku.setAmount(mArrProductData.get(i).getSku().get(j).getAmount());
                        cartSku.setDescription(mArrProductData.get(i).getSku().get(j).getDescription());
                        cartSku.setDiscount(mArrProductData.get(i).getSku().get(j).getDiscount());
                        cartSku.setMaxCart(mArrProductData.get(i).getSku().get(j).getMaxCart());
                        cartSku.setMrp(mArrProductData.get(i).getSku().get(j).getMrp());
                        cartSku.setProductId(mArrProductData.get(i).getProductId());
                        cartSku.setSkuId(mArrProductData.get(i).getSku().get(j).getSkuId());
                        cartSku.setUnit(mArrProductData.get(i).getSku().get(j).getUnit());
                        cartSku.setWeight(mArrProductData.get(i).getSku().get(j).getWeight());
                        cartSku.setWeightCode(mArrProductData.get(i).getSku().get(j).getWeightCode());
                        Config.debug("Cart Sku "+mArrProductData.get(i).getSku().get(j).getSkuId());
                        mArrCartSkuItems.add(cartSku);
                    }
                }

                for(Cart cart:arrCartServer){
                    Config.error("Compare Cart Server Product Name "+cart.getProductName()+" SkuId "+cart.getSkuId()+" "+cart.getProductPrice()+" "+cart.getQty() + " "+ cart.getMaxCart());
                }

                for(Cart cart:mArr){
                    Config.error("Compare Cart Local Product Name "+cart.getProductName()+" SkuId "+cart.getSkuId()+" "+cart.getProductPrice()+" "+cart.getQty()+" "+ cart.getMaxCart());
                }

                // From here, a different row count marks a change. With equal counts, each server
                // row must match a local row on price, quantity and max-cart, compared exactly.
                Config.debug("Server CartSize "+arrCartServer.size()+" Local Cart Size "+mArr.size());
                //Comparision logic

                if(mArr.size()!= arrCartServer.size()){
                    isDataChanged=true;
                }else{

                    // Local rows are keyed by skuId, and for duplicate skuIds the later row wins.
                    Map<Integer,Cart> localMapCart=new HashMap<>();

                    for(int j=0;j<mArr.size();j++){
                        Cart localCart = mArr.get(j);
                        localMapCart.put(localCart.getSkuId(),localCart);
                    }

                    // Example: local skus 101 and 102 against server 101 and 103 have equal
                    // counts, but 103 is missing, so the cart has changed. The same skus with
                    // price 42 instead of 45 also count as a change.
                    for(int i=0;i<arrCartServer.size();i++){
                        Cart serverCart=arrCartServer.get(i);

                        if(localMapCart.containsKey(serverCart.getSkuId())){
                            Cart localCart=localMapCart.get(serverCart.getSkuId());
                            if(serverCart.getProductPrice() != (localCart.getProductPrice())){
                                isDataChanged=true;
                                break;
                            }else if(serverCart.getQty()!=(localCart.getQty())){
                                isDataChanged=true;
                                break;

                            }else if(serverCart.getMaxCart() != (localCart.getMaxCart())) {
                                isDataChanged = true;
                                break;
                            }
                        }else{
                            isDataChanged=true;
                        }
                    }
                }

                // A change replaces the local cart through the tag 25 delete, then the tag 6 and 7
                // inserts, and ends in notifyUser. A pending checkout is dropped so the user sees
                // the new cart first; with no change, the pending checkout continues.
                if (isDataChanged) {
                    isProceed=false;
                    deleteCart();
                } else if(isProceed){
                    isProceed=false;
                    mImgCheckOut.setEnabled(true);
                    if (isProfileComplete) {
                        proceedToAddress();
                    } else {
                        goToEditPersonalDetails();
                    }
                }
            }
        }
        if(tag == 36){

            UserProfile userProfile = (UserProfile) obj;
            HashMap<String, String> userDetails = mSession.getUserDetails();
            // The session must hold a numeric cartId, as Integer.valueOf throws
            // NumberFormatException otherwise. This local shadows the mCartId field, which stays
            // unchanged.
            int mCartId = Integer.valueOf(userDetails.get("cartId"));
            // On success the profile is saved under tag 8, and completeness is computed from it at
            // once, before that write completes, so checkOut sees the fresh value.
            if (200 == userProfile.getCode()) {
                profile = userProfile.getDetails();
                profile.setCartId(mCartId);

                userProfile.setDetails(profile);

                //update profile in the table using database operation

                new DatabaseOperation(this, getActivity(), profile, 8, Config.Records.UPDATE).execute();

                checkForProfileCompleteness();

                checkOut();

            } else {
                // On failure the stored profile is read back instead. That path ends in a
                // completeness check without calling checkOut, so the user must tap checkout
                // again.
                getUserProfile();
            }
        }
    }

    /**
     * Method to fetch {@link ProfileDetails} from DATABASE
     */
    void getUserProfile(){

        // The result arrives in the tag 8 branch of onCompleteRetrieval.
        mProgCart.setVisibility(View.VISIBLE);

        new DatabaseOperation(CartFragment.this, getActivity(), null, 8, Config.Records.SELECT).execute();

    }

    /**
     * Checks if the user has completed profile.
     */
    private void checkForProfileCompleteness() {
        // Complete means a non-empty first name, last name and gender and a non-zero date of
        // birth. With no profile, the previous result is kept.
        if(profile!=null) {
            isProfileComplete = !TextUtils.isEmpty(profile.getFirstname()) && !TextUtils.isEmpty(profile.getLastname()) && !TextUtils.isEmpty(profile.getGender()) && 0 != profile.getDateOfBirth() ? true : false;
        }
    }


    /**
     * Shows a non-cancelable alert after the cart was replaced from the server. Checkout repeats
     * the image's login check and profile fetch, and the other button only closes the alert so the
     * list can be reviewed. Exceptions while building or showing it are printed and dropped.
     */
    void notifyUser() {

        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            alertDialogBuilder.setTitle("TorsaTix");

            alertDialogBuilder
                    .setMessage("Cart Updated! ")
                    .setCancelable(false)
                    .setPositiveButton("Checkout", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                            if (mBaseActivity.isUserLoggedIn()) {
                                mImgCheckOut.setEnabled(false);
                                fetchUserProfile();
                            } else {
                                loadLoginFragment(mContainer);
                            }
                        }
                    })
                    .setNegativeButton("View Changed Cart", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Used when the profile is incomplete: it closes the cart and opens the personal details
     * screen with proceedToAddress set. The minimum is checked again because a refresh response
     * can reach here.
     */
    private void goToEditPersonalDetails() {
        if (mTotalBill >= mBillMin) {
            mBaseActivity.removeCartFragment(CartFragment.this);
            Intent intent = new Intent(mBaseActivity, EditPersonalDetails.class);
            intent.putExtra("proceedToAddress", true);
            startActivity(intent);
        } else {
            mBaseActivity.showToast("Cart empty");
        }
    }



    /**
     * Tracks a checkout event, closes the cart and opens the address screen.
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing address screen in the task to the front
     * instead of stacking another, and the null check skips navigation when the fragment is no
     * longer attached.
     */
    void proceedToAddress() {
        if (mTotalBill >= mBillMin) {

            details = new TrackDetails();
            details.setScreenName("ShoppingCart");
            details.setCategoryName("CartCheckout");
            details.setActionName("SelectCheckoutOnCart");
            details.setLabel("Checkout");
            EventTracker.TrackEcommerceActionOnlyEvent(getActivity(), details, "checkout");

            mBaseActivity.removeCartFragment(CartFragment.this);

            if (getActivity() != null) {

                Intent intent = new Intent(getActivity(), AddressSelection.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getActivity().startActivity(intent);

            }

        } else {

            mBaseActivity.showToast("Cart empty");

        }
    }

    /**
     * Starts replacing the local cart after a refresh found differences, under tag 25;
     * onCompleteDeletion continues with the inserts. If starting throws, the checkout image is
     * re-enabled.
     */
    void deleteCart() {

        try{
            Config.debug("Delete called ");
            mProgCart.setVisibility(View.VISIBLE);
            new DatabaseOperation(this, getActivity(), null, 25, Config.Records.DELETE).execute();
        }catch(Exception ex){
            mImgCheckOut.setEnabled(true);
            ex.printStackTrace();
        }
    }

    /**
     * Bulk-inserts cart rows under tag 6, so completion lands in the tag 6 branch of
     * onCompleteInsertion.
     */
    void insertCartItems(ArrayList<Cart> cart) {
        mProgCart.setVisibility(View.VISIBLE);
        new DatabaseOperation(CartFragment.this, getActivity(), cart, 6, Config.Records.INSERT_ALL).execute();
    }

    /**
     * Bulk-inserts sku rows under tag 7, whose completion reloads the list and shows the alert.
     */
    void insertCartSkuItems(ArrayList<CartSku> cartSku) {
        mProgCart.setVisibility(View.VISIBLE);
        new DatabaseOperation(CartFragment.this, getActivity(), cartSku, 7, Config.Records.INSERT_ALL).execute();
    }



    @Override
    public void onError() {
        // A failed network call only re-enables checkout; the spinner is not hidden here.
        mImgCheckOut.setEnabled(true);
    }

    void showToast(String message) {
        // Skips the toast when the fragment is detached and has no context to show it with.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSyncComplete(boolean isSyncedSuccess) {
        // Called by the sync helper started in syncCartItems.
        mProgCart.setVisibility(View.GONE);

        Config.error("boolean isSyncedSuccess "+isSyncedSuccess);

        // Only a successful sync is followed by a refresh against the server, and only while the
        // cart is still attached, as a sync can end after a quick checkout or close removed it. A
        // failed one just re-enables checkout.
        if(isSyncedSuccess && getActivity() != null){
            refreshCart();
        }else{
            mImgCheckOut.setEnabled(true);
        }
    }

    /**
     * Method to fetch data from GROCERY Table
     */
    void getGrocery(){
        // Reads the grocery table under tag 3, using the host activity as the context.
        new DatabaseOperation(this, mBaseActivity, null, 3, Config.Records.SELECT).execute();
    }
}
