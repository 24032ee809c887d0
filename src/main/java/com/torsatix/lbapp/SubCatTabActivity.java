/*
 * Shows one ProductListFragment page per sub category in a pager with tabs, built from the id
 * list, name list and start position in the launching intent's "bundle" extra. Each page change
 * updates the title, the left and right arrows, the filter icon, the current sub category id and
 * name, and the analytics. It also wipes the stored filter products and the shared filter
 * selections. Cart, login, search and grocery fragments are added over the pager into a frame
 * container, and a back-stack listener hides or restores the header and arrows to match. Grocery
 * lists are fetched over the network under tag 802, local groceries are read from the database
 * under tag 3, and EventBus events also set the filter icon while the activity is started.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetia.FilterVisibiltyEvent;
import com.facebook.Session;
import com.j256.ormlite.table.TableUtils;
import com.torsatix.model.FetchAllList;
import com.torsatix.model.Grocery;
import com.torsatix.model.ProductData;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.BadgeView;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.MochMenuDialog;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.OnSingleClickListener;
import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description :  Shows corresponding products viewpager by subcat names
 */
public class SubCatTabActivity extends BaseActivity implements View.OnClickListener, DatabaseCallBack, NetworkReceiver{

    private ImageView mImgMenu;
    private ImageView mImgCart;
    private ImageView mImgLeft;
    private ImageView mImgRight;

    private TabLayout mSubCatTablayout;
    private ViewPager mSubCatPager;
    private SubCatPagerAdapter mAdapter;

    /**
     * Parallel to mSubcatNames: index i of both lists describes pager page i, and the page count
     * is taken from the names list, so the two lists must be the same length.
     */
    private ArrayList<Integer> mSubcatIds;
    private ArrayList<String> mSubcatNames;
    /**
     * Page the pager opens on, read from the intent; it also picks the first title, id and name
     * shown.
     */
    private int mSubCatPosition = 0;
    private LinearLayout mHeaderLayout;
    private TextView mTxtTitle;
    private FrameLayout mFragmentContainer;
    private ImageView mImgGroceryList;
    OnSingleClickListener mSingleClickListener;

    private ImageView mImgSearch;
    private ImageView mImgFilter;
    private boolean mFabIsShown;
    /**
     * Product id from the intent, copied into the arguments of every page the adapter creates.
     */
    private String mUrlProductId;
    private NetworkCall mInstance;
    /**
     * Index set in onPageSelected; onEventMainThread compares event tags against it to decide
     * whether an event belongs to the visible page.
     */
    private int currentPostion;

    /**
     * Id and name of the page now shown; showFilterTagDialog reads them to choose the product list
     * and to fill the dialog arguments.
     */
    int currentPageSubCatId;
    String currentPageSubCatName;

    // Product lists keyed by sub category id
    Map<Integer, ArrayList<ProductData>> prodDetail = new HashMap<Integer, ArrayList<ProductData>>();
    private String selCatName;

    private int mFabMargin;
    /**
     * Replaced with a fresh TrackDetails on every tracking call, so no values carry over between
     * events.
     */
    private TrackDetails details;

