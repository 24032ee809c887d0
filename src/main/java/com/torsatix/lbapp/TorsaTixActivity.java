package com.torsatix.lbapp;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.j256.ormlite.dao.Dao;
import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.model.Filters;
import com.torsatix.model.Grocery;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TorsaTixActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
		View.OnTouchListener, ExpandableListView.OnGroupClickListener, DialogInterface.OnDismissListener, onRowTouch,
		View.OnClickListener, DatabaseCallBack, onGridPageChange, NetworkReceiver, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ProductFragment.OnResponseReceivedListener, SyncBulkResponse {

	private static final String DRAG_PRODUCT_TO_CART = "dragProductToCart";

	private PeopleData pdata;

	private TrackDetails details;
	private FrameLayout mCategFragmentContainer;

	private LinearLayout mTagsLayout;

	private TextView mTxtTitle;

	private ImageView mImgMenu, mImgSearch, mImgGroceryList;

	private int mCartId;

	private LinearLayout mTickerLayout;
	private View mLayoutTicker;

	private boolean isCategorieVisible = false;

	private ProfileDetails profile;
	private View mShadow;
	public ImageView mImgFilter;
	private TextView mTxtRupee, mTxtBill;

	private FrameLayout mFragmentContainer;
	private RelativeLayout mRelGramLayout;
	private LinearLayout mHeaderLayout;

	private ImageView mVegTag, mGridTag;

	private static final String ADD_PRODUCT_TO_CART = "addProductToCart";

	// price tag lookup map
	public HashMap<Integer, Filters.Filter> priceTagLookupMap;

	// master tag lookup map
	public HashMap<Integer, Filters.Filter> masterTagLookupMap;

	// offer tag lookup map
	public HashMap<Integer, Filters.Filter> offerTagLookupMap;

	public HashMap<Integer, Filters.Filter> featureTagLookupMap;

	private AnimatorSet animPushUpIn;
	private AnimatorSet animPushUpOut;
	private AnimatorSet animShadowFadeIn;
	private AnimatorSet animShadowFadeOut;

	/**
	 * Static, so this value is shared by every instance of the activity and outlives recreation
	 * for as long as the process lives. It starts at -1 rather than 0.
	 */
	private static int openedGroupPosition = -1;

	/**
	 * Static, so one editor reference is shared across all instances of this activity, not one per
	 * instance.
	 */
	private static SharedPreferences.Editor editor;

	/**
	 * Final fixes only the array reference. Its two elements can still be reassigned, and that
	 * would affect every user of the array.
	 */
	private static final String[] permission_Array = {"read_stream", "email"};

	/**
	 * Static and starting at 0L, so it keeps its value when the activity is recreated within the
	 * same process.
	 */
	private static long back_pressed = 0L;

	List<String> permissions;

	private NetworkCall mInstance;

	/**
	 * A compile-time constant, so other classes in this package that read it get the value 50
	 * copied in. Changing it means recompiling them too.
	 */
	static final int MIN_DISTANCE = 50;
	private float x1;

	private float x2;

	private boolean mSignInClicked = false;

	public int pressCounter;

	private ConnectionResult mConnectionResult = null;

	private GoogleApiClient mGoogleApiClient;

	private boolean mIntentInProgress;

	/**
	 * Request code 0 must stay distinct from any other request code this activity uses, or results
	 * cannot be told apart.
	 */
	private static final int RC_SIGN_IN = 0;

	DialogFragment dialogFragment;

	private Dialog mGooglePlusDialog;

	private SharedPreferences cityPref;

	private SharedPreferences.Editor mEditor;

	private boolean mSearchedFlag;

	/**
	 * Both start as empty strings rather than null, so reads before assignment yield "" and not a
	 * null reference.
	 */
	private String birthday = "";
	private String email = "";

	private ViewPager mItemInfoPager;

	private ProductInfoAdapter mItemInfoAdapter;

	private Timer mItemInfoTimer;

	private TimerTask mItemInfoTimerTask;

	private Dialog mDialogInfo;

	private CirclePageIndicator mIteminfoIndicator;

	private ImageView mImgCart, mImgCartLeft, mImgCartRight, mImgInfoAddToList;

	private TextView mTxtInfoSkuLable, mTxtInfoSkuDesc,
			mTxtInfoTorsaTixPrize, mTxtInfoProductPrize, mTxtInfoProductTitle, mTxtInfoBrandTitle, mTxtInfoDescription;

	private ImageView mImgProductImage;

	/**
	 * Starts at 1, not 0.
	 */
	private int mSkuUnit = 1;

	private ExpandableListView mMenuList;

	private int mCurrentPage = 0;

	private ArrayList<String> mItemInfoImagePaths;

	private double mProductPrize = 0;

	private int mItemInfoCurrentItem;

	private boolean mIsItemInfoMultiImage;

	/**
	 * Starts at 1, not 0.
	 */
	private int mProductQuantity = 1;

	private int mProductSkuId = 0;

	private ImageView mImgCloseGram;

	private boolean isAnimationDone = false;

	private TextView mTxtInfoSkuDiscount;

	private View mViewInfoDividerFour, mViewInfoDividerThree, mViewInfoDividerTwo, mViewInfoDividerOne;

	private ImageView mImgSkuInfo;

	private TextView mTxtInfoSkuUnitFour, mTxtInfoSkuUnitThree, mTxtInfoSkuUnitTwo, mTxtInfoSkuUnitOne;

	private boolean isGridVisible = false;

	private boolean isRememberToBuy = false;

	private boolean isCart = false;

	private TextView mTxtSkuUnitTwo;

	private TextView mTxtSkuUnitOne;

	private TextView mTxtSkuUnitThree;

	private TextView mTxtSkuUnitFour;

	private TextView mTxtTorsaTixPrice;

	private TextView mTxtProductPrice;

	private TextView mTxtProductTitle;

	private CustomViewPager mViewPager;

	private boolean isSearchVisible = false;

	private boolean isLoginVisible = false;

	private boolean isRegisterVisible = false;

	private TextView mImgInfoAddToCart;

	private SharedPreferences pref;

	private DBHelper mDbHelper;

	private Dao<Grocery, Integer> mDao;

	private Dao<Filters.Filter, Integer> filterDao;

	private Dao<ProfileDetails, Integer> mUserProfileDao;

	private SyncBulkCartDataUtil mSync;

	private SharedPreferences mGroceryPref;

	private SharedPreferences logoutPref;

	private Handler mHandler;

	private ProductsAnalytics anylProduct;

	private ProductsAnalytics dragProduct;

	private ProductData data;

	int backStackCount = 0;

	public int tempSubcatId = 0;

	int imgHeight = 0;
	int imgWidth = 0;

	private boolean isFirstTime = false;
}
