/*
 * Runs the main shopping screen: it hosts the categories, product grid, search, login, cart and
 * grocery-list fragments, plus a slide-up grammage panel and a product info dialog for the product
 * the user touches. Clicks, touches, drags, dialog dismissals, database callbacks and network
 * responses all come back to this activity, which dispatches on view ids or on the numeric tags it
 * passed when starting each request. A back-stack listener recomputes the visibility flags (grid,
 * search, login, cart and others) that the touch, click and drag handlers read later. The cart
 * icon acts as a tap target, a swipe control for grid pages and a drop target for dragged
 * products. Downloaded filter tags are turned into lookup maps that drive the tag badges on the
 * panel and the dialog.
 */
package com.torsatix.lbapp;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.squareup.picasso.PicassoTools;
import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.classes.ProductTagEnum;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.CheckAppVersion;
import com.torsatix.model.Cities;
import com.torsatix.model.FetchAllList;
import com.torsatix.model.Filters;
import com.torsatix.model.Grocery;
import com.torsatix.model.MenuChild;
import com.torsatix.model.MenuGroup;
import com.torsatix.model.NPSData;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.ServerConfig;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.SyncCartItems;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.BadgeView;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config.CustomFonts;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.MochMenuDialog;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.OnSingleClickListener;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Tutorial;
import com.torsatix.utility.TutorialSharedPref.TutorialEnum;
import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialView;
import com.torsatix.utility.Util;
import com.viewpagerindicator.CirclePageIndicator;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for menu clicks, touches, dismissals, row touches, grid page
 * changes, database completions, network responses, Google API callbacks and bulk cart sync, so
 * each handler has to tell its sources apart by view id or request tag.
 */
