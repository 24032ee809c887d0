/*
 * Shows product categories in an expandable list and opens a subcategory tab screen, either when a
 * child row is tapped or when a deep-link URI in the host activity's intent names one. Data comes
 * from the request queue's cached categories response while its expiry time is in the future,
 * otherwise from a NetworkCall; both paths end in onResponse with tag 1, which refills mArr,
 * restores the expanded group and then runs getExtras. openedGroupPosition is shared state: group
 * clicks, setOpenGroupPosition and deep links write it, and onCreateView and onResponse read it to
 * re-expand a group after the list is rebuilt.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.table.TableUtils;
import com.torsatix.adapters.CategoriesAdapter;
import com.torsatix.model.Categories;
import com.torsatix.model.CategoriesData;
import com.torsatix.model.ProductData;
import com.torsatix.model.SubCategories;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.TutorialView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Results of mInstance.getJsonData arrive through onResponse and onError carrying the tag passed
 * with the request; only tag 1, the categories request, is handled.
 */
public class CategoriesFragment extends Fragment implements NetworkReceiver,
		OnChildClickListener, OnGroupClickListener {

	/**
	 * Mutated in place and never reassigned, so it stays the same list object that was handed to
	 * the adapter in onCreate.
	 */
	private ArrayList<CategoriesData> mArr = new ArrayList<CategoriesData>();
	private CategoriesAdapter mAdapter;
	private NetworkCall mInstance;
	private ProgressBar mProgress;
	private ExpandableListView mListCategories;
	private View mView;
	private TorsaTixActivity mTorsaTix;
	/**
	 * Index of the group to re-expand after the list is rebuilt; -1 means none, and in onResponse
	 * it makes every group collapse.
	 */
	private int openedGroupPosition = -1;
	/**
	 * Last group expanded through the expand listener, which collapses it when another group
	 * opens; starts at -1.
	 */
	private int previousGroup = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps mArr and mAdapter across activity recreation, so
		// onCreateView finds mArr non-empty and skips the reload.
		this.setRetainInstance(true);
		mTorsaTix=(TorsaTixActivity) getActivity();
		mInstance = new NetworkCall(getActivity(), this);
		mAdapter = new CategoriesAdapter(this, getActivity(), mArr);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Refreshed on every attach because a retained fragment outlives its activity; onDetach
		// clears it, so readers check it for null.
		mTorsaTix = (TorsaTixActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mTorsaTix = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Dismisses the tutorial overlay each time this screen returns to the foreground.
		TutorialView.getInstance(mTorsaTix).dismiss();
	}

	void showTitle(String title) {
		TorsaTixActivity obj = (TorsaTixActivity) getActivity();
		obj.setBannerTitle(title);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset each time the view is built, so the list starts collapsed unless a deep link
		// handled during getCategoriesData sets it again.
		openedGroupPosition = -1;
		mView = inflater.inflate(R.layout.layout_categories_fragment,
				container, false);
		mListCategories = (ExpandableListView) mView
				.findViewById(R.id.lstCategories);
		mProgress = (ProgressBar) mView.findViewById(R.id.progCategories);
		mListCategories.setAdapter(mAdapter);
		mListCategories.setOnChildClickListener(this);
		// Loads only when nothing is held; a retained instance reuses its categories.
		if (mArr.size() == 0)
			getCategoriesData();

		// getCategoriesData can answer synchronously from the cache, running onResponse and
		// getExtras, and getExtras may set openedGroupPosition; that group is expanded here, and
		// any exception is only printed.
		try {
			if (mAdapter.getGroupCount() != 0 && openedGroupPosition != -1) {
				Config.debug("openedGroupPosition" + " "
						+ openedGroupPosition);
				mListCategories.expandGroup(openedGroupPosition, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListCategories.setOnGroupClickListener(this);
		// Keep only one group expanded and scroll the expanded group to the top
		mListCategories
				.setOnGroupExpandListener(new OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						if (groupPosition != previousGroup)
							mListCategories.collapseGroup(previousGroup);
						// A group's index equals its flat list position here because only one
						// group stays expanded and the one above it was just collapsed, so groups
						// above are all collapsed.
						final int groupPositionFinal = groupPosition;

						// The scroll is posted 100 ms later rather than run inline, and leaves the
						// group 1 pixel below the list's top.
						mListCategories.postDelayed(new Runnable() {
							@Override
							public void run() {
								mListCategories.smoothScrollToPositionFromTop(groupPositionFinal, 1);
							}
						}, 100);

						previousGroup = groupPosition;
					}
				});
		return mView;
	}

	private void collapseAllCategories() {
		for (CategoriesData cd : mArr) {
			mListCategories.collapseGroup(mArr.indexOf(cd));

		}
	}

	// Opens the subcategory screen targeted by a deep link URI passed in the intent extras
	private void getExtras() {
		try {
			Activity mActivity = getActivity();
			if (mActivity != null) {
				Bundle b = mActivity.getIntent().getExtras();
				if (b != null) {

					if (b.containsKey("uriExtras")) {
						Uri uriExtra = (Uri) b.get("uriExtras");
						// The extra is removed once read, so a later onResponse does not open the
						// same link again.
						mActivity.getIntent().removeExtra("uriExtras");
						if (uriExtra != null) {
							List<String> pathSegments = uriExtra
									.getPathSegments();
							if (pathSegments != null
									&& pathSegments.size() != 0) {
								String param = pathSegments.get(0);
								int subCatId = 0;
								int catId = 0;
								String subCatName = "";
								String productId = null;

								// Keeps only the text before the first "?", so "products?x"
								// becomes "products".
								if (param.contains("?"))
									param = param.split("\\?")[0];

								switch (param) {
								// The three fixed sections use set category and subcategory ids
								// with a display name and no product id.
								case "newproduct":
									catId = 10000;
									subCatId = 10002;
									subCatName = "New";

									break;
								case "featured":
									catId = 10000;
									subCatId = 10001;
									subCatName = "Bargains";

									break;
								case "hotselling":
									catId = 10000;
									subCatId = 10003;
									subCatName = "Hot Selling Products";

									break;
								case "product-details":
								case "p":
									// Reads ids from the end of the path, e.g. segments p, a,
									// sofa-beds, b, 12, 34, 567 give productId 567, subCatId 34,
									// catId 12 and name "sofa-beds"; a non-numeric id stays 0, and
									// with fewer than five segments an index exception is caught
									// below.
									productId = pathSegments
											.get(pathSegments.size() - 1);
									if (productId.contains("?"))
										productId = productId.split("\\?")[0];

									String tempSubCatId = pathSegments
											.get(pathSegments.size() - 2);

									if (pathSegments.get(4).matches("\\d+"))
										catId = Integer.parseInt(pathSegments
												.get(4));

									if (tempSubCatId.matches("\\d+"))
										subCatId = Integer
												.parseInt(tempSubCatId);

									subCatName = pathSegments.get(pathSegments
											.size() - 5);
									break;
								case "products":
								case "s":
									 // e.g. segments s, a, home-decor, 7, 45 give subCatId 45,
									 // catId 7 and name "home-decor".
									 tempSubCatId = pathSegments
											.get(pathSegments.size() - 1);
									if (tempSubCatId.contains("?"))
										tempSubCatId = tempSubCatId.split("\\?")[0];

									if (pathSegments.get(3).matches("\\d+"))
										catId = Integer.parseInt(pathSegments
												.get(3));

									if (tempSubCatId.matches("\\d+"))
										subCatId = Integer
												.parseInt(tempSubCatId);

									subCatName = pathSegments.get(2);
									break;
								}

								// Turns hyphens into spaces, so "home-decor" becomes "home decor".
								if (subCatName.contains("-"))
									subCatName = subCatName.replaceAll("-", " ");

								// subCatId stays 0 for an unknown route or a non-numeric id, and
								// then nothing opens.
								if (subCatId != 0) {
									// Collapses every group and expands the one whose id matches
									// catId, recording it as opened and passing it to the
									// activity.
									for (CategoriesData cd : mArr) {
										mListCategories.collapseGroup(mArr
												.indexOf(cd));
										if (cd.getCatId() == catId) {
											int pos = mArr.indexOf(cd);

											mListCategories
													.expandGroup(pos);
											mListCategories
													.smoothScrollToPosition(pos);

											openedGroupPosition = pos;

											if (mTorsaTix != null)
												mTorsaTix
														.expandCategPosition(openedGroupPosition);
										}
									}

									int groupPosition = 0;
									int childPosition = 0;
									String selCatName = "";

									// The last matching category wins; with no match groupPosition
									// stays 0 and selCatName stays empty, so the first category's
									// subcategories are used.
									for (int i = 0; i < mArr.size(); i++) {
										if (mArr.get(i).getCatId() == catId) {
											groupPosition = i;
											selCatName = mArr
													.get(groupPosition)
													.getCatName();
										}
									}

									ArrayList<SubCategories> subcatArr = mArr
											.get(groupPosition)
											.getSubCategories();
									ArrayList<String> subcatNames = new ArrayList<String>();
									ArrayList<Integer> subcatIds = new ArrayList<Integer>();

									// childPosition stays 0 when no subcategory id matches
									// subCatId.
									for (int i = 0; i < subcatArr.size(); i++) {
										subcatIds.add(subcatArr.get(i)
												.getSubCatId());
										subcatNames.add(subcatArr.get(i)
												.getName());

										if (subCatId == subcatArr.get(i)
												.getSubCatId()) {
											childPosition = i;
										}

									}

									// The name from the URL is passed, not the one in the list.
									loadSubCatTabActivity(childPosition,
											subcatNames, subcatIds, subCatId,
											subCatName, selCatName, productId);
								}

							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOpenGroupPosition(int position) {
		openedGroupPosition = position;
	}

	public void getCategoriesData() {
		// Offline, only a toast is shown; the progress bar stays hidden.
		if (!Config.isNetConnected(getActivity())) {
			showToast("No Internet Connection");
		} else {
			Categories categ = null;
			if (ApplicationUtil.getInstance().getRequestQueue().getCache()
					.get(Config.CATEGORIES_URL) != null) {
				// The cached body bytes are decoded with the platform default charset and parsed
				// into the same Categories model the network call produces.
				String cachedCategoryResponse = new String(
						ApplicationUtil.getInstance().getRequestQueue()
								.getCache().get(Config.CATEGORIES_URL).data);

				// Create Gson object
				final Gson  gson = new Gson();
				categ = gson.fromJson(cachedCategoryResponse, Categories.class);

			}
			Date dNow=new Date();

			Calendar cal=Calendar.getInstance();
			cal.setTime(dNow);
			// The cache is used only while the payload's expiry timestamp, in milliseconds, is
			// later than now; otherwise a fresh request is sent with tag 1.
			if (categ != null && categ.getDataExpiryTime()>cal.getTimeInMillis()) {
				Config.debug("found categories in cache!");
				Config.debug("timestamp from cache "+ categ.getDataExpiryTime());
				// Same path as a network reply, so the list refill and deep-link handling behave
				// identically.
				onResponse(categ, 1);
			} else {
				if (Config.isNetConnected(getActivity())) {
					mProgress.setVisibility(View.VISIBLE);
					mInstance.getJsonData(Config.CATEGORIES_URL, 1);
				}
			}

		}
	}

	public ExpandableListView getmListCategories() {
		return mListCategories;
	}

	@Override
	public <T> void onResponse(T obj, int tag) {
		// Hidden for any tag, including ones not handled below.
		mProgress.setVisibility(View.GONE);
		if (tag == 1) {
			Categories categories = (Categories) obj;
			// Cleared and refilled in place so the adapter's list reflects the new data before
			// notifyDataSetChanged.
			mArr.clear();
			mArr.addAll(categories.getmArrCategories());
			mAdapter.notifyDataSetChanged();

			if (mArr.size() != 0 && openedGroupPosition != -1) {
				Config.debug("openedGroupPosition" + " "
						+ openedGroupPosition);
				mListCategories.expandGroup(openedGroupPosition, true);
			}
			// With no group remembered, every group is collapsed and the list scrolled to the top.
			if (openedGroupPosition == -1) {
				for (int i = 0; i < mArr.size(); i++) {
					mListCategories.collapseGroup(i);
					mListCategories.smoothScrollToPosition(0);
				}
			}
			// Runs after mArr is filled because the deep link is resolved against these
			// categories.
			getExtras();
		}
	}

	@Override
	public void onError() {
		// Only hides the progress bar; any categories already shown remain.
		mProgress.setVisibility(View.GONE);
	}

	void showToast(String text) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		mTorsaTix.disableBanner(true);
		String selCatName = mArr.get(groupPosition).getCatName();

		// The full id and name lists of the group's subcategories go to the tab screen, with
		// childPosition marking the selected one.
		ArrayList<SubCategories> subcatArr = mArr.get(groupPosition)
				.getSubCategories();
		ArrayList<String> subcatNames = new ArrayList<String>();
		ArrayList<Integer> subcatIds = new ArrayList<Integer>();

		for (int i = 0; i < subcatArr.size(); i++) {
			subcatIds.add(subcatArr.get(i).getSubCatId());
			subcatNames.add(subcatArr.get(i).getName());

		}

		// The tapped child's subcategory id is what is passed as prodId.
		int prodId = subcatArr.get(childPosition).getSubCatId();
		String subCatName = subcatArr.get(childPosition).getName();
		loadSubCatTabActivity(childPosition, subcatNames, subcatIds, prodId,
				subCatName, selCatName, null);

		TrackDetails trackCat = new TrackDetails();
		trackCat.setScreenName("CategoryListing");
		trackCat.setCategoryName("CategoryBrowsing");
		trackCat.setEventType("Aisle");
		trackCat.setActionName("SubcategoryClick");
		trackCat.setLabel(
				"Subcategory:" + mArr.get(groupPosition).getSubCategories().get(childPosition).getName());
		trackCat.setProductCategoryName(mArr.get(groupPosition).getCatName());
		trackCat.setProductSubCategoryName(mArr.get(groupPosition).getSubCategories().get(childPosition).getName());
		EventTracker.TrackEvent(getActivity(), trackCat);

		// To remove all records from table
		try {
			// Empties the stored ProductData rows and filter selections so the next product
			// listing starts unfiltered; if clearTable throws, the selection lists are left as
			// they were and the error is only printed.
			TableUtils.clearTable(
					DBHelper.getInstance(getActivity()).getProductDataDao()
							.getConnectionSource(), ProductData.class);
			LBAppMembers.getInstance().selectedBrandArr.clear();
			LBAppMembers.getInstance().selectedOfferArr.clear();
			LBAppMembers.getInstance().selectedFeatureArr.clear();
			LBAppMembers.getInstance().selectedPriceArr.clear();
			LBAppMembers.getInstance().tempFeatureArr.clear();
			LBAppMembers.getInstance().tempSubcatId=0;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	void loadProductFragment(int prodId, String subCatName, String urlProductID) {
		// Does nothing while a fragment tagged with ProductFragment's simple class name is already
		// added.
		if (!Config.checkIfFragmentAdded(getActivity().getFragmentManager(),
				ProductFragment.class.getSimpleName())) {
			BaseActivity mObj = (BaseActivity) getActivity();
			ProductFragment fragment = new ProductFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("subCatID", prodId);
			bundle.putString("subCatName", subCatName);
			// The product id is added only for deep links that name a product.
			if (urlProductID != null) {
				bundle.putString("productID", urlProductID);
			}
			fragment.setArguments(bundle);
			mObj.replaceFragment(R.id.frmCatFragmentContainer, fragment,
					ProductFragment.class.getSimpleName(), true);

		}
	}

	private void loadSubCatTabActivity(int subPosition,
			ArrayList<String> subcatNames, ArrayList<Integer> subcatIds,
			int prodId, String subCatName, String selCatName, String urlProductID) {
		// Skipped while a fragment tagged with ProductFragment's simple class name is already
		// added.
		if (!Config.checkIfFragmentAdded(getActivity().getFragmentManager(),
				ProductFragment.class.getSimpleName())) {
			BaseActivity activity = (BaseActivity) getActivity();
			Bundle bundle = new Bundle();
			bundle.putInt("subCatID", prodId);
			bundle.putString("subCatName", subCatName);
			bundle.putString("selCatName", selCatName);
			bundle.putIntegerArrayList("subCatIDList", subcatIds);
			bundle.putStringArrayList("subcatNames", subcatNames);
			bundle.putInt("subCatPosition", subPosition);
			if (urlProductID != null) {
				bundle.putString("productID", urlProductID);
			}

			Intent intent = new Intent(mTorsaTix, SubCatTabActivity.class);
			// The tab screen reads every value from the nested bundle under the "bundle" key.
			intent.putExtra("bundle", bundle);
			startActivity(intent);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {

		int h1 = mListCategories.getHeight();
		int h2 = v.getHeight();
		int y = v.getTop();
		// Remembered so a later rebuild re-expands this group, and passed to the activity.
		openedGroupPosition = groupPosition;
		if (mTorsaTix != null)
			mTorsaTix.expandCategPosition(openedGroupPosition);

		Config.error("Scroll ListHeight " + h1 + " view height" + h2
				+ " calculated height " + (h1 / 2 - h2 / 2));
		String categoryName = mArr.get(groupPosition).getCatName();
		Config.error("Scroll groupPosition " + groupPosition + " y "
				+ (h1 - y));

		try {
			// Offset of the tapped row's center from the list's center; e.g. scrollY 0 and height
			// 800 give center 400, and a row at top 500 with height 100 gives 50 + 500 - 400 =
			// 150.
			int center = mListCategories.getScrollY() + mListCategories.getHeight()/2;
			Config.error("Scroll ListHeight Center " + center );

			View	dayView= v;
			int viewTop = dayView.getTop() + 0;
			int viewHeight = dayView.getHeight();
			// Only stores the offset in this fragment's scrollY field; the list itself is not
			// scrolled here.
			setScrollY(viewHeight / 2 + viewTop - center );
			Config.error("Scroll ListHeight smoothScrollBy " + (viewHeight / 2 + viewTop - center ));
		} catch (Exception e) {
				e.printStackTrace();
		}

		TrackDetails trackCat = new TrackDetails();
		trackCat.setScreenName("CategoryListing");
		trackCat.setCategoryName("CategoryBrowsing");
		trackCat.setEventType("Aisle");
		trackCat.setActionName("CategoryClick");
		trackCat.setLabel("Category:" + categoryName);
		trackCat.setProductCategoryName(categoryName);
		EventTracker.TrackEvent(getActivity(), trackCat);
		Config.debug("Scroll groupPosition " + groupPosition);
		// Returning false lets the list expand or collapse the group itself, which fires the
		// expand listener.
		return false;
	}

	/**
	 * Holds the last center offset computed in onGroupClick; 0 until a group is tapped.
	 */
	int scrollY=0;

	public int getScrollY() {
		return scrollY;
	}

	public void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}
}