    /**
     * Registered in onStart and unregistered in onStop, so onEventMainThread only receives events
     * between those two calls.
     */
    EventBus bus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_cat_tab);

        // Extras must be read first, because the adapter, the title and the arrow checks below all
        // index into the lists read here.
        getExtras();
        mInstance = new NetworkCall(this, this);
        // Must run before initComponentListeners, which attaches this listener to the filter icon;
        // otherwise a null listener would be set.
        initSingleClickListener();
        initComponents();
        initComponentListeners();

        // FragmentPagerAdapter builds pages on demand; setupWithViewPager takes the tab titles
        // from getPageTitle, and the pager then jumps to the requested start page.
        mAdapter = new SubCatPagerAdapter(getFragmentManager());
        mSubCatPager.setAdapter(mAdapter);
        mSubCatTablayout.setupWithViewPager(mSubCatPager);
        mSubCatPager.setCurrentItem(mSubCatPosition, true);

        // The menu icon's screen position is passed so the menu dialog can be placed relative to
        // it; showMenu later rebuilds the dialog with a fresh position.
        int posXY[] = new int[2];
        mImgMenu.getLocationOnScreen(posXY);
        mMenuDialog = new MochMenuDialog(mContext, isUserLoggedIn(), posXY, mSession, (FrameLayout) findViewById(R.id.frmFragmentContainer));

        // Clear filter products table
        clearFilterProductData();

        // Sets the state that onPageSelected updates on later page changes.
        setBannerTitle(mSubcatNames.get(mSubCatPosition));
        setCurrentPageSubCatId(mSubcatIds.get(mSubCatPosition));
        setCurrentPageSubCatName(mSubcatNames.get(mSubCatPosition));

        // Hides the arrow that has no page to go to; with a single page both arrows are hidden.
        if (mSubCatPosition == 0)
            mImgLeft.setVisibility(View.GONE);
        if (mSubCatPosition == mAdapter.getCount() - 1)
            mImgRight.setVisibility(View.GONE);

        getGrocery();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge on each resume, since the cart total may have changed while
        // another screen was in front.
        setBadgeAmount(CartOperations.getInstance(this).getmCartTotalAmount());
    }

    private void initComponents() {
        mHeaderLayout = (LinearLayout) findViewById(R.id.headerLayout);
        mTxtTitle = (TextView) findViewById(R.id.title);
        mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mTxtTitle.setSelected(true);
        mImgMenu = (ImageView) findViewById(R.id.imgMenu);
        mImgCart = (ImageView) findViewById(R.id.imgCart);
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mImgFilter = (ImageView) findViewById(R.id.imgFilter);
        mImgLeft = (ImageView) findViewById(R.id.imgLeft);
        mImgRight = (ImageView) findViewById(R.id.imgRight);
        mSubCatTablayout = (TabLayout) findViewById(R.id.tablayout_sub_cat);
        mSubCatPager = (ViewPager) findViewById(R.id.pager_sub_cats);
        mFragmentContainer = (FrameLayout) findViewById(R.id.frmFragmentContainer);
        mImgGroceryList = (ImageView) findViewById(R.id.imgGroceryList);

        // The badge is attached to the cart icon and shows the cart total from CartOperations.
        mBadgeView = new BadgeView(this, mImgCart); // create a new badge for the cart icon
        setBadgeAmount(CartOperations.getInstance(this).getmCartTotalAmount());
    }

    private void initComponentListeners() {
        mImgMenu.setOnClickListener(this);
        mTxtTitle.setOnClickListener(this);
        mImgLeft.setOnClickListener(this);
        mImgRight.setOnClickListener(this);
        mImgCart.setOnClickListener(this);
        mImgSearch.setOnClickListener(this);
        mImgFilter.setOnClickListener(mSingleClickListener);

        // Tapping the grocery icon dismisses the tutorial and marks the GROCERY_LIST step as done,
        // then fetches lists for a logged-in user or opens the login fragment otherwise.
        mImgGroceryList.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                TutorialView.getInstance(SubCatTabActivity.this).dismiss();
                TutorialSharedPref.setActionPerformed(SubCatTabActivity.this, TutorialSharedPref.TutorialEnum.GROCERY_LIST);

                if (isUserLoggedIn())
                    fetchGroceryList();
                else
                    loadLoginFragment();
            }
        });

        mSubCatPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Logs a swipe event with the sub category name of the newly selected position.
                trackEventCartNavigation(true, position);

                setCurrentPageSubCatId(mSubcatIds.get(position));
                setCurrentPageSubCatName(mSubcatNames.get(position));
                setBannerTitle(mSubcatNames.get(position));
                // Clearing on every page change keeps filter data chosen on one sub category from
                // applying to the next.
                clearFilterProductData();
                // Both arrows are made visible again before the end checks, so an arrow hidden on
                // an end page comes back once the user moves away from that end.
                mImgLeft.setVisibility(View.VISIBLE);
                mImgRight.setVisibility(View.VISIBLE);

                if (position == 0)
                    mImgLeft.setVisibility(View.GONE);
                else if (position == mAdapter.getCount() - 1)
                    mImgRight.setVisibility(View.GONE);

                // The filter icon is shown only when a non-empty product list is cached in
                // prodDetail for this sub category id; a missing or empty list makes it INVISIBLE.
                if (prodDetail.get(mSubcatIds.get(position)) != null && prodDetail.get(mSubcatIds.get(position)).size() != 0)
                    mImgFilter.setVisibility(View.VISIBLE);
                else
                    mImgFilter.setVisibility(View.INVISIBLE);

                currentPostion = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // backStackCount is a BaseActivity field. At zero, the header, menu, grocery icon
                // and arrows are restored. If a grocery or cart fragment is present, only the
                // arrows are hidden. For any other overlay, the header, menu and grocery icon are
                // hidden and the arrows are left unchanged.
                backStackCount = getFragmentManager().getBackStackEntryCount();
                Log.e("BACKSTACK", "heher  : " + backStackCount);

                if (backStackCount == 0) {
                    showViews();
                    showScrollButtons();
                } else if (Config.checkIfFragmentAdded(getFragmentManager(), GroceryFragment.class.getSimpleName()) ||
                        Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())) {
                    hideScrollButtons();
                } else
                    hideViews();
            }
        });
    }

    /**
     * Returns the map itself rather than a copy, so entries put through it are what onPageSelected
     * and showFilterTagDialog later read.
     */
    public Map<Integer, ArrayList<ProductData>> getProdDetail() {
        return prodDetail;
    }

    private void getExtras() {
        // All values come from the "bundle" extra; if the intent has no such extra, getBundleExtra
        // returns null and these chained calls throw NullPointerException.
        mSubcatIds = getIntent().getBundleExtra("bundle").getIntegerArrayList("subCatIDList");

        mSubcatNames = getIntent().getBundleExtra("bundle").getStringArrayList("subcatNames");
        mSubCatPosition = getIntent().getBundleExtra("bundle").getInt("subCatPosition");

        selCatName = getIntent().getBundleExtra("bundle").getString("selCatName");

        mUrlProductId = getIntent().getBundleExtra("bundle").getString("productID");
    }

    @Override
    protected void onStart() {
        super.onStart();
        bus.register(this);
    }

    @Override
    protected void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    @Override
    public <T> void onResponse(T obj, int tag) {

        // Only tag 802 is handled; results with any other tag are ignored.
        switch (tag) {

            case 802: // grocery lists fetched

                FetchAllList fetchAllList = (FetchAllList) obj;
                // A null result skips the dialog but still hides the progress dialog.
                if (fetchAllList != null) {
                    GroceryListDialog dialog_grocery_list = new GroceryListDialog(this, tag, fetchAllList.getLists());
                    dialog_grocery_list.show();
                }

                hideDialog();
                break;
        }
    }

    @Override
    public void onError() {

        hideDialog();
    }

    private void initSingleClickListener() {
        mSingleClickListener = new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {

                // This listener is attached only to the filter icon, so imgFilter is the only id
                // it needs to handle.
                switch (v.getId()) {
                    case R.id.imgFilter:

                        loadFilterDialog();
                        break;
                }
            }
        };
    }

    public void onEventMainThread(FilterVisibiltyEvent event) {

        // Ignores events whose tag differs from the current page index. For a matching event,
        // isImgVisibility true makes the filter icon INVISIBLE and false makes it VISIBLE.
        if (event.getTag() == currentPostion) {
            if (event.isImgVisibility())
                mImgFilter.setVisibility(View.INVISIBLE);
            else
                mImgFilter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title:
                // Tapping the title closes this screen and returns to the previous one.
                finish();
                break;

            case R.id.imgMenu:

                showMenu();
                // The menu is shown first, then removeFragOnClick from BaseActivity is called.
                removeFragOnClick();

                break;

            case R.id.imgSearch:
                Config.debug("backStackCount on search before " + backStackCount);
                // Opens the search fragment in the overlay container with an empty string
                // argument.
                loadSearchFragment(R.id.frmFragmentContainer, "");
                break;

            case R.id.imgCart:

                // loadCartFragment toggles the cart: it adds the cart when absent and removes it
                // when present.
                loadCartFragment();
                trackEventCartClicked();
                break;

            case R.id.imgLeft:
                // Moves back one page only when not on the first page, then logs a navigation
                // event with currentPostion.
                int currentPos = mSubCatPager.getCurrentItem();
                if (currentPos > 0)
                    mSubCatPager.setCurrentItem(currentPos - 1, true);

                trackEventCartNavigation(false, currentPostion);
                break;
            case R.id.imgRight:
                currentPos = mSubCatPager.getCurrentItem();
                if (currentPos < mAdapter.getCount())
                    mSubCatPager.setCurrentItem(currentPos + 1, true);

                trackEventCartNavigation(false, currentPostion);
                break;
        }
    }

    private void fetchGroceryList() {
        // Without a network connection only a toast is shown. If the request call throws, the
        // exception is printed and no progress dialog appears, because showProgressDialog comes
        // after getJsonData.
        if (Config.isNetConnected(SubCatTabActivity.this)) {
            try {
                mInstance.getJsonData(Config.FETCH_LIST, 802);
                showProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            showToast("No Internet Connection");
    }

    void loadCartFragment() {

        TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.TAP_CART);
        TutorialView.getInstance(mContext).dismiss();

        CartFragment fragment = new CartFragment();
        // The fragment tag decides the toggle: with no fragment tagged CartFragment it is added to
        // the container with true passed to addCartFragment; otherwise removeCartFragment is
        // called.
        if (!Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName()))
            addCartFragment(mFragmentContainer.getId(), fragment, CartFragment.class.getSimpleName(), true);
        else
            removeCartFragment(fragment);
    }

    public void loadLoginFragment() {

        LoginFragment fragment = new LoginFragment();

        // The header is hidden only when the login fragment is added; if one is already added,
        // nothing happens. The back-stack listener restores the header once the back stack is
        // empty.
        if (!Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
            mHeaderLayout.setVisibility(View.GONE);
            addLoginFragment(mFragmentContainer.getId(), fragment, LoginFragment.class.getSimpleName(), true);
        }
    }

    private void loadFilterDialog()
    {
        // Remove any overlay fragments before showing the filter dialog
        GroceryFragment groceryFrag = new GroceryFragment();
        if (Config.checkIfFragmentAdded(getFragmentManager(), GroceryFragment.class.getSimpleName()))
            removeFragment(groceryFrag);

        CartFragment cartFrag = new CartFragment();
        if (Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName()))
            removeFragment(cartFrag);

        SearchFragment searchFrag = new SearchFragment();
        if (Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName()))
            removeFragment(searchFrag);

        LoginFragment loginFrag = new LoginFragment();
        if (Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName()))
            removeFragment(loginFrag);

        showFilterTagDialog();
    }

    private void showFilterTagDialog()
    {
        // If no list is cached for the current sub category, arrProducts is null and the dialog is
        // shown with no arguments at all.
        ArrayList<ProductData> arrProducts = getProdDetail().get(getCurrentPageSubCatId());
        FilterTagDialog dialog = new FilterTagDialog(arrProducts);

        if (arrProducts != null) {

            Bundle b = new Bundle();
            b.putSerializable("fromSearch", false);
            b.putSerializable("subCatName", getCurrentPageSubCatName());
            b.putInt("subCatId", getCurrentPageSubCatId());
            dialog.setArguments(b);
        }
        dialog.show(getFragmentManager(), FilterTagDialog.class.getSimpleName());
    }

    void trackEventCartClicked() {
        details = new TrackDetails();
        details.setScreenName("ProductBrowsing");
        details.setCategoryName("CartBrowsing");
        details.setActionName("CartClick");
        details.setLabel("CartList");
        details.setEventType("Cart");
        EventTracker.TrackEvent(mContext, details);
    }

    /**
     * Rebuilds the menu dialog on each tap so it uses the current login state and menu icon
     * position, and passes the header layout to the dialog.
     */
    public void showMenu() {
        int posXY[] = new int[2];
        mImgMenu.getLocationOnScreen(posXY);
        mMenuDialog = new MochMenuDialog(this, isUserLoggedIn(), posXY, mSession, mFragmentContainer);
        mMenuDialog.setmHeaderLayout(mHeaderLayout);
        mMenuDialog.show();
    }

    /**
     * Also makes the header visible, so a page change brings back a header that hideViews had set
     * INVISIBLE.
     */
    void setBannerTitle(String title) {
        mHeaderLayout.setVisibility(View.VISIBLE);
        mTxtTitle.setText(title);
    }

    void hideScrollButtons() {
        mImgLeft.setVisibility(View.GONE);
        mImgRight.setVisibility(View.GONE);
    }

    /**
     * Applies the same end-of-list rules as onCreate to the current page; with three pages on item
     * 2, only the right arrow is hidden.
     */
    void showScrollButtons() {
        mImgLeft.setVisibility(View.VISIBLE);
        mImgRight.setVisibility(View.VISIBLE);

        if (mSubCatPager.getCurrentItem() == 0)
            mImgLeft.setVisibility(View.GONE);
        if (mSubCatPager.getCurrentItem() == mAdapter.getCount() - 1)
            mImgRight.setVisibility(View.GONE);
    }

    void hideViews() {
        mImgMenu.setVisibility(View.INVISIBLE);
        mHeaderLayout.setVisibility(View.INVISIBLE);
        mImgGroceryList.setVisibility(View.INVISIBLE);
    }

    void showViews() {
        mImgMenu.setVisibility(View.VISIBLE);
        mHeaderLayout.setVisibility(View.VISIBLE);
        mImgGroceryList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 11, the name, access id, birthday and email extras are copied into a
        // bundle and passed to the login fragment if one is attached. For other codes, any result
        // that has data is forwarded to the active Facebook Session.
        if (requestCode == 11) {
            if (data != null) {
                Bundle b = new Bundle();
                b.putString("FirstName", data.getStringExtra("FirstName"));
                b.putString("LastName", data.getStringExtra("LastName"));
                b.putString("AccessId", data.getStringExtra("AccessId"));
                b.putString("BirthDay", data.getStringExtra("BirthDay"));
                b.putString("Email", data.getStringExtra("Email"));

                Config.debug("FirstName " + b.getString("FirstName", "") + ", LastName " + b.getString("LastName", "") + ", AccessId " + b.getString("AccessId", "") + ", BirthDay " + b.getString("BirthDay", "") + ", Email " + b.getString("Email", ""));
                Config.debug("is login visible " + Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName()));

                // Pass the social login details to the login fragment if it is shown
                LoginFragment f = (LoginFragment) getFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
                if (f != null)
                    f.socialId(b);

            }
        } else if (data != null)
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * FragmentPagerAdapter keeps the pages it has created in the fragment manager and calls
     * getItem only for a position it has not built yet, so a page keeps the arguments it was
     * created with.
     */
    public class SubCatPagerAdapter extends FragmentPagerAdapter {

        public SubCatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mSubcatNames.get(position);
        }

        @Override
        public int getCount() {
            return mSubcatNames.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its position, sub category id and name, and the product id from the
            // intent.
            ProductListFragment frag = ProductListFragment.newInstance();
            Bundle bundle = new Bundle();

            bundle.putInt("position", position);
            bundle.putInt("subCatID", mSubcatIds.get(position));
            bundle.putString("subCatName", mSubcatNames.get(position));

            bundle.putString("productID", mUrlProductId);

            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getItemPosition(Object object) {

            // Returns the inherited value unchanged and only logs it.
            int pos = super.getItemPosition(object);
            Log.e("Tag", "getItemPosition  : " + pos);
            return pos;
        }
    }

    // Loads the locally stored grocery items
    public void getGrocery() {
        // Starts a SELECT of Grocery records with tag 3; the rows arrive in onCompleteRetrieval
        // under the same tag.
        new DatabaseOperation<Grocery>(this, mContext,null,  3, Config.Records.SELECT).execute();
    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {

        // For tag 3, logs each grocery name and counts the groceries whose item state is 0.
        if (tag == 3) {
            Config.debug("Grocery Size " + obj.size());
            ArrayList<Grocery> mArrGrocery = (ArrayList<Grocery>) obj;

            if (mArrGrocery != null) {

                int stikeOffCount = 0;
                if (mArrGrocery.size() != 0) {
                    for (Grocery grocery : mArrGrocery) {
                        Config.debug("Grocery grocery Local " + grocery.getGroceryName());
                        if (grocery.getItemState() == 0)
                            stikeOffCount++;
                    }
                }
            }
        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {
    }

    @Override
    public void onDatabaseError(int status, String msg) {
    }

    // Getters & Setters
    public int getCurrentPageSubCatId() {
        return currentPageSubCatId;
    }

    public void setCurrentPageSubCatId(int currentPageSubCatId) {
        this.currentPageSubCatId = currentPageSubCatId;
    }

    public String getCurrentPageSubCatName() {
        return currentPageSubCatName;
    }

    public void setCurrentPageSubCatName(String currentPageSubCatName) {
        this.currentPageSubCatName = currentPageSubCatName;
    }

    // Clears filter products table
    private void clearFilterProductData() {
        try {
            // Empties the whole ProductData table through ORMLite's TableUtils, then clears the
            // shared filter selections and resets the temporary sub category id to 0. If the table
            // clear throws SQLException, the selection arrays are not cleared, because those lines
            // sit after it in the try block.
            TableUtils.clearTable(DBHelper.getInstance(this).getProductDataDao().getConnectionSource(), ProductData.class);
            // Clears selected filter arrays
            LBAppMembers.getInstance().selectedBrandArr.clear();
            LBAppMembers.getInstance().selectedOfferArr.clear();
            LBAppMembers.getInstance().selectedFeatureArr.clear();
            LBAppMembers.getInstance().selectedPriceArr.clear();
            LBAppMembers.getInstance().tempFeatureArr.clear();
            LBAppMembers.getInstance().tempSubcatId = 0;

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * isSwipe only picks the action name; the label is always "Swipe". position indexes
     * mSubcatNames, so it must be a valid page index.
     */
    private void trackEventCartNavigation(boolean isSwipe, int position) {

        details = new TrackDetails();
        details.setScreenName("ProductBrowsing");
        details.setCategoryName("ProductBrowsing");

        if (isSwipe)
            details.setActionName("SwipeBetweenSubcats");
        else
            details.setActionName("NavigateUsingCartIcons");

        details.setProductSubCategoryName(mSubcatNames.get(position));
        details.setLabel("Swipe");
        details.setEventType("GridNavigation");
        EventTracker.TrackEvent(mContext, details);
    }
}
