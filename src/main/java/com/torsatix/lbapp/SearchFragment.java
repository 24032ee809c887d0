/*
 * Runs a product search screen. Text typed in the search box is held back by a one-second Handler
 * message and then sent to the server as a live search, whose results fill an in-place list. The
 * keyboard search action or the box's right-hand icon instead runs a detailed search, and its
 * non-empty results are handed to a new product search activity. Network replies return through
 * onResponse and local database work returns through the DatabaseCallBack methods, each routed by
 * its request tag. Tapping a result opens a product-info dialog built once in onCreate and reused;
 * its SKU labels change the shown price, text, tags and images, and record the chosen SKU in
 * fields that the add-to-cart and add-to-list paths read later. Each live search also saves its
 * term, and the first five saved terms feed the suggestion list shown while typing.
 */
package com.torsatix.lbapp;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.adapters.SearchAdapter;
import com.torsatix.adapters.SearchAutoSuggestAdapter;
import com.torsatix.classes.ProductTagEnum;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.FetchSkuInList;
import com.torsatix.model.Filters;
import com.torsatix.model.Grocery;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.Products;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.SearchAutoSuggest;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.SyncCartItems;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.OnSingleTouchListener;
import com.torsatix.utility.Util;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row callbacks onAddClick, onProductClick and onAddProductToListClick arrive through the
 * interfaces listed here, and SearchAdapter is given this fragment in onCreate. Network replies
 * come in through onResponse and onError. Database completions come in through the onComplete
 * methods. Taps on the dialog's SKU labels come in through onClick.
 */
public class SearchFragment extends Fragment implements NetworkReceiver, OnDismissListener, DatabaseCallBack, onAddClicked, OnClickListener {

    private View mView;
    private EditText mEdtSearch;
    private ProgressBar mProgSearch;
    private ListView mList;
    private SearchAdapter mAdapter;
    private NetworkCall mInstance;
    /**
     * Holds the current result rows. It is the list behind SearchAdapter, it is serialized into
     * the bundle that opens the results screen, and onProductClick and onAddProductToListClick
     * index into it by row position. It is cleared on every edit of the search box, so a position
     * is only valid until the next keystroke or reply.
     */
    private ArrayList<ProductData> mArr = new ArrayList<ProductData>();

    /**
     * Holds the term passed in the "search" argument. A non-blank value starts a live search as
     * soon as the view is created.
     */
    private String searchedText="";
    private RelativeLayout mRelSearchList;
    private Dialog mDialogInfo;
    /**
     * Gives the quantity that createCartItem writes into the cart row and multiplies into the cart
     * total. Nothing in this class changes it from 1.
     */
    private int mProductQuantity = 1;
    private TextView mTxtInfoProductTitle, mTxtInfoProductPrize, mTxtInfoTorsaTixPrize,
            mTxtInfoSkuDesc, mTxtInfoBrandTitle, mTxtInfoSkuUnitOne, mTxtInfoSkuUnitTwo, mTxtInfoSkuUnitThree,
            mTxtInfoSkuUnitFour,
            mTxtInfoSkuDiscount,
            mTxtInfoDescription,
            mTxtInfoSkuLable;

    private TextView mImgInfoAddToCart;
    private ImageView mImgProductImage;
    private ImageView mImgInfoAddToList;
    private ImageView mVegTag, mGridTag;
    private BaseActivity mBaseActivity;
    private ProgressBar progressBar;
    private int mCartId;
    private ProductInfoAdapter mItemInfoAdapter;
    private ViewPager mItemInfoPager;
    private CirclePageIndicator mIteminfoIndicator;
    private boolean mIsItemInfoMultiImage;
    /**
     * Holds the pager page the slideshow moves to next. The timer thread writes it, and the
     * UI-thread runnable that moves the pager pre-increments it.
     */
    private int mItemInfoCurrentItem;
    private ArrayList<String> mItemInfoImagePaths;
    private Timer mItemInfoTimer;
    private TimerTask mItemInfoTimerTask;
    private View mViewInfoDividerOne;
    private View mViewInfoDividerTwo;
    private View mViewInfoDividerThree;
    private View mViewInfoDividerFour;
    private TrackDetails details;
    private LinearLayout mTagsLayout;
    /**
     * Holds the amount of the SKU the dialog or row last selected. resetSkuData sets it back to 0
     * before the next product loads.
     */
    private double mProductPrice=0;
    private SearchAutoSuggestAdapter mTextAdapter;
    private RelativeLayout mRelAutoSuggestionList;
    private ListView mListAutoSuggest;
    ArrayList<SearchAutoSuggest> tempArr = new ArrayList<SearchAutoSuggest>();
    /**
     * Backs the suggestion list adapter. The tag-44 retrieval branch of onCompleteRetrieval fills
     * it with at most NO_OF_AUTO_SUGGEST_ELEMENT saved terms, and clearing the search box empties
     * it.
     */
    ArrayList<SearchAutoSuggest> mSearchedDataArr = new ArrayList<SearchAutoSuggest>();
    /**
     * Holds the product shown in the dialog. Only the tag-20 reply sets it, and onProductClick
     * nulls it before each request. Until that reply arrives, the dialog's add-to-cart and
     * add-to-list buttons only dismiss the dialog and the SKU labels do nothing.
     */
    private ProductData productData;

    private ProductsAnalytics anylProduct;

    /**
     * Each edit removes any pending TRIGGER_SEARCH message and posts a new one with this delay, so
     * a search runs only after typing has paused this long. For example, keys typed at 0 ms and
     * 400 ms send a single request at 1400 ms.
     */
    private static final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;
    private static final int TRIGGER_SEARCH = 1;
    /**
     * Holds the last non-blank box text, untrimmed. afterTextChanged assigns it before it posts
     * the message, so the handler never reads it as null.
     */
    private String searchBoxEditText;
    /**
     * Together with mProductWeightCode, this marks the currently selected SKU. The add-to-list
     * button and createCartItem take the first SKU whose id equals this value or whose weight code
     * equals mProductWeightCode. The tag-34 reply and getCartRow read it directly.
     */
    private int mProductSkuId = 0;
    private String mProductName = "";
    private String mProductWeightCode;
    private ProfileDetails profile;
    /**
     * Caps the number of saved terms copied into mSearchedDataArr. Eight stored terms, for
     * example, yield the first five in the order the database returned them.
     */
    private int NO_OF_AUTO_SUGGEST_ELEMENT=5;

