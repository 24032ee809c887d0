package com.torsatix.lbapp;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.plus.Plus;
import com.j256.ormlite.dao.Dao;
import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.model.Filters;
import com.torsatix.model.Grocery;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.BadgeView;
import com.torsatix.utility.Config;
import com.torsatix.utility.Config.CustomFonts;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.MochMenuDialog;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.OnSingleClickListener;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Tutorial;
import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialSharedPref.TutorialEnum;
import com.torsatix.utility.TutorialView;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TorsaTixActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener,
        OnTouchListener, OnGroupClickListener, OnDismissListener,
        onRowTouch, OnClickListener,
        DatabaseCallBack, onGridPageChange,
        NetworkReceiver, ConnectionCallbacks,
        OnConnectionFailedListener,
        ProductFragment.OnResponseReceivedListener,
        SyncBulkResponse {

    private ImageView mImgSearch;
    private ImageView mImgCart;
    private ImageView mImgCartLeft;
    private ImageView mImgCartRight;
    private ImageView mImgMenu;
    public ImageView mImgFilter;
    private LinearLayout mTickerLayout;
    private TextView mTxtBill;
    private TextView mTxtRupee;
    private LinearLayout mHeaderLayout;
    private RelativeLayout mRelGramLayout;

    /**
     * These flags mirror which fragments are attached. They are rewritten by the back stack
     * listener on every change.
     */
    private boolean isGridVisible = false;
    private boolean isRememberToBuy = false;
    private boolean isCart = false;
    private boolean isSearchVisible = false;
    private boolean isLoginVisible = false;
    private boolean isRegisterVisible = false;
    private boolean isCategorieVisible = false;
    private boolean isFirstTime = false;
    public int pressCounter;
    /**
     * Updated by the back stack listener, so it holds the count from the last change only.
     */
    int backStackCount = 0;
    int imgHeight = 0;
    int imgWidth = 0;

    private CustomViewPager mViewPager;
    private int mCurrentPage = 0;

    private FrameLayout mFragmentContainer;
    private FrameLayout mCategFragmentContainer;
    private View mLayoutTicker;
    private Dao<Grocery, Integer> mDao;
    private Dao<Filters.Filter, Integer> filterDao;
    private DBHelper mDbHelper;
    private SharedPreferences mGroceryPref;
    private Handler mHandler;
    private SyncBulkCartDataUtil mSync;

    private Dialog mDialogInfo;

    private ImageView mImgProductImage;

    private TextView mTxtProductTitle;
    private TextView mTxtProductPrice;
    private TextView mTxtTorsaTixPrice;
    private TextView mTxtSkuUnitOne;
    private TextView mTxtSkuUnitTwo;
    private TextView mTxtSkuUnitThree;
    private TextView mTxtSkuUnitFour;

    private ImageView mImgSkuInfo;

    private ImageView mImgGroceryList;
    private ExpandableListView mMenuList;

    // Product Information fields
    private TextView mTxtInfoProductTitle;
    private TextView mTxtInfoBrandTitle;
    private TextView mTxtInfoSkuDesc;
    private TextView mTxtInfoProductPrize;
    private TextView mTxtInfoTorsaTixPrize;
    private TextView mTxtInfoSkuUnitOne;
    private TextView mTxtInfoSkuUnitTwo;

    private TextView mTxtInfoSkuUnitThree;

    private TextView mTxtInfoSkuUnitFour;
    private TextView mTxtInfoDescription;
    private TextView mTxtInfoSkuDiscount;
    private TextView mTxtInfoSkuLable;


    private TextView mImgInfoAddToCart;
    private ImageView mImgInfoAddToList;

    private View mViewInfoDividerOne;
    private View mViewInfoDividerTwo;
    private View mViewInfoDividerThree;
    private View mViewInfoDividerFour;

    private ViewPager mItemInfoPager;

    private ArrayList<String> mItemInfoImagePaths;

    private ProductInfoAdapter mItemInfoAdapter;

    private CirclePageIndicator mIteminfoIndicator;

    private Timer mItemInfoTimer;

    private ProductData data;
    private TrackDetails details;

    private LinearLayout mTagsLayout;

    private static SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private SharedPreferences cityPref;
    private SharedPreferences logoutPref;

    private GoogleApiClient mGoogleApiClient;
    List<String> permissions;
    private Dialog mGooglePlusDialog;
    private ImageView mVegTag;
    private ImageView mGridTag;

    private TextView mTxtTitle;

    private ImageView mImgCloseGram;
    /**
     * Static, so the last expanded category group survives the activity being recreated. -1 is the
     * same value used to reset the categories fragment's open group.
     */
    private static int openedGroupPosition = -1;

    private Dao<ProfileDetails, Integer> mUserProfileDao;

    private NetworkCall mInstance;

    private PeopleData pdata;

    private boolean mSearchedFlag;

    private View mShadow;
    private AnimatorSet animShadowFadeIn;
    private AnimatorSet animShadowFadeOut;
    private AnimatorSet animPushUpIn;
    private AnimatorSet animPushUpOut;

    /**
     * Hides the shadow only once the fade-out has finished, so the fade stays visible while it
     * plays. A cancelled fade-out leaves the shadow in the layout, because cancel does nothing
     * here.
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
     * Removes the grammage panel from the layout only after the push-up-out animation ends. Hiding
     * it at start would cut the slide short.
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
     * Builds the main screen and the product info dialog, and wires the listeners. On a fresh
     * start only, it also loads the first fragment and fetches the server config.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_banya);

        mSync = SyncBulkCartDataUtil.getInstance();

        mHandler = new Handler();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
        mDbHelper = DBHelper.getInstance(mContext);
        mDao = mDbHelper.getGroceryDao();
        filterDao = DBHelper.getInstance(mContext).getFilterDao();
        mGroceryPref = getSharedPreferences("GroceryInitList", Context.MODE_PRIVATE);
        // Defaults to true when "AddGrocery" has never been stored, so a first install counts as
        // the first time.
        isFirstTime = mGroceryPref.getBoolean("AddGrocery", true);
        // getDimension returns pixels as a float. The cast truncates, so 120.75px becomes 120.
        imgHeight = (int) mContext.getResources().getDimension(R.dimen.imgheight);
        imgWidth = (int) mContext.getResources().getDimension(R.dimen.imgWidth);
        mGooglePlusDialog = new Dialog(mContext);
        mGooglePlusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mGooglePlusDialog.setContentView(R.layout.activity_google_plus_login);

        /*
         * Custom dialog that displays the product information
         */
        mDialogInfo = new Dialog(mContext);
        mDialogInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogInfo.setContentView(R.layout.layout_productinfo_dialog);
        // A transparent window background lets the dialog's own layout shape show instead of the
        // default dialog frame.
        mDialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On dismiss the first sku of the product is highlighted again and
        // the descriptions are shown
        mDialogInfo.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // data stays null until a product has been shown, so a dismiss before that skips
                // the SKU reset.
                if (data != null) {
                    highlightCodeSelectedSku(1, data.getSku().size());
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                }
                Tutorial tutorial = new Tutorial(TorsaTixActivity.this);
                tutorial.show(TutorialEnum.SEARCH, mImgSearch);
                // Stops the item info timer task, so nothing keeps running for a dialog that is no
                // longer visible.
                cancelItemInfoTimerTask();
            }
        });

        mDbHelper = DBHelper.getInstance(mContext);
        mUserProfileDao = mDbHelper.getUserProfileDao();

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
        // A TextView has to be selected for a marquee ellipsize to scroll. The same applies to the
        // info titles below.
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
        mItemInfoPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lifting cancels the timer task. Moves and the initial press are
                // ignored.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    cancelItemInfoTimerTask();
                }
                // The view still gets its performClick call, and returning false lets the
                // ViewPager handle the swipe itself.
                v.performClick();
                return false;
            }
        });

        int[] posXY = new int[2];
        mImgMenu.getLocationOnScreen(posXY);
        mMenuDialog = new MochMenuDialog(mContext, isUserLoggedIn(), posXY, mSession,
                (FrameLayout) findViewById(R.id.frmFragmentContainer));

        // Created before resetProductImage and before any dialog is shown, so the timer exists by
        // the time the dialog can use it.
        mItemInfoTimer = new Timer();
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

        // The activity is the click listener for both the dialog's SKU units and the on-screen SKU
        // units. onClick has to tell them apart by view.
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

        mMenuList = (ExpandableListView) mMenuDialog
                .findViewById(R.id.lstMenu);

        mMenuDialog.setMenuAdapter();

        // Each animator is inflated once and reused for every show and hide. Only the two "out"
        // sets get listeners, because only they must set their view to GONE when done.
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
        animPushUpOut.addListener(new AnimPushOutListener());
        animShadowFadeOut.addListener(new AnimShadowFadeOutListener());

        details = new TrackDetails();
        pdata = new PeopleData();
        permissions = new ArrayList<String>();
        permissions.add("email");
        // Reset on every creation, so a recreated activity starts counting from zero.
        pressCounter = 0;
        pref = mContext.getSharedPreferences("TermsAndConditionPref",
                Activity.MODE_PRIVATE);
        cityPref = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        logoutPref = mContext.getSharedPreferences("ForcedLogoutPrefs", Context.MODE_PRIVATE);
        // The editor is stored in a static field, so every instance of this activity shares the
        // last editor created for "TermsAndConditionPref".
        editor = pref.edit();

        // Runs only on a fresh start. After a recreate the FragmentManager restores the fragments
        // itself, and adding them again would stack duplicates.
        if (null == savedInstanceState) {
            // Coming back from a city change in a subcategory reopens the categories list. It
            // passes the last expanded group, which is static and so outlives the previous
            // activity instance.
            if (getIntent().getBooleanExtra("fromSubCatCityChange", false)) {
                CategoriesFragment fragment = new CategoriesFragment();
                Bundle args = new Bundle();
                args.putInt("expandedPosition", openedGroupPosition);
                fragment.setArguments(args);
                // Replaces only when no categories fragment is present under its tag, so a second
                // copy is never added.
                if (!Config.checkIfFragmentAdded(getFragmentManager(), CategoriesFragment.class.getSimpleName()))
                    replaceFragment(mCategFragmentContainer.getId(), fragment, CategoriesFragment.class.getSimpleName(), false);
                // After the argument is handed over, the open group is reset to -1 and the
                // categories are reloaded for the new city.
                fragment.setOpenGroupPosition(-1);
                fragment.getCategoriesData();
                // Cleared here because the reload has already happened, so the back stack listener
                // will not reload a second time.
                isCityChanged = false;
            } else
                loadCategoriesFragment();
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

        mImgGroceryList.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                TutorialView.getInstance(TorsaTixActivity.this).dismiss();
                TutorialSharedPref.setActionPerformed(TorsaTixActivity.this, TutorialEnum.GROCERY_LIST);

                // The grocery list needs a logged-in user; anyone else is sent to login first.
                if (isUserLoggedIn()) {
                    fetchGroceryList();
                } else {
                    loadLoginFragment();
                }
                hideGrammageLayout();
            }
        });

        mImgCloseGram.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only starts the animation. The panel becomes GONE through AnimPushOutListener
                // when it ends.
                animPushUpOut.start();
            }
        });

        createGroceryItem();

        mImgCart.setOnTouchListener(this);
        mImgCartLeft.setOnClickListener(this);
        mImgCartRight.setOnClickListener(this);
        setBannerTitle("AISLES");
        mMenuList.setOnChildClickListener(this);
        mMenuList.setOnGroupClickListener(this);
        // Every push or pop can change which fragments are showing. All visibility flags and
        // header views are therefore recomputed from the FragmentManager here, not tracked
        // incrementally.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {

                    @Override
                    public void onBackStackChanged() {
                        backStackCount = getFragmentManager()
                                .getBackStackEntryCount();
                        setBackStackCounter(backStackCount);
                        // A product grid can be added under two tags: its plain class name, or
                        // prefixed with the search fragment's name when opened from search.
                        if (Config.checkIfFragmentAdded(getFragmentManager(), ProductFragment.class.getSimpleName())
                                || Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName() + ProductFragment.class.getSimpleName())) {
                            isGridVisible = true;
                            Fragment fragment = getFragmentManager()
                                    .findFragmentByTag(ProductFragment.class.getSimpleName());
                            ProductFragment product = (ProductFragment) fragment;
                            mViewPager = product.getmViewPager();
                        } else {
                            isGridVisible = false;
                            // Leaving the grid resets the page to 0 and restores the plain cart
                            // icon. The left and right cart arrows are only meaningful on the
                            // grid.
                            mCurrentPage = 0;
                            mImgCart.setImageResource(R.drawable.ic_cart);
                            mImgCartLeft.setVisibility(View.GONE);
                            mImgCartRight.setVisibility(View.GONE);
                        }

                        // Deeper than two entries with no categories fragment means the banner is
                        // hidden, whatever the branches below decide.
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
                        // An empty back stack means the user is back on the aisles. A city change
                        // made while deeper is applied now, assuming the categories fragment is
                        // still attached under its tag.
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

                        // hideViews runs after the branches above. Search or login therefore
                        // always ends with the header views hidden, even if a branch just showed
                        // them.
                        checkInstabanyaAvailability();
                        if (isSearchVisible || isLoginVisible)
                            hideViews();

                        boolean searchTemp = Config.checkIfFragmentAdded(getFragmentManager(),
                                SearchFragment.class.getSimpleName());
                        Config.error("is Search visible " + searchTemp);
                        // The tutorial pointer follows the screen: the search icon while search is
                        // open, the grocery list icon otherwise.
                        if (!searchTemp) {
                            Tutorial tutorial = new Tutorial(mContext);
                            tutorial.show(TutorialEnum.GROCERY_LIST, mImgGroceryList);
                        } else {
                            Tutorial tutorial = new Tutorial(mContext);
                            tutorial.show(TutorialEnum.SEARCH, mImgSearch);
                        }

                        // With search open over categories, the category container is hidden.
                        // mSearchedFlag records that it was hidden by a search.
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
                // Opens search with an empty query.
                loadSearchFragment(R.id.frmFragmentContainer, "");
                TutorialSharedPref.setActionPerformed(mContext, TutorialEnum.SEARCH);
                // The tutorial is recorded as done before it is dismissed, so it is not shown
                // again for search.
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

        mTickerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCartFragment();
            }
        });
        // A fresh list on every creation, so features collected by a previous instance are not
        // carried over.
        LBAppMembers.getInstance().tempFeatureArr = new ArrayList<>();
        checkForForcedUpgrade();
        getCartData(this);
        getGrocery();

        SharedPreferences pref = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        // No stored city name means no city has been chosen yet, so the selector is shown.
        if (pref.getString("city_name", "").equalsIgnoreCase("")) {
            showCitySelectorDialog(1);
        }
        EventTracker.startWizRocket(mContext);
        // The "paynow" extra jumps straight to the orders screen. User id and email are added only
        // for a logged-in session, otherwise the screen starts without them.
        if (getIntent().getBooleanExtra("paynow", false)) {
            Intent intent = new Intent(mContext, MyOrders.class);
            if (mSession.isLoggedIn()) {
                intent.putExtra("userId", (String) mSession.getUserDetails().get("userId"));
                intent.putExtra("email", (String) mSession.getUserDetails().get("email"));
            }
            startActivity(intent);
        }

        // The badge is attached to the cart image, so it follows that view.
        mBadgeView = new BadgeView(this, mImgCart);

    }
}
