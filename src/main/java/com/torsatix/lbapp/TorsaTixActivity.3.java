package com.torsatix.lbapp;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.j256.ormlite.dao.Dao;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.torsatix.model.Grocery;
import com.torsatix.model.MenuChild;
import com.torsatix.model.MenuGroup;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.MochMenuDialog;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialView;

import java.sql.SQLException;
import java.util.ArrayList;

public class TorsaTixActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, View.OnTouchListener,
		ExpandableListView.OnGroupClickListener, DialogInterface.OnDismissListener, onRowTouch, View.OnClickListener, DatabaseCallBack,onGridPageChange,NetworkReceiver,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ProductFragment.OnResponseReceivedListener, SyncBulkResponse {

	private ImageView mImgCart, mImgGroceryList, mImgSearch;
	private ImageView mImgCartLeft, mImgCartRight, mImgMenu;
	private ExpandableListView mMenuList;
	private LinearLayout mHeaderLayout;
	private FrameLayout mCategFragmentContainer;
	private FrameLayout mFragmentContainer;
	/**
	 * Static, so the expanded category survives recreating this activity within the process. -1
	 * means none is expanded.
	 */
	private static int openedGroupPosition=-1;
	private TextView mTxtTitle;
	DialogFragment dialogFragment;
	private SharedPreferences cityPref;
	private boolean mSearchedFlag;
	private DBHelper mDbHelper;
	private Dao<Grocery, Integer> mDao;
	private GoogleApiClient mGoogleApiClient;
	private NetworkCall mInstance;
	private boolean isFirstTime = false;
	private Dao<ProfileDetails, Integer> mUserProfileDao;
	private SyncBulkCartDataUtil mSync;
	private CustomViewPager mViewPager;
	private int mCurrentPage = 0;

	private void fetchGroceryList() {
		// When offline no request is made and no progress dialog is shown.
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
	 * An empty stored city name means no city was chosen, so the selector is shown again on
	 * return.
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
		// Availability is only requested once a city has been chosen.
		if(!cityName.equalsIgnoreCase("")) {
			getExpressDeliveryAvailability();
		}
	}

	/**
	 * Requests the cities API to check whether instabanya is available in the selected city.
	 */
	private void getExpressDeliveryAvailability() {
		if(Config.isNetConnected(this)){
			// Sends the stored city code, or "1" when none is stored.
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
		SuperExpressDeliveryDialog mDialog = new SuperExpressDeliveryDialog();
		mDialog.setCancelable(true);
		mDialog.show(getFragmentManager(), SuperExpressDeliveryDialog.class.getSimpleName());
	}

	/**
	 * Routes VIEW intents before they leave the activity. The chooser built below has its own
	 * action, so when it comes back through this method it goes straight to super.
	 */
	@Override
	public void startActivity(Intent intent) {

		boolean valid = false;
		final Uri uri = intent.getData();
		if (TextUtils.equals(intent.getAction(), "android.intent.action.VIEW")) {
			final String app_id = intent.getStringExtra("com.android.browser.application_id");
			// The agreement link always goes through a system chooser rather than a fixed handler.
			if(uri.toString().equalsIgnoreCase(Config.AGREEMENT_URL)) {
				startActivity(Intent.createChooser(new Intent("android.intent.action.VIEW", uri) , "Complete Action Using.."));
			} else if (TextUtils.equals(getApplicationContext().getPackageName(), app_id)) {
				// A VIEW link whose browser application id is this app's own package opens the
				// in-app "deliver-now" page instead. Setting valid keeps the original intent from
				// also reaching super.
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

	void syncCartItems() {
		// The result is delivered to this activity's onSyncComplete.
		mSync.performSync(this, mContext);
	}

	/**
	 * Only a ProductFragment counts as being on top.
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
		// mSearchedFlag is cleared only when the categories actually become visible again.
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
	 * Each resume reconnects the Google client, rechecks availability, reloads the grocery list
	 * and refreshes the cart badge from the cart total.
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
		// Dismisses the tutorial overlay so it is not left over the paused screen.
		TutorialView.getInstance(mContext).dismiss();
		super.onPause();
	}

	/**
	 * Sets the pager arrows and always returns the same cart drawable. The checks run in order so
	 * a one-page pager hides both arrows instead of being treated as page 0. With 3 pages and
	 * mCurrentPage 2, the left arrow shows and the right one hides.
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
		return R.drawable.ic_cart;
	}

	public ImageView getmImgCart() {
		return mImgCart;
	}


	void createGroceryItem() {
		Dao<Grocery, Integer> mDao = mDbHelper.getGroceryDao();
		try {
			// Seeds sample items only when the table is empty and isFirstTime is set. They are
			// inserted in the order Milk, Olive oil, Sugar.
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
		// Uses tag 3, the same as getGrocery, so the insert result arrives through the same
		// callback path as a grocery select.
		DatabaseOperation<Grocery> mOp = new DatabaseOperation<Grocery>(this, this, mArr, 3, Config.Records.INSERT_ALL);
		mOp.execute();

	}



	/**
	 * With no stored profile rows a cart id is requested from the server; otherwise the stored
	 * profile is read under tag 19.
	 */
	void getCartId() {
		try {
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
			DatabaseOperation<ProfileDetails> mOp = new DatabaseOperation<ProfileDetails>(this, mContext, null, 25, Config.Records.DELETE);
			mOp.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void getUserProfile(int profileTag) {
		DatabaseOperation<ProfileDetails> mOp = new DatabaseOperation<ProfileDetails>(this, mContext, null, profileTag, Config.Records.SELECT);
		mOp.execute();
	}

	void hideViews() {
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
		mHeaderLayout.setVisibility(View.VISIBLE);
		mTxtTitle.setText(title);
	}

	void showBanner() {
		Config.debug("Show Banner Called");
		mHeaderLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE keeps the header's space in the layout, unlike the GONE used in hideViews.
	 */
	void hideBanner() {
		Config.debug("Hide Banner Called");
		mHeaderLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * A true flag disables the title.
	 */
	void disableBanner(boolean flag) {
		mTxtTitle.setEnabled(!flag);
	}
	/*-----------------------------------------------Database Call Methods---------------------------------------------*/


	public void getGrocery() {
		DatabaseOperation<Grocery> mOp = new DatabaseOperation<Grocery>(this, mContext, null, 3, Config.Records.SELECT);
		mOp.execute();
	}

	/**
	 * The group order is a contract with onGroupClick and onChildClick, which branch on positions:
	 * 0 chat, 1 account, 2 FAQ, 3 logout. Logout is present only when logged in.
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

			// Logged in, the account children are Profile, Orders, Points, Feedback and Change
			// City, so Change City is index 4. Logged out, they are Profile and Change City, so it
			// is index 1.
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
		// The menu dialog is positioned from the menu icon's on-screen coordinates.
		mImgMenu.getLocationOnScreen(posXY);
		mMenuDialog = new MochMenuDialog(this, isUserLoggedIn(), posXY, mSession, mFragmentContainer);
		mMenuDialog.setmHeaderLayout(mHeaderLayout);
		mMenuDialog.show();
		removeFragOnClick();
	}

	/**
	 * Positions must match getMenuArray; reordering the menu silently changes what each row opens.
	 * Always returns true, so the list treats every child click as handled.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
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
					// Changing city shows the selector and syncs the cart in the background. A
					// failed sync only shows a toast.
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
		return true;
	}

	public ExpandableListView getmMenuList() {
		return mMenuList;
	}


	/**
	 * Returns false so the list still expands or collapses groups that have children, such as
	 * account and FAQ.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		if (groupPosition == 0) {
			mMenuDialog.dismiss();
			Intent intent = new Intent(this, ChatWindowActivity.class);
			intent.putExtra("KEY_GROUP_ID", "0");
			intent.putExtra("KEY_LICENCE_NUMBER", "YOUR_LICENCE_NUMBER");
			startActivity(intent);
		} else if (groupPosition == 3) {
			confirmLogout();
		}
		return false;
	}

	void logoutFromGooglePlus() {
		try {
			// clearDefaultAccount needs a connected client. Any exception is only printed.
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
		// Any open cart is closed before the login fragment is shown. The added check stops a
		// second login fragment being stacked.
		if (Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())) {
			CartFragment fragment = new CartFragment();
			removeCartFragment(fragment);
		}
		LoginFragment fragment = new LoginFragment();
		if (!Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
			mHeaderLayout.setVisibility(View.GONE);
			addLoginFragment(mFragmentContainer.getId(), fragment, LoginFragment.class.getSimpleName(), true);
		}
	}

	void loadProductGridFragment(int subCatID, String subCatName, ArrayList<ProductData> mArr, boolean fromSearch) {
		FragmentManager manager = getFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.setCustomAnimations(R.anim.push_from_right_in, R.anim.push_out_to_right,
                R.anim.push_from_right_in,R.anim.push_out_to_right);
		// This transaction carries only animations. The pop removes the current top back-stack
		// entry before the product grid replaces the container.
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
	 * The search variant removes the search fragment and adds (not replaces) the grid with
	 * subCatID 0 and fromSearch true.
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

	/**
	 * Tapping the cart marks the tutorial step done and toggles the cart fragment. Categories
	 * reappear only when no product grid is on top.
	 */
	void loadCartFragment() {
		TutorialSharedPref.setActionPerformed(mContext,TutorialSharedPref.TutorialEnum.TAP_CART);
		TutorialView.getInstance(mContext).dismiss();
		CartFragment fragment = new CartFragment();
		if (!Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())) {
			addCartFragment(mFragmentContainer.getId(), fragment, CartFragment.class.getSimpleName(), true);
		} else {
			removeCartFragment(fragment);
		}
		hideGrammageLayout();
		if (!isAnythingOnTop())
			showCategories();
	}

	void expandCategPosition(int position)
	{
		openedGroupPosition = position;
	}

	void loadCategoriesFragment() {
		if(Config.isNetConnected(mContext)){
			mInstance.getJsonData(Config.FILTER_URL, 50);
		}
		else
		{
			showToast("No Internet Connection");
		}
		// The fragment is placed even when offline. It is only placed when not already added, and
		// it stays off the back stack.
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

		// Collapses every group so the menu reopens collapsed. getMenuArray is rebuilt on each
		// check, giving 3 or 4 groups depending on login.
		for(int i=0;i<getMenuArray().size();i++)
		{
			mMenuList.collapseGroup(i);
		}
		mMenuDialog.setMenuAdapter();
	}
}