    /*
     * Fires the search once typing has paused for SEARCH_TRIGGER_DELAY_IN_MS
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only TRIGGER_SEARCH messages are acted on. The search is sent with analytics
            // enabled, so every debounced live search is also tracked as a keyword event.
            if (msg.what == TRIGGER_SEARCH) {
                Config.debug("Searched Text " + searchBoxEditText.toString().length());
                getSearchedProduct(searchBoxEditText.trim(), true);
            }
        }
    };

    /**
     * The instance is not retained across configuration changes, so the dialog and adapters are
     * built here again for each new activity. The info dialog is reused for every product.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        // Every request made through mInstance reports back to this fragment's onResponse or
        // onError, tagged with the number passed to getJsonData or postJsonData.
        mInstance = new NetworkCall(getActivity(), this);
        // The adapter shares mArr itself. Refilling mArr and then calling notifyDataSetChanged is
        // how new results reach the screen.
        mAdapter = new SearchAdapter(this, getActivity(), 0, mArr);
        mTextAdapter = new SearchAutoSuggestAdapter(getActivity(), 0, 0, mSearchedDataArr);
        // This cast requires the host activity to be a BaseActivity. The cart badge, toasts,
        // fragment removal and login checks all go through it.
        mBaseActivity = (BaseActivity) getActivity();

        mDialogInfo = new Dialog(getActivity());
        mDialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogInfo.setContentView(R.layout.layout_productinfo_dialog);
        // The transparent window background lets the dialog layout's own shape show instead of the
        // default dialog frame.
        mDialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On dismissal, onDismiss sets the SKU highlight back to the first label and stops any
        // image slideshow, so the next product opens in a known state.
        mDialogInfo.setOnDismissListener(this);

        mTagsLayout = (LinearLayout) mDialogInfo.findViewById(R.id.tags_layout);
        mTxtInfoProductTitle = (TextView) mDialogInfo.findViewById(R.id.txtInfoProductTitle);
        mTxtInfoBrandTitle = (TextView) mDialogInfo.findViewById(R.id.txtInfoProductBrand);
        mTxtInfoSkuDesc = (TextView) mDialogInfo.findViewById(R.id.txtInfoSkuDesc);
        mTxtInfoProductPrize = (TextView) mDialogInfo.findViewById(R.id.txtInfoProductPrize);
        mTxtInfoTorsaTixPrize = (TextView) mDialogInfo.findViewById(R.id.txtInfoTorsaTixPrize);
        mTxtInfoSkuUnitOne = (TextView) mDialogInfo.findViewById(R.id.txtInfoSkuUnitOne);
        mTxtInfoSkuUnitTwo = (TextView) mDialogInfo.findViewById(R.id.txtInfoSkuUnitTwo);
        mTxtInfoSkuUnitThree = (TextView) mDialogInfo.findViewById(R.id.txtInfoSkuUnitThree);
        mTxtInfoSkuUnitFour = (TextView) mDialogInfo.findViewById(R.id.txtInfoSkuUnitFour);
        mImgProductImage = (ImageView) mDialogInfo.findViewById(R.id.imgProdDesc);
        mTxtInfoDescription = (TextView) mDialogInfo.findViewById(R.id.txtInfoDesc);
        mTxtInfoSkuLable = (TextView) mDialogInfo.findViewById(R.id.txtSkuLable);
        mTxtInfoSkuDiscount = (TextView) mDialogInfo.findViewById(R.id.txtSkuDiscount);

        mItemInfoImagePaths = new ArrayList<String>();
        // The adapter is built on mItemInfoImagePaths. showSKUSpecificProdImage later refills that
        // list and installs a new adapter when a SKU has several images.
        mItemInfoAdapter = new ProductInfoAdapter(getActivity(), mItemInfoImagePaths);
        mItemInfoPager = (ViewPager) mDialogInfo.findViewById(R.id.vpgProdDesc);
        mIteminfoIndicator = (CirclePageIndicator) mDialogInfo.findViewById(R.id.indicator);
        mItemInfoPager.setAdapter(mItemInfoAdapter);
        mIteminfoIndicator.setViewPager(mItemInfoPager);
        mItemInfoPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When a finger lifts from the pager, the auto-advance task is cancelled so it no
                // longer overrides the user's swipe. Returning false leaves the touch to the
                // pager, so swiping still works.
                if (MotionEvent.ACTION_UP == event.getAction())
                    cancelItemInfoTimerTask();
                v.performClick();
                return false;
            }
        });
        // One Timer is created for the dialog's lifetime, and each multi-image SKU schedules a
        // fresh task on it. onDestroy cancels the Timer and stops its thread.
        mItemInfoTimer = new Timer();
        // The pager gets one placeholder page before any product data arrives.
        resetProductImage();
        mVegTag = (ImageView) mDialogInfo.findViewById(R.id.imgVegTag);
        mGridTag= (ImageView) mDialogInfo.findViewById(R.id.imgGridTag);
        // Selecting the title and brand views lets them scroll when the layout uses marquee
        // ellipsizing. Without the selected state a marquee TextView does not move.
        mTxtInfoProductTitle.setSelected(true);
        mTxtInfoBrandTitle.setSelected(true);
        mTxtInfoProductTitle.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtInfoBrandTitle.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtInfoSkuDesc.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtInfoProductPrize.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtInfoTorsaTixPrize.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtInfoDescription.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtInfoSkuDiscount.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mTxtInfoSkuUnitOne.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuUnitTwo.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuUnitThree.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuUnitFour.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuLable.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        // All four SKU labels share this fragment's onClick, which tells them apart by view id and
        // calls the matching showSku method.
        mTxtInfoSkuUnitOne.setOnClickListener(this);
        mTxtInfoSkuUnitTwo.setOnClickListener(this);
        mTxtInfoSkuUnitThree.setOnClickListener(this);
        mTxtInfoSkuUnitFour.setOnClickListener(this);
        mImgInfoAddToCart = (TextView) mDialogInfo.findViewById(R.id.imgInfoAddToCart);
        mImgInfoAddToCart.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR_2));
        mImgInfoAddToList = (ImageView) mDialogInfo.findViewById(R.id.imgInfoAddToList);
        progressBar = (ProgressBar) mDialogInfo.findViewById(R.id.progressBar);

        /*
         * AddToCart setOnclickListener
         */
        mImgInfoAddToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The full product is requested again with tag 34, and the tag-34 reply does the
                // actual cart add for the SKU held in mProductSkuId. If the dialog's product has
                // not loaded yet, the tap only dismisses the dialog.
                if (productData != null) {
                    mProductName = productData.getProductName();
                    getProductDetails(productData.getProductId(),34);
                    ((BaseActivity)getActivity()).vibrate(30);
                }
                mDialogInfo.dismiss();
            }
        });


        /*
         *  AddToList setOnclickListener
         *
         */
        mImgInfoAddToList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adding to a list requires a logged-in user. The selected SKU is found by id or
                // by weight code, and skuId stays 0 when nothing matches. The tag-800 reply then
                // opens the list-picker dialog.
                if (getActivity() != null && productData != null) {
                    if (((BaseActivity) getActivity()).isUserLoggedIn()) {
                        int skuId=0;
                        for (int i=0; i<productData.getSku().size(); i++){
                            if(mProductSkuId == productData.getSku().get(i).getSkuId() || productData.getSku().get(i).getWeightCode().equals(mProductWeightCode)){
                                skuId=productData.getSku().get(i).getSkuId();
                                break;
                            }
                        }
                        getSKUListDetails(skuId,800);
                    } else {
                        // A logged-out user is sent to login. This fragment is removed first, and
                        // then the host is asked to load its login fragment. Only the three host
                        // types checked here can do this, so any other host just loses the search
                        // screen.
                        mBaseActivity.removeFragment(SearchFragment.this);
                        if (getActivity() instanceof SubCatTabActivity) {
                            ((SubCatTabActivity) getActivity()).loadLoginFragment();
                        } else if (getActivity() instanceof ProductSearchActivity) {
                            ((ProductSearchActivity) getActivity()).loadLoginFragment();
                        } else if (getActivity() instanceof TorsaTixActivity) {
                            ((TorsaTixActivity) getActivity()).loadLoginFragment();
                        }

                    }
                }
                mDialogInfo.dismiss();
            }
        });

        mViewInfoDividerOne = (View) mDialogInfo.findViewById(R.id.skuInfoDividerOne);
        mViewInfoDividerTwo = (View) mDialogInfo.findViewById(R.id.skuInfoDividerTwo);
        mViewInfoDividerThree = (View) mDialogInfo.findViewById(R.id.skuInfoDividerThree);
        mViewInfoDividerFour = (View) mDialogInfo.findViewById(R.id.skuInfoDividerFour);

        // Each new search screen clears the locally cached ProductData table and the shared brand,
        // offer, feature and price filter selections, and resets the temporary subcategory id to
        // 0. Because clearTable comes first inside the try, a SQLException from it skips the
        // filter resets; the exception is only logged.
        try {
            TableUtils.clearTable(DBHelper.getInstance(getActivity()).getProductDataDao().getConnectionSource(), ProductData.class);

            LBAppMembers.getInstance().selectedBrandArr.clear();
            LBAppMembers.getInstance().selectedOfferArr.clear();
            LBAppMembers.getInstance().selectedFeatureArr.clear();
            LBAppMembers.getInstance().selectedPriceArr.clear();
            LBAppMembers.getInstance().tempFeatureArr.clear();
            LBAppMembers.getInstance().tempSubcatId=0;
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Schedules the current slideshow task to run every 3000 ms, starting 3000 ms from now. It
     * does so only if the last showSKUSpecificProdImage call found more than one image, which is
     * also the call that created mItemInfoTimerTask. The Timer is recreated here if onDestroy has
     * already released it.
     */
    private void runItemInfoTimerTask() {

        if (mIsItemInfoMultiImage) {
            if (mItemInfoTimer == null)
                mItemInfoTimer = new Timer();
            mItemInfoTimer.scheduleAtFixedRate(mItemInfoTimerTask, 3000, 3000);
        }
    }

    /**
     * Stops the running slideshow task and drops the reference to it. The Timer itself is kept so
     * that a later SKU can schedule a new task on it.
     */
    private void cancelItemInfoTimerTask() {
        if (mItemInfoTimerTask != null)
            if (mItemInfoTimer != null) {
                mItemInfoTimerTask.cancel();
                mItemInfoTimerTask = null;
            }
    }

    @Override
    public void onDestroy() {
        // Cancelling the Timer discards every scheduled task and ends its background thread. The
        // field is nulled so runItemInfoTimerTask knows to make a new Timer if it is called again.
        if (mItemInfoTimer != null) {
            mItemInfoTimer.cancel();
            mItemInfoTimer = null;
        }
        super.onDestroy();
    }


    /*
     * Add item to List
     */
    void addItemToList() {
        // Builds one Grocery item named by the trimmed product name, with item state 0. It reads
        // productData, so that field must be set. The analytics event describes the first SKU with
        // quantity 1. The insert uses tag 3, and its completion in onCompleteInsertion shows the
        // "Added to list" toast and refreshes the host's grocery list.
        ArrayList<Grocery> arr = new ArrayList<>();
        Grocery item = new Grocery();
        item.setGroceryName(productData.getProductName().trim());
        item.setItemState(0);
        arr.add(item);

        details = new TrackDetails();
        details.setScreenName("Search");
        details.setCategoryName("ProductShopping");
        details.setEventType("AddedToList");
        details.setActionName("AddToListFromSearch");
        details.setLabel(productData.getProductName().trim());
        anylProduct = new ProductsAnalytics();
        anylProduct.setBrand(productData.getBrandName());
        anylProduct.setName(productData.getProductName());
        anylProduct.setCategory(productData.getSubcatName());
        anylProduct.setId(productData.getSku().get(0).getSkuId());
        anylProduct.setPrice(productData.getSku().get(0).getAmount());
        anylProduct.setQuantity(1);
        anylProduct.setVariant(productData.getSku().get(0).getWeight() + " " + productData.getSku().get(0).getUnit());
        EventTracker.TrackEcommerceEvent(getActivity(), details, anylProduct, "add");
        new DatabaseOperation<Grocery>(SearchFragment.this, getActivity(), arr, 3, Config.Records.INSERT_ALL).execute();
    }

    /**
     * Builds a Cart row from the first SKU that matches the selected id or weight code, then
     * stores the matched id back into mProductSkuId. If no SKU matches, the row keeps its default
     * SKU fields and amount. After updating the in-memory cart, the method inserts the cart row
     * (tag 6) and one CartSku per SKU (tag 7). The tag-6 completion looks up the cart row by
     * mProductSkuId, so that field must still hold the matched id.
     */
    void createCartItem(ProductData data, boolean fromSearch) {

        Cart mCart = new Cart();
        mCart.setProductId(data.getProductId());
        mCart.setBrandName(data.getBrandName());
        mCart.setProductName(data.getProductName());
        mCart.setPrimarySubCategory(data.getPrimarySubCategory());
        mCart.setPosition(data.getPosition());
        mCart.setCatId(data.getCatId());
        mCart.setCatName(data.getCatName());
        mCart.setSubcatId(data.getSubcatId());
        mCart.setSubcatName(data.getSubcatName());
        mCart.setModifiedDateTime(new Date().getTime());

        Config.debug("BrandName Product" + data.getBrandName() + " " + data.getProductName() +" ProdWeightcode " + mProductWeightCode );

        ArrayList<ProductSku> mArr = data.getSku();

        for (int i = 0; i < mArr.size(); i++) {

            if (mProductSkuId == mArr.get(i).getSkuId() || mArr.get(i).getWeightCode().equals(mProductWeightCode)) {
                mProductSkuId = mArr.get(i).getSkuId();
                mCart.setSkuId(mProductSkuId);
                mCart.setMrp(mArr.get(i).getMrp());
                mCart.setAmount(mArr.get(i).getAmount());
                mCart.setDiscount(mArr.get(i).getDiscount());
                mCart.setDescription(mArr.get(i).getDescription());
                mCart.setWeight(mArr.get(i).getWeight());
                mCart.setUnit(mArr.get(i).getUnit());
                mCart.setWeightCode(mArr.get(i).getWeightCode());
                Config.debug("Weight code: " + mArr.get(i).getWeightCode());
                mCart.setMaxCart(mArr.get(i).getMaxCart());
                mCart.setImagePath(mArr.get(i).getImagePath());
                break;
            }
        }
        mCart.setProductPrice(mCart.getAmount());
        mCart.setQty(mProductQuantity);

        CartOperations operations = CartOperations.getInstance(mBaseActivity);

        /**
         * updating the cartquantity data structure with new item
         */
        operations.setQuantityForSkuId(mProductSkuId, mProductQuantity);

        // update the cart total price.
        operations.setmCartTotalAmount(operations.getmCartTotalAmount() + mCart.getAmount()*mProductQuantity);
        // update the cart badge value with cart total amount
        mBaseActivity.setBadgeAmount(operations.getmCartTotalAmount());

        // One CartSku is written for every SKU of the product, not just the selected one, and all
        // of them carry the same product id.
        ArrayList<CartSku> mSkuArr = new ArrayList<>();
        for (int i = 0; i < mArr.size(); i++) {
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

        anylProduct = new ProductsAnalytics();
        anylProduct.setId(mCart.getSkuId());
        anylProduct.setBrand(mCart.getBrandName());
        anylProduct.setName(mCart.getProductName());
        anylProduct.setPrice(mCart.getAmount());
        anylProduct.setQuantity(mCart.getQty());
        anylProduct.setVariant(mCart.getWeight() + " " + mCart.getUnit());
        anylProduct.setCategory(mCart.getSubcatName());

        details = new TrackDetails();
        details.setScreenName("Search");
        details.setCategoryName("ProductShopping");
        details.setEventType("AddedToCart");
        details.setActionName(fromSearch ? "AddProductToCartFromSearchList" : "AddProductToCartFromSearchFragment");
        details.setLabel("CartAddition");
        details.setProductCategoryName(data.getCatName());
        details.setProductSubCategoryName(data.getSubcatName());
        details.setProductName(data.getProductName());
        EventTracker.TrackEcommerceEvent(getActivity(), details, anylProduct, "add");

        addToCart(mCart);
        addCartSku(mSkuArr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here. A missing "search" key falls back to an empty
        // string, so no search starts.
        searchedText=getArguments().getString("search","");
        mView = inflater.inflate(R.layout.layout_search_fragment, container, false);
        mEdtSearch = (EditText) mView.findViewById(R.id.edtSearch);
        // The input filter from Config limits the box to the max_length_search integer resource.
        mEdtSearch.setFilters(Config.getSearchFilter(getResources().getInteger(R.integer.max_length_search)));
        mEdtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("FOUC CHANGE", "" + hasFocus);
            }
        });
        mEdtSearch.requestFocus();
        mProgSearch = (ProgressBar) mView.findViewById(R.id.searchProgress);
        mList = (ListView) mView.findViewById(R.id.lstSearchResult);
        mListAutoSuggest = (ListView) mView.findViewById(R.id.lstAutoSuggestSearchResult);
        mRelSearchList = (RelativeLayout) mView.findViewById(R.id.relSearchList);
        mRelAutoSuggestionList = (RelativeLayout) mView.findViewById(R.id.relAutoSuggestList);
        mListAutoSuggest.setVisibility(View.VISIBLE);


        mList.setAdapter(mAdapter);
        mListAutoSuggest.setAdapter(mTextAdapter);
        mEdtSearch.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));


        // The preset term is searched directly, with analytics, before the TextWatcher is
        // attached. As a result, the setText call above does not also queue a debounced search for
        // the same term.
        if (searchedText.trim().length()!=0){
            mEdtSearch.setText(searchedText);
            getSearchedProduct(searchedText,true);
            Config.debug("Searched Text "+searchedText);
        }

        mEdtSearch.addTextChangedListener(new TextWatcher() {

            boolean isLocalSearch = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit hides the result list, shows the suggestions and empties mArr. This
                // keeps results for an older term from being opened or sent on after the text has
                // changed.
                mListAutoSuggest.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
                mArr.clear();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Whitespace-only text counts as empty. It cancels any queued search and clears
                // both the results and the saved-term suggestions. The suggestions stay empty
                // until the next tag-44 insert triggers getSearchedTerms again.
                if(s.toString().trim().length()!=0) {
                    mListAutoSuggest.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);
                    searchBoxEditText = s.toString();
                    handler.removeMessages(TRIGGER_SEARCH);
                    handler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
                }else {
                    handler.removeMessages(TRIGGER_SEARCH);
                    mArr.clear();
                    mAdapter.notifyDataSetChanged();
                    mSearchedDataArr.clear();
                    mTextAdapter.notifyDataSetChanged();
                }
            }
        });

        mEdtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // The keyboard's search action runs a detailed search with fromKeyboard set to
                    // true, or only hides the keyboard when the box is blank. Returning false
                    // leaves the action unconsumed, so the system's default handling still runs.
                    case EditorInfo.IME_ACTION_SEARCH:

                        if (mEdtSearch.getText().toString().trim().length() > 0) {
                            getDetailedSearchProduct(mEdtSearch.getText().toString(),true);
                        } else {
                            hideKeyboard();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });

        mEdtSearch.setOnTouchListener(new OnSingleTouchListener() {
            @Override
            public boolean onSingleTouch(View v, MotionEvent event) {
                boolean val = false;
                // Index 2 of getCompoundDrawables() is the right-hand drawable. A release counts
                // as a tap on the icon when rawX is at or past the view's right edge minus the
                // icon width; for example, with a right edge of 1000 and an icon 60 wide, any rawX
                // from 940 up. Only such a release is consumed.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= (mEdtSearch.getRight() - mEdtSearch.getCompoundDrawables()[2].getBounds().width())) {
                    if (mEdtSearch.getText().toString().trim().length() > 0) {
                        getDetailedSearchProduct(mEdtSearch.getText().toString(),false);
                    } else {
                        hideKeyboard();
                    }

                    val = true;
                }
                return val;
            }
        });

        mListAutoSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Setting the text fires the TextWatcher, which queues a debounced search.
                    // That message is removed straight away, and the chosen term is searched once
                    // directly without the keyword analytics event. The cursor is moved to the end
                    // of the new text.
                    TextView txt = (TextView) view.findViewById(R.id.txtSuggest);
                    mEdtSearch.setText(txt.getText().toString());
                    handler.removeMessages(TRIGGER_SEARCH);
                    mEdtSearch.setSelection(mEdtSearch.getText().length());
                    getSearchedProduct(txt.getText().toString(),false);
                    mListAutoSuggest.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Loads the saved search terms. They arrive in onCompleteRetrieval under tag 44.
        getSearchedTerms();

        // Focus and the soft keyboard are requested in a posted runnable. It runs on the main
        // looper after onCreateView has returned, when the view can be attached and focused.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mEdtSearch.requestFocus();
                showKeyBoard();
            }
        });

        return mView;
    }

    /**
     * Dismisses Search Fragment
     */
    void dismissSearch() {
        // The keyboard is hidden before the fragment is removed, because hideKeyboard needs the
        // activity's focused view to get a window token.
        if (mBaseActivity != null) {
            hideKeyboard();
            mBaseActivity.removeFragment(this);
        }
    }

    /**
     * Shows ProductFragment with Search ResultArr
     */
    void loadProductFragment() {
        // Opens the product list in this activity's fragment container. The search term is passed
        // as the list title, the ids are 0 and "0", and fromSearch is true. mArr is passed as
        // Serializable under "searchedData", so ProductData must be serializable.
        Config.error("LoadProductFrag " + mArr.size());
        if (getActivity() != null) {
            hideKeyboard();
            ProductListFragment frag = ProductListFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("subCatID", 0);
            bundle.putString("subCatName", mEdtSearch.getText().toString().trim());
            bundle.putSerializable("searchedData", mArr);
            bundle.putString("productID", "0");
            bundle.putBoolean("fromSearch", true);
            frag.setArguments(bundle);
            ((BaseActivity) getActivity()).addFragment(R.id.frmFragmentContainer, frag, ProductListFragment.class.getSimpleName(), true);
        }
    }

    void loadProductSearchActivity() {
        if (getActivity() != null) {
            hideKeyboard();

            Bundle bundle = new Bundle();
            bundle.putInt("subCatID", 0);
            bundle.putString("subCatName", mEdtSearch.getText().toString().trim());
            bundle.putSerializable("searchedData", mArr);
            bundle.putString("productID", "0");
            bundle.putBoolean("fromSearch", true);

            // If the host is already a ProductSearchActivity, it is finished before the new one
            // starts. This replaces the results screen rather than stacking a second copy. The
            // bundle travels inside the intent extras under "bundle".
            if (getActivity() instanceof ProductSearchActivity) {
                getActivity().finish();
            }
            Intent intent = new Intent(getActivity(), ProductSearchActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    void insertSearchedTerm(String text) {
        // Blank terms are not stored. The insert uses tag 44, and its completion calls
        // getSearchedTerms, so the suggestion list is reloaded from the database after every save.
        if (text.trim().length() != 0) {
            SearchAutoSuggest data = new SearchAutoSuggest();
            data.setAutoSuggestText(text.trim());
            new DatabaseOperation<SearchAutoSuggest>(SearchFragment.this, getActivity(), data, 44, Config.Records.INSERT).execute();
        }
    }

    void getSearchedTerms() {
        new DatabaseOperation<SearchAutoSuggest>(SearchFragment.this, getActivity(), null, 44, Config.Records.SELECT).execute();
    }

    void getProductDetails(int productId, int tag) {
        // When offline this does nothing and shows no message. The dialog's progress bar is shown
        // even when the request comes from a list row with the dialog closed. The tag decides what
        // happens on reply: 20 fills the dialog and 34 adds the item to the cart.
        if (Config.isNetConnected(getActivity())) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                mInstance.getJsonData(Config.PRODUCT_INFO + productId, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    void getSearchedProduct(String search_text,boolean isEventFireReq) {
        if (Config.isNetConnected(getActivity())) {
            try {
                // At least two characters must remain after trimming; for example, " a " becomes
                // "a", and no request is sent. The term is URL-encoded as UTF-8, so "green tea" is
                // sent as "green+tea". The reply arrives under tag 4.
                if (search_text.trim().length() >= 2) {
                    mProgSearch.setVisibility(View.VISIBLE);
                    Config.debug("URL for Search: "+Config.SEARCH_URL + search_text.trim());
                    mInstance.getJsonData(Config.SEARCH_URL+ URLEncoder.encode(search_text.trim(),"UTF-8"), 4);

                    if (isEventFireReq){
                        details = new TrackDetails();
                        details.setScreenName("Search");
                        details.setCategoryName("SearchProduct");
                        details.setActionName("SearchKeyword");
                        details.setLabel(search_text);
                        details.setEventType("ProductSearch");
                        EventTracker.TrackEvent(getActivity(), details);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This uses the same 2-character rule as getSearchedProduct, but a term that is too short
     * hides the keyboard instead. fromKeyboard only changes the analytics action name. The
     * response arrives under tag 48. A live search still queued by typing is dropped.
     */
    void getDetailedSearchProduct(String search_text,boolean fromKeyboard) {
        handler.removeMessages(TRIGGER_SEARCH);
        if (Config.isNetConnected(getActivity())) {
            try {
                if (search_text.trim().length() >= 2) {
                    mProgSearch.setVisibility(View.VISIBLE);

                    Config.debug("URL for Search: " + Config.DETAILED_SEARCH_URL + search_text.trim());
                    mInstance.getJsonData(Config.DETAILED_SEARCH_URL + URLEncoder.encode(search_text.trim(),"UTF-8"), 48);

                    details = new TrackDetails();
                    details.setScreenName("Search");
                    details.setCategoryName("DetailedSearchProduct");
                    details.setActionName(fromKeyboard ? "SearchKeyboardButtonClick" : "SearchIconClick");
                    details.setEventType("ProductSearch");
                    details.setLabel(search_text);
                    EventTracker.TrackEvent(getActivity(), details);
                } else {
                    hideKeyboard();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * hides the keyboard.
     */
    private void hideKeyboard() {
        // Uses the activity's currently focused view for the window token. With no focused view,
        // the keyboard is left as it is.
        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();

            if (view != null && inputManager != null)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * show keyboard
     */
    private void showKeyBoard() {


        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


            if (inputManager != null) {
                // toggleSoftInput flips the keyboard state, so if the keyboard is already open
                // this call closes it rather than keeping it open.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        // Both spinners are hidden for every reply, whichever request started them. A reply with a
        // tag not listed below only does this.
        mProgSearch.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        switch (tag) {

            case 48: {
                final Products products = (Products) obj;
                // getProductData() must return a non-null list. An empty result shows a toast and
                // keeps the user on the search screen. A non-empty result has the host remove the
                // search fragment and then opens the results activity with mArr.
                ArrayList<ProductData> mArrProducts = products.getProductData();
                for (ProductData prod : mArrProducts) {
                    Config.debug("Search Product Name " + prod.getProductName());
                }
                mArr.clear();
                mArr.addAll(mArrProducts);

                if (mArr.size() == 0) {
                    showToast("No products to display");
                    hideKeyboard();
                } else {
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).removeSearchFragment();
                    }
                    loadProductSearchActivity();
                }
            }
                break;

            case 34: {

                hideKeyboard();
                // This local productData hides the field of the same name, so the dialog's product
                // is not changed by an add-to-cart reply. A null body shows "product unavailable".
                final ProductData productData = (ProductData) obj;
                if (productData != null) {
                    CartOperations operations = CartOperations.getInstance(mBaseActivity);

                    // The limit check uses the first SKU's maxCart, whichever SKU mProductSkuId
                    // holds. For example, with 2 already in the cart and a maxCart of 3, 2 + 1 <=
                    // 3 and the item is added. At 3, the toast reads "You cannot add more than 3
                    // quantity". The selected SKU is handed to CartOperations before
                    // addSingleItemToCart, and the in-memory quantity is increased by one
                    // afterwards.
                    if (operations.getQuantityForSkuId(mProductSkuId) + 1 <= productData.getSku().get(0).getMaxCart()) {
                        operations.setmProductSkuId(mProductSkuId);
                        operations.addSingleItemToCart(productData, true);
                        operations.setQuantityForSkuId(mProductSkuId, operations.getQuantityForSkuId(mProductSkuId) + 1);
                    }else {
                        showToast("You cannot add more than * quantity".replace("*", ""+productData.getSku().get(0).getMaxCart()));
                    }
                } else {
                    showToast("product unavailable");
                }
            }
                break;

            case 21: {
                ServerResponse response = (ServerResponse) obj;
                // This is the cart sync reply from syncCart. Any code other than 200 shows the
                // server's message as a toast.
                if (response.getCode() != 200) {
                    showToast(response.getMessage());
                } else {
                    Config.debug("Cart Item Synced ");
                }
            }
                break;
            case 4: {
                // Live search results replace mArr, and the list scrolls back to the top. The
                // current box text is then saved as a search term. With no products, the emptied
                // list stays visible and a toast explains it.
                mList.setVisibility(View.VISIBLE);
                Products products = (Products) obj;
                ArrayList<ProductData> mArrProducts = products.getProductData();
                for (ProductData prod : mArrProducts) {
                    Config.debug("Search Product Name " + prod.getProductName());
                }
                mArr.clear();
                mArr.addAll(mArrProducts);
                mAdapter.notifyDataSetChanged();
                mList.setSelection(0);
                mListAutoSuggest.setVisibility(View.GONE);

                insertSearchedTerm(mEdtSearch.getText().toString().trim());

                if (mArr.size() == 0) {
                    showToast("No products to display");
                }
            }
                break;
            case 20:
                // Storing the product in the field is what enables the SKU labels and the add
                // buttons. setUpSkuDta must run before runItemInfoTimerTask, because it creates
                // the slideshow task and sets mIsItemInfoMultiImage through
                // showSKUSpecificProdImage.
                this.productData = (ProductData) obj;
                mIsItemInfoMultiImage = false;
                setUpSkuDta(this.productData);
                runItemInfoTimerTask();
                break;
            case 800: {
                // A null reply is ignored. Otherwise the list-picker dialog is built from the SKU
                // id and lists in the server's reply, not from any local selection.
                FetchSkuInList response = (FetchSkuInList) obj;
                if (response != null) {
                    GroceryListDialog dialog_grocery_list = new GroceryListDialog(getActivity(), 800, response.getSkuId(), response.getLists());
                    dialog_grocery_list.show();
                }
            }
                break;
        }
    }

    void addToCart(Cart mCart) {
        // The insertion completes in onCompleteInsertion with tag 6.
        new DatabaseOperation<Cart>(SearchFragment.this, getActivity(), mCart, 6, Config.Records.INSERT).execute();
    }

    @Override
    public void onError() {
        // A failed request only hides the spinners. No message is shown, and any half-finished
        // flow, such as the dialog waiting for tag 20, stays as it is.
        mProgSearch.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {
        // After a cart insert, the host reloads its cart data, but only while this fragment is
        // attached. The toast uses mProductName unless the database operation returned its own
        // message. The row for mProductSkuId is then read back under tag 30.
        if (tag == 6) {
            if (isAdded()) {
                ((BaseActivity) getActivity()).getCartData(SearchFragment.this);
            }

            if (msg.length() == 0) {
                showToast(mProductName + " Added to cart");
            } else {
                showToast(msg);
            }

            getCartRow(mProductSkuId);
        } else if (tag == 7) {
            Config.debug("Item sku added");
        } else if (tag == 3) {
            showToast(mProductName + " Added to list");
            if (getActivity() instanceof TorsaTixActivity) {
                ((TorsaTixActivity) getActivity()).getGrocery();
            } else if (getActivity() instanceof SubCatTabActivity) {
                ((SubCatTabActivity) getActivity()).getGrocery();
            }
        } else if (tag == 44) {
            getSearchedTerms();
        }
    }

    void showToast(String text) {
        // The check is on getActivity(), but the toast goes through the BaseActivity captured in
        // onCreate.
        if (getActivity() != null) {
            mBaseActivity.showToast(text);
        }
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {

    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {

        if (tag == 30) {
            // The tag-30 cart rows for the just-added SKU are only copied and logged; nothing on
            // screen changes.
            ArrayList<Cart> mArrCartRow = new ArrayList<>();
            mArrCartRow.clear();
            mArrCartRow.addAll((ArrayList<Cart>) obj);
            Config.debug("Cart Row size " + mArrCartRow.size());

            for (Cart cart : mArrCartRow) {
                Config.debug("Cart Row " + cart.getProductName() + cart.getQty() + cart.getWeightCode());
            }

        } else if (tag == 44) {
            ArrayList<SearchAutoSuggest> tempSearched = new ArrayList<>();
            tempSearched.addAll((ArrayList<SearchAutoSuggest>) obj);
            // An empty retrieval leaves the current suggestions in place. Otherwise the
            // suggestions are replaced by the first NO_OF_AUTO_SUGGEST_ELEMENT terms in the order
            // returned.
            if (!tempSearched.isEmpty()) {
                Config.error("Auto Suggest Products length " + tempSearched.size());
                for (SearchAutoSuggest searchAutoSuggest : tempSearched) {
                    Config.error("Auto Suggest Products " + searchAutoSuggest.getAutoSuggestText());
                }
                mSearchedDataArr.clear();
                if(tempSearched.size()<=NO_OF_AUTO_SUGGEST_ELEMENT){
                    mSearchedDataArr.addAll(tempSearched);
                }else {
                    for (int i=0; i<NO_OF_AUTO_SUGGEST_ELEMENT; i++){
                        mSearchedDataArr.add(tempSearched.get(i));
                    }
                }
                mTextAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {

    }

    /**
     * Database errors are ignored, so a failed cart or list insert produces no toast or callback
     * here.
     */
    @Override
    public void onDatabaseError(int status, String msg) {

    }

    @Override
    public void onAddClick(ProductData data) {
        // A row's add button always selects the row's first SKU. These fields are what the tag-34
        // reply and createCartItem match against when the detailed product arrives. The analytics
        // event records that SKU with quantity 1.
        mProductName = data.getProductName();
        mProductWeightCode=data.getSku().get(0).getWeightCode();
        mProductSkuId = data.getSku().get(0).getSkuId();
        mProductPrice = data.getSku().get(0).getAmount();
        getProductDetails(data.getProductId(),34);

        anylProduct = new ProductsAnalytics();
        anylProduct.setId(data.getSku().get(0).getSkuId());
        anylProduct.setBrand(data.getBrandName());
        anylProduct.setName(data.getProductName());
        anylProduct.setPrice(data.getSku().get(0).getAmount());
        anylProduct.setQuantity(1);
        anylProduct.setVariant(data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit());
        anylProduct.setCategory(data.getSubcatName());

        details = new TrackDetails();
        details.setScreenName("Search");
        details.setCategoryName("AddProductOnSearch");
        details.setEventType("AddedToCart");
        details.setActionName("AddProductToCartFromSearchList");
        details.setLabel("AddProductOnSearch");
        details.setProductName(mProductName);
        EventTracker.TrackEcommerceEvent(getActivity(), details, anylProduct, "add");
    }

    void addCartSku(ArrayList<CartSku> mArrCart) {
        new DatabaseOperation<CartSku>(SearchFragment.this, getActivity(), mArrCart, 7, Config.Records.INSERT_ALL).execute();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The highlight goes back to the first label, using the loaded product's SKU count. The
        // selected SKU fields are kept until setUpSkuDta, onAddClick or a showSku method replaces
        // them.
        if (productData != null) {
            highlightCodeSelectedSku(1, productData.getSku().size());
        }
        cancelItemInfoTimerTask();
    }

    /**
     * Clears the dialog's price, label and description text and shows the no_image drawable, so
     * the previous product is not on screen while the next one loads. The brand title, tag row and
     * SKU description are left as they were.
     */
    void resetSkuData() {
        mProductPrice=0;
        mImgProductImage.setImageResource(R.drawable.no_image);
        mTxtInfoDescription.setText("");
        mTxtInfoProductTitle.setText("");
        mTxtInfoSkuLable.setText("");
        mTxtInfoSkuUnitOne.setText("");
        mTxtInfoSkuUnitTwo.setText("");
        mTxtInfoSkuUnitThree.setText("");
        mTxtInfoSkuUnitFour.setText("");
        mTxtInfoProductPrize.setText("");
        mTxtInfoTorsaTixPrize.setText("");
        mTxtInfoSkuDiscount.setText("");
        mImgProductImage.setImageResource(R.drawable.no_image);
    }

    /**
     * A null path becomes an empty string. Otherwise every "small" in the path is replaced with
     * the larger image segment; for example, "img/small/42.jpg" becomes
     * "img/prod-image/286X224/42.jpg".
     */
    private String getImagePath(String imagePath) {
        if(imagePath==null){
            return "";
        }
        return imagePath.replace("small", "prod-image/286X224");
    }

    /**
     * skuId here is a position in the SKU list, not a SKU id. With a null image list, the single
     * ImageView shows the placeholder. With one path, that path is loaded. With several, the pager
     * is shown, given a new adapter, and given a new slideshow task that runInfoTimerTask must
     * then schedule. With an empty list, the SKU's single imagePath is loaded. Only the
     * several-images case sets mIsItemInfoMultiImage to true.
     */
    private void showSKUSpecificProdImage(final ProductData data, int skuId) {
        if (data.getSku() != null && data.getSku().get(skuId) != null){
            final List<String> imagePathList = data.getSku().get(skuId).getImagePathList();
            if(imagePathList==null){
                mIsItemInfoMultiImage=false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                mImgProductImage.setImageResource(R.drawable.no_image);

            }else if(imagePathList.size()==1){
                mIsItemInfoMultiImage=false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                if (data.getSku().get(skuId).getImagePathList().get(0)!=null) {
                    Config.error("from list:http://static.shop.example/"+ getImagePath(data.getSku().get(skuId).getImagePathList().get(0)));
                    ApplicationUtil.getInstance().getPicassoInstance()
                            .load("http://static.shop.example/" + getImagePath(data.getSku().get(skuId).getImagePathList().get(0)))
                            .error(R.drawable.no_image)
                            .placeholder(R.drawable.no_image)
                            .into(mImgProductImage);
                }
            }else if(imagePathList.size()>1){
                mIsItemInfoMultiImage=true;
                mItemInfoPager.setVisibility(View.VISIBLE);
                mIteminfoIndicator.setVisibility(View.VISIBLE);
                mImgProductImage.setVisibility(View.GONE);
                mItemInfoPager.setCurrentItem(0);
                mItemInfoImagePaths.clear();
                mItemInfoImagePaths.addAll(imagePathList);
                mItemInfoAdapter = new ProductInfoAdapter(getActivity(), mItemInfoImagePaths);
                mItemInfoPager.setAdapter(mItemInfoAdapter);
                // The task runs on the Timer thread, and only the page change is posted to the UI
                // thread. At the last page the index is set to -1, so the pre-increment wraps it
                // to 0; with three images the pages go 0, 1, 2, 0. Once the fragment has no
                // activity, the task cancels itself.
                mItemInfoTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mItemInfoCurrentItem = mItemInfoPager.getCurrentItem();
                        if (mItemInfoCurrentItem == imagePathList.size() - 1)
                            mItemInfoCurrentItem = -1;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mItemInfoPager.setCurrentItem(++mItemInfoCurrentItem, true);
                                }
                            });
                        } else {
                            mItemInfoTimerTask.cancel();
                        }
                    }
                };
            }else {
                mIsItemInfoMultiImage=false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                // An empty imagePath is turned into null, and getImagePath then maps it to an
                // empty suffix. The error drawable covers a load that fails.
                String s1 = (data.getSku().get(skuId).getImagePath().length() == 0 ? null : data.getSku().get(skuId).getImagePath());
                Config.error("from imagePath: "+s1);
                ApplicationUtil.getInstance().getPicassoInstance()
                        .load("http://static.shop.example/" + getImagePath(s1))
                        .error(R.drawable.no_image)
                        .placeholder(R.drawable.no_image)
                        .into(mImgProductImage);
            }
        }
    }

    /**
     * Fills the dialog from a freshly loaded product. Labels show min(size, 4) SKUs, with one
     * divider fewer than labels. The prices, label text and descriptions come from the first SKU,
     * which is also the initial selection. The whole body is inside one try, so an exception
     * leaves the dialog partly filled and is only logged; for example, a product with no SKUs
     * fails at the get(0) after setUpProductDataTags.
     */
    void setUpSkuDta(final ProductData data) {

        try {

            mProductName = data.getProductName();

            double skuMrp1 = 0;
            double skuAmount1 = 0;
            double skuMrp2 = 0;
            double skuAmount2 = 0;
            double skuMrp3 = 0;
            double skuAmount3 = 0;
            double skuMrp4 = 0;
            double skuAmount4 = 0;
            String sku1 = "";
            String sku2 = "";
            String sku3 = "";
            String sku4 = "";

            mTxtInfoProductTitle.setText(data.getProductName());
            mTxtInfoBrandTitle.setText(data.getBrandName());

            showSKUSpecificProdImage(data, 0);

            Config.debug("SKU SIZE " + data.getSku().size());
            int skuSize = data.getSku().size();
            highlightCodeSelectedSku(1, skuSize);
            if (skuSize != 0) {

                // This records the first SKU's weight code and id as the current choice, so
                // add-to-list, add-to-cart and createCartItem can match it.
                mProductWeightCode = data.getSku().get(0).getWeightCode();
                mProductSkuId = data.getSku().get(0).getSkuId();

                if (skuSize == 1) {

                    // Each "== 0 ? 0 : value" expression yields the value itself, so these locals
                    // are the SKU's MRP and amount as given.
                    skuMrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    skuAmount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    sku1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();

                    mTxtInfoSkuUnitOne.setText(sku1);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.GONE);
                    mTxtInfoSkuUnitThree.setVisibility(View.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);

                    mViewInfoDividerOne.setVisibility(View.GONE);
                    mViewInfoDividerTwo.setVisibility(View.GONE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);

                    Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                    Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                    Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                    Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);
                    Config.debug("Weight1  unit1 " + sku1);
                    Config.debug("Weight2  unit2 " + sku2);
                    Config.debug("Weight3  unit3 " + sku3);
                    Config.debug("Weight4  unit4 " + sku4);

                    // Each size branch builds the tag row from its last visible SKU. The call
                    // after the branches then rebuilds it from the first SKU, so the first SKU's
                    // tags are what stays on screen.
                    setupProductSkuTags(data.getSku().get(0));

                } else if (skuSize == 2) {

                    skuMrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    skuAmount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    skuMrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    skuAmount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();
                    sku1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    sku2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();


                    mTxtInfoSkuUnitOne.setText(sku1);
                    mTxtInfoSkuUnitTwo.setText(sku2);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);

                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.GONE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);

                    Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                    Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                    Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                    Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);
                    Config.debug("Weight1  unit1 " + sku1);
                    Config.debug("Weight2  unit2 " + sku2);
                    Config.debug("Weight3  unit3 " + sku3);
                    Config.debug("Weight4  unit4 " + sku4);

                    setupProductSkuTags(data.getSku().get(1));
                } else if (skuSize == 3) {

                    skuMrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    skuAmount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    skuMrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    skuAmount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();
                    skuMrp3 = data.getSku().get(2).getMrp() == 0 ? 0 : data.getSku().get(2).getMrp();
                    skuAmount3 = data.getSku().get(2).getAmount() == 0 ? 0 : data.getSku().get(2).getAmount();
                    sku1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    sku2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    sku3 = data.getSku().get(2).getWeight() + " " + data.getSku().get(2).getUnit();

                    mTxtInfoSkuUnitOne.setText(sku1);
                    mTxtInfoSkuUnitTwo.setText(sku2);
                    mTxtInfoSkuUnitThree.setText(sku3);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);

                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.VISIBLE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);

                    Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                    Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                    Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                    Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);
                    Config.debug("Weight1  unit1 " + sku1);
                    Config.debug("Weight2  unit2 " + sku2);
                    Config.debug("Weight3  unit3 " + sku3);
                    Config.debug("Weight4  unit4 " + sku4);

                    setupProductSkuTags(data.getSku().get(2));
                } else if (skuSize >= 4) {

                    skuMrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    skuAmount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    skuMrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    skuAmount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();
                    skuMrp3 = data.getSku().get(2).getMrp() == 0 ? 0 : data.getSku().get(2).getMrp();
                    skuAmount3 = data.getSku().get(2).getAmount() == 0 ? 0 : data.getSku().get(2).getAmount();
                    skuMrp4 = data.getSku().get(3).getMrp() == 0 ? 0 : data.getSku().get(3).getMrp();
                    skuAmount4 = data.getSku().get(3).getAmount() == 0 ? 0 : data.getSku().get(3).getAmount();
                    sku1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    sku2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    sku3 = data.getSku().get(2).getWeight() + " " + data.getSku().get(2).getUnit();
                    sku4 = data.getSku().get(3).getWeight() + " " + data.getSku().get(3).getUnit();

                    mTxtInfoSkuUnitOne.setText(sku1);
                    mTxtInfoSkuUnitTwo.setText(sku2);
                    mTxtInfoSkuUnitThree.setText(sku3);
                    mTxtInfoSkuUnitFour.setText(sku4);

                    Config.debug("Mrp1 " + skuMrp1 + " Amount1 " + skuAmount1);
                    Config.debug("Mrp2 " + skuMrp2 + " Amount2 " + skuAmount2);
                    Config.debug("Mrp3 " + skuMrp3 + " Amount3 " + skuAmount3);
                    Config.debug("Mrp4 " + skuMrp4 + " Amount4 " + skuAmount4);
                    Config.debug("Weight1  unit1 " + sku1);
                    Config.debug("Weight2  unit2 " + sku2);
                    Config.debug("Weight3  unit3 " + sku3);
                    Config.debug("Weight4  unit4 " + sku4);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitFour.setVisibility(View.VISIBLE);

                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.VISIBLE);
                    mViewInfoDividerThree.setVisibility(View.VISIBLE);
                    mViewInfoDividerFour.setVisibility(View.GONE);
                    setupProductSkuTags(data.getSku().get(3));
                }

                mProductPrice=skuAmount1;

                // The MRP is shown struck through only when the selling amount is lower. For
                // example, amount 90 and MRP 100 show a struck "₹ 100.0" next to "₹ 90.0", because
                // doubles are joined into text with one decimal.
                if (skuAmount1 < skuMrp1) {
                    mTxtInfoProductPrize.setText("₹ " + skuMrp1);
                    mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtInfoProductPrize.setText("");
                }

                mTxtInfoTorsaTixPrize.setText("₹ " + skuAmount1);
                mTxtInfoSkuLable.setText(sku1);

                if (!data.getSku().get(0).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(data.getSku().get(0).getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(View.GONE);
                }
                if (!data.getSku().get(0).getMasterDescription().equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(data.getSku().get(0).getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(View.GONE);
                }

            }

            setUpProductDataTags(data);
            setupProductSkuTags(data.getSku().get(0));
            // Util.calculateDiscount returns an empty string when there is nothing to show.
            // INVISIBLE, rather than GONE, keeps the badge's space in the layout.
            if (!Util.calculateDiscount(data.getSku().get(0).getAmount(), data.getSku().get(0).getMrp()).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(data.getSku().get(0).getAmount(), data.getSku().get(0).getMrp()));
            } else {
                mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setUpProductDataTags(ProductData data){
        // The nutrient value is compared, ignoring case, with the two enum values. Any other value
        // hides the veg marker but keeps its space.
        if(data.getNutrientValue().equalsIgnoreCase(ProductTagEnum.NON_VEG.getValue())){
            mVegTag.setVisibility(View.VISIBLE);
            mVegTag.setImageDrawable(getResources().getDrawable(R.drawable.ic_non_veg_tag));
        }else if(data.getNutrientValue().equalsIgnoreCase(ProductTagEnum.VEG.getValue())){
            mVegTag.setVisibility(View.VISIBLE);
            mVegTag.setImageDrawable(getResources().getDrawable(R.drawable.ic_veg_tag));
        }else{
            mVegTag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the tag row for one SKU. Only tag ids found in masterTagLookupMap with a non-empty
     * image path get a view. Ids 5, 7, 8, 9 and 20 set a background drawable, and 10 to 19 set a
     * text label. Any other qualifying id still adds a blank view. With a null SKU, the row is
     * emptied but left visible, and the grid tag is untouched.
     */
    private void setupProductSkuTags(ProductSku data){

        mTagsLayout.setVisibility(View.VISIBLE);
        mTagsLayout.removeAllViews();

        if(data!=null){

            List<Integer> additionalInfoTagList = data.getProductTagAddtionalInfoId();

            TextView tv;
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for(Integer tag:additionalInfoTagList){

                if(LBAppMembers.getInstance().masterTagLookupMap!=null
                        &&LBAppMembers.getInstance().masterTagLookupMap.get(tag)!=null
                        &&LBAppMembers.getInstance().masterTagLookupMap.get(tag).getImagePath()!=null
                        &&!LBAppMembers.getInstance().masterTagLookupMap.get(tag).getImagePath().equalsIgnoreCase("")){
                    tv = (TextView) inflater.inflate(R.layout.tag_text, null);
                    // Zero width with weight 1.0 splits the row equally among the tags; for
                    // example, three tags each take a third of the width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    params.setMargins(2, 2, 2, 2);
                    tv.setLayoutParams(params);
                    tv.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.MUSE_REGULAR));
                    if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 5) {
                        tv.setBackgroundResource(R.drawable.limited_stock);
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 7) {
                        tv.setBackgroundResource(R.drawable.bogo);
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 8) {
                        tv.setBackgroundResource(R.drawable.btgo);
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 9) {
                        tv.setBackgroundResource(R.drawable.free_prod);
                    }else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 20) {
                        tv.setBackgroundResource(R.drawable.bthgo);
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 10) {
                        tv.setText("FOOD");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 11) {
                        tv.setText("NON-FOOD");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 12) {
                        tv.setText("ZERO GLUTEN");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 13) {
                        tv.setText("HIGH FIBRE");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 14) {
                        tv.setText("IMPORTED");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 15) {
                        tv.setText("KID FRIENDLY");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 16) {
                        tv.setText("LOW CHOLESTEROL");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 17) {
                        tv.setText("LOW SODIUM");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 18) {
                        tv.setText("ORGANIC");
                    } else if (LBAppMembers.getInstance().masterTagLookupMap.get(tag).getTagId() == 19) {
                        tv.setText("SEASONAL");
                    }
                    mTagsLayout.addView(tv);
                }
            }

            if(mTagsLayout.getChildCount()==0){
                mTagsLayout.setVisibility(View.GONE);
            }

            mGridTag.setVisibility(View.INVISIBLE);

            // Only the first grid-visible tag id is considered. It shows the grid marker when it
            // maps to one of the listed drawables; otherwise the marker stays invisible.
            List<Integer> gridVisibleTagList = data.getProductTagGridVisibleId();

            if(gridVisibleTagList!=null&&gridVisibleTagList.size()>0){

                if(LBAppMembers.getInstance().masterTagLookupMap!=null
                        &&LBAppMembers.getInstance().masterTagLookupMap.get(gridVisibleTagList.get(0))!=null
                        &&LBAppMembers.getInstance().masterTagLookupMap.get(gridVisibleTagList.get(0)).getImagePath()!=null
                        &&!LBAppMembers.getInstance().masterTagLookupMap.get(gridVisibleTagList.get(0)).getImagePath().equalsIgnoreCase("")) {

                    Filters.Filter filter = LBAppMembers.getInstance().masterTagLookupMap.get(gridVisibleTagList.get(0));

                    mGridTag.setVisibility(View.VISIBLE);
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
                    }else if (filter.getTagId() == 20) {
                        mGridTag.setImageResource(R.drawable.bthgo);
                    }else {
                        mGridTag.setVisibility(View.INVISIBLE);
                    }
                }
            }

        }

    }

    @Override
    public void onProductClick(int position) {

        // The order matters here. Clearing the fields and nulling productData first means the
        // buttons and labels stay inactive until the tag-20 reply. The dialog is shown at once,
        // with its progress bar running. position must still index the current mArr.
        resetSkuData();
        productData = null;
        getProductDetails(mArr.get(position).getProductId(),20);
        Config.debug(" position " + mArr.get(position).getProductId());
        mDialogInfo.show();

        details = new TrackDetails();
        details.setEventType("ViewDetails");
        details.setScreenName("Search");
        details.setCategoryName("SearchResult");
        details.setActionName("ViewSearchResults");
        details.setLabel("SearchProductBrowsing");
        details.setProductName(mArr.get(position).getProductName());
        EventTracker.TrackEvent(getActivity(), details);
    }

    @Override
    public void onAddProductToListClick(int position) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideKeyboard();

            if (((BaseActivity) getActivity()).isUserLoggedIn()) {

                // List adds from a row always use the first SKU's id, and the tag-800 reply opens
                // the list picker. A logged-out user goes through the same login hand-off as the
                // dialog's add-to-list button.
                getSKUListDetails(mArr.get(position).getSku().get(0).getSkuId(),800);

                Config.debug(" position " + mArr.get(position).getProductId());
            } else {
                mBaseActivity.removeFragment(this);
                if (getActivity() instanceof SubCatTabActivity) {
                    ((SubCatTabActivity) getActivity()).loadLoginFragment();
                } else if (getActivity() instanceof ProductSearchActivity) {
                    ((ProductSearchActivity) getActivity()).loadLoginFragment();
                } else if (getActivity() instanceof TorsaTixActivity) {
                    ((TorsaTixActivity) getActivity()).loadLoginFragment();
                }
            }
        }
    }

    private void getSKUListDetails(int skuIdId, int tag) {
        // Unlike the other request helpers, this one shows a toast when there is no connection. It
        // uses the search progress bar rather than the dialog's.
        if (Config.isNetConnected(getActivity())) {
            try {
                mProgSearch.setVisibility(View.VISIBLE);
                mInstance.getJsonData(Config.FETCH_SKU_DIFF_LIST + skuIdId, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showToast("No Internet Connection");
        }
    }

    void getCartRow(int skuId) {
        // This local mInstance hides the NetworkCall field of the same name. It selects the cart
        // rows whose skuId column equals the given id, and they arrive in onCompleteRetrieval
        // under tag 30.
        DatabaseOperation<Object> mInstance = new DatabaseOperation<Object>(SearchFragment.this, getActivity(), null, 30, Config.Records.SELECT);
        mInstance.setColumn_name("skuId");
        mInstance.setValue(skuId);
        mInstance.execute();
    }

    void createSyncJson(Cart data, boolean isDelete) {

        // The sync payload always carries Config.DEFAULT_QTY as the quantity, not the cart row's
        // qty. Gson's output is parsed into a JSONObject and posted to the add-to-cart endpoint,
        // and the reply arrives under tag 21.
        SyncCartItems syncCart = new SyncCartItems();
        syncCart.setSkuId(data.getSkuId());
        syncCart.setProdId(data.getProductId());
        syncCart.setWeightCode(data.getWeightCode());
        syncCart.setQuantity(Config.DEFAULT_QTY);
        syncCart.setIsDeleted(isDelete);

        Gson gson = new Gson();
        try {
            syncCart(new JSONObject(gson.toJson(syncCart)));

            Config.debug("sync json " + new JSONObject(gson.toJson(syncCart)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void syncCart(JSONObject json) {
        mInstance.postJsonData(Config.ADD_TO_CART, json, 21);
    }

    void showSku1() {
        if (productData != null) {

            int skuSize = productData.getSku().size();
            if (skuSize != 0) {

                // The old slideshow must be cancelled before showSKUSpecificProdImage, because
                // that call overwrites mItemInfoTimerTask with a new task. Cancelling afterwards
                // would stop the new task and leave the old one running. runItemInfoTimerTask at
                // the end then schedules the new task, but only when this SKU has several images.
                cancelItemInfoTimerTask();
                showSKUSpecificProdImage(productData, 0);

                double skuMrp1 = productData.getSku().get(0).getMrp() == 0 ? 0 : productData.getSku().get(0).getMrp();
                double skuAmount1 = productData.getSku().get(0).getAmount() == 0 ? 0 : productData.getSku().get(0).getAmount();
                String sku1 = productData.getSku().get(0).getWeight() + " " + productData.getSku().get(0).getUnit();
                mProductPrice=skuAmount1;
                // Recording the id and weight code here means a later add-to-cart or add-to-list
                // acts on this SKU.
                mProductSkuId = productData.getSku().get(0).getSkuId();
                mProductWeightCode=productData.getSku().get(0).getWeightCode();
                if (skuAmount1 < skuMrp1) {
                    mTxtInfoProductPrize.setText("₹ " + skuMrp1);
                    mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtInfoProductPrize.setText("");
                }
                mTxtInfoTorsaTixPrize.setText("₹ " + skuAmount1);
                mTxtInfoSkuLable.setText(sku1);

                if (!Util.calculateDiscount(skuAmount1, skuMrp1).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(skuAmount1, skuMrp1));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
                }

                if (!productData.getSku().get(0).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(productData.getSku().get(0).getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(View.GONE);
                }

                if (!productData.getSku().get(0).getMasterDescription().equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(productData.getSku().get(0).getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(View.GONE);
                }
                setupProductSkuTags(productData.getSku().get(0));
                highlightCodeSelectedSku(1, skuSize);
                runItemInfoTimerTask();
            }
        }
    }

    /**
     * This shows the second SKU. It relies on the second label being visible only when at least
     * two SKUs exist, because skuSize != 0 alone does not guarantee index 1. The master
     * description still comes from the first SKU.
     */
    void showSku2() {
        if (productData != null) {

            int skuSize = productData.getSku().size();
            if (skuSize != 0) {

                cancelItemInfoTimerTask();

                showSKUSpecificProdImage(productData, 1);

                double skuMrp2 = productData.getSku().get(1).getMrp() == 0 ? 0 : productData.getSku().get(1).getMrp();
                double skuAmount2 = productData.getSku().get(1).getAmount() == 0 ? 0 : productData.getSku().get(1).getAmount();
                String sku2 = productData.getSku().get(1).getWeight() + " " + productData.getSku().get(1).getUnit();

                // These three fields move the selection to the second SKU, so the dialog's add
                // buttons now act on it.
                mProductPrice=skuAmount2;
                mProductSkuId = productData.getSku().get(1).getSkuId();
                mProductWeightCode=productData.getSku().get(1).getWeightCode();

                if (skuAmount2 < skuMrp2) {
                    mTxtInfoProductPrize.setText("₹ " + skuMrp2);
                    mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtInfoProductPrize.setText("");
                }
                mTxtInfoTorsaTixPrize.setText("₹ " + skuAmount2);
                mTxtInfoSkuLable.setText(sku2);
                if (!productData.getSku().get(1).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(productData.getSku().get(1).getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(View.GONE);
                }

                if (!productData.getSku().get(0).getMasterDescription().equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(productData.getSku().get(0).getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(View.GONE);
                }
                if (!Util.calculateDiscount(skuAmount2, skuMrp2).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(skuAmount2, skuMrp2));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
                }
                setupProductSkuTags(productData.getSku().get(1));
                // Label two turns black and the other visible labels turn green.
                highlightCodeSelectedSku(2, skuSize);
                runItemInfoTimerTask();
            }
        }
    }

    /**
     * This shows the third SKU and is reachable only through the third label, which is visible
     * only for three or more SKUs. The master description comes from the first SKU.
     */
    void showSku3() {
        if (productData != null) {

            int skuSize = productData.getSku().size();
            if (skuSize != 0) {

                cancelItemInfoTimerTask();

                showSKUSpecificProdImage(productData, 2);

                double skuMrp3 = productData.getSku().get(2).getMrp() == 0 ? 0 : productData.getSku().get(2).getMrp();
                double skuAmount3 = productData.getSku().get(2).getAmount() == 0 ? 0 : productData.getSku().get(2).getAmount();
                String sku3 = productData.getSku().get(2).getWeight() + " " + productData.getSku().get(2).getUnit();

                // The selection moves to the third SKU, so the cart and list buttons act on it.
                mProductPrice=skuAmount3;
                mProductSkuId = productData.getSku().get(2).getSkuId();
                mProductWeightCode=productData.getSku().get(2).getWeightCode();

                if (skuAmount3 < skuMrp3) {
                    mTxtInfoProductPrize.setText("₹ " + skuMrp3);
                    mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtInfoProductPrize.setText("");
                }
                mTxtInfoTorsaTixPrize.setText("₹ " + skuAmount3);
                mTxtInfoSkuLable.setText(sku3);
                if (!productData.getSku().get(2).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(productData.getSku().get(2).getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(View.GONE);
                }
                if (!productData.getSku().get(0).getMasterDescription().equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(productData.getSku().get(0).getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(View.GONE);
                }
                if (!Util.calculateDiscount(skuAmount3, skuMrp3).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(skuAmount3, skuMrp3));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
                }
                setupProductSkuTags(productData.getSku().get(2));
                highlightCodeSelectedSku(3, skuSize);
                runItemInfoTimerTask();
            }
        }
    }

    /**
     * This shows the fourth SKU and is reachable only through the fourth label, which is visible
     * only for four or more SKUs. The master description comes from the first SKU.
     */
    void showSku4() {
        if (productData != null) {

            int skuSize = productData.getSku().size();
            if (skuSize != 0) {
                cancelItemInfoTimerTask();
                showSKUSpecificProdImage(productData, 3);

                double skuMrp4 = productData.getSku().get(3).getMrp() == 0 ? 0 : productData.getSku().get(3).getMrp();
                double skuAmount4 = productData.getSku().get(3).getAmount() == 0 ? 0 : productData.getSku().get(3).getAmount();
                String sku4 = productData.getSku().get(3).getWeight() + " " + productData.getSku().get(3).getUnit();

                // The selection moves to the fourth SKU. A product with more than four SKUs has no
                // label for the rest, so they cannot be selected here.
                mProductPrice=skuAmount4;
                mProductSkuId = productData.getSku().get(3).getSkuId();
                mProductWeightCode=productData.getSku().get(3).getWeightCode();

                if (skuAmount4 < skuMrp4) {
                    mTxtInfoProductPrize.setText("₹ " + skuMrp4);
                    mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtInfoProductPrize.setText("");
                }
                mTxtInfoTorsaTixPrize.setText("₹ " + skuAmount4);
                mTxtInfoSkuLable.setText(sku4);
                if (!productData.getSku().get(3).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(productData.getSku().get(3).getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(View.GONE);
                }
                if (!productData.getSku().get(0).getMasterDescription().equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(productData.getSku().get(0).getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(View.GONE);
                }
                if (!Util.calculateDiscount(skuAmount4, skuMrp4).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(skuAmount4, skuMrp4));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
                }
                setupProductSkuTags(productData.getSku().get(3));
                highlightCodeSelectedSku(4, skuSize);
                runItemInfoTimerTask();

            }
        }
    }

    /**
     * skuSize is clamped to 4, the number of labels. For example, with six SKUs and the second
     * selected, all four labels turn green and label two turns black. With a size of 0, no label
     * turns green, but label one still turns black when it is the selected one.
     */
    private void highlightCodeSelectedSku(int skuToBeHighlighted, int skuSize) {
        if (getActivity() != null) {
            // every shown SKU turns green first; the falls-through are intended
            switch (skuSize > 4 ? 4 : skuSize) {
                case 4:
                    mTxtInfoSkuUnitFour.setTextColor(getResources().getColor(R.color.app_green));
                case 3:
                    mTxtInfoSkuUnitThree.setTextColor(getResources().getColor(R.color.app_green));
                case 2:
                    mTxtInfoSkuUnitTwo.setTextColor(getResources().getColor(R.color.app_green));
                case 1:
                    mTxtInfoSkuUnitOne.setTextColor(getResources().getColor(R.color.app_green));
                    break;
            }

            switch (skuToBeHighlighted) {
                case 1:
                    mTxtInfoSkuUnitOne.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 2:
                    mTxtInfoSkuUnitTwo.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 3:
                    mTxtInfoSkuUnitThree.setTextColor(getResources().getColor(R.color.black));
                    break;
                case 4:
                    mTxtInfoSkuUnitFour.setTextColor(getResources().getColor(R.color.black));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Labels are matched by view id, so the four label ids in the dialog layout must be
        // distinct.
        if (v.getId() == mTxtInfoSkuUnitOne.getId()) {
            showSku1();
        } else if (v.getId() == mTxtInfoSkuUnitTwo.getId()) {
            showSku2();
        } else if (v.getId() == mTxtInfoSkuUnitThree.getId()) {
            showSku3();
        } else if (v.getId() == mTxtInfoSkuUnitFour.getId()) {
            showSku4();
        }
    }

    /**
     * Gives the pager a single page whose path is null, so it has something to show before any
     * product loads. How a null path is drawn is up to ProductInfoAdapter.
     */
    private void resetProductImage(){
        mItemInfoImagePaths.clear();
        mItemInfoImagePaths.add(null);
        mItemInfoAdapter.notifyDataSetChanged();
    }

}
