/*
 * Shows a product list for a subcategory or for search results, driven by the "bundle" extra of
 * the launching intent. onCreate wires the header buttons, puts ProductListFragment into the
 * module container and starts a local grocery query. It then attaches a price badge to the cart
 * icon. Cart, login and search screens are layered into the separate fragment container, and a
 * back stack listener hides or restores the header as they come and go. Network replies arrive
 * through onResponse with tag 802 and database results through onCompleteRetrieval with tag 3. A
 * back press clears the stored filter selections unless the login screen is showing.
 */
package com.torsatix.lbapp;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Search Grocery Activity to show product list via different context..
 */
public class ProductSearchActivity extends BaseActivity implements View.OnClickListener, DatabaseCallBack, NetworkReceiver {

	/**
	 * Created with this activity as the receiver, so replies to its requests come back through
	 * onResponse and onError.
	 */
	private NetworkCall mInstance;
	private TextView mTxtTitle;
	private FrameLayout mFragmentContainer, mFragmentModuleContainer;
	private ImageView mImgMenu, mImgSearch, mImgCart, mImgGroceryList, mImgFilter;
	private String selCatName;
	private int mSubCatPosition = 0;
	/**
	 * Rebuilt on every cart click before it is handed to the event tracker.
	 */
	private TrackDetails details;
	private boolean mFabIsShown;
	private int mFabMargin;
	private LinearLayout mHeaderLayout;
	/**
	 * Read from the "fromSearch" key of the intent bundle and passed on to the filter dialog's
	 * arguments.
	 */
	private boolean mFromSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_details);
		mInstance = new NetworkCall(this, this);
		mHeaderLayout = (LinearLayout) findViewById(R.id.headerLayout);
		mTxtTitle = (TextView) findViewById(R.id.title);
		mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
		mTxtTitle.setSelected(true);
		mImgMenu = (ImageView) findViewById(R.id.imgMenu);
		mFragmentContainer = (FrameLayout) findViewById(R.id.frmFragmentContainer);
		mFragmentModuleContainer = (FrameLayout) findViewById(R.id.frmFragmentModuleContainer);
		mImgGroceryList = (ImageView) findViewById(R.id.imgGroceryList);
		mImgSearch = (ImageView) findViewById(R.id.imgSearch);
		mImgFilter = (ImageView) findViewById(R.id.imgFilter);
		mImgFilter.setOnClickListener(this);
		mImgCart = (ImageView) findViewById(R.id.imgCart);
		mImgCart.setOnClickListener(this);
		// Tapping the grocery list icon dismisses the tutorial and records the action. Only a
		// logged-in user triggers the list fetch; anyone else gets the login screen.
		mImgGroceryList.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				TutorialView.getInstance(ProductSearchActivity.this).dismiss();
				TutorialSharedPref.setActionPerformed(ProductSearchActivity.this, TutorialSharedPref.TutorialEnum.GROCERY_LIST);
				if (isUserLoggedIn())
					fetchGroceryList();
				else
					loadLoginFragment();
			}
		});
		mImgSearch.setOnClickListener(this);
		// The launching intent must carry a "bundle" extra, because this line and the next
		// dereference it without a null check.
		getExtras();
		setBannerTitle(getIntent().getBundleExtra("bundle").getString("subCatName"));
		mImgMenu.setOnClickListener(this);
		mTxtTitle.setOnClickListener(this);

		// back stack change listener
		getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				backStackCount = getFragmentManager().getBackStackEntryCount();
				if (backStackCount == 0)
					showViews();
				else
					if (!Config.checkIfFragmentAdded(getFragmentManager(), GroceryFragment.class.getSimpleName()) &&
								!Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName()))
						hideViews();
			}
		});
		// The product list goes into the module container, which is separate from the overlay
		// container used by the cart, login and search screens.
		loadProductFragment();
		getGrocery();
		// The badge is anchored to the cart icon and starts from the cart total held by the
		// CartOperations singleton.
		mBadgeView = new BadgeView(this, mImgCart);
		setBadgeAmount(CartOperations.getInstance(this).getmCartTotalAmount());
	}

	/**
	 * Hide header & grocery list icon on changing fragments visibility
	 */
	void hideViews() {
		// INVISIBLE keeps the views' space in the layout, unlike the GONE used when the login
		// screen opens.
		mImgMenu.setVisibility(View.INVISIBLE);
		mHeaderLayout.setVisibility(View.INVISIBLE);
		mImgGroceryList.setVisibility(View.INVISIBLE);
	}

	/**
	 * Show header & grocery list icon on changing fragments visibility
	 */
	void showViews() {
		mImgMenu.setVisibility(View.VISIBLE);
		mHeaderLayout.setVisibility(View.VISIBLE);
		mImgGroceryList.setVisibility(View.VISIBLE);
	}

	/**
	 * Keyed by an integer and exposed through getProdDetail. Callers get this same map instance,
	 * so their changes are visible here.
	 */
	Map<Integer, ArrayList<ProductData>> prodDetail = new HashMap<Integer, ArrayList<ProductData>>();

	public Map<Integer, ArrayList<ProductData>> getProdDetail() {
		return prodDetail;
	}

	private void getExtras() {
		Bundle mBundle = getIntent().getBundleExtra("bundle");
		mFromSearch = mBundle.getBoolean("fromSearch");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the title closes the activity and acts as a back button.
			case R.id.title:
				finish();
				break;
			case R.id.imgMenu:
				showMenu();
				removeFragOnClick();
				break;
			case R.id.imgSearch:
				Config.debug("backStackCount on search before " +backStackCount);
				// The search screen is loaded into the overlay container with an empty initial
				// query.
				loadSearchFragment(R.id.frmFragmentContainer, "");
				break;

			case R.id.imgFilter:
				loadFilterDialog();
				break;

			case R.id.imgCart:
				loadCartFragment();
				trackEventCartClicked();
				break;
			default:
				break;
		}
	}

	/**
	 * Load cart fragment
	 *
	 */
	void loadCartFragment() {
		TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.TAP_CART);
		TutorialView.getInstance(mContext).dismiss();
		CartFragment fragment = new CartFragment();
		// The cart acts as a toggle: it is added under its simple class name tag when absent, and
		// removed when already attached.
		if (!Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())) {
			addCartFragment(mFragmentContainer.getId(), fragment, CartFragment.class.getSimpleName(), true);
		} else {
			removeCartFragment(fragment);
		}
	}

	/**
	 * Load login fragment
	 */
	public void loadLoginFragment() {
		LoginFragment fragment = new LoginFragment();
		// The login screen is added only if not already attached, so repeated taps don't stack
		// copies. The header is set to GONE so its space collapses.
		if (!Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
			mHeaderLayout.setVisibility(View.GONE);
			addLoginFragment(mFragmentContainer.getId(), fragment, LoginFragment.class.getSimpleName(), true);
		}
	}

	private void fetchGroceryList() {
		if (Config.isNetConnected(this)) {
			try {
				// Tag 802 is matched in onResponse. If the request throws, the progress dialog is
				// never shown, so nothing is left spinning.
				mInstance.getJsonData(Config.FETCH_LIST, 802);
				showProgressDialog();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else
			showToast("No Internet Connection");
	}

	/**
	 * Load filter dialog
	 */
	private void loadFilterDialog() {
		// Any grocery, cart, search or login overlay is removed first, so the filter dialog opens
		// over the bare product list.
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
	/**
	 * to get filter details for searched data...
	 */
	private void showFilterTagDialog(){
		// The "searchedData" list comes from the intent bundle. When it is null the dialog is
		// shown with no arguments at all.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		ArrayList<ProductData> arrProducts = (ArrayList<ProductData>) bundle.getSerializable("searchedData");

		FilterTagDialog dialog = new FilterTagDialog(arrProducts);
		if(arrProducts!=null) {
			bundle.putSerializable("fromSearch",mFromSearch);
			// The subcategory name is re-put with an empty-string default, and subCatId is forced
			// to 0 for the search context.
			bundle.putSerializable("subCatName", bundle.getString("subCatName", ""));
			bundle.putInt("subCatId", 0);

			dialog.setArguments(bundle);
		}

		dialog.show(getFragmentManager(), FilterTagDialog.class.getSimpleName());
	}

	/**
	 * To track product cart
	 * 
	 */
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
	 * Menu dialog
	 * 
	 */
	public void showMenu() {
		int[] posXY = new int[2];
		// Fills posXY with the menu icon's on-screen x and y so the menu dialog can be placed next
		// to it.
		mImgMenu.getLocationOnScreen(posXY);
		mMenuDialog = new MochMenuDialog(this, isUserLoggedIn(), posXY, mSession, mFragmentContainer);
		mMenuDialog.setmHeaderLayout(mHeaderLayout);
		mMenuDialog.show();
	}

	/**
	 * Set top banner title
	 * 
	 * @param title
	 */
	void setBannerTitle(String title) {
		mHeaderLayout.setVisibility(View.VISIBLE);
		mTxtTitle.setText(title);
	}

	/**
	 * On fb authentication method call
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 carries a social login result. Its name, id, birthday and email extras
		// are copied into a Bundle and handed to the login fragment, but only if that fragment is
		// still attached.
		if (requestCode == 11) {
			if (data != null) {
				Bundle bundle = new Bundle();
				bundle.putString("FirstName", data.getStringExtra("FirstName"));
				bundle.putString("LastName", data.getStringExtra("LastName"));
				bundle.putString("AccessId", data.getStringExtra("AccessId"));
				bundle.putString("BirthDay", data.getStringExtra("BirthDay"));
				bundle.putString("Email", data.getStringExtra("Email"));
				Config.debug("FirstName " + bundle.getString("FirstName", "") + ", LastName "
						+ bundle.getString("LastName", "") + ", AccessId " + bundle.getString("AccessId", "")
						+ ", BirthDay " + bundle.getString("BirthDay", "") + ", Email " + bundle.getString("Email", ""));
				Config.debug("is login visible " + Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName()));
				LoginFragment fragment = ((LoginFragment) getFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()));
				if (fragment != null)
					fragment.socialId(bundle);
			}
		} else {
			// Any other request code with data is forwarded to the active Facebook session.
			if (data != null)
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	public void getGrocery() {
		// Tag 3 identifies this SELECT when the result returns in onCompleteRetrieval.
		new DatabaseOperation<Grocery>(this, mContext, null, 3, Config.Records.SELECT).execute();
	}

	@Override
	public void onCompleteInsertion(int tag, String msg) {

	}

	@Override
	public void onCompleteUpdation(int tag, String msg) {

	}

	@Override
	public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
		switch (tag) {
			case 3:
				Config.debug("Grocery Size " + obj.size());
				ArrayList<Grocery> mArrGrocery = (ArrayList<Grocery>) obj;
				if (mArrGrocery != null && mArrGrocery.size() != 0) {
					// Counts the groceries whose item state is 0. An empty or null list skips the
					// loop.
					int strikeCount = 0;
					for (Grocery grocery : mArrGrocery) {
						Config.debug("Grocery grocery Local " + grocery.getGroceryName());
						if (grocery.getItemState() == 0)
							strikeCount++;
					}
			
				}
				break;
		}
	}

	/**
	 * Clear out all data used to create filter tags, once done with the tag selection
	 * for a specific subcategory
	 */
	private void clearFilterProductData() {

		try {
			// Empties the whole ProductData table, then resets the filter selections and temporary
			// subcategory id in the LBAppMembers singleton. If clearing the table throws, the
			// in-memory selections are left as they were.
			TableUtils.clearTable(DBHelper.getInstance(this).getProductDataDao().getConnectionSource(), ProductData.class);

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

	@Override
	public void onCompleteDeletion(int tag, String msg) {

	}

	@Override
	public void onDatabaseError(int status, String msg) {

	}

	/**
	 * Load product fragment
	 */
	void loadProductFragment() {
		hideKeyboard();
		ProductListFragment frag = ProductListFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle = getIntent().getBundleExtra("bundle");
		// The intent bundle is passed unchanged as the product list fragment's arguments.
		frag.setArguments(bundle);
		addFragment(R.id.frmFragmentModuleContainer, frag, ProductListFragment.class.getSimpleName(), false);
	}

	@Override
	public <T> void onResponse(T obj, int tag) {
		switch (tag) {
			case 802:
				// A null list response shows no dialog, but the progress dialog is hidden either
				// way.
				FetchAllList fetchAllList = (FetchAllList) obj;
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
		// Hides the progress dialog left open by a failed request.
		hideDialog();
	}

	/**
	 * Clears the filter product data on back press, unless the login fragment is showing
	 */
	@Override
	public void onBackPressed() {
		// Filter data is kept while the login screen is attached, so backing out of login doesn't
		// wipe the user's tag selections.
		if (!Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName()))
			clearFilterProductData();
		super.onBackPressed();
	}
}