public class TorsaTixActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
		View.OnTouchListener, ExpandableListView.OnGroupClickListener, DialogInterface.OnDismissListener, onRowTouch,
		View.OnClickListener, DatabaseCallBack, onGridPageChange, NetworkReceiver, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ProductFragment.OnResponseReceivedListener, SyncBulkResponse {

	/**
	 * Same text as the orientation string productAdditionEventTracking compares against for
	 * additions made by dropping a product on the cart.
	 */
	private static final String DRAG_PRODUCT_TO_CART = "dragProductToCart";

	private PeopleData pdata;

	/**
	 * Shared tracking record; each tracking helper replaces it with a fresh TrackDetails before
	 * filling and sending it, so no value carries over between events.
	 */
	private TrackDetails details;
	private FrameLayout mCategFragmentContainer;

	private LinearLayout mTagsLayout;

	private TextView mTxtTitle;

	private ImageView mImgMenu, mImgSearch, mImgGroceryList;

	private int mCartId;

	private LinearLayout mTickerLayout;
	private View mLayoutTicker;

	/**
	 * Recomputed on every back-stack change; true while a CategoriesFragment is added.
	 */
	private boolean isCategorieVisible = false;

	private ProfileDetails profile;
	private View mShadow;
	public ImageView mImgFilter;
	private TextView mTxtRupee, mTxtBill;

	private FrameLayout mFragmentContainer;
	private RelativeLayout mRelGramLayout;
	private LinearLayout mHeaderLayout;

	private ImageView mVegTag, mGridTag;

	/**
	 * Same text as the orientation string productAdditionEventTracking compares against for
	 * additions made from the info dialog.
	 */
	private static final String ADD_PRODUCT_TO_CART = "addProductToCart";

	// price tag lookup map
	public HashMap<Integer, Filters.Filter> priceTagLookupMap;

	// master tag lookup map
	public HashMap<Integer, Filters.Filter> masterTagLookupMap;

	// offer tag lookup map
	public HashMap<Integer, Filters.Filter> offerTagLookupMap;

	/**
	 * Like the three maps above, keyed by tag id and replaced as a whole on the UI thread after
	 * the filter download (response tag 50) finishes; these stay null until then, and code that
	 * reads them checks for null.
	 */
	public HashMap<Integer, Filters.Filter> featureTagLookupMap;

	/**
	 * Push-up animators target the grammage panel and fade animators target the shadow; only the
	 * two "out" animators carry listeners, which hide their view once the animation ends.
	 */
	private AnimatorSet animPushUpIn;
	private AnimatorSet animPushUpOut;
	private AnimatorSet animShadowFadeIn;
	private AnimatorSet animShadowFadeOut;

	/**
	 * Static, so the expanded category group survives activity recreation; it is handed to
	 * CategoriesFragment as "expandedPosition" and set through expandCategPosition.
	 */
	private static int openedGroupPosition = -1;

	/**
	 * Static editor on "TermsAndConditionPref"; the logout path in onSyncComplete uses it to wipe
	 * that preference file.
	 */
	private static SharedPreferences.Editor editor;

	private static final String[] permission_Array = {"read_stream", "email"};

	/**
	 * Static time in milliseconds of the last back press at the root screen; a second press within
	 * 2000 ms of it exits.
	 */
	private static long back_pressed = 0L;

	/**
	 * Holds just "email", filled in onCreate.
	 */
	List<String> permissions;

	private NetworkCall mInstance;

	/**
	 * The same 50-pixel swipe threshold is written as a literal in onTouch.
	 */
	static final int MIN_DISTANCE = 50;
	/**
	 * X position captured at ACTION_DOWN on the cart icon; x2 is captured at ACTION_UP and the
	 * difference decides between swipe and tap.
	 */
	private float x1;

	private float x2;

	private boolean mSignInClicked = false;

	/**
	 * Reset to 0 by the back-press paths that pop or remove a fragment.
	 */
	public int pressCounter;

	private ConnectionResult mConnectionResult = null;

	/**
	 * Built in onCreate, connected in onResume, disconnected in onPause and reconnected when the
	 * connection is suspended.
	 */
	private GoogleApiClient mGoogleApiClient;

	private boolean mIntentInProgress;

	private static final int RC_SIGN_IN = 0;

	/**
	 * Holds the logout confirmation dialog built by confirmLogout.
	 */
	DialogFragment dialogFragment;

	private Dialog mGooglePlusDialog;

	/**
	 * "CityPref" preferences; getExpressDeliveryAvailability reads "city_code" from it, so it must
	 * be assigned in onCreate before any availability request.
	 */
	private SharedPreferences cityPref;

	private SharedPreferences.Editor mEditor;

	/**
	 * Set when search covers the categories container and cleared by showCategories when that
	 * container is shown again.
	 */
	private boolean mSearchedFlag;

	private String birthday = "";
	private String email = "";

	/**
	 * Image pager inside the info dialog; it is only made visible when the chosen SKU has more
	 * than one image path.
	 */
	private ViewPager mItemInfoPager;

	private ProductInfoAdapter mItemInfoAdapter;

	/**
	 * One Timer for the activity that drives the dialog's image slideshow; onDestroy cancels it
	 * and sets it to null.
	 */
	private Timer mItemInfoTimer;

	/**
	 * Slideshow task rebuilt by showSKUSpecificProdImage for each multi-image SKU;
	 * cancelItemInfoTimerTask cancels and clears it.
	 */
	private TimerTask mItemInfoTimerTask;

	private Dialog mDialogInfo;

	private CirclePageIndicator mIteminfoIndicator;

	private ImageView mImgCart, mImgCartLeft, mImgCartRight, mImgInfoAddToList;

	private TextView mTxtInfoSkuLable, mTxtInfoSkuDesc,
			mTxtInfoTorsaTixPrize, mTxtInfoProductPrize, mTxtInfoProductTitle, mTxtInfoBrandTitle, mTxtInfoDescription;

	private ImageView mImgProductImage;

	/**
	 * One-based index of the SKU picked in the grammage panel (1 to 4); the info icon reopens the
	 * dialog on that SKU.
	 */
	private int mSkuUnit = 1;

	private ExpandableListView mMenuList;

	/**
	 * Product grid page last reported by onGridPageChanged; reset to 0 when the grid leaves the
	 * back stack, and read to choose which cart arrows show.
	 */
	private int mCurrentPage = 0;

	private ArrayList<String> mItemInfoImagePaths;

	/**
	 * Selling price of the currently selected SKU; createCartItem stores it as the cart row's
	 * product price.
	 */
	private double mProductPrize = 0;

	/**
	 * Written on the Timer thread by the slideshow task and read back on the UI thread to advance
	 * the pager.
	 */
	private int mItemInfoCurrentItem;

	/**
	 * Gate for runItemInfoTimerTask: the slideshow is only scheduled when the current SKU has
	 * several images.
	 */
	private boolean mIsItemInfoMultiImage;

	/**
	 * Quantity put on every cart row created here; nothing in this class changes it from 1.
	 */
	private int mProductQuantity = 1;

	/**
	 * Id of the selected SKU; createCartItem searches the product's SKUs for it, and after
	 * insertion getCartRow queries the cart by it.
	 */
	private int mProductSkuId = 0;

	private ImageView mImgCloseGram;

	/**
	 * Set true when a drag enters the info icon and opens the dialog, so the drag-end and drop
	 * handlers skip their own shadow fade; reset to false on each row touch.
	 */
	private boolean isAnimationDone = false;

	private TextView mTxtInfoSkuDiscount;

	private View mViewInfoDividerFour, mViewInfoDividerThree, mViewInfoDividerTwo, mViewInfoDividerOne;

	private ImageView mImgSkuInfo;

	private TextView mTxtInfoSkuUnitFour, mTxtInfoSkuUnitThree, mTxtInfoSkuUnitTwo, mTxtInfoSkuUnitOne;

	/**
	 * True while the product grid (or the search-result grid) is on the back stack; onTouch only
	 * treats cart gestures as page swipes when it is set.
	 */
	private boolean isGridVisible = false;

	/**
	 * Set from the back stack when the grocery fragment is added; with isCart, isSearchVisible,
	 * isLoginVisible and isRegisterVisible it blocks grid swiping from the cart icon.
	 */
	private boolean isRememberToBuy = false;

	private boolean isCart = false;

	private TextView mTxtSkuUnitTwo;

	private TextView mTxtSkuUnitOne;

	private TextView mTxtSkuUnitThree;

	private TextView mTxtSkuUnitFour;

	private TextView mTxtTorsaTixPrice;

	private TextView mTxtProductPrice;

	private TextView mTxtProductTitle;

	/**
	 * Product grid pager taken from ProductFragment on each back-stack change; the page arrows and
	 * swipe handling move it.
	 */
	private CustomViewPager mViewPager;

	private boolean isSearchVisible = false;

	private boolean isLoginVisible = false;

	private boolean isRegisterVisible = false;

	private TextView mImgInfoAddToCart;

	private SharedPreferences pref;

	/**
	 * Shared database helper; its DAOs back the grocery, filter and profile operations started
	 * here.
	 */
	private DBHelper mDbHelper;

	private Dao<Grocery, Integer> mDao;

	private Dao<Filters.Filter, Integer> filterDao;

	private Dao<ProfileDetails, Integer> mUserProfileDao;

	/**
	 * Shared bulk cart sync helper; results reach either this activity's onSyncComplete (the
	 * logout path) or an inline callback.
	 */
	private SyncBulkCartDataUtil mSync;

	/**
	 * "GroceryInitList" preferences whose "AddGrocery" flag stays true until the first grocery
	 * insertion completes.
	 */
	private SharedPreferences mGroceryPref;

	/**
	 * "ForcedLogoutPrefs" preferences holding "logout_time", the gate for server-requested
	 * logouts.
	 */
	private SharedPreferences logoutPref;

	/**
	 * Created in onCreate on the UI thread, so posted runnables run there; used to defer animation
	 * starts and cart image updates.
	 */
	private Handler mHandler;

	/**
	 * Built by createCartItem and read right after it by productAdditionEventTracking, so
	 * additions must create the cart item before tracking.
	 */
	private ProductsAnalytics anylProduct;

	private ProductsAnalytics dragProduct;

	/**
	 * Product currently shown in the grammage panel and info dialog; set by onRowViewTouch and
	 * showProductInfoDialog and read by the SKU, cart, list and drag handlers.
	 */
	private ProductData data;

	/**
	 * Back-stack depth, refreshed by the back-stack listener and saved and restored with instance
	 * state; onBackPressed and the express-delivery response branch on it.
	 */
	int backStackCount = 0;

	public int tempSubcatId = 0;

	/**
	 * Image size from the imgheight and imgWidth dimension resources, read once in onCreate.
	 */
	int imgHeight = 0;
	int imgWidth = 0;

	/**
	 * Copy of "AddGrocery" read once in onCreate; true means the seed grocery list has not been
	 * inserted yet.
	 */
	private boolean isFirstTime = false;

    /**
     * Hides the shadow once its fade-out finishes, so the faded view leaves the layout instead of
     * staying VISIBLE.
     */
    private class AnimShadowFadeOutListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mShadow.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Hides the grammage panel once its push-out finishes, so the panel leaves the layout after
     * sliding away.
     */
    private class AnimPushOutListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mRelGramLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Builds all views and dialogs, loads preferences and animators, wires listeners, and on a
     * fresh start places the categories fragment and starts the server checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_banya);

        // Shared sync helper, also used by the city-change and logout paths.
        mSync = SyncBulkCartDataUtil.getInstance();

        mHandler = new Handler();

        // The client is only built here; onResume connects it and onPause disconnects it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
        mDbHelper = DBHelper.getInstance(mContext);
        mDao = mDbHelper.getGroceryDao();
        filterDao = DBHelper.getInstance(mContext).getFilterDao();
        // The seed-list flag is read before createGroceryItem runs further down, which depends on
        // it.
        mGroceryPref = getSharedPreferences("GroceryInitList", Context.MODE_PRIVATE);
        isFirstTime = mGroceryPref.getBoolean("AddGrocery", true);
        imgHeight = (int) mContext.getResources().getDimension(R.dimen.imgheight);
        imgWidth = (int) mContext.getResources().getDimension(R.dimen.imgWidth);
        // The sign-in dialog is inflated here but not shown by any code in this class.
        mGooglePlusDialog = new Dialog(mContext);
        mGooglePlusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mGooglePlusDialog.setContentView(R.layout.activity_google_plus_login);

        /*
         * Custom dialog that displays the product information
         */
        mDialogInfo = new Dialog(mContext);
        // Info dialog without a title and with a transparent window background, so only the
        // layout's own shape shows.
        mDialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogInfo.setContentView(R.layout.layout_productinfo_dialog);
        mDialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On dismiss the first sku of the product is highlighted again and
        // the descriptions are shown
        mDialogInfo.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // data is null until a row is touched or showProductInfoDialog runs, so the dialog
                // can be dismissed before there is a product to re-highlight.
                if (data != null) {
                    highlightCodeSelectedSku(1, data.getSku().size());
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                }
                Tutorial tutorial = new Tutorial(TorsaTixActivity.this);
                tutorial.show(TutorialEnum.SEARCH, mImgSearch);
                // Stops the slideshow so the timer no longer moves a pager that is off screen.
                cancelItemInfoTimerTask();
            }
        });

        mDbHelper = DBHelper.getInstance(mContext);
        mUserProfileDao = mDbHelper.getUserProfileDao();

        // Network results come back to this activity's onResponse carrying the tag passed with
        // each request.
        mInstance = new NetworkCall(mContext, this);

        mShadow = findViewById(R.id.viewShadow);
        mImgMenu = (ImageView) findViewById(R.id.imgMenu);
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mImgFilter = (ImageView) findViewById(R.id.imgFilter);
        mImgDeliverNow = (ImageView) findViewById(R.id.imgDeliverNow);
        mHeaderLayout = (LinearLayout) findViewById(R.id.headerLayout);
        mRelGramLayout = (RelativeLayout) findViewById(R.id.relGramLayout);
        mImgGroceryList = (ImageView) findViewById(R.id.imgGroceryList);
        mImgCart = (ImageView) findViewById(R.id.imgCart);
        mImgCartLeft = (ImageView) findViewById(R.id.imgCartLeft);
        mImgCartRight = (ImageView) findViewById(R.id.imgCartRight);

        mLayoutTicker = findViewById(R.id.layoutTicker);
        mTickerLayout = (LinearLayout) findViewById(R.id.tickrLayout);

        // Top Bar Layout
        mTxtTitle = (TextView) findViewById(R.id.title);
        mTxtTitle.setSelected(true);
        mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.BITTER_REGULAR));
        mTxtBill = (TextView) findViewById(R.id.amountCounter);
        mTxtBill.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.DS_DIGI), Typeface.BOLD);

        mTxtRupee = (TextView) findViewById(R.id.rupeeText);
        mTxtRupee.setTypeface(Config.getCustomTypeFace(mContext,
                Config.CustomFonts.DS_DIGI));
        mTxtProductTitle = (TextView) findViewById(R.id.txtProductTitle);
        mTxtProductPrice = (TextView) findViewById(R.id.txtProductPrice);
        mTxtTorsaTixPrice = (TextView) findViewById(R.id.txtTorsaTixPrice);
        mTxtSkuUnitOne = (TextView) findViewById(R.id.txtSkuUnitOne);
        mTxtSkuUnitTwo = (TextView) findViewById(R.id.txtSkuUnitTwo);
        mTxtSkuUnitThree = (TextView) findViewById(R.id.txtSkuUnitThree);
        mTxtSkuUnitFour = (TextView) findViewById(R.id.txtSkuUnitFour);
        mImgSkuInfo = (ImageView) findViewById(R.id.imgSkuInfo);
        mTxtInfoSkuDiscount = (TextView) mDialogInfo
                .findViewById(R.id.txtSkuDiscount);

        // The same list object is shared with the adapter, so clearing or filling it changes what
        // the pager shows after notifyDataSetChanged.
        mItemInfoImagePaths = new ArrayList<String>();
        mItemInfoAdapter = new ProductInfoAdapter(mContext,
                mItemInfoImagePaths);

        mItemInfoPager = (ViewPager) mDialogInfo
                .findViewById(R.id.vpgProdDesc);
        mIteminfoIndicator = (CirclePageIndicator) mDialogInfo
                .findViewById(R.id.indicator);
        if (mItemInfoPager != null) {
            mItemInfoPager.setAdapter(mItemInfoAdapter);
        }
        mIteminfoIndicator.setViewPager(mItemInfoPager);
        // Lifting a finger off the pager cancels the slideshow so a manual swipe is not
        // overridden; returning false lets the pager still handle the swipe.
        mItemInfoPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    cancelItemInfoTimerTask();
                }
                v.performClick();
                return false;
            }
        });

        // In onCreate the menu icon has not been laid out yet, so this position can be stale;
        // showMenu rebuilds the dialog with a fresh position on each open.
        int[] posXY = new int[2];
        mImgMenu.getLocationOnScreen(posXY);
        mMenuDialog = new MochMenuDialog(mContext, isUserLoggedIn(), posXY, mSession,
                (FrameLayout) findViewById(R.id.frmFragmentContainer));

        mItemInfoTimer = new Timer();
        // Puts a single null path in the list so the dialog pager has one placeholder page before
        // any product is chosen.
        resetProductImage();
        mTagsLayout = (LinearLayout) mDialogInfo.findViewById(R.id.tags_layout);
        mVegTag = (ImageView) mDialogInfo.findViewById(R.id.imgVegTag);
        mGridTag = (ImageView) mDialogInfo.findViewById(R.id.imgGridTag);

        mImgCloseGram = (ImageView) findViewById(R.id.imgCloseGram);
        mImgCloseGram.setVisibility(View.GONE);

        mTxtProductTitle.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT), Typeface.BOLD);
        mTxtProductPrice.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT), Typeface.BOLD);
        mTxtTorsaTixPrice.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT), Typeface.BOLD);
        mTxtSkuUnitOne.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));
        mTxtSkuUnitTwo.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));
        mTxtSkuUnitThree.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));
        mTxtSkuUnitFour.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));

        mTxtInfoProductTitle = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoProductTitle);
        mTxtInfoBrandTitle = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoProductBrand);
        mTxtInfoSkuDesc = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoSkuDesc);

        mTxtInfoProductPrize = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoProductPrize);
        mTxtInfoTorsaTixPrize = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoTorsaTixPrize);

        mTxtInfoSkuUnitOne = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoSkuUnitOne);
        mTxtInfoSkuUnitTwo = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoSkuUnitTwo);

        mTxtInfoSkuUnitThree = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoSkuUnitThree);

        mTxtInfoSkuUnitFour = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoSkuUnitFour);

        mImgProductImage = (ImageView) mDialogInfo
                .findViewById(R.id.imgProdDesc);
        mTxtInfoDescription = (TextView) mDialogInfo
                .findViewById(R.id.txtInfoDesc);
        mTxtInfoSkuLable = (TextView) mDialogInfo
                .findViewById(R.id.txtSkuLable);

        mTxtInfoProductTitle.setSelected(true);
        mTxtInfoBrandTitle.setSelected(true);

        mTxtInfoProductTitle.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));
        mTxtInfoBrandTitle.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));
        mTxtInfoSkuDesc.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));
        mTxtInfoProductPrize.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));
        mTxtInfoTorsaTixPrize.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));
        mTxtInfoDescription.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));
        mTxtInfoSkuDiscount.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));
        mTxtInfoSkuUnitOne.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuUnitTwo.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuUnitThree.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuUnitFour.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.MUSE_LIGHT));
        mTxtInfoSkuLable.setTypeface(Config.getCustomTypeFace(mContext,
                CustomFonts.BITTER_REGULAR_2));

        mImgInfoAddToCart = (TextView) mDialogInfo
                .findViewById(R.id.imgInfoAddToCart);
        mImgInfoAddToList = (ImageView) mDialogInfo
                .findViewById(R.id.imgInfoAddToList);

        // Both the dialog's and the panel's SKU labels go to this activity's onClick; dialog
        // labels also restart the slideshow, panel labels also record mSkuUnit.
        mTxtInfoSkuUnitOne.setOnClickListener(this);
        mTxtInfoSkuUnitTwo.setOnClickListener(this);
        mTxtInfoSkuUnitThree.setOnClickListener(this);
        mTxtInfoSkuUnitFour.setOnClickListener(this);

        mTxtSkuUnitOne.setOnClickListener(this);
        mTxtSkuUnitTwo.setOnClickListener(this);
        mTxtSkuUnitThree.setOnClickListener(this);
        mTxtSkuUnitFour.setOnClickListener(this);

        mImgSkuInfo.setOnClickListener(this);
        mImgInfoAddToCart.setOnClickListener(this);
        mImgInfoAddToList.setOnClickListener(this);

        mViewInfoDividerOne = mDialogInfo.findViewById(R.id.skuInfoDividerOne);
        mViewInfoDividerTwo = mDialogInfo.findViewById(R.id.skuInfoDividerTwo);
        mViewInfoDividerThree = mDialogInfo
                .findViewById(R.id.skuInfoDividerThree);
        mViewInfoDividerFour = mDialogInfo
                .findViewById(R.id.skuInfoDividerFour);
        mFragmentContainer = (FrameLayout) findViewById(R.id.frmFragmentContainer);
        mCategFragmentContainer = (FrameLayout) findViewById(R.id.frmCatFragmentContainer);

        // The menu list comes from the dialog built above; its child and group clicks are routed
        // to this activity further down.
        mMenuList = (ExpandableListView) mMenuDialog
                .findViewById(R.id.lstMenu);

        mMenuDialog.setMenuAdapter();

        // Animators are inflated once and reused; each start replays on its target view.
        animShadowFadeIn = (AnimatorSet)
                AnimatorInflater.loadAnimator(TorsaTixActivity.this, R.anim.shadow_fade_in);
        animShadowFadeIn.setTarget(mShadow);
        animShadowFadeOut = (AnimatorSet)
                AnimatorInflater.loadAnimator(TorsaTixActivity.this, R.anim.shadow_fade_out);
        animShadowFadeOut.setTarget(mShadow);
        animPushUpIn = (AnimatorSet)
                AnimatorInflater.loadAnimator(TorsaTixActivity.this, R.anim.grammage_push_up_in);
        animPushUpIn.setTarget(mRelGramLayout);
        animPushUpOut = (AnimatorSet)
                AnimatorInflater.loadAnimator(TorsaTixActivity.this, R.anim.grammage_push_up_out);
        animPushUpOut.setTarget(mRelGramLayout);
        // Only the out animations get end listeners, because only they must hide a view when
        // finished.
        animPushUpOut.addListener(new AnimPushOutListener());
        animShadowFadeOut.addListener(new AnimShadowFadeOutListener());

        details = new TrackDetails();
        pdata = new PeopleData();
        permissions = new ArrayList<String>();
        permissions.add("email");
        pressCounter = 0;
        // "TermsAndConditionPref" holds "key_terms_and_conditions" and "upgrade_time"; the static
        // editor clears this whole file on logout.
        pref = mContext.getSharedPreferences("TermsAndConditionPref",
                Activity.MODE_PRIVATE);
        cityPref = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        logoutPref = mContext.getSharedPreferences("ForcedLogoutPrefs", Context.MODE_PRIVATE);
        editor = pref.edit();

        // On recreation the framework restores fragments itself, so they are only placed, and the
        // config request sent, on a fresh start.
        if (null == savedInstanceState) {
            // Returning after a city change: the categories are added with the stored group
            // position, then reset to none and reloaded for the new city.
            if (getIntent().getBooleanExtra("fromSubCatCityChange", false)) {
                CategoriesFragment fragment = new CategoriesFragment();
                Bundle args = new Bundle();
                args.putInt("expandedPosition", openedGroupPosition);
                fragment.setArguments(args);
                // Prevents a second CategoriesFragment when one is already added under the same
                // tag.
                if (!Config.checkIfFragmentAdded(getFragmentManager(), CategoriesFragment.class.getSimpleName()))
                    replaceFragment(mCategFragmentContainer.getId(), fragment, CategoriesFragment.class.getSimpleName(), false);
                fragment.setOpenGroupPosition(-1);
                fragment.getCategoriesData();
                // The reload has just been done here, so the root-screen branch of the back-stack
                // listener must not repeat it.
                isCityChanged = false;
            } else
                loadCategoriesFragment();
            // Config response (tag 57) may trigger the feedback-data request (tag 58) and then the
            // feedback dialog.
            getConfigFromServer();
        }

        mImgMenu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                /* Event Tracking */
                details = new TrackDetails();
                details.setScreenName("Mooch");
                details.setCategoryName("MoochButton");
                details.setActionName("SelectMoochButton");
                details.setLabel("Mooch");
                EventTracker.TrackEvent(mContext, details);
                showMenu();
                hideGrammageLayout();
            }
        });

        // The single-click listener avoids duplicate list requests; logged-in users get the lists
        // fetched (tag 802), others are sent to login.
        mImgGroceryList.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                TutorialView.getInstance(TorsaTixActivity.this).dismiss();
                TutorialSharedPref.setActionPerformed(TorsaTixActivity.this, TutorialEnum.GROCERY_LIST);

                if (isUserLoggedIn()) {
                    fetchGroceryList();
                } else {
                    loadLoginFragment();
                }
                hideGrammageLayout();
            }
        });

        // Only the animation is started; AnimPushOutListener hides the panel once it ends.
        mImgCloseGram.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                animPushUpOut.start();
            }
        });

        // Seeds the grocery table if needed; depends on isFirstTime read above.
        createGroceryItem();

        // Touch, not click, on the cart icon so onTouch can tell swipes from taps; the side arrows
        // use plain clicks.
        mImgCart.setOnTouchListener(this);
        mImgCartLeft.setOnClickListener(this);
        mImgCartRight.setOnClickListener(this);
        setBannerTitle("AISLES");
        mMenuList.setOnChildClickListener(this);
        mMenuList.setOnGroupClickListener(this);
        // Central bookkeeping: after every back-stack change it refreshes the flags the other
        // handlers read, shows or hides the header views and arrows, and re-requests
        // express-delivery availability.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {

                    @Override
                    public void onBackStackChanged() {
                        backStackCount = getFragmentManager()
                                .getBackStackEntryCount();
                        setBackStackCounter(backStackCount);
                        // The grid counts as visible when either the product grid tag or the
                        // combined search-plus-product tag is added; the pager is then taken from
                        // the fragment under the product grid tag.
                        if (Config.checkIfFragmentAdded(getFragmentManager(), ProductFragment.class.getSimpleName())
                                || Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName() + ProductFragment.class.getSimpleName())) {
                            isGridVisible = true;
                            Fragment fragment = getFragmentManager()
                                    .findFragmentByTag(ProductFragment.class.getSimpleName());
                            ProductFragment product = (ProductFragment) fragment;
                            mViewPager = product.getmViewPager();
                        } else {
                            // Leaving the grid resets the page to 0 and removes the arrows so the
                            // cart icon goes back to its plain image.
                            isGridVisible = false;
                            mCurrentPage = 0;
                            mImgCart.setImageResource(R.drawable.ic_cart);
                            mImgCartLeft.setVisibility(View.GONE);
                            mImgCartRight.setVisibility(View.GONE);
                        }

                        // Deep stacks (more than two entries) without categories hide the header.
                        if (backStackCount > 2
                                && !Config.checkIfFragmentAdded(getFragmentManager(), CategoriesFragment.class.getSimpleName())) {
                            hideBanner();
                        }

                        boolean isProductGridVisible = Config.checkIfFragmentAdded(getFragmentManager(), ProductFragment.class.getSimpleName());
                        isSearchVisible = Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName());
                        isLoginVisible = Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName());
                        isRegisterVisible = Config.checkIfFragmentAdded(getFragmentManager(), RegistrationFragment.class.getSimpleName());
                        isRememberToBuy = Config.checkIfFragmentAdded(getFragmentManager(), GroceryFragment.class.getSimpleName());
                        isCart = Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName());
                        isCategorieVisible = Config.checkIfFragmentAdded(getFragmentManager(), CategoriesFragment.class.getSimpleName());

                        Config.debug("BackStack count " + backStackCount
                                + " categ " + isCategorieVisible + " " + isProductGridVisible);
                        // Root screen: restore the "AISLES" title and header views, and reload
                        // categories once if a city change is pending.
                        if (backStackCount == 0) {
                            setBannerTitle("AISLES");
                            showViews();
                            if (isCityChanged) {
                                CategoriesFragment fragment = (CategoriesFragment) getFragmentManager()
                                        .findFragmentByTag(CategoriesFragment.class.getSimpleName());
                                fragment.setOpenGroupPosition(-1);
                                fragment.getCategoriesData();
                                isCityChanged = false;
                            }
                        } else if (backStackCount >= 1 && isProductGridVisible) {
                            getAppropriateCartImage();
                            showViews();
                        } else if (backStackCount >= 1 && isCart) {
                            showViews();
                        } else if (backStackCount >= 1 && isRememberToBuy) {
                            showViews();
                        } else
                            hideBanner();

                        checkInstabanyaAvailability();
                        // Search and login screens hide the menu, header and grocery icons even if
                        // a branch above showed them.
                        if (isSearchVisible || isLoginVisible)
                            hideViews();

                        boolean searchTemp = Config.checkIfFragmentAdded(getFragmentManager(),
                                SearchFragment.class.getSimpleName());
                        Config.error("is Search visible " + searchTemp);
                        // Outside search the grocery-list tutorial is offered, inside search the
                        // search tutorial.
                        if (!searchTemp) {
                            Tutorial tutorial = new Tutorial(mContext);
                            tutorial.show(TutorialEnum.GROCERY_LIST, mImgGroceryList);
                        } else {
                            Tutorial tutorial = new Tutorial(mContext);
                            tutorial.show(TutorialEnum.SEARCH, mImgSearch);
                        }

                        // When search is on top of the categories, the categories container is
                        // hidden and the flag records it for showCategories to undo.
                        if (isSearchVisible && isCategorieVisible) {
                            mCategFragmentContainer.setVisibility(View.GONE);
                            mSearchedFlag = true;
                        }
                    }
                });

        mImgSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Config.debug("backStackCount on search before "
                        + backStackCount);
                // The search fragment opens with an empty query.
                loadSearchFragment(R.id.frmFragmentContainer, "");
                TutorialSharedPref.setActionPerformed(mContext, TutorialEnum.SEARCH);
                TutorialView.getInstance(mContext).dismiss();
                hideGrammageLayout();
                Config.debug("backStackCount on search after " + backStackCount);
                showCategories();
            }
        });

        mImgDeliverNow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showExpressDeliveryDialog();
            }
        });

        mTxtTitle.setOnClickListener(this);

        // Tapping the add-to-cart ticker opens the cart.
        mTickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCartFragment();
            }
        });
        // Starts the session with a fresh, empty temporary feature selection.
        LBAppMembers.getInstance().tempFeatureArr = new ArrayList<>();
        // Version check response (tag 38) may force or recommend an upgrade, log the user out, or
        // force a city change.
        checkForForcedUpgrade();
        getCartData(this);
        // Loads grocery rows with tag 3; onCompleteRetrieval handles the result.
        getGrocery();

        SharedPreferences pref = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        // No stored city name means no city was picked yet, so the selector opens in mode 1.
        if (pref.getString("city_name", "").equalsIgnoreCase("")) {
            showCitySelectorDialog(1);
        }
        EventTracker.startWizRocket(mContext);
        // A "paynow" launch goes straight to orders, passing user id and email only when a session
        // is logged in.
        if (getIntent().getBooleanExtra("paynow", false)) {
            Intent intent = new Intent(mContext, MyOrders.class);
            if (mSession.isLoggedIn()) {
                intent.putExtra("userId", (String) mSession.getUserDetails().get("userId"));
                intent.putExtra("email", (String) mSession.getUserDetails().get("email"));
            }
            startActivity(intent);
        }

        // Badge drawn over the cart icon; onResume refreshes its amount.
        mBadgeView = new BadgeView(this, mImgCart);

    }

	private void fetchGroceryList() {
		// The progress dialog shown here is hidden by the tag-802 response branch or by onError.
		if(Config.isNetConnected(this)) {
			try {
				mInstance.getJsonData(Config.FETCH_LIST, 802);
				showProgressDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else
		{
			showToast("No Internet Connection");
		}
	}

	/**
	 * Coming back from another activity: re-open the city selector (mode 3) if the city name is
	 * empty, and make sure the categories container is visible.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		SharedPreferences cityPref = mContext.getSharedPreferences("CityPref", MODE_PRIVATE);
		String cityName = cityPref.getString("city_name","");
		if(cityName.equalsIgnoreCase(""))
		{
			showCitySelectorDialog(3);
		}
		showCategories();
	}

	private void getConfigFromServer() {
		// Sends the config request with tag 57 if the network helper exists.
		if(mInstance != null) {
			mInstance.getJsonData(Config.GET_CONFIG_FROM_SERVER, 57);
		}
	}

	/**
	 * Call this method for checking the instabanya availability in a city.
	 */
	private void checkInstabanyaAvailability() {
		SharedPreferences cityPref = mContext.getSharedPreferences("CityPref", MODE_PRIVATE);
		String cityName = cityPref.getString("city_name", "");
		// Availability depends on the chosen city, so nothing is requested until a city name is
		// stored.
		if(!cityName.equalsIgnoreCase("")) {
			getExpressDeliveryAvailability();
		}
	}

	/**
	 * Requests the cities API to check whether instabanya is available in the selected city.
	 */
	private void getExpressDeliveryAvailability() {
		if(Config.isNetConnected(this)){
			// The city code defaults to "1" when none is stored; the response comes back under tag
			// 49.
			mInstance.getJsonData(Config.CITIES_URL +"?code="+cityPref.getString("city_code", "1"), 49);
		}
		else
		{
			showToast("No Internet Connection");
		}
	}

	/**
	 * This method will show the Express Delivery dialog.
	 */
	private void showExpressDeliveryDialog() {
		// The dialog can be cancelled by back or outside touch.
		SuperExpressDeliveryDialog mDialog = new SuperExpressDeliveryDialog();
		mDialog.setCancelable(true);
		mDialog.show(getFragmentManager(), SuperExpressDeliveryDialog.class.getSimpleName());
	}

	/**
	 * Intercepts VIEW intents: the agreement link opens in a chooser, and a VIEW intent tagged
	 * with this app's package as browser application id opens the deliver-now page in FaqActivity;
	 * everything else goes to the normal start.
	 */
	@Override
	public void startActivity(Intent intent) {

		boolean valid = false;
		final Uri uri = intent.getData();
		if (TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
			final String app_id = intent.getStringExtra("com.android.browser.application_id");
			if(uri.toString().equalsIgnoreCase(Config.AGREEMENT_URL)) {
				// The chooser intent does not carry the VIEW action, so this recursive call
				// reaches super.startActivity instead of looping.
				startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", uri) , "Complete Action Using.."));
				valid = true;
			} else if (TextUtils.equals(getApplicationContext().getPackageName(), app_id)) {
				// This intent has no VIEW action either, so the recursive call goes straight to
				// super.
				Intent deliveryNow = new Intent(this, FaqActivity.class);
				deliveryNow.putExtra("loadFragment", "deliver-now");
				startActivity(deliveryNow);
				overridePendingTransition(0, 0);
				valid = true;
			}
		}
		if (!valid) {
			super.startActivity(intent);
		}
	}

	/**
	 * The sync callback is this activity, whose onSyncComplete runs the logout steps, so calling
	 * this begins the logout.
	 */
	void syncCartItems() {
		mSync.performSync(this, mContext);
	}

	/**
	 * Only the product grid counts as "on top"; loadCartFragment uses this to decide whether
	 * categories should reappear.
	 */
	boolean isAnythingOnTop() {
		boolean isAddedFragment = false;
		if(Config.checkIfFragmentAdded(getFragmentManager(), ProductFragment.class.getSimpleName()))
		{
			isAddedFragment = true;
		}
		return isAddedFragment;
	}

	void showCategories() {
		// Only acts when the categories container is hidden, clearing the search flag at the same
		// time.
		if(!mCategFragmentContainer.isShown()) {
			mCategFragmentContainer.setVisibility(View.VISIBLE);
			mSearchedFlag = false;
		}
	}

	public ImageView getmImgSearch() {
		return mImgSearch;
	}

	public ImageView getmImgGroceryList() {
		return mImgGroceryList;
	}


	/**
	 * Each return to the screen reconnects Google sign-in, re-checks express delivery, reloads
	 * grocery rows and refreshes the cart badge from the cart total.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mGoogleApiClient.connect();
		checkInstabanyaAvailability();
		getGrocery();
		setBadgeAmount(CartOperations.getInstance(TorsaTixActivity.this).getmCartTotalAmount());
	}

	@Override
	public void onPause() {
		// Dismisses any tutorial overlay before the screen goes to the background.
		TutorialView.getInstance(mContext).dismiss();
		mGoogleApiClient.disconnect();
		super.onPause();
	}

	/**
	 * Shows or hides the grid arrows for the current page and returns the plain cart image for
	 * callers to set. Example with 3 pages: page 0 shows only the right arrow, page 2 only the
	 * left, page 1 both; a pager with 0 or 1 page shows neither.
	 */
	private int getAppropriateCartImage() {
		if(mViewPager!=null && mViewPager.getAdapter()!=null && mViewPager.getAdapter().getCount() <= 1)
		{
			mImgCartLeft.setVisibility(View.GONE);
			mImgCartRight.setVisibility(View.GONE);
		}
		else if(mCurrentPage == 0) {
			mImgCartLeft.setVisibility(View.GONE);
			mImgCartRight.setVisibility(View.VISIBLE);
		} else if (mViewPager!=null && mViewPager.getAdapter()!=null &&
				mCurrentPage == mViewPager.getAdapter().getCount() - 1) {
			mImgCartLeft.setVisibility(View.VISIBLE);
			mImgCartRight.setVisibility(View.GONE);
		} else {
			mImgCartLeft.setVisibility(View.VISIBLE);
			mImgCartRight.setVisibility(View.VISIBLE);
		}
		// The returned drawable is the same in every branch; only the arrows change.
		return R.drawable.ic_cart;
	}

	public ImageView getmImgCart() {
		return mImgCart;
	}


	void createGroceryItem() {
		Dao<Grocery, Integer> mDao = mDbHelper.getGroceryDao();
		try {
			// Seeds only when the table is empty and the seed flag is still set; once the insert
			// completes the flag is stored as false, so a list the user empties later is not
			// refilled.
			if(mDao.countOf() == 0 && isFirstTime) {
				ArrayList<Grocery> arr = new ArrayList<Grocery>();
				Grocery item1 = new Grocery();
				item1.setGroceryName("Milk");
				item1.setItemState(0);

				Grocery item3 = new Grocery();
				item3.setGroceryName("Sugar");
				item3.setItemState(0);

				Grocery item4 = new Grocery();
				item4.setGroceryName("Olive oil");
				// Olive oil is seeded with item state 1 and the other two with state 0.
				item4.setItemState(1);

				arr.add(item1);
				arr.add(item4);
				arr.add(item3);
				addGroceryToTable(arr);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	void addGroceryToTable(ArrayList<Grocery> mArr) {
		// Tag 3 routes completion to onCompleteInsertion, which clears the seed flag and reloads
		// the list.
		DatabaseOperation<Grocery> mOp = new DatabaseOperation<Grocery>(this, this, mArr, 3, Config.Records.INSERT_ALL);
		mOp.execute();

	}



	void getCartId() {
		try {
			// With no profile row the cart id is requested from the server (tag 9); otherwise the
			// stored profile is read with tag 19.
			if(mUserProfileDao.countOf() == 0) {
				mInstance.getJsonData(Config.CART_ID_URL, 9);
			} else {
				getUserProfile(19);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void deleteCart() {
		try {
			// Delete with tag 25; onCompleteDeletion does not act on that tag, so nothing follows
			// the deletion here.
			DatabaseOperation<ProfileDetails> mOp = new DatabaseOperation<ProfileDetails>(this, mContext, null, 25, Config.Records.DELETE);
			mOp.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void getUserProfile(int profileTag) {
		// Reads profile rows; the tag picks which completion branch handles them.
		DatabaseOperation<ProfileDetails> mOp = new DatabaseOperation<ProfileDetails>(this, mContext, null, profileTag, Config.Records.SELECT);
		mOp.execute();
	}

	void hideViews() {
		// GONE removes these from layout, whereas hideBanner keeps the header's space.
		mImgMenu.setVisibility(View.GONE);
		mHeaderLayout.setVisibility(View.GONE);
		mImgGroceryList.setVisibility(View.GONE);
	}

	void showViews() {
		mImgMenu.setVisibility(View.VISIBLE);
		mHeaderLayout.setVisibility(View.VISIBLE);
		mImgGroceryList.setVisibility(View.VISIBLE);
	}

	void setBannerTitle(String title) {
		// Setting a title also forces the header visible.
		mHeaderLayout.setVisibility(View.VISIBLE);
		mTxtTitle.setText(title);
	}

	void showBanner() {
		Config.debug("Show Banner Called");
		mHeaderLayout.setVisibility(View.VISIBLE);
	}

	void hideBanner() {
		Config.debug("Hide Banner Called");
		// INVISIBLE keeps the header's space, so content below does not jump.
		mHeaderLayout.setVisibility(View.INVISIBLE);
	}

	void disableBanner(boolean flag) {
		// true disables title clicks, which otherwise pop the whole back stack.
		mTxtTitle.setEnabled(!flag);
	}
	/*-----------------------------------------------Database Call Methods---------------------------------------------*/


	public void getGrocery() {
		// Tag 3 results go to onCompleteRetrieval.
		DatabaseOperation<Grocery> mOp = new DatabaseOperation<Grocery>(this, mContext, null, 3, Config.Records.SELECT);
		mOp.execute();
	}

	/**
	 * Group and child order here must match the position checks in onGroupClick and onChildClick:
	 * chat, account, FAQ and about, then logout for logged-in users. Logged in, the account
	 * children are profile, orders, points, feedback and change city (index 4); logged out, they
	 * are profile and change city (index 1).
	 */
	ArrayList<MenuGroup> getMenuArray() {

		ArrayList<MenuGroup> mArr = new ArrayList<MenuGroup>();
		MenuGroup mTitle = new MenuGroup();
		mTitle.setTitle("Chat with Banya");
		mTitle.setImageId(R.drawable.menu_chat_button);

		MenuGroup mAccount = new MenuGroup();
		mAccount.setTitle("My Account");
		mAccount.setImageId(R.drawable.menu_my_account_button);
		if (isUserLoggedIn()) {
			MenuChild mChild1 = new MenuChild();
			mChild1.setSubtitle("My Profile");

			MenuChild mChild2 = new MenuChild();
			mChild2.setSubtitle("My Orders");

			MenuChild mChild3 = new MenuChild();
			mChild3.setSubtitle("Banya Points");

			MenuChild mChild4 = new MenuChild();
			mChild4.setSubtitle("Feedback");

			mAccount.getSubTitle().add(mChild1);
			mAccount.getSubTitle().add(mChild2);
			mAccount.getSubTitle().add(mChild3);
			mAccount.getSubTitle().add(mChild4);

		} else {
			MenuChild mChild1 = new MenuChild();
			mChild1.setSubtitle("My Profile");
			mAccount.getSubTitle().add(mChild1);
		}
		MenuChild mChild5 = new MenuChild();
		mChild5.setSubtitle("Change City");
		mAccount.getSubTitle().add(mChild5);

		MenuGroup mAbout = new MenuGroup();
		mAbout.setTitle("FAQ & About");
		mAbout.setImageId(R.drawable.menu_faq_button);

		MenuChild mChild6 = new MenuChild();
		mChild6.setSubtitle("FAQ");

		MenuChild mChild7 = new MenuChild();
		mChild7.setSubtitle("About Us");

		MenuChild mChild8 = new MenuChild();
		mChild8.setSubtitle("Policy");

		mAbout.getSubTitle().add(mChild6);
		mAbout.getSubTitle().add(mChild7);
		mAbout.getSubTitle().add(mChild8);

		MenuGroup mLogout = new MenuGroup();
		mLogout.setTitle("Logout");
		mLogout.setImageId(R.drawable.menu_logout_button);

		mArr.add(mTitle);
		mArr.add(mAccount);
		mArr.add(mAbout);
		if (isUserLoggedIn())
			mArr.add(mLogout);
		return mArr;
	}

	void showMenu() {
		int[] posXY = new int[2];
		mImgMenu.getLocationOnScreen(posXY);
		// Rebuilt on each open so the login state and icon position are current.
		mMenuDialog = new MochMenuDialog(this, isUserLoggedIn(), posXY, mSession, mFragmentContainer);
		mMenuDialog.setmHeaderLayout(mHeaderLayout);
		mMenuDialog.show();
		// Runs after the menu is shown.
		removeFragOnClick();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Group 2 children 0, 1 and 2 open FaqActivity on faq, about and policy, with no
		// transition animation.
		if (groupPosition == 2) {
			mMenuDialog.dismiss();
			Intent intent = new Intent(mContext, FaqActivity.class);
			if (childPosition == 0) {
				intent.putExtra("loadFragment", "faq");
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			if (childPosition == 1) {
				intent.putExtra("loadFragment", "about");
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			if (childPosition == 2) {
				intent.putExtra("loadFragment", "policy");
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		} else if (groupPosition == 1) {
			if(isUserLoggedIn())
			{
				if (childPosition == 0) {
					Intent intent = new Intent(mContext, MyProfile.class);
					// The profile screen is only opened while the session is logged in.
					if (mSession.isLoggedIn()) {
						intent.putExtra("userId", mSession.getUserDetails().get("userId"));
						startActivity(intent);
						overridePendingTransition(0, 0);
					}

				} else if (childPosition == 1) {
					Intent intent = new Intent(mContext, MyOrders.class);
					if (mSession.isLoggedIn()) {
						intent.putExtra("userId", mSession.getUserDetails().get("userId"));
						intent.putExtra("email", mSession.getUserDetails().get("email"));
					}
					startActivity(intent);

				} else if (childPosition == 2) {
					Intent intent = new Intent(mContext, MyBanyaPoints.class);
					if (mSession.isLoggedIn()) {
						intent.putExtra("userId", mSession.getUserDetails().get("userId"));
					}
					startActivity(intent);
				} else if (childPosition == 3) {
					Intent intent = new Intent(mContext, MyFeedback.class);
					if (mSession.isLoggedIn()) {
						intent.putExtra("userId", mSession.getUserDetails().get("userId"));
					}
					startActivity(intent);

				} else if(childPosition == 4) {
					mMenuDialog.dismiss();
					trackChangeCityEvents();
					showCitySelectorDialog(2);
					mSync.performSync(
							new SyncBulkResponse() {
								@Override
								public void onSyncComplete(boolean isSyncedSuccess) {
									if (!isSyncedSuccess) {
										showToast("Server Error");
									} else {
										Config.debug("cart synced successfully");
									}
								}
							},
							mContext
					);
				}
			}
			else
			{
				if (childPosition == 0) {
					// Logged-out users tapping profile get a notice and the login screen instead.
					mMenuDialog.dismiss();
					hideBanner();
					showToast("You are not logged in");
					loadLoginFragment();
				} else if(childPosition == 1){
					mMenuDialog.dismiss();
					trackChangeCityEvents();
					showCitySelectorDialog(2);
					mSync.performSync(
							new SyncBulkResponse() {
								@Override
								public void onSyncComplete(boolean isSyncedSuccess) {
									if (!isSyncedSuccess) {
										showToast("Server Error");
									} else {
										Config.debug("cart synced successfully");
									}
								}
							},
							mContext
					);
				}
			}
		}
		// Returning true marks the child click as handled.
		return true;
	}

	public ExpandableListView getmMenuList() {
		return mMenuList;
	}


	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Group 0 opens chat, group 3 (present only when logged in) asks to confirm logout; other
		// groups just expand or collapse.
		if (groupPosition == 0) {
			mMenuDialog.dismiss();
			Intent intent = new Intent(this, ChatWindowActivity.class);
			intent.putExtra("KEY_GROUP_ID", "0");
			intent.putExtra("KEY_LICENCE_NUMBER", "YOUR_LICENCE_NUMBER");
			startActivity(intent);
		} else if (groupPosition == 3) {
			confirmLogout();
		}
		// Returning false lets the list expand or collapse the clicked group as usual.
		return false;
	}

	void logoutFromGooglePlus() {
		// Clears the default Google account and disconnects; any exception is only printed.
		try {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void logoutFromFacebook() {
		callFacebookLogout(this);
	}

	void confirmLogout() {
		try {
			// The shared confirm dialog layout is reused with logout texts; dialogSource 2 is
			// passed to the dialog in its arguments.
			dialogFragment = new ConfirmOrderDialog();
			Bundle b = new Bundle();
			b.putInt("layoutFile", R.layout.activity_fragment_confirm_cancel);
			b.putString("btnText1", getResources().getString(R.string.btn_logout));
			b.putString("btnText2", getResources().getString(R.string.btn_continue_shopping));
			b.putInt("dialogSource", 2);
			dialogFragment.setArguments(b);
			dialogFragment.show(getFragmentManager(), ConfirmOrderDialog.class.getSimpleName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void continueShopping() {
		mMenuDialog.dismiss();
	}

	void loadLoginFragment() {
		// An open cart is removed first, so login is not shown over the cart.
		if (Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())) {
			CartFragment fragment = new CartFragment();
			removeCartFragment(fragment);
		}
		LoginFragment fragment = new LoginFragment();
		// Login is added once, with the header hidden while it shows.
		if (!Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
			mHeaderLayout.setVisibility(View.GONE);
			addLoginFragment(mFragmentContainer.getId(), fragment, LoginFragment.class.getSimpleName(), true);
		}
	}

	/**
	 * Pops the top back-stack entry, hides the categories, and replaces the main container with a
	 * new grid for the sub-category, added to the back stack.
	 */
	void loadProductGridFragment(int subCatID, String subCatName, ArrayList<ProductData> mArr, boolean fromSearch) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.setCustomAnimations(R.anim.push_from_right_in, R.anim.push_out_to_right,
                R.anim.push_from_right_in,R.anim.push_out_to_right);
		trans.commit();
		manager.popBackStack();
		mCategFragmentContainer.setVisibility(View.GONE);

		ProductFragment fragment = new ProductFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("subCatID", subCatID);
		bundle.putString("subCatName", subCatName);
		bundle.putSerializable("searchedData", mArr);
		bundle.putString("productID", "0");
		bundle.putBoolean("fromSearch", fromSearch);
		fragment.setArguments(bundle);
		replaceFragment(R.id.frmFragmentContainer, fragment, ProductFragment.class.getSimpleName(), true);
	}

	/**
	 * Variant for search results: removes the given search fragment and adds, not replaces, a grid
	 * titled with the query, with sub-category id 0 and fromSearch true.
	 */
	void loadProductGridFragment(SearchFragment frag, String title, ArrayList<ProductData> mArr) {
		removeFragment(frag);
		mCategFragmentContainer.setVisibility(View.GONE);
		ProductFragment fragment = new ProductFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("subCatID", 0);
		bundle.putString("subCatName", title);
		bundle.putSerializable("searchedData", mArr);
		bundle.putString("productID", "0");
		bundle.putBoolean("fromSearch", true);
		fragment.setArguments(bundle);
		addFragment(R.id.frmFragmentContainer, fragment, ProductFragment.class.getSimpleName(), true);
	}

	void loadCartFragment() {
		TutorialSharedPref.setActionPerformed(mContext,TutorialSharedPref.TutorialEnum.TAP_CART);
		TutorialView.getInstance(mContext).dismiss();
		CartFragment fragment = new CartFragment();
		// Toggle: the first call adds the cart, a call while it is added removes it.
		if (!Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())) {
			addCartFragment(mFragmentContainer.getId(), fragment, CartFragment.class.getSimpleName(), true);
		} else {
			removeCartFragment(fragment);
		}
		hideGrammageLayout();
		// Categories come back unless the product grid is still on top.
		if (!isAnythingOnTop())
			showCategories();
	}

	void expandCategPosition(int position)
	{
		openedGroupPosition = position;
	}

	void loadCategoriesFragment() {
		// Filters are requested (tag 50) when online, but the categories fragment is placed either
		// way.
		if(Config.isNetConnected(mContext)){
			mInstance.getJsonData(Config.FILTER_URL, 50);
		}
		else
		{
			showToast("No Internet Connection");
		}
		CategoriesFragment fragment = new CategoriesFragment();
		Bundle b = new Bundle();
		b.putInt("expandedPosition",openedGroupPosition);
		fragment.setArguments(b);
		if(!Config.checkIfFragmentAdded(getFragmentManager(),CategoriesFragment.class.getSimpleName()))
		{
			replaceFragment(mCategFragmentContainer.getId(), fragment, CategoriesFragment.class.getSimpleName(), false);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Collapses every group after the menu closes; the count comes from a freshly built menu
		// array on each iteration.
		for(int i=0;i<getMenuArray().size();i++)
		{
			mMenuList.collapseGroup(i);
		}
		// Resetting the adapter rebuilds the menu for the current login state.
		mMenuDialog.setMenuAdapter();
	}

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only touches on the cart icon are handled; any other view still gets true returned.
        if (v.getId() == mImgCart.getId()) {
            // Reload the search fragment while search is visible
            if (isSearchVisible) {
                loadSearchFragment(R.id.frmFragmentContainer, "");
            }

            // Gesture on the cart icon: a horizontal movement over 50 px flips grid pages, 10 px
            // or less counts as a tap that opens the cart, anything in between only refreshes the
            // icon.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Down position, compared with the up position and with each move.
                    x1 = event.getX();
                    if (isGridVisible) {
                        mImgCart.setImageResource(getAppropriateCartImage());
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    x2 = event.getX();
                    // Positive deltaX means the finger moved right. Example: down at 100 and up at
                    // 170 gives 70, a swipe; up at 105 gives 5, a tap; up at 130 gives 30,
                    // neither.
                    float deltaX = x2 - x1;

                    if (isGridVisible) {
                        if (Math.abs(deltaX) > 50) {
                            // While another screen covers the grid, swiping is turned off on the
                            // pager and the event is refused.
                            if (isRememberToBuy || isCart || isSearchVisible || isLoginVisible || isRegisterVisible) {
                                // Another layout is showing; block swiping
                                if (mViewPager != null && mViewPager.getAdapter() != null) {
                                    mViewPager.setFlingAllowed(false);
                                }
                                return false;
                            }
                            // A rightward finger movement moves to the next page, a leftward one
                            // to the previous page.
                            if (x2 > x1) {
                                moveToNextPage(false);
                            } else {
                                moveToPreviousPage(false);
                            }
                            mImgCartLeft.setVisibility(View.VISIBLE);
                            mImgCartRight.setVisibility(View.VISIBLE);
                            trackEventCartNavigation(true);
                        } else if (Math.abs(deltaX) <= 10) {
                            trackEventCartClicked();
                            loadCartFragment();
                        }
                        //Set Current cart image
                        mImgCart.setImageResource(getAppropriateCartImage());
                    } else {
                        // Grid hidden: open the cart
                        trackEventCartClicked();
                        loadCartFragment();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isRememberToBuy || isCart || isSearchVisible || isLoginVisible || isRegisterVisible) {
                        if (mViewPager != null && mViewPager.getAdapter() != null) {
                            mViewPager.setFlingAllowed(false);
                        }
                        return false;
                    }
                    // Positive when the finger moved left of the down point. Example: down at 200,
                    // now at 190 gives 10, so the left-pointing cart image is shown; at 210 it
                    // gives -10 and the right image.
                    int moveX = (int) (x1 - event.getX());
                    if (moveX > 5 && isGridVisible) {
                        //Move left event
                        mImgCart.setImageResource(R.drawable.ic_cart_left);
                        mImgCartLeft.setVisibility(View.GONE);
                        mImgCartRight.setVisibility(View.GONE);
                    }
                    if (moveX < -5 && isGridVisible) {
                        //Move right event
                        mImgCart.setImageResource(R.drawable.ic_cart_right);
                        mImgCartLeft.setVisibility(View.GONE);
                        mImgCartRight.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }


    /**
     * Moves the pager one page forward.
     */
    private void moveToNextPage(boolean isCalledOnBtnPressed) {
        if (mViewPager != null && mViewPager.getAdapter() != null && mCurrentPage != mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.SWIPE_RIGHT);

            if (mCurrentPage > 0) {
                new Tutorial(mContext).show(TutorialSharedPref.TutorialEnum.SWIPE_LEFT, mImgCart);
            }
            try {
                // A grid with fewer than three items dismisses the tutorial overlay once the
                // swipe-left tip has been shown and acted on while the tap-cart tip has not been
                // shown; lookup failures are only printed.
                GridView mGrid = (GridView) mViewPager.getChildAt(mCurrentPage).findViewById(R.id.gridPager);
                if (mGrid.getAdapter().getCount() < 3 && TutorialSharedPref.isShown(this, TutorialSharedPref.TutorialEnum.SWIPE_LEFT) && TutorialSharedPref.isActionPerformed(this, TutorialSharedPref.TutorialEnum.SWIPE_LEFT) && !TutorialSharedPref.isShown(this, TutorialSharedPref.TutorialEnum.TAP_CART)) {
                    TutorialView.getInstance(this).dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Delay the cart image update when triggered by a button press
        if (isCalledOnBtnPressed) {
            // Arrow choice reads mCurrentPage, which onGridPageChanged updates, so the button path
            // waits 300 ms before recomputing them.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set Current cart image
                    mImgCart.setImageResource(getAppropriateCartImage());
                }
            }, 300);
        } else {
            mImgCart.setImageResource(getAppropriateCartImage());
        }
    }

    /**
     * Moves the pager one page back.
     */
    private void moveToPreviousPage(boolean isCalledOnBtnPressed) {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            if (mViewPager.getCurrentItem() != 0) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
            TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.SWIPE_LEFT);
            GridView mGrid = (GridView) mViewPager.findViewById(R.id.gridPager);
            int productGridCount = 0;
            if (null != mGrid) {
                productGridCount = mGrid.getAdapter().getCount();
            }
            if (productGridCount >= 3) {
                new Tutorial(mContext).show(TutorialSharedPref.TutorialEnum.DRAG_ADD_CART, mContext.findViewById(R.id.gridPager));
            }
        }

        // Delay the cart image update when triggered by a button press
        if (isCalledOnBtnPressed) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set Current cart image
                    mImgCart.setImageResource(getAppropriateCartImage());
                }
            }, 300);
        } else {
            mImgCart.setImageResource(getAppropriateCartImage());
        }
    }


    /**
     * Called when a product row is touched: records the product, clears and refills the panel and
     * dialog, resets the chosen SKU to the first, and slides the panel up over a fading-in shadow.
     */
    @Override
    public void onRowViewTouch(View view, ProductData row) {

        if (view != null) {
            data = row;
            if (data != null) {
                Config.error(data.getProductName() + " row touch");
                highlightCodeSelectedSku(1, data.getSku().size());
            }
            // Reset so a drag that opens the info dialog can set it again for this touch.
            isAnimationDone = false;
            // Clearing before filling stops values from the previous product staying in labels the
            // new product does not use.
            resetSkuData();
            setUpSkuDta(row);
            mSkuUnit = 1;
            mRelGramLayout.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);
            animPushUpIn.start();
            animShadowFadeIn.start();
        }
    }

    /**
     * Only the shadow fades when the touch lifts; the panel stays up until hidden elsewhere.
     */
    public void onRowViewTouchActionUp() {
        animShadowFadeOut.start();

    }

    /**
     * Blanks every price and unit label in the panel and dialog, hides the discount, shows the
     * placeholder image and empties the slideshow list.
     */
    void resetSkuData() {
        mProductPrize = 0;
        mTxtSkuUnitOne.setText("");
        mTxtSkuUnitTwo.setText("");
        mTxtSkuUnitThree.setText("");
        mTxtSkuUnitFour.setText("");
        mTxtProductPrice.setText("");
        mTxtTorsaTixPrice.setText("");

        mTxtInfoSkuUnitOne.setText("");
        mTxtInfoSkuUnitTwo.setText("");
        mTxtInfoSkuUnitThree.setText("");
        mTxtInfoSkuUnitFour.setText("");
        mTxtInfoProductPrize.setText("");
        mTxtInfoTorsaTixPrize.setText("");
        mTxtInfoSkuDiscount.setText("");
        mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
        mImgProductImage.setImageResource(R.drawable.no_image);
        if (mItemInfoImagePaths != null) {
            mItemInfoImagePaths.clear();
        }
        if (mItemInfoAdapter != null) {
            mItemInfoAdapter.notifyDataSetChanged();
        }
        // The adapter is dropped here; showSKUSpecificProdImage creates a new one when a
        // multi-image SKU is shown.
        mItemInfoAdapter = null;
    }

    /**
     * Fills the panel and dialog from the product's first SKUs, up to four. Labels show "weight
     * unit" per SKU, dividers number one fewer than the labels shown, and price, description and
     * discount come from the first SKU. Any exception stops the filling partway and is only
     * printed.
     */
    void setUpSkuDta(ProductData data) {

        try {

            double mrp1 = 0;
            double amount1 = 0;
            double mrp2 = 0;
            double amount2 = 0;
            double mrp3 = 0;
            double amount3 = 0;
            double mrp4 = 0;
            double amount4 = 0;
            String unit1 = "";
            String unit2 = "";
            String unit3 = "";
            String unit4 = "";

            mTxtProductTitle.setText(data.getProductName() + "\n" + data.getBrandName());
            mTxtInfoProductTitle.setText(data.getProductName());
            mTxtInfoBrandTitle.setText(data.getBrandName());

            ArrayList<ProductSku> marr = data.getSku();

            for (int i = 0; i < marr.size(); i++) {
                Config.debug("SKUDATA  at " + (i + 1));
                for (int j = 0; j < marr.get(i).getProductTag().size(); j++)
                    Config.debug("SKUDATA Tag " + marr.get(i).getProductTag().get(j));
            }
            // The dialog image starts on the first SKU.
            showSKUSpecificProdImage(data, 0);
            Config.debug("SKU SIZE " + data.getSku().size());
            int skuSize = data.getSku().size();
            // With no SKUs nothing below runs and the labels keep the blanks from resetSkuData.
            if (skuSize != 0) {
                if (skuSize == 1) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    Config.debug("SKU DATA Weight " + data.getSku().get(0).getWeight() + " Unit " + data.getSku().get(0).getUnit());
                    mTxtSkuUnitOne.setText(unit1);

                    mTxtInfoSkuUnitOne.setText(unit1);

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.GONE);
                    mTxtSkuUnitThree.setVisibility(View.GONE);
                    mTxtSkuUnitFour.setVisibility(View.GONE);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.GONE);
                    mTxtInfoSkuUnitThree.setVisibility(View.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);

                    mViewInfoDividerOne.setVisibility(View.GONE);
                    mViewInfoDividerTwo.setVisibility(View.GONE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);
                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);
                    // With one SKU there are no dividers.
                    setupProductSkuTags(data.getSku().get(0));

                } else if (skuSize == 2) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    unit2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    mTxtSkuUnitOne.setText(unit1);
                    mTxtSkuUnitTwo.setText(unit2);
                    mTxtInfoSkuUnitOne.setText(unit1);
                    mTxtInfoSkuUnitTwo.setText(unit2);

                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtSkuUnitThree.setVisibility(View.GONE);
                    mTxtSkuUnitFour.setVisibility(View.GONE);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);
                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.GONE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);
                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);
                    // Tag rows come from the last of the SKUs shown here (second of two, third of
                    // three, fourth when four or more); showSku1 and the other SKU methods replace
                    // them when a label is picked.
                    setupProductSkuTags(data.getSku().get(1));
                } else if (skuSize == 3) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();
                    mrp3 = data.getSku().get(2).getMrp() == 0 ? 0 : data.getSku().get(2).getMrp();
                    amount3 = data.getSku().get(2).getAmount() == 0 ? 0 : data.getSku().get(2).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    unit2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    unit3 = data.getSku().get(2).getWeight() + " " + data.getSku().get(2).getUnit();
                    mTxtSkuUnitOne.setText(unit1);
                    mTxtSkuUnitTwo.setText(unit2);
                    mTxtSkuUnitThree.setText(unit3);
                    mTxtInfoSkuUnitOne.setText(unit1);
                    mTxtInfoSkuUnitTwo.setText(unit2);
                    mTxtInfoSkuUnitThree.setText(unit3);

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtSkuUnitFour.setVisibility(View.GONE);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);

                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.VISIBLE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);

                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);
                    setupProductSkuTags(data.getSku().get(2));
                } else if (skuSize >= 4) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();
                    mrp3 = data.getSku().get(2).getMrp() == 0 ? 0 : data.getSku().get(2).getMrp();
                    amount3 = data.getSku().get(2).getAmount() == 0 ? 0 : data.getSku().get(2).getAmount();
                    mrp4 = data.getSku().get(3).getMrp() == 0 ? 0 : data.getSku().get(3).getMrp();
                    amount4 = data.getSku().get(3).getAmount() == 0 ? 0 : data.getSku().get(3).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    unit2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    unit3 = data.getSku().get(2).getWeight() + " " + data.getSku().get(2).getUnit();
                    unit4 = data.getSku().get(3).getWeight() + " " + data.getSku().get(3).getUnit();
                    mTxtSkuUnitOne.setText(unit1);
                    mTxtSkuUnitTwo.setText(unit2);
                    mTxtSkuUnitThree.setText(unit3);
                    mTxtSkuUnitFour.setText(unit4);
                    mTxtInfoSkuUnitOne.setText(unit1);
                    mTxtInfoSkuUnitTwo.setText(unit2);
                    mTxtInfoSkuUnitThree.setText(unit3);
                    mTxtInfoSkuUnitFour.setText(unit4);
                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtSkuUnitFour.setVisibility(View.VISIBLE);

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
                // The first SKU becomes the selection for a cart add made without picking a label.
                mProductPrize = amount1;
                mProductSkuId = data.getSku().get(0).getSkuId();

                // The MRP appears struck through only when the selling amount is below it.
                // Example: amount 45 and MRP 50 show "₹ 50.0" struck and "₹ 45.0"; amount 50 and
                // MRP 50 leave the MRP label blank.
                if (amount1 < mrp1) {
                    mTxtProductPrice.setText("₹ " + mrp1);
                    mTxtInfoProductPrize.setText("₹ " + mrp1);
                    mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtProductPrice.setText("");
                    mTxtInfoProductPrize.setText("");
                }
                mTxtTorsaTixPrice.setText("₹ " + amount1);
                mTxtInfoTorsaTixPrize.setText("₹ " + amount1);
                mTxtInfoSkuLable.setText(unit1);
                // Empty SKU and master descriptions hide their labels rather than leaving blank
                // space.
                if (!data.getSku().get(0).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(data.getSku().get(0).getSkuDescription());
                } else
                    mTxtInfoSkuDesc.setVisibility(View.GONE);

                if (!data.getSku().get(0).getMasterDescription().equalsIgnoreCase("")) {

                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(data.getSku().get(0).getMasterDescription());

                } else
                    mTxtInfoDescription.setVisibility(View.GONE);
                setUpProductDataTags(data);

                // An empty discount string hides the discount as INVISIBLE, keeping its space in
                // the dialog.
                if (!Util.calculateDiscount(data.getSku().get(0).getAmount(), data.getSku().get(0).getMrp()).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(data.getSku().get(0).getAmount(), data.getSku().get(0).getMrp()));
                } else
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows the non-veg or veg icon when the nutrient value matches that tag value ignoring case;
     * any other value hides the icon as INVISIBLE.
     */
    private void setUpProductDataTags(ProductData pData) {
        if (pData.getNutrientValue().equalsIgnoreCase(ProductTagEnum.NON_VEG.getValue())) {
            mVegTag.setVisibility(View.VISIBLE);
            mVegTag.setImageDrawable(getResources().getDrawable(R.drawable.ic_non_veg_tag));
        } else if (pData.getNutrientValue().equalsIgnoreCase(ProductTagEnum.VEG.getValue())) {
            mVegTag.setVisibility(View.VISIBLE);
            mVegTag.setImageDrawable(getResources().getDrawable(R.drawable.ic_veg_tag));
        } else {
            mVegTag.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the dialog's tag row for one SKU from its additional-info tag ids, then sets the
     * grid badge from its first grid-visible tag id. Both need masterTagLookupMap loaded and a
     * non-empty image path for the tag, so before the filter download finishes no tags appear.
     */
    private void setupProductSkuTags(ProductSku pData) {
        mTagsLayout.setVisibility(View.VISIBLE);
        mTagsLayout.removeAllViews();
        if (pData != null) {
            List<Integer> additionalInfoTagList = pData.getProductTagAddtionalInfoId();

            LayoutInflater inflater = getLayoutInflater();
            for (Integer tagId : additionalInfoTagList) {
                if (masterTagLookupMap != null && masterTagLookupMap.get(tagId) != null && masterTagLookupMap.get(tagId).getImagePath() != null && !masterTagLookupMap.get(tagId).getImagePath().equalsIgnoreCase("")) {

                    TextView tv = (TextView) inflater.inflate(R.layout.tag_text, null);
                    // Zero width with weight 1 makes tags share the row equally; three tags each
                    // take a third.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    params.setMargins(2, 2, 2, 2);
                    tv.setLayoutParams(params);
                    tv.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.MUSE_REGULAR), Typeface.BOLD);
                    // Tag ids 5, 7, 8, 9 and 20 get a background drawable and ids 10 to 19 get
                    // text; a tag with any other id is still added as an empty styled view.
                    if (masterTagLookupMap.get(tagId).getTagId() == 5) {
                        tv.setBackgroundResource(R.drawable.limited_stock);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 7) {
                        tv.setBackgroundResource(R.drawable.bogo);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 8) {
                        tv.setBackgroundResource(R.drawable.btgo);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 9) {
                        tv.setBackgroundResource(R.drawable.free_prod);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 20) {
                        tv.setBackgroundResource(R.drawable.bthgo);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 10) {
                        tv.setText("FOOD");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 11) {
                        tv.setText("NON-FOOD");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 12) {
                        tv.setText("ZERO GLUTEN");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 13) {
                        tv.setText("HIGH FIBRE");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 14) {
                        tv.setText("IMPORTED");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 15) {
                        tv.setText("KID FRIENDLY");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 16) {
                        tv.setText("LOW CHOLESTEROL");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 17) {
                        tv.setText("LOW SODIUM");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 18) {
                        tv.setText("ORGANIC");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 19) {
                        tv.setText("SEASONAL");
                    }


                    mTagsLayout.addView(tv);
                }
            }
            // A row with no tags is removed from layout.
            if (mTagsLayout.getChildCount() == 0) {
                mTagsLayout.setVisibility(View.GONE);
            }

            // The badge starts hidden and only the first grid-visible tag id is considered; an id
            // without a matching drawable leaves it hidden.
            mGridTag.setVisibility(View.INVISIBLE);
            List<Integer> gridVisibleTagList = pData.getProductTagGridVisibleId();

            if (gridVisibleTagList != null && gridVisibleTagList.size() > 0 && masterTagLookupMap != null && masterTagLookupMap.get(gridVisibleTagList.get(0)) != null && masterTagLookupMap.get(gridVisibleTagList.get(0)).getImagePath() != null && !masterTagLookupMap.get(gridVisibleTagList.get(0)).getImagePath().equalsIgnoreCase("")) {
                Filters.Filter filtersTag = masterTagLookupMap.get(gridVisibleTagList.get(0));
                mGridTag.setVisibility(View.VISIBLE);
                if (filtersTag.getTagId() == 5) {
                    mGridTag.setImageResource( R.drawable.limited_stock);
                } else if (filtersTag.getTagId() == 7) {
                    mGridTag.setImageResource( R.drawable.bogo);
                } else if (filtersTag.getTagId() == 8) {
                    mGridTag.setImageResource(R.drawable.btgo) ;
                } else if (filtersTag.getTagId() == 9) {
                    mGridTag.setImageResource(R.drawable.free_prod);
                } else if (filtersTag.getTagId() == 10) {
                    mGridTag.setImageResource(R.drawable.food);
                } else if (filtersTag.getTagId() == 11) {
                    mGridTag.setImageResource( R.drawable.non_food);
                } else if (filtersTag.getTagId() == 12) {
                    mGridTag.setImageResource(R.drawable.gluten_free);
                } else if (filtersTag.getTagId() == 13) {
                    mGridTag.setImageResource(R.drawable.high_fibre);
                } else if (filtersTag.getTagId() == 14) {
                    mGridTag.setImageResource(R.drawable.international);
                } else if (filtersTag.getTagId() == 15) {
                    mGridTag.setImageResource(R.drawable.kid_friendly);
                } else if (filtersTag.getTagId() == 16) {
                    mGridTag.setImageResource(R.drawable.low_cholesterol);
                } else if (filtersTag.getTagId() == 17) {
                    mGridTag.setImageResource(R.drawable.low_sodium);
                } else if (filtersTag.getTagId() == 18) {
                    mGridTag.setImageResource(R.drawable.organic);
                } else if (filtersTag.getTagId() == 19) {
                    mGridTag.setImageResource(R.drawable.seasonal);
                } else if (filtersTag.getTagId() == 20) {
                    mGridTag.setImageResource(R.drawable.bthgo);
                } else {
                    mGridTag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }



    /**
     * Chooses how the dialog shows images for one SKU: a null list shows the placeholder, one path
     * loads that image, several fill the pager and build a slideshow task, and an empty list falls
     * back to the SKU's single image path.
     */
    private void showSKUSpecificProdImage(ProductData pData, int skuNumber) {
        if (pData.getSku() != null && pData.getSku().get(skuNumber) != null) {
            final List<String> imagePathList =  ((ProductSku) pData.getSku().get(skuNumber)).getImagePathList();
            if (imagePathList == null) {
                mIsItemInfoMultiImage = false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                mImgProductImage.setImageResource(R.drawable.no_image);
            }
            else if (imagePathList.size() == 1) {
                mIsItemInfoMultiImage = false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                // Paths are rewritten by getImagePath and appended to the fixed image host prefix;
                // load errors and loading both show the placeholder.
                String fromList = "http://static.store.example/"+ getImagePath((((ProductSku) pData.getSku().get(skuNumber)).getImagePathList()).get(0));
                Config.error("from list:" + fromList);
                ApplicationUtil.getInstance().getPicassoInstance().load(fromList).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(mImgProductImage);
            } else if (imagePathList.size() > 1) {
                mIsItemInfoMultiImage = true;
                mItemInfoPager.setVisibility(View.VISIBLE);
                mIteminfoIndicator.setVisibility(View.VISIBLE);
                mImgProductImage.setVisibility(View.GONE);

                mItemInfoPager.setCurrentItem(0);
                // Keeps every image page alive so the slideshow does not reload pages.
                mItemInfoPager.setOffscreenPageLimit(imagePathList.size());

                mItemInfoImagePaths.clear();
                mItemInfoImagePaths.addAll(imagePathList);
                mItemInfoAdapter = new ProductInfoAdapter(mContext, mItemInfoImagePaths);
                mItemInfoPager.setAdapter(mItemInfoAdapter);

                // Runs on the Timer thread: it reads the current page, wraps after the last image,
                // and posts the step to the UI thread. Example with 3 images: on page 2 the index
                // becomes -1 and the pre-increment moves to page 0; on page 0 it moves to page 1.
                mItemInfoTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mItemInfoCurrentItem = mItemInfoPager.getCurrentItem();
                        // Wrap around to the first image after the last one
                        if (mItemInfoCurrentItem == imagePathList.size() - 1) {
                            mItemInfoCurrentItem = -1;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mItemInfoPager.setCurrentItem(++mItemInfoCurrentItem, true);
                            }
                        });
                    }
                };
            }
            else {
                mIsItemInfoMultiImage = false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                // An empty image path is turned into null so getImagePath returns null for it.
                String fromImagePath = ((ProductSku) pData.getSku().get(skuNumber)).getImagePath().length() == 0 ? null : ((ProductSku) pData.getSku().get(skuNumber)).getImagePath();
                Config.error("from imagePath: " + fromImagePath);
                ApplicationUtil.getInstance().getPicassoInstance().load("http://static.store.example/" + getImagePath(fromImagePath)).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(mImgProductImage);
            }
        }
    }

    /**
     * Schedules the slideshow every 3000 ms after a 3000 ms delay, only for multi-image SKUs; the
     * timer is recreated if onDestroy cleared it.
     */
    private void runItemInfoTimerTask() {
        if (mIsItemInfoMultiImage) {
            if (mItemInfoTimer == null) {
                mItemInfoTimer = new Timer();
            }
            mItemInfoTimer.scheduleAtFixedRate(mItemInfoTimerTask, 3000, 3000);
        }
    }

    /**
     * Clearing the reference means a later schedule uses the task built for the SKU shown next.
     */
    private void cancelItemInfoTimerTask() {
        if (mItemInfoTimerTask != null) {
            mItemInfoTimerTask.cancel();
            mItemInfoTimerTask = null;
        }
    }
    /**
     * Selects the first SKU: image, tags, prices, weight label, discount and descriptions in panel
     * and dialog, then highlights label 1; does nothing without a product or SKUs.
     */
    void showSku1() {
        if(data != null) {
            int skuArrayLength = data.getSku().size();
            if(skuArrayLength != 0)
            {
                showSKUSpecificProdImage(data, 0);
                setupProductSkuTags((ProductSku) data.getSku().get(0));
                double maximumPrize = ((ProductSku) data.getSku().get(0)).getMrp() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(0)).getMrp();
                double sellingPrize = ((ProductSku) data.getSku().get(0)).getAmount() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(0)).getAmount();
                mProductPrize = sellingPrize;
                mProductSkuId = ((ProductSku) data.getSku().get(0)).getSkuId();
                String weight = ((ProductSku) data.getSku().get(0)).getWeight() + " " + ((ProductSku) data.getSku().get(0)).getUnit();

                if (sellingPrize < maximumPrize) {
                    mTxtProductPrice.setText("\u20b9 " + maximumPrize);
                    mTxtInfoProductPrize.setText("\u20b9 " + maximumPrize);
                    mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtProductPrice.setText("");
                    mTxtInfoProductPrize.setText("");
                }
                mTxtTorsaTixPrice.setText("\u20b9 " + sellingPrize);
                mTxtInfoTorsaTixPrize.setText("\u20b9 " + sellingPrize);
                mTxtInfoSkuLable.setText(weight);
                if (!Util.calculateDiscount(sellingPrize, maximumPrize).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(sellingPrize, maximumPrize));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
                }
                if (!((ProductSku) data.getSku().get(0)).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(((ProductSku) data.getSku().get(0)).getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(View.GONE);
                }

                if (!((ProductSku) data.getSku().get(0)).getMasterDescription().equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(((ProductSku) data.getSku().get(0)).getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(View.GONE);
                }
                highlightCodeSelectedSku(1, skuArrayLength);
            }

        }
    }
    /**
     * Same as showSku1 for the second SKU, ending with label 2 highlighted.
     */
    void showSku2() {
        int skuArrayLength = data.getSku().size();
        if(skuArrayLength != 0) {

            showSKUSpecificProdImage(data, 1);
            setupProductSkuTags((ProductSku) data.getSku().get(1));
            double maximumPrize = ((ProductSku) data.getSku().get(1)).getMrp() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(1)).getMrp();
            double sellingPrize = ((ProductSku) data.getSku().get(1)).getAmount() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(1)).getAmount();
            String weight = ((ProductSku) data.getSku().get(1)).getWeight() + " " + ((ProductSku) data.getSku().get(1)).getUnit();
            mProductPrize = sellingPrize;
            mProductSkuId = ((ProductSku) data.getSku().get(1)).getSkuId();

            if (sellingPrize < maximumPrize) {
                mTxtProductPrice.setText("\u20b9 " + maximumPrize);
                mTxtInfoProductPrize.setText("\u20b9 " + maximumPrize);
                mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTxtProductPrice.setText("");
                mTxtInfoProductPrize.setText("");
            }
            mTxtTorsaTixPrice.setText("\u20b9 " + sellingPrize);
            mTxtInfoTorsaTixPrize.setText("\u20b9 " + sellingPrize);
            mTxtInfoSkuLable.setText(weight);

            if (!Util.calculateDiscount(sellingPrize, maximumPrize).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(sellingPrize, maximumPrize));
            } else {
                mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
            }

            if (!((ProductSku) data.getSku().get(1)).getSkuDescription().equalsIgnoreCase("")) {
                mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                mTxtInfoSkuDesc.setText(((ProductSku) data.getSku().get(1)).getSkuDescription());
            } else {
                mTxtInfoSkuDesc.setVisibility(View.GONE);
            }

            if (!((ProductSku) data.getSku().get(1)).getMasterDescription().equalsIgnoreCase("")) {
                mTxtInfoDescription.setVisibility(View.VISIBLE);
                mTxtInfoDescription.setText(((ProductSku) data.getSku().get(1)).getMasterDescription());
            } else {
                mTxtInfoDescription.setVisibility(View.GONE);
            }

            highlightCodeSelectedSku(2, skuArrayLength);
        }
    }

    /**
     * Same as showSku1 for the third SKU, ending with label 3 highlighted.
     */
    void showSku3() {
        int skuArrayLength = data.getSku().size();
        if(skuArrayLength != 0) {
            showSKUSpecificProdImage(data, 2);
            setupProductSkuTags((ProductSku) data.getSku().get(2));
            double maximumPrize = ((ProductSku) data.getSku().get(2)).getMrp() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(2)).getMrp();            double sellingPrize = ((ProductSku) data.getSku().get(2)).getAmount() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(2)).getAmount();

            String weight = ((ProductSku) data.getSku().get(2)).getWeight() + " " + ((ProductSku) data.getSku().get(2)).getUnit();
            mProductPrize = sellingPrize;
            mProductSkuId = ((ProductSku) data.getSku().get(2)).getSkuId();

            if (sellingPrize < maximumPrize) {
                mTxtProductPrice.setText("\u20b9 " + maximumPrize);
                mTxtInfoProductPrize.setText("\u20b9 " + maximumPrize);
                mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTxtProductPrice.setText("");
                mTxtInfoProductPrize.setText("");
            }
            mTxtTorsaTixPrice.setText("\u20b9 " + sellingPrize);
            mTxtInfoTorsaTixPrize.setText("\u20b9 " + sellingPrize);
            mTxtInfoSkuLable.setText(weight);
            if (!Util.calculateDiscount(sellingPrize, maximumPrize).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(sellingPrize, maximumPrize));
            } else {
                mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
            }
            if (!((ProductSku) data.getSku().get(2)).getSkuDescription().equalsIgnoreCase("")) {
                mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                mTxtInfoSkuDesc.setText(((ProductSku) data.getSku().get(2)).getSkuDescription());
            } else {
                mTxtInfoSkuDesc.setVisibility(View.GONE);
            }
            if (!((ProductSku) data.getSku().get(2)).getMasterDescription().equalsIgnoreCase("")) {
                mTxtInfoDescription.setVisibility(View.VISIBLE);
                mTxtInfoDescription.setText(((ProductSku) data.getSku().get(2)).getMasterDescription());
            } else {
                mTxtInfoDescription.setVisibility(View.GONE);
            }

            highlightCodeSelectedSku(3, skuArrayLength);
        }
    }

    /**
     * Same as showSku1 for the fourth SKU, ending with label 4 highlighted.
     */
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
            mProductPrize = mProdDiscountPrize;
            mProductSkuId = data.getSku().get(3).getSkuId();

            if (mProdDiscountPrize < mProdFullPrize) {
                mTxtProductPrice.setText("\u20b9 " + mProdFullPrize);
                mTxtInfoProductPrize.setText("\u20b9 " + mProdFullPrize);


                mTxtProductPrice.setPaintFlags(mTxtProductPrice
                        .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice
                        .getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                mTxtProductPrice.setText("");
                mTxtInfoProductPrize.setText("");
            }

            mTxtTorsaTixPrice.setText("\u20b9 " + mProdDiscountPrize);
            mTxtInfoTorsaTixPrize.setText("\u20b9 " + mProdDiscountPrize);

            mTxtInfoSkuLable.setText(strWeightCode);

            if (!Util.calculateDiscount(mProdDiscountPrize, mProdFullPrize)
                    .equalsIgnoreCase("")) {

                mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);

                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(
                        mProdDiscountPrize, mProdFullPrize));

            } else
                mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);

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

            highlightCodeSelectedSku(4, skuSize);
        }

    }

    /**
     * First paints every present label in its unselected colours (green in the dialog, white on
     * the panel), then paints the chosen one black. The first switch falls through on purpose: a
     * size of 6 is capped to 4 and resets labels four down to one, while a size of 2 resets labels
     * two and one. Example: (2, 3) resets labels three, two and one, then blackens label two.
     */
    private void highlightCodeSelectedSku(int skuToBeHighlighted, int skuSize) {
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

    /**
     * Tracks an e-commerce detail view for the info dialog, naming the drag or click action and
     * the current product when one is set.
     */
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

    /**
     * Dispatches every click this activity registered for, by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == mTxtInfoSkuUnitOne.getId()) {
            // Dialog SKU labels stop the running slideshow, switch SKU (which may build a new
            // task) and restart it for that SKU.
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
            // Panel labels record the choice so the info icon can reopen the dialog on the same
            // SKU.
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

            // The info icon opens the dialog on the SKU chosen in the panel, starts the slideshow,
            // hides the panel and tracks the view.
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
            // createCartItem must come before tracking because it builds anylProduct, which the
            // tracking call sends.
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

            // A null name with the inclusive flag pops every back-stack entry, returning to the
            // root screen.
            getFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);

            showCategories();

            hideGrammageLayout();

        } else if (v.getId() == mImgCartLeft.getId()) {
            // Pressing an arrow during search reopens the search fragment with an empty query.
            if (isSearchVisible) {
                loadSearchFragment(R.id.frmFragmentContainer, "");
            }
            // While another screen covers the grid, the arrow only turns off pager flinging.
            if (isRememberToBuy || isCart || isLoginVisible
                    || isRegisterVisible) {
                if (mViewPager != null && mViewPager.getAdapter() != null) {
                    mViewPager.setFlingAllowed(false);
                }
            } else {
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

    /**
     * Tracks grid navigation, naming swipe or cart-icon arrows as the action.
     */
    private void trackEventCartNavigation(boolean isSwipe) {
        details = new TrackDetails();
        details.setScreenName("ProductBrowsing");
        details.setCategoryName("ProductBrowsing");
        details.setActionName(isSwipe ? "NavigateUsingSwipeGesture"
                : "NavigateUsingCartIcons");
        details.setLabel("Swipe");
        details.setEventType("GridNavigation");
        EventTracker.TrackEvent(mContext, details);
    }

    /**
     * Tracks an addition to the grocery list for the current product, using its trimmed name as
     * label.
     */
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

    /**
     * Tracks a tap on the cart icon.
     */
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
     * Builds a cart row for the product with the SKU matching mProductSkuId, stores it with a copy
     * of every SKU of the product, and shows the added ticker. The insert completes under tag 6
     * and the SKU copies under tag 7.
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
        // Price comes from the selected SKU's selling amount recorded when the SKU was shown.
        cart.setProductPrice(mProductPrize);
        cart.setQty(mProductQuantity);

        // Analytics record for this addition, read by productAdditionEventTracking right after.
        anylProduct = new ProductsAnalytics();
        anylProduct.setId(cart.getSkuId());
        anylProduct.setBrand(cart.getBrandName());
        anylProduct.setName(cart.getProductName());
        anylProduct.setPrice(cart.getAmount());
        anylProduct.setQuantity(1);
        anylProduct.setVariant(cart.getWeight() + " " + cart.getUnit());
        anylProduct.setCategory(cart.getSubcatName());

        ArrayList<CartSku> mSkuArr = new ArrayList<CartSku>();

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

        addToCart(cart);
        addCartSku(mSkuArr);

        Config.debug("Cart row Add " + cart.getProductName() + " "
                + cart.getWeightCode());
        showTicker();
    }

    /**
     * Serializes one cart change with Gson and posts it (tag 21); quantity is always
     * Config.DEFAULT_QTY and isDelete marks removals. A JSON conversion error is only printed.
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
     * Slides the ticker in from the bottom; when that ends, a slide-out is set to start 2000 ms
     * later, so the ticker stays about two seconds before leaving and is then hidden.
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

                        mLayoutTicker.setVisibility(View.GONE);
                    }
                });
                mLayoutTicker.setAnimation(anim);
                mLayoutTicker.animate();

            }
        });

        mLayoutTicker.setAnimation(a);
        mLayoutTicker.animate();
        mLayoutTicker.setVisibility(View.VISIBLE);

    }

    /**
     * Only starts the out animations for views currently shown; posting defers the start until the
     * current event has finished.
     */
    public void hideGrammageLayout() {

        if (mRelGramLayout.isShown()) {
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

	void addCartSku(ArrayList<CartSku> mArrCart) {
		// Tag 7 completion only logs.
		new DatabaseOperation<>(this, mContext, mArrCart, 7,Config.Records.INSERT_ALL).execute();
	}
	
	

	@Override
	public void onCompleteDeletion(int tag, String msg) {
		// Only tag 19 is acted on, by requesting the cart id again.
		switch (tag) {
		case 19:
			getCartId();
			break;
	}
	}

	@Override
	public void onCompleteUpdation(int tag, String msg) {
		
	}
	
	@Override
	public void onDatabaseError(int tag, String msg) {
		
	}
	
	/**
	 * Insert completions by tag: 7 SKU copies, 3 grocery rows, 6 cart row, 9 profile.
	 */
	@Override
	public void onCompleteInsertion(int TAG, String msg) {
		switch (TAG) {
		case 7:
			Config.debug("SKU updated for product");
			break;
		case 3:
			// The first completed grocery insert stores the seed flag as false so seeding does not
			// repeat on later launches.
			mEditor = mGroceryPref.edit();
	        mEditor.putBoolean("AddGrocery", false);
	        mEditor.commit();

			// isFirstTime was read once in onCreate, so in a session that started before seeding,
			// later list additions also show no toast.
			if(!isFirstTime){
				if (data != null)
				showToast(data.getProductName() + " Added to list");
				else showToast("Added to list");
			}
			
			getGrocery();
					
			break;
		case 6:
			// An empty message means success and names the product; a null product raises an
			// exception that is caught and logged, and a non-empty message is shown as is.
			if (msg.length() == 0) {
				try {
					showToast(data.getProductName() + " Added to cart");
				} catch (Exception e) {
					Config.error(e.toString());
				}
			} else
				showToast(msg);
			getCartData(this);
			// After a cart insert the bill is refreshed and the row for the selected SKU is read
			// back (tag 30).
			getCartRow(mProductSkuId);
			break;
		case 9:
			getUserProfile(8);
			break;

		}
	}

	/**
	 * Tag 6 completion shows the toast and refreshes the cart.
	 */
	void addToCart(Cart mCart) {
			new DatabaseOperation<>(this, mContext, mCart, 6,Config.Records.INSERT).execute();
	}

	void addItemToList(){
		// Adds the current product's trimmed name as an unstruck list item (state 0); nothing
		// happens without a product.
		if (data != null) {
		ArrayList<Grocery> arr = new ArrayList<Grocery>();
		Grocery item = new Grocery();
		item.setGroceryName(data.getProductName().trim());
		item.setItemState(0);
		arr.add(item);
		new DatabaseOperation<>(this, mContext, arr,3, Config.Records.INSERT_ALL).execute();
	}	
	}

	@Override
	public <T> void onCompleteRetrieval(int TAG, ArrayList<T> obj,String msg) {
		// Tag 6 sums quantity times MRP and quantity times product price over the cart rows; the
		// price sum becomes the bill.
		if (TAG == 6) {
			if (obj != null) {
				double sumOfMrp = 0, sumOfPrize = 0;
				ArrayList<Cart> mArr;
				mArr = new ArrayList<Cart>();
				mArr.clear();
				mArr.addAll((ArrayList<Cart>) obj);
				for (Cart cart : mArr) {
					sumOfMrp = sumOfMrp + cart.getQty() * cart.getMrp();
					sumOfPrize = sumOfPrize + cart.getQty()* cart.getProductPrice();
				}
				double totalSavings = sumOfMrp - sumOfPrize;			
				// "##.#" keeps one decimal and drops a trailing zero. Example: rows 2×45 and 1×30
				// sum to 120, shown as "120"; a sum of 12.34 shows "12.3".
				setBillAmount(new DecimalFormat("##.#").format(sumOfPrize));
			}
		} else if (TAG == 30) {
			// Tag 30 rows from getCartRow are only logged.
			ArrayList<Cart> mArrCartRow;
			mArrCartRow = new ArrayList<Cart>();
			mArrCartRow.clear();
			mArrCartRow.addAll((ArrayList<Cart>) obj);
			Config.debug("Cart Row size " + mArrCartRow.size());
			for (Cart cart : mArrCartRow) {
				Config.debug("Cart Row " + cart.getProductName() + cart.getQty());
			}
		} else if(TAG == 3){
			// Tag 3 walks the grocery rows, logging names and counting those with item state 0.
			Config.debug("Grocery Size " + obj.size());
    		int strikeCount = 0;
    		ArrayList<Grocery> mArrGrocery = (ArrayList<Grocery>) obj;
    if ((mArrGrocery != null) && mArrGrocery.size() != 0) {
    	for (Grocery grocery : mArrGrocery){
    	Config.debug("Grocery grocery Local " + grocery.getGroceryName());
    	
    	if (grocery.getItemState() == 0)
    		strikeCount++;	
    	
    	}
    
    }
        }
	}

	public void setBillAmount(String str) {
		mTxtBill.setText("" + str);
	}

	@Override
	public <T> void onResponse(T obj, int TAG) {
		// Network results by tag: 21 cart sync, 38 version check, 802 grocery lists, 49 city
		// express availability, 50 filter tags, 57 server config, 58 feedback data.
		switch (TAG) {
		case 21:
			ServerResponse response = (ServerResponse) obj;
			if (response.getCode() == 200)
				Config.debug("Cart Item Synced ");
			else
				showToast(response.getMessage());
			break;
		case 38:
			final CheckAppVersion appRec = (CheckAppVersion) obj;
			Config.debug("App Version Recommendation: "
					+ appRec.getAppRecommendation());
			
			// Recommendation strings are compared ignoring case with the Config.appRecommendations
			// names.
			if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.FORCED.toString())) {
				forceUpgrade();
			} else if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.RECOMMENDED.toString())) {
				recommendUpgrade(appRec);
			} else if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.LOGOUT.toString())) {

				// Logout is gated by time: with no stored time (0) it runs and stores the server's
				// time; while a stored time is later than now, repeated responses skip the logout.
				if(logoutPref.getLong("logout_time", 0) < new Date().getTime())
				{
					logoutPref.edit().putLong("logout_time", appRec.getTime())
							.commit();
					logoutFromApp(mMenuDialog,this);
				}
			}else if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.FORCEDCITYCHANGE.toString())) {
				
				// Forced city change shares "upgrade_time" with the recommend-upgrade gate.
				if(pref.getLong("upgrade_time", 0) < new Date().getTime())
				{
					pref.edit()
							.putLong("upgrade_time", appRec.getTime())
							.commit();
					showCitySelectorDialog(4);
				}
				
			}
			break;
		case 802:
			FetchAllList fetchAllList=(FetchAllList)obj;
			if(fetchAllList!=null) {
				// The dialog gets the returned lists; the progress dialog is hidden even when the
				// result is null.
				GroceryListDialog dialog_grocery_list = new GroceryListDialog(this,TAG,fetchAllList.getLists());
				dialog_grocery_list.show();
			}
			hideDialog();
			break;
				
		case 49:
			Cities getIsInstaAvaiable = (Cities) obj;
			if (getIsInstaAvaiable.getCityArr() != null) {
				// Only the first city in the response is consulted; its flag sets
				// isSuperExpressAvailable, and at the root the icon image follows the stored
				// express-delivery choice.
				if(((Cities.City) getIsInstaAvaiable.getCityArr().get(0)).getIsSuperExpressAvailable() == 1)
				{
					isSuperExpressAvailable = true;
					if(backStackCount == 0){
						mImgDeliverNow.setVisibility(View.VISIBLE);
						boolean isExpressSelected =  getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE).getBoolean("is_super_express_delivery_selected", false);
						if(isExpressSelected){
							mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_active);
						}else{
							mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_inactive);
						}
					}else{
						mImgDeliverNow.setVisibility(View.GONE);
					}
				}
				else{
					isSuperExpressAvailable = false;
					mImgDeliverNow.setVisibility(View.GONE);
				}
			}else {
				isSuperExpressAvailable = false;
				mImgDeliverNow.setVisibility(View.GONE);
			}
			mImgDeliverNow.setVisibility(View.GONE);
			break;
			
		case 50:
			Filters filters = (Filters) obj;
			
			if(filters.getCode() == 200){
				try {
				    // The old filter table and all current filter selections are cleared before
				    // the new rows are written, so tags from an earlier download do not remain.
				    TableUtils.clearTable(DBHelper.getInstance(mContext).getFilterDao().getConnectionSource(), Filters.Filter.class);
				    //selected
				    LBAppMembers.getInstance().selectedBrandArr.clear();
            	    LBAppMembers.getInstance().selectedOfferArr.clear();
            	    LBAppMembers.getInstance().selectedFeatureArr.clear();
            	    LBAppMembers.getInstance().selectedPriceArr.clear();
            	    //temp
            	    LBAppMembers.getInstance().tempFeatureArr.clear();
				} catch (SQLException e) {
				    e.printStackTrace();
				}
				final ArrayList<Filters.Filter> filterList = filters.getFilterList();
				
				if(filterList != null && filterList.size() > 0){
					// Database writes and queries run off the UI thread. Each map is filled first
					// and then published, with LBAppMembers, on the UI thread. Rows sharing a tagId
					// keep the last one read.
					Thread th = new Thread(){
						public void run(){
							try {
								// Writes and map building run on this background thread; offer,
								// feature and price maps take rows with filterTypeId 2, 1 and 100,
								// and the master map takes every row.
								for(Filters.Filter filter : filterList){
									filterDao.createOrUpdate(filter);
								}
								
								final HashMap<Integer, Filters.Filter> offerMap = new HashMap<Integer, Filters.Filter>();
								
								final HashMap<Integer, Filters.Filter> featureMap = new HashMap<Integer, Filters.Filter>();
								
								final HashMap<Integer, Filters.Filter> priceMap = new HashMap<Integer, Filters.Filter>();
								
								final HashMap<Integer, Filters.Filter> masterMap = new HashMap<Integer, Filters.Filter>();
								
								/*block for offer tags*/
								List<Filters.Filter> offerList = filterDao.queryBuilder().where().eq("filterTypeId", 2).query();
								for (Filters.Filter filter : offerList) {
									offerMap.put(filter.getTagId(), filter);
								}
								
								/*block for feature tags*/
								List<Filters.Filter> featureList = filterDao.queryBuilder().where().eq("filterTypeId", 1).query();
								for (Filters.Filter filter : featureList) {
									featureMap.put(filter.getTagId(), filter);
								}
								
								/*block for price tags*/
								List<Filters.Filter> priceList = filterDao.queryBuilder().where().eq("filterTypeId", 100).query();
								for(Filters.Filter filter : priceList){
									priceMap.put(filter.getTagId(), filter);
								}
								
								/*block for master tags*/
								List<Filters.Filter> masterTagList = filterDao.queryForAll();
								for(Filters.Filter filter : masterTagList){
									masterMap.put(filter.getTagId(), filter);
								}
								// Maps are published on the UI thread, where setupProductSkuTags
								// and other readers run, so those readers do not see a half-filled
								// map.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										offerTagLookupMap = offerMap;
										LBAppMembers.getInstance().offerTagLookupMap = offerMap;
										featureTagLookupMap = featureMap;
										LBAppMembers.getInstance().featureTagLookupMap = featureMap;
										priceTagLookupMap = priceMap;
										LBAppMembers.getInstance().priceTagLookupMap = priceMap;
										masterTagLookupMap = masterMap;
										LBAppMembers.getInstance().masterTagLookupMap = masterMap;
									}
								});
		
								
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					};
					th.start();
				}		
			}else{
				// A non-200 code keeps the previous maps and shows the server message.
				Config.error("Error fetching tags lookup table : \n"+filters.getMessage());
				showToast(filters.getMessage());
			}
			break;
			
		case 57:
			ServerConfig config = (ServerConfig) obj;
			// Feedback data (tag 58) is only requested when the config's npsFeedback is 1.
			if (config != null && config.getNpsFeedback() == 1) {
				mInstance.getJsonData(Config.NPS, 58);
			}
			break;
         case 58:
             // The feedback dialog needs a non-null response with code 200.
             if (obj != null
                     && ((NPSData) obj).getCode() == 200) {
                 loadFeedbackFragment(obj);
             }
             break;     
			}
	  }
	
	/**
	 * Shows the feedback dialog with the feedback data under the Config.NPS key.
	 */
	private void loadFeedbackFragment(Object obj) {
		FeedbackFragment fragment;
		Bundle b = new Bundle();
		b.putSerializable(Config.NPS, (NPSData) obj);
		fragment = new FeedbackFragment();
		fragment.setArguments(b);
		fragment.show(getFragmentManager(), FeedbackFragment.class.getSimpleName());
	}
	
	void updateUserProfile(ProfileDetails profile, int TAG) {
		// Updates the profile row; the caller's tag picks the completion branch.
		new DatabaseOperation<>(this, mContext, profile, TAG,Config.Records.UPDATE).execute();
	}

	void getUserProfile() {
		// Profile select with tag 8, the same tag the tag-9 insertion path uses.
		new DatabaseOperation<Object>(this, mContext, null,8, Config.Records.SELECT).execute();
	}

	/**
	 * Shows a non-cancelable upgrade alert whose only button opens the store page and finishes the
	 * activity.
	 */
	private void forceUpgrade() {
		try {
			android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
					mContext);

			alertDialogBuilder.setTitle("TorsaTix");
			String Msg= "The current version of the application is no longer supported. Please upgrade to the latest version.";
			alertDialogBuilder
					.setMessage(
							Html.fromHtml("&#8226;") + " " + Msg)
					.setCancelable(false)
					.setPositiveButton("Upgrade",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									final String appPackageName = getPackageName();
									try {
										// This VIEW intent passes through the startActivity
										// override to super, so a missing market handler throws
										// ActivityNotFoundException and the web store page is
										// opened instead.
										startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("market://details?id="
														+ appPackageName)));
									} catch (ActivityNotFoundException anfe) {
										startActivity(new Intent(
												Intent.ACTION_VIEW,
												Uri.parse("http://play.google.com/store/apps/details?id="
														+ appPackageName)));
									}
									dialog.dismiss();
									mContext.finish();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// FOR RECOMMEND FEATURE

	private void recommendUpgrade(CheckAppVersion appRec) {
		// Shown only when the server asks for a dialog and the stored "upgrade_time" has passed;
		// the server's time is stored first. The message is the server text followed by one
		// bulleted line per point, with the final newline cut. Example: "New" with points "A" and
		// "B" gives three lines, "New", bullet A, bullet B.
		if (appRec.isShowDialog()
				&& pref.getLong("upgrade_time", 0) < new Date().getTime()) {
			pref.edit().putLong("upgrade_time", appRec.getTime()).commit();
			try {
				String Msg= "A new version is available";
				if (appRec.getMessage() != null
						&& appRec.getBulletPoints() != null) {
					Msg = appRec.getMessage() + "\n";
					for (String s : appRec.getBulletPoints()) {
						Msg += Html.fromHtml("&#8226; ") + s + "\n";
					}
					int pos = Msg.lastIndexOf("\n");
					Msg = Msg.substring(0, pos);
				} else if (appRec.getMessage() != null) {
					Msg = appRec.getMessage();
				}

				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.layout_recommended_upgrade);
				
				TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
				Button btnUpgrade = (Button) dialog.findViewById(R.id.btn_upgrade);
				
				tvMsg.setText(Msg);
				btnUpgrade.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same store-then-web fallback as forceUpgrade, after which the activity
						// finishes.
						final String appPackageName = getPackageName();
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id="
											+ appPackageName)));
						}
						dialog.dismiss();
						mContext.finish();
					}
				});
				
				dialog.getWindow().setBackgroundDrawableResource(R.drawable.green_rounded_bg);
				dialog.show();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends the installed version code with os 1 (tag 38); example: version code 42 gives the
	 * query versionCode=42&os=1.
	 */
	void checkForForcedUpgrade() {
		if (Config.isNetConnected(mContext)) {

			try {
				int versionCode = getApplicationVersionCode(mContext);
				int os = 1;
				mInstance.getJsonData(Config.CHECK_APP_VERSION_URL
						+ "?versionCode=" + versionCode + "&os=" + os,
						38);
				Config.debug("Check app version " + versionCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showToast("No Internet Connection");
		}
	}

	/**
	 * Returns the installed version code, or 0 if the package info cannot be read.
	 */
	private static int getApplicationVersionCode(Context context) {
		int code = 0;
		PackageManager packMan = context.getPackageManager();
		try {
			PackageInfo packInfo = packMan.getPackageInfo(context.getPackageName(), 0);
			code = packInfo.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;

	}
	
	void getCartRow(int skuId) {
		// Selects cart rows whose skuId column equals the given id; results arrive under tag 30.
		DatabaseOperation<Object> mInstance = new DatabaseOperation<Object>(this, mContext,null, 30, Config.Records.SELECT);
		mInstance.setColumn_name("skuId");
		mInstance.setValue(skuId);
		mInstance.execute();
	}

	@Override
	public void onError() {
		hideDialog();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 carries social sign-in fields that are handed to the login fragment if
		// it is still added; other results go to the active Facebook session.
		if (requestCode == 11) {
			if (data != null) {
				Bundle FacebookData = new Bundle();
				FacebookData.putString("FirstName", data.getStringExtra("FirstName"));
				FacebookData.putString("LastName", data.getStringExtra("LastName"));
				FacebookData.putString("AccessId",data.getStringExtra("AccessId"));
				FacebookData.putString("BirthDay", data.getStringExtra("BirthDay"));
				FacebookData.putString("Email", data.getStringExtra("Email"));
				Config.debug("FirstName "+ FacebookData.getString("FirstName", "") + ", LastName " + FacebookData.getString("LastName", "") + ", AccessId " + FacebookData.getString("AccessId", "") + ", BirthDay " + FacebookData.getString("BirthDay", "") + ", Email " + FacebookData.getString("Email", ""));
				Config.debug("is login visible " + Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName()));
				LoginFragment fragment = (LoginFragment) getFragmentManager()
						.findFragmentByTag(LoginFragment.class.getSimpleName());
				if (fragment != null)
					fragment.socialId(FacebookData);
			}
		} else {
			if (data != null)
				Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
		}
	}
	
	@Override
	public void onGridPageChanged(int currentPosition) {
    		hideGrammageLayout();
    		mCurrentPage = currentPosition;
    		getAppropriateCartImage();
	}
	
	/**
	 * Tracks opening the city selector from the menu.
	 */
	private void trackChangeCityEvents() {
		TrackDetails trackDetails = new TrackDetails();
		trackDetails.setScreenName("CityChangeDialog");
		trackDetails.setCategoryName("ChangeCity");
		trackDetails.setActionName("ChangeCityFromMoochMenu");
		trackDetails.setLabel("ChangeCityFromMoochMenu");
		trackDetails.setEventType("CitySelection");
		EventTracker.TrackEvent(mContext,
				trackDetails);

	}

    /**
     * Back first closes the grammage panel. At the root it needs two presses within 2000 ms to
     * exit: a press at 10000 ms stores that time, one at 11500 ms exits, one at 12500 ms only
     * shows the toast again.
     */
    @Override
    public void onBackPressed() {
        Config.debug("onBackPressed backStackCounter " + backStackCount);
        if (mRelGramLayout.isShown()) {
            hideGrammageLayout();
        } else {
            // With one entry left and categories hidden, categories are shown before the entry is
            // popped.
            if (backStackCount == 1 && !mCategFragmentContainer.isShown()) {
                showCategories();
            }
            if (backStackCount == 0) {
                showCategories();

                if (back_pressed + 2000 > System.currentTimeMillis())
                    super.onBackPressed();
                else {
                    showToast("Press once again to exit");
                    back_pressed = System.currentTimeMillis();
                }

            } else {

                try {
                    FragmentManager manager = getFragmentManager();


                    // Registration goes from its second page back to the first, otherwise it is
                    // removed; with no registration pager the press does nothing.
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
                        // After an ordinary pop the image cache is cleared.
                        PicassoTools.clearCache(ApplicationUtil.getInstance().getPicassoInstance());
                    }
                } catch (Exception ex) {
                    // If any step fails, the default back handling runs.
                    ex.printStackTrace();
                    super.onBackPressed();
                }

            }
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the depth saved below, before the back-stack listener updates it again.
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
        // A suspended connection is reconnected straight away.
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
        // Tag 5 from the product fragment refreshes the arrows; other tags are ignored.
        switch (tag) {
            case 5:
                getAppropriateCartImage();
                break;
        }
    }


    @Override
    protected void onDestroy() {

        // Tracking the stop is attempted first; any failure is printed and cleanup continues.
        try {
            TrackDetails details = new TrackDetails();
            details.setActionName("AppStop");
            details.setLabel("AppStop");
            EventTracker.TrackEvent(mContext, details);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancelling the timer stops any scheduled slideshow thread so it outlives neither the
        // activity nor its views.
        if (mItemInfoTimer != null) {
            mItemInfoTimer.cancel();
            mItemInfoTimer = null;
        }
        super.onDestroy();

    }


    /**
     * Rewrites the "small" size segment to the 286X224 product image path. Example:
     * "img/small/a.jpg" becomes "img/prod-image/286X224/a.jpg"; null is returned for null.
     */
    private String getImagePath(String imagePath) {

        Config.debug("BM: " + imagePath);
        if (imagePath == null)
            return null;

        return imagePath.replace("small",
                "prod-image/286X224");
    }

    /**
     * Opens the info dialog for a product on the SKU whose weight code matches, ignoring case,
     * then starts the slideshow; with no match the first SKU's details from setUpSkuDta remain.
     */
    public void showProductInfoDialog(ProductData itemData, String weightCode) {
        data = itemData;
        setUpSkuDta(data);
        setUpProductDataTags(data);
        ArrayList<ProductSku> skuItems = itemData.getSku();
        for (int i = 0; i < skuItems.size(); i++) {
            if (!skuItems.get(i).getWeightCode().equalsIgnoreCase(weightCode))
                continue;
            highlightCodeSelectedSku(i + 1,skuItems.size());
            setupProductSkuTags(skuItems.get(i));
            // Only the first four SKUs have show methods; a match at a later index updates
            // highlight and tags but not the prices.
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
        runItemInfoTimerTask();


    }

    /**
     * Runs the logout after the bulk cart sync, whatever the result: ends the session, rebuilds
     * the menu, signs out of Google and Facebook, zeroes the bill, deletes the stored profile,
     * requests a fresh cart id and reopens the city selector.
     */
    @Override
    public void onSyncComplete(boolean success) {
        mSession.logoutUser();
        mMenuDialog.setMenuAdapter();
        logoutFromGooglePlus();
        logoutFromFacebook();
        setBillAmount("0");
        showToast("Logged out successfully.");
        deleteCart();
        getCartId();
        try {
            // clear() empties the whole "TermsAndConditionPref" file, so the "upgrade_time" gate
            // is reset along with the terms flag.
            editor.remove("key_terms_and_conditions").clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showCitySelectorDialog(3);

    }

    /**
     * Leaves exactly one null entry so the dialog pager shows a single placeholder page.
     */
    private void resetProductImage() {
        mItemInfoImagePaths.clear();
        mItemInfoImagePaths.add(null);
        mItemInfoAdapter.notifyDataSetChanged();
    }


    // Custom Drag Listener
    class ProductDragListener implements View.OnDragListener {
        /**
         * Drag listener for product drags: on start it marks the cart as the target and tracks the
         * drag; entering an SKU label or the info icon selects that SKU or opens the dialog;
         * dropping on the cart adds the product. The dragged view from the drag's local state is
         * made visible again on exit, end, drop, info-icon entry and any other event.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {

            View view = (View) event.getLocalState();
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    new Tutorial(mContext).show(TutorialSharedPref.TutorialEnum.DRAG_VIEW_MORE, mContext.findViewById(R.id.gridPager));
                    // While dragging, the cart shows its full image and the arrows are blanked;
                    // drag end restores the arrows.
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
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posting defers the visibility change to the view's own message
                                // queue instead of changing it inside the drag callback.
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

                    // When the info-icon entry already faded the shadow, it is not faded again.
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
                    // The cart icon returns to its normal image with arrows for the current page.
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

                    // 200 ms later the tap-cart tutorial is offered, unless the info dialog is
                    // showing.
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
                    // Dragging over a panel label selects that SKU the same way a tap does, and
                    // tracks the grammage change.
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
                        // Dragging over the info icon opens the dialog on the first SKU, starts
                        // the slideshow, hides the panel and shadow, and sets isAnimationDone so
                        // the later end and drop skip their own fade.
                        showSku1();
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

            return true;
        }
    }
}
