package com.torsatix.lbapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.common.api.GoogleApiClient;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.CheckAppVersion;
import com.torsatix.model.Cities;
import com.torsatix.model.FetchAllList;
import com.torsatix.model.Filters;
import com.torsatix.model.Grocery;
import com.torsatix.model.NPSData;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.ServerConfig;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkResponse;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that acts as the callback target for its own database and network calls.
 * DatabaseOperation results come back through the onComplete* methods and NetworkCall results
 * through onResponse; the integer tag passed at call time picks the branch, so a tag must match on
 * both sides.
 */
public class TorsaTixActivity extends BaseActivity implements
	ExpandableListView.OnChildClickListener, View.OnTouchListener,
	ExpandableListView.OnGroupClickListener,
	DialogInterface.OnDismissListener, onRowTouch, View.OnClickListener,
	DatabaseCallBack,
	onGridPageChange,NetworkReceiver,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,ProductFragment.OnResponseReceivedListener,
	SyncBulkResponse {
	
	private ProductData data;
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mGroceryPref;
	private NetworkCall mInstance;
	private int mCurrentPage = 0;
	private boolean isFirstTime = false;
	private int mProductSkuId = 0;
	private TextView mTxtBill;
	private SharedPreferences logoutPref;
	private SharedPreferences pref;
	private Dao<Filters.Filter, Integer> filterDao;
	public HashMap<Integer, Filters.Filter> offerTagLookupMap;
	public HashMap<Integer, Filters.Filter> featureTagLookupMap;
	public HashMap<Integer, Filters.Filter> priceTagLookupMap;
	public HashMap<Integer, Filters.Filter> masterTagLookupMap;
	int backStackCount = 0;
	
	void addCartSku(ArrayList<CartSku> mArrCart) {
		// Tag 7 with INSERT_ALL; onCompleteInsertion only logs for this tag.
		new DatabaseOperation<>(this, mContext, mArrCart, 7,Config.Records.INSERT_ALL).execute();
	}
	
	

	@Override
	public void onCompleteDeletion(int tag, String msg) {
		switch (tag) {
		// Tag 19 is a completed deletion; it is followed by a fresh getCartId() lookup.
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
	
	@Override
	public void onCompleteInsertion(int TAG, String msg) {
		switch (TAG) {
		case 7:
			Config.debug("SKU updated for product");
			break;
		case 3:
			// Clears the AddGrocery flag before the list is reloaded by getGrocery() below.
			mEditor = mGroceryPref.edit();
	        mEditor.putBoolean("AddGrocery", false);
	        mEditor.commit();

			// The toast is skipped while isFirstTime is set; the grocery reload still runs.
			if(!isFirstTime){
				if (data != null)
				showToast(data.getProductName() + " Added to list");
				else showToast("Added to list");
			}
			
			getGrocery();
					
			break;
		case 6:
			if (msg.length() == 0) {
				// data can be null here, and the catch keeps that from skipping the cart refresh
				// below. A non-empty msg replaces the default toast.
				try {
					showToast(data.getProductName() + " Added to cart");
				} catch (Exception e) {
					Config.error(e.toString());
				}
			} else
				showToast(msg);
			// Refreshes the bill total (tag 6 retrieval) and then the rows for mProductSkuId (tag
			// 30).
			getCartData(this);
			getCartRow(mProductSkuId);
			break;
		case 9:
			getUserProfile(8);
			break;

		}
	}

	void addToCart(Cart mCart) {
			new DatabaseOperation<>(this, mContext, mCart, 6,Config.Records.INSERT).execute();
	}

	void addItemToList(){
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
		if (TAG == 6) {
			// A null result leaves the bill text unchanged.
			if (obj != null) {
				// Totals weight each row by quantity. For qty 2, MRP 50 and price 45, sumOfMrp is
				// 100 and sumOfPrize is 90.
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
				// The bill shows the selling-price sum, not the MRP. "##.#" keeps at most one
				// decimal and drops a zero fraction: 90.0 gives "90", 12.34 gives "12.3", 1234.5
				// gives "1234.5".
				setBillAmount(new DecimalFormat("##.#").format(sumOfPrize));
			}
		} else if (TAG == 30) {
			ArrayList<Cart> mArrCartRow;
			mArrCartRow = new ArrayList<Cart>();
			mArrCartRow.clear();
			// Tag 30 holds the cart rows for one skuId (see getCartRow); they are only logged.
			mArrCartRow.addAll((ArrayList<Cart>) obj);
			Config.debug("Cart Row size " + mArrCartRow.size());
			for (Cart cart : mArrCartRow) {
				Config.debug("Cart Row " + cart.getProductName() + cart.getQty());
			}
		} else if(TAG == 3){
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
			
			// Matched case-insensitively against the enum constant names.
			if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.FORCED.toString())) {
				forceUpgrade();
			} else if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.RECOMMENDED.toString())) {
				recommendUpgrade(appRec);
			} else if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.LOGOUT.toString())) {

				// Acts only once the stored logout_time has passed; the default of 0 lets the
				// first LOGOUT through. Storing the server time first means repeat responses
				// before that time do not log out again.
				if(logoutPref.getLong("logout_time", 0) < new Date().getTime())
				{
					logoutPref.edit().putLong("logout_time", appRec.getTime())
							.commit();
					logoutFromApp(mMenuDialog,this);
				}
			}else if (appRec.getAppRecommendation().equalsIgnoreCase(
					Config.appRecommendations.FORCEDCITYCHANGE.toString())) {
				
				// Shares "upgrade_time" with recommendUpgrade, so a shown city change also holds
				// back the recommended-upgrade dialog until that time passes, and the other way
				// round.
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
				GroceryListDialog dialog_grocery_list = new GroceryListDialog(this,TAG,fetchAllList.getLists());
				dialog_grocery_list.show();
			}
			// Runs whether or not the list arrived.
			hideDialog();
			break;
				
		case 49:
			Cities getIsInstaAvaiable = (Cities) obj;
			if (getIsInstaAvaiable.getCityArr() != null) {
				// Only the first city in the array decides the flag.
				if(((Cities.City) getIsInstaAvaiable.getCityArr().get(0)).getIsSuperExpressAvailable() == 1)
				{
					isSuperExpressAvailable = true;
					// The deliver-now icon is only set up when nothing is on the back stack.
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
				    // The local filter table and all selected filters are emptied before the new
				    // list is written. A SQLException is only printed, and the refill still runs.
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
				
				// With an empty or null list the table stays cleared and the lookup maps keep
				// their previous contents.
				if(filterList != null && filterList.size() > 0){
					// Database writes and queries run off the UI thread. Each map is filled first
					// and then published to LBAppMembers. Rows sharing a tagId keep the last one
					// read.
					Thread th = new Thread(){
						public void run(){
							try {
								for(Filters.Filter filter : filterList){
									filterDao.createOrUpdate(filter);
								}
								
								if (offerTagLookupMap != null) {
									offerTagLookupMap.clear();
								} else {
									offerTagLookupMap = new HashMap<Integer, Filters.Filter>();
								}
								
								if (featureTagLookupMap != null) {
									featureTagLookupMap.clear();
								} else {
									featureTagLookupMap = new HashMap<Integer, Filters.Filter>();
								}
								
								if(priceTagLookupMap != null){
									priceTagLookupMap.clear();
								}else{
									priceTagLookupMap = new HashMap<Integer, Filters.Filter>();
								}
								
								if(masterTagLookupMap != null){
									masterTagLookupMap.clear();
								}else{
									masterTagLookupMap = new HashMap<Integer, Filters.Filter>();
								}
								
								/*block for offer tags*/
								List<Filters.Filter> offerList = filterDao.queryBuilder().where().eq("filterTypeId", 2).query();
								for (Filters.Filter filter : offerList) {
									offerTagLookupMap.put(filter.getTagId(), filter);
								}
								LBAppMembers.getInstance().offerTagLookupMap = offerTagLookupMap;
								
								/*block for feature tags*/
								List<Filters.Filter> featureList = filterDao.queryBuilder().where().eq("filterTypeId", 1).query();
								for (Filters.Filter filter : featureList) {
									featureTagLookupMap.put(filter.getTagId(), filter);
								}
								LBAppMembers.getInstance().featureTagLookupMap = featureTagLookupMap;
								
								/*block for price tags*/
								List<Filters.Filter> priceList = filterDao.queryBuilder().where().eq("filterTypeId", 100).query();
								for(Filters.Filter filter : priceList){
									priceTagLookupMap.put(filter.getTagId(), filter);
								}
								LBAppMembers.getInstance().priceTagLookupMap = priceTagLookupMap;
								
								/*block for master tags*/
								List<Filters.Filter> masterTagList = filterDao.queryForAll();
								for(Filters.Filter filter : masterTagList){
									masterTagLookupMap.put(filter.getTagId(), filter);
								}
								LBAppMembers.getInstance().masterTagLookupMap = masterTagLookupMap;
		
								
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					};
					th.start();
				}		
			}else{
				Config.error("Error fetching tags lookup table : \n"+filters.getMessage());
				showToast(filters.getMessage());
			}
			break;
			
		case 57:
			ServerConfig config = (ServerConfig) obj;
			// The NPS form is fetched only when the server config flag equals 1; its reply comes
			// back as tag 58.
			if (config != null && config.getNpsFeedback() == 1) {
				mInstance.getJsonData(Config.NPS, 58);
			}
			break;
         case 58:
             if (obj != null
                     && ((NPSData) obj).getCode() == 200) {
                 // Only a 200 reply opens the feedback form.
                 loadFeedbackFragment(obj);
             }
             break;     
			}
	  }
	
	private void loadFeedbackFragment(Object obj) {
		FeedbackFragment fragment;
		Bundle b = new Bundle();
		b.putSerializable(Config.NPS, (NPSData) obj);
		fragment = new FeedbackFragment();
		fragment.setArguments(b);
		fragment.show(getFragmentManager(), FeedbackFragment.class.getSimpleName());
	}
	
	void updateUserProfile(ProfileDetails profile, int TAG) {
		new DatabaseOperation<>(this, mContext, profile, TAG,Config.Records.UPDATE).execute();
	}

	void getUserProfile() {
		new DatabaseOperation<Object>(this, mContext, null,8, Config.Records.SELECT).execute();
	}

	private void forceUpgrade() {
		// Not cancelable, so the only way out is Upgrade. That opens the store app and falls back
		// to the web page if no activity handles the market URI, then finishes the activity.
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
		// Shown only when the server asks for it and the stored upgrade_time has passed. The new
		// time is saved before showing, so a failure in building the dialog still holds it back.
		if (appRec.isShowDialog()
				&& pref.getLong("upgrade_time", 0) < new Date().getTime()) {
			pref.edit().putLong("upgrade_time", appRec.getTime()).commit();
			try {
				String Msg= "A new version is available";
				if (appRec.getMessage() != null
						&& appRec.getBulletPoints() != null) {
					// Joins the message and one bulleted line per point, then trims the final
					// newline. For message "New" and points ["A","B"] the text is "New\n• A\n• B".
					// With no points, only the newline after the message is trimmed.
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
	 * Sends the installed versionCode and os=1; the reply is handled as tag 38.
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

	private static int getApplicationVersionCode(Context context) {
		// Returns 0 if the package lookup fails.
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
		// SELECT filtered on the skuId column; the result is handled as tag 30.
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
		// Request 11 carries social-login extras, which go to LoginFragment only if it is
		// currently attached. Any other result with data goes to the active Facebook Session.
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
    		// Hides the grammage layout before the page index changes, then picks the cart image
    		// for the new page.
    		hideGrammageLayout();
    		mCurrentPage = currentPosition;
    		getAppropriateCartImage();
	}
	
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
	
	
	

}
