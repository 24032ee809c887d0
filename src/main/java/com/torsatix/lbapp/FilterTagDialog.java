/*
 * Presents a filter form over a list of products. When the form is shown, a background task stores
 * the given products in the local database and builds the brand, offer, special-feature and price
 * option lists. Each form button then opens a pop-up list built from those options. Selections are
 * kept in shared lists on the LBAppMembers singleton, so they survive between showings and drive
 * the button labels. Submit turns the chosen values into FilterParams, serialises them with Gson
 * and posts them, and a tag 51 reply replaces prodArr and moves on to ProductSearchActivity.
 * Pausing closes every pop-up, cancels the task and dismisses the form, so it is rebuilt on each
 * showing.
 */
package com.torsatix.lbapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.torsatix.adapters.FilterBrandAdapter;
import com.torsatix.adapters.FilterFeatureAdapter;
import com.torsatix.adapters.FilterOfferAdapter;
import com.torsatix.adapters.FilterPriceAdapter;
import com.torsatix.model.FilterParams;
import com.torsatix.model.Filters;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.Products;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for all six buttons and as the NetworkReceiver for the filter post,
 * so both user input and server replies arrive in this class.
 */
public class FilterTagDialog extends DialogFragment implements View.OnClickListener, NetworkReceiver, AdapterView.OnItemSelectedListener {
    private BaseActivity mContext;
    /**
     * These are plain Buttons, not spinners: a click shows one of the four AlertDialogs below, and
     * the button text summarises the current selection for that category.
     */
    private Button spnOffers, spnBrands, spnFeatures, spnPrice, btnSubmit, btnClearFilters;
    private View view;
    /**
     * A new instance is created in every onResume and cancelled in onPause.
     */
    private AddProductsTask getTagsTask;
    /**
     * Brand names for the brand pop-up. The task puts the text Select All at index 0, so the
     * number of real brands is size - 1.
     */
    private List<String> brandArr;
    /**
     * When the offer map exists, offerArr starts with a Select All entry whose tag id is -1.
     * priceArr has no such entry, so its positions match the price pop-up rows one to one.
     */
    private List<Filters.Filter> featureArr, offerArr, priceArr;
    /**
     * Distinct feature filters collected from every SKU of the given products; a set, so a feature
     * shared by several SKUs is listed once.
     */
    private HashSet<Filters.Filter> featureSet;
    private Dao<ProductData, Integer> productDao;
    private ProgressBar progressBar;
    private FilterBrandAdapter brandAdapter;
    private FilterFeatureAdapter featureAdapter;
    private FilterOfferAdapter offerAdapter;
    private FilterPriceAdapter priceAdapter;
    private NetworkCall mInstance;
    /**
     * The caller's own list object. onResponse clears it and refills it in place, so the caller
     * sees the server results too.
     */
    private ArrayList<ProductData> prodArr;
    /**
     * Built in the task's onPostExecute and null until then, which is why onClick ignores selector
     * taps that arrive earlier.
     */
    private AlertDialog dialogOffer, dialogBrand, dialogFeature, dialogPrice;
    /**
     * Sub-category sent with a non-search filter request; set in onCreateView.
     */
    private int filterSubcatId;

    /**
     * Keeps the caller's product list by reference and gets the ProductData DAO that the
     * background task writes to and queries.
     */
    public FilterTagDialog(ArrayList<ProductData> prodArr) {
        this.prodArr = prodArr;
        this.productDao = DBHelper.getInstance(getActivity()).getProductDataDao();
    }

    /**
     * Removes the title bar and window background so only the inflated layout shows. It also turns
     * off back-press and outside-tap dismissal, so the form is closed only by code. requestFeature
     * has to run here, before any content is set, because Android rejects feature requests after
     * that.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseActivity; the cast fails otherwise, and showToast and
        // hideKeyboard come from it.
        mContext = (BaseActivity) getActivity();
        // Replies to postJsonData come back to this fragment's onResponse or onError.
        mInstance = new NetworkCall(mContext, this);
        view = inflater.inflate(R.layout.dialog_filter_tags, container, false);

        spnOffers = (Button) view.findViewById(R.id.spn_offers);
        spnBrands = (Button) view.findViewById(R.id.spn_brands);
        spnFeatures = (Button) view.findViewById(R.id.spn_features);
        spnPrice = (Button) view.findViewById(R.id.spn_price);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnClearFilters = (Button) view.findViewById(R.id.btn_clear_filters);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        // The submit button keeps its default font; only the four selectors and the clear button
        // get this one.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Bitter-Regular.ttf");

        spnOffers.setTypeface(typeface);
        spnBrands.setTypeface(typeface);
        spnFeatures.setTypeface(typeface);
        spnPrice.setTypeface(typeface);
        btnClearFilters.setTypeface(typeface);

        btnSubmit.setOnClickListener(this);
        btnClearFilters.setOnClickListener(this);

        // New empty lists are made for each view. The adapters below receive them, the task fills
        // them later, and onPostExecute calls notifyDataSetChanged.
        brandArr = new ArrayList<>();
        featureArr = new ArrayList<>();
        offerArr = new ArrayList<>();
        priceArr = new ArrayList<>();

        brandAdapter = new FilterBrandAdapter(mContext, 0, brandArr);
        // The feature adapter gets the shared tempFeatureArr rather than a local list, so features
        // stored on an earlier showing are shown again.
        featureAdapter = new FilterFeatureAdapter(mContext, 0, LBAppMembers.getInstance().tempFeatureArr);
        offerAdapter = new FilterOfferAdapter(mContext, 0, offerArr);
        priceAdapter = new FilterPriceAdapter(mContext, 0, priceArr);

        spnOffers.setOnClickListener(this);
        spnBrands.setOnClickListener(this);
        spnFeatures.setOnClickListener(this);
        spnPrice.setOnClickListener(this);

        // The form stays hidden behind the progress bar until the task's onPostExecute makes it
        // visible.
        setFormVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // With products, the first product's filter sub-category is remembered in LBAppMembers for
        // a later showing with no products. For example, a list whose first product has id 7
        // stores 7, and a later call with an empty list reuses 7.
        if (prodArr != null && prodArr.size() > 0) {
            LBAppMembers.getInstance().tempSubcatId = prodArr.get(0).getFilterSubcatId();
            filterSubcatId = prodArr.get(0).getFilterSubcatId();
        } else {
            filterSubcatId = LBAppMembers.getInstance().tempSubcatId;
        }

        // Labels are first set from the saved selections before any option list exists.
        // onPostExecute runs this again once the totals are known.
        setSpinnerLabels();

        return view;
    }

    /**
     * A new task runs on each resume because an AsyncTask instance can be executed only once.
     */
    @Override
    public void onResume() {
        super.onResume();
        getTagsTask = new AddProductsTask();
        getTagsTask.execute();
    }

    /**
     * Any pause closes the whole form. The pop-ups are separate windows, so each is dismissed
     * directly. The task is cancelled with interruption allowed, and the fragment then dismisses
     * itself, so returning to the activity does not bring the form back.
     */
    @Override
    public void onPause() {
        super.onPause();
        progressBar.setVisibility(View.GONE);

        if (dialogBrand != null)
            dialogBrand.dismiss();

        if (dialogOffer != null)
            dialogOffer.dismiss();

        if (dialogFeature != null)
            dialogFeature.dismiss();

        if (dialogPrice != null)
            dialogPrice.dismiss();

        if (getTagsTask != null)
            getTagsTask.cancel(true);

        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.spn_offers:
                // When built, the offer list starts with its Select All row, so a size above one
                // means at least one real offer exists.
                if (dialogOffer != null) {
                    if (offerArr.size() > 1)
                        dialogOffer.show();
                    else
                        mContext.showToast("No Offers available");
                }
                break;

            case R.id.spn_brands:
                if (dialogBrand != null) {
                    try {
                        dialogBrand.show();
                        // The brand pop-up uses an empty TextView as its title, and this looks up
                        // the platform's title divider by name to make it transparent. Any
                        // exception here is only logged, and the pop-up is already showing by
                        // then.
                        int divierId = dialogBrand.getContext().getResources()
                                .getIdentifier("android:id/titleDivider", null, null);
                        View divider = dialogBrand.findViewById(divierId);
                        divider.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case R.id.spn_features:
                if (dialogFeature != null) {
                    // Counts the shared tempFeatureArr, whose first row is Select All, so a size
                    // above one means some real feature exists.
                    if (LBAppMembers.getInstance().tempFeatureArr.size() > 1)
                        dialogFeature.show();
                    else
                        mContext.showToast("No Special Features available");
                }
                break;

            case R.id.spn_price:
                if (dialogPrice != null) {
                    // Unlike offers and features, the price pop-up opens even when it has no rows.
                    dialogPrice.show();
                }
                break;

            case R.id.btn_clear_filters:
                // Both the shared saved lists and each adapter's own checks are cleared. Submit
                // falls back to the adapter checks when a saved list is empty, so clearing only
                // one of them would leave old choices in the request.
                btnClearFilters.setEnabled(false);
                LBAppMembers.getInstance().selectedBrandArr.clear();
                LBAppMembers.getInstance().selectedOfferArr.clear();
                LBAppMembers.getInstance().selectedFeatureArr.clear();
                LBAppMembers.getInstance().selectedPriceArr.clear();

                if (brandAdapter != null) {
                    brandAdapter.clearCheckedItems();
                    brandAdapter.notifyDataSetChanged();
                }

                if (featureAdapter != null) {
                    featureAdapter.clearCheckedItems();
                    featureAdapter.notifyDataSetChanged();
                }

                if (offerAdapter != null) {
                    offerAdapter.clearCheckedItems();
                    offerAdapter.notifyDataSetChanged();
                }

                if (priceAdapter != null) {
                    // Price needs deselectAll as well as clearCheckedItems; the other adapters
                    // need only the second call.
                    priceAdapter.deselectAll();
                    priceAdapter.clearCheckedItems();
                    priceAdapter.notifyDataSetChanged();
                }

                spnOffers.setText(mContext.getResources().getString(R.string.filter_select));
                spnBrands.setText(mContext.getResources().getString(R.string.filter_select));
                spnFeatures.setText(mContext.getResources().getString(R.string.filter_select));
                spnPrice.setText(mContext.getResources().getString(R.string.filter_sort));

                btnClearFilters.setEnabled(true);
                break;

            case R.id.btn_submit:
                // Submit stays disabled from here on; onResponse and onError both dismiss the form
                // instead of re-enabling it.
                progressBar.setVisibility(View.VISIBLE);
                btnSubmit.setEnabled(false);

                ArrayList<String> tempBrandArr;
                // For each category the saved shared list wins. The adapter's checked items are
                // used only when nothing is saved, for example when checks were made in a pop-up
                // that has not yet been cancelled, which is the moment they get saved.
                if (LBAppMembers.getInstance().selectedBrandArr.size() > 0)
                    tempBrandArr = LBAppMembers.getInstance().selectedBrandArr;
                else
                    tempBrandArr = brandAdapter.getCheckedItems();

                ArrayList<Integer> tempOfferArr;
                if (LBAppMembers.getInstance().selectedOfferArr.size() > 0)
                    tempOfferArr = LBAppMembers.getInstance().selectedOfferArr;
                else
                    tempOfferArr = offerAdapter.getCheckedItems();

                ArrayList<Integer> tempFeatureArr;
                if (LBAppMembers.getInstance().selectedFeatureArr.size() > 0)
                    tempFeatureArr = LBAppMembers.getInstance().selectedFeatureArr;
                else
                    tempFeatureArr = featureAdapter.getCheckedItems();

                ArrayList<Integer> tempPriceArr;
                if (LBAppMembers.getInstance().selectedPriceArr.size() > 0)
                    tempPriceArr = LBAppMembers.getInstance().selectedPriceArr;
                else
                    tempPriceArr = priceAdapter.getCheckedItems();

                boolean areAllOffersSelected = false;
                boolean areAllFeaturesSelected = false;

                // The "Select All" marker (-1) is left out of the request and restored afterwards
                if (tempOfferArr.contains(-1)) {
                    areAllOffersSelected = true;
                    // Integer.valueOf removes the value -1. Passing a bare -1 would call
                    // remove(int index) and throw. When tempOfferArr is the shared saved list,
                    // this removal changes LBAppMembers directly, which is why the marker is added
                    // back below.
                    tempOfferArr.remove(Integer.valueOf(-1));
                }

                if (tempFeatureArr.contains(-1)) {
                    areAllFeaturesSelected = true;
                    tempFeatureArr.remove(Integer.valueOf(-1));
                }

                FilterParams params = new FilterParams();

                // A search showing passes fromSearch and the search text under subCatName in its
                // arguments. It then sends that term with sub-category 0 instead of
                // filterSubcatId.
                if (this.getArguments() != null && getArguments().getBoolean("fromSearch")) {
                    params.setIsSearch(true);
                    params.setSearchTerm(getArguments().getString("subCatName"));
                    params.setSubCatId(0);
                } else {
                    params.setIsSearch(false);
                    params.setSearchTerm(null);
                    params.setSubCatId(filterSubcatId);
                }

                params.setBrand(tempBrandArr);
                params.setOffersAndDealsIds(tempOfferArr);
                params.setSpecialFeaturesIds(tempFeatureArr);
                params.setPricesIds(tempPriceArr);

                Gson gson = new Gson();
                JSONObject object = null;
                try {
                    // The same Gson string is logged through Config.error and parsed into the
                    // JSONObject. If parsing fails, object stays null and no request is sent.
                    Config.error("" + gson.toJson(params));
                    object = new JSONObject(gson.toJson(params));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The marker is restored whether or not the request goes out, so saved lists and
                // adapters keep their Select All state for the next showing. It is appended at the
                // end rather than at its earlier position.
                if (areAllOffersSelected)
                    tempOfferArr.add(-1);

                if (areAllFeaturesSelected)
                    tempFeatureArr.add(-1);

                // Tag 51 is how onResponse recognises the reply to this post.
                if (object != null)
                    mInstance.postJsonData(Config.FILTER_URL, object, 51);
                break;
        }
    }

    /**
     * Toggles only the form controls; callers handle the progress bar separately.
     */
    private void setFormVisibility(int visibility) {
        spnOffers.setVisibility(visibility);
        spnBrands.setVisibility(visibility);
        spnFeatures.setVisibility(visibility);
        spnPrice.setVisibility(visibility);
        btnSubmit.setVisibility(visibility);
        btnClearFilters.setVisibility(visibility);
    }

    /**
     * Refreshes all four button labels from the saved shared selections, with saved set to true.
     */
    private void setSpinnerLabels() {
        setOfferSpinnerLabel(true);
        setBrandSpinnerLabel(true);
        setFeatureSpinnerLabel(true);
        setPriceSpinnerLabel(true);
    }

    /**
     * With saved true, the label comes from LBAppMembers.selectedOfferArr. With false, which the
     * pop-up's cancel listener uses, it comes from the adapter's checks, and those also replace
     * the shared list. All real offers shows All selected, up to three ids show their tag names
     * joined by commas with -1 skipped, and four or more show a count. For example, 5 offers make
     * offerArr size 6: 2 ids show two names, and 4 ids show 4 out of 5 selected.
     */
    private void setOfferSpinnerLabel(boolean saved) {
        ArrayList<Integer> selectedArr;
        if (saved)
            selectedArr = LBAppMembers.getInstance().selectedOfferArr;
        else
            selectedArr = offerAdapter.getCheckedItems();

        HashMap<Integer, Filters.Filter> lookupMap = LBAppMembers.getInstance().offerTagLookupMap;

        if (!saved) {
            // After this the shared members hold a copy of the adapter's checked list.
            LBAppMembers.getInstance().selectedOfferArr.clear();
            LBAppMembers.getInstance().selectedOfferArr = offerAdapter.getCheckedItems();
        }

        if (selectedArr.size() > 0) {
            String s = "";
            // The size - 1 leaves out the Select All row. Before the task fills offerArr this
            // gives -1, so the All selected case cannot match on the first call from onCreateView.
            if (selectedArr.size() == offerArr.size() - 1) {
                s = "All selected";
                offerAdapter.setSelectAll(true);
            } else if (selectedArr.size() < 4) {
                for (int i = 0; i < selectedArr.size(); i++) {
                    if (-1 != selectedArr.get(i))
                        if (i == selectedArr.size() - 1)
                            s = s + lookupMap.get(selectedArr.get(i)).getTagName();
                        else
                            s = s + lookupMap.get(selectedArr.get(i)).getTagName() + ", ";
                }
            } else
                s = selectedArr.size() + " out of " + (offerArr.size() - 1) + " selected";
            // The adapter receives the raw selected count, including a -1 marker if one is
            // present.
            offerAdapter.setDataCount(selectedArr.size());
            spnOffers.setText(s);
        } else
            spnOffers.setText(mContext.getResources().getString(R.string.filter_select));
    }

    /**
     * Follows the offer label rules, but the brand names are the stored values themselves, so no
     * lookup map is needed and the marker to skip is the text Select All. For example, 3 brands
     * make brandArr size 4, so 3 selected names show All selected.
     */
    private void setBrandSpinnerLabel(boolean saved) {
        ArrayList<String> selectedArr;
        if (saved)
            selectedArr = LBAppMembers.getInstance().selectedBrandArr;
        else
            selectedArr = brandAdapter.getCheckedItems();

        if (!saved) {
            LBAppMembers.getInstance().selectedBrandArr.clear();
            LBAppMembers.getInstance().selectedBrandArr = brandAdapter.getCheckedItems();
        }

        if (selectedArr.size() > 0) {
            String s = "";
            if (selectedArr.size() == brandArr.size() - 1) {
                s = "All selected";
                brandAdapter.setSelectAll(true);
            } else if (selectedArr.size() < 4) {
                for (int i = 0; i < selectedArr.size(); i++) {
                    if (!"Select All".equals(selectedArr.get(i)))
                        if (i == selectedArr.size() - 1)
                            s = s + selectedArr.get(i);
                        else
                            s = s + selectedArr.get(i) + ", ";
                }
            } else
                s = selectedArr.size() + " out of " + (brandArr.size() - 1) + " selected";
            brandAdapter.setDataCount(selectedArr.size());
            spnBrands.setText(s);
        } else
            spnBrands.setText(mContext.getResources().getString(R.string.filter_select));
    }

    /**
     * Follows the offer label rules, but the total comes from the shared tempFeatureArr, which
     * persists between showings, and names come from featureTagLookupMap.
     */
    private void setFeatureSpinnerLabel(boolean saved) {
        ArrayList<Integer> selectedArr;
        if (saved)
            selectedArr = LBAppMembers.getInstance().selectedFeatureArr;
        else
            selectedArr = featureAdapter.getCheckedItems();

        HashMap<Integer, Filters.Filter> lookupMap = LBAppMembers.getInstance().featureTagLookupMap;

        if (!saved) {
            LBAppMembers.getInstance().selectedFeatureArr.clear();
            LBAppMembers.getInstance().selectedFeatureArr = featureAdapter.getCheckedItems();
        }

        if (selectedArr.size() > 0) {
            String s = "";
            if (selectedArr.size() == LBAppMembers.getInstance().tempFeatureArr.size() - 1) {
                s = "All selected";
                featureAdapter.setSelectAll(true);
            } else if (selectedArr.size() < 4) {
                for (int i = 0; i < selectedArr.size(); i++) {
                    if (-1 != selectedArr.get(i))
                        if (i == selectedArr.size() - 1)
                            s = s + lookupMap.get(selectedArr.get(i)).getTagName();
                        else
                            s = s + lookupMap.get(selectedArr.get(i)).getTagName() + ", ";
                }
            } else
                s = selectedArr.size() + " out of " + (LBAppMembers.getInstance().tempFeatureArr.size() - 1) + " selected";
            featureAdapter.setDataCount(selectedArr.size());
            spnFeatures.setText(s);
        } else
            spnFeatures.setText(mContext.getResources().getString(R.string.filter_select));
    }

    /**
     * Only the first checked price id is shown, as its tag name. A null or empty selection falls
     * back to the sort placeholder rather than the select text used elsewhere.
     */
    private void setPriceSpinnerLabel(boolean saved) {
        ArrayList<Integer> selectedArr;
        if (saved)
            selectedArr = LBAppMembers.getInstance().selectedPriceArr;
        else
            selectedArr = priceAdapter.getCheckedItems();

        HashMap<Integer, Filters.Filter> lookupMap = LBAppMembers.getInstance().priceTagLookupMap;

        if (!saved) {
            LBAppMembers.getInstance().selectedPriceArr.clear();
            LBAppMembers.getInstance().selectedPriceArr = priceAdapter.getCheckedItems();
        }

        if (selectedArr != null && selectedArr.size() > 0)
            spnPrice.setText(lookupMap.get(selectedArr.get(0)).getTagName());
        else
            spnPrice.setText(mContext.getResources().getString(R.string.filter_sort));
    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        // Only the filter post is handled. The form closes before the result is examined, so an
        // empty result leaves the user on the current screen with just a toast.
        if (tag == 51) {
            dismiss();
            Products products = (Products) obj;
            ArrayList<ProductData> mArrProducts = products.getProductData();
            if (mArrProducts.size() == 0) {
                mContext.showToast("No products to display");
                mContext.hideKeyboard();
            } else {
                // The list is refilled in place rather than replaced, so the object shared with
                // the caller now holds the server results.
                prodArr.clear();
                prodArr.addAll(mArrProducts);

                boolean fromSearch;
                String term;
                // A search keeps its search term as the title. Otherwise the first product's
                // sub-category name is used, and three fixed sub-category ids get fixed titles
                // instead.
                if (this.getArguments() != null && getArguments().getBoolean("fromSearch")) {
                    fromSearch = true;
                    term = getArguments().getString("subCatName");
                } else {
                    fromSearch = false;
                    term = prodArr.get(0).getSubcatName();

                    if (prodArr.get(0).getFilterSubcatId() == 10001)
                        term = "Bargains";
                    else if (prodArr.get(0).getFilterSubcatId() == 10002)
                        term = "New";
                    else if (prodArr.get(0).getFilterSubcatId() == 10003)
                        term = "Hot Selling Products";
                }

                // The bundle is nested under the intent extra named bundle. The current activity
                // is finished before ProductSearchActivity starts, so the new screen replaces it
                // rather than stacking on top.
                if (mContext != null) {
                    Bundle b = new Bundle();
                    b.putInt("subCatID", prodArr.get(0).getFilterSubcatId());
                    b.putString("subCatName", term);
                    b.putSerializable("searchedData", prodArr);
                    b.putString("productID", "0");
                    b.putBoolean("fromSearch", fromSearch);
                    Intent intent = new Intent(getActivity(), ProductSearchActivity.class);

                    intent.putExtra("bundle", b);
                    getActivity().finish();
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onError() {
        // A failure closes the form and shows a toast; selections already saved in LBAppMembers
        // remain for the next showing.
        dismiss();
        if (mContext != null)
            mContext.showToast("Server Error");
    }

    /**
     * Builds the option lists off the UI thread. Only onPreExecute and onPostExecute, which run on
     * the UI thread, touch views.
     */
    private class AddProductsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reset on each run; the shared tempFeatureArr is filled from this set only while
                // that list is still empty.
                featureSet = new HashSet<>();
                // Each given product is upserted first, so the distinct brand query below finds
                // their brands in the table.
                for (int i = 0; i < prodArr.size(); i++) {
                    ProductData prod = prodArr.get(i);
                    productDao.createOrUpdate(prod);
                }

                // The query covers every product in the local table, one row per distinct name with
                // only brandName filled, in ascending order. Only brands found in prodArr are kept.
                HashSet<String> shownBrands = new HashSet<>();
                for (ProductData shown : prodArr) {
                    shownBrands.add(shown.getBrandName());
                }
                List<ProductData> brandList = productDao.queryBuilder().orderBy("brandName", true).distinct().selectColumns("brandName").query();

                // Select All goes first, so every real brand sits at index 1 or later, which the
                // size - 1 totals in the label methods depend on.
                brandArr.add("Select All");

                for (ProductData prod : brandList) {
                    if (shownBrands.contains(prod.getBrandName()))
                        brandArr.add(prod.getBrandName());
                }

                // Features are collected only when there are products, the host is set and the
                // feature map exists. Every special-feature id of every SKU is mapped to its
                // Filter through featureTagLookupMap.
                if (prodArr.size() > 0 && mContext != null && LBAppMembers.getInstance().featureTagLookupMap != null) {

                    for (int i = 0; i < prodArr.size(); i++) {
                        ProductData prod = prodArr.get(i);
                        ArrayList<ProductSku> pskuList = prod.getSku();

                        for (ProductSku sku : pskuList) {
                            List<Integer> featuresList = sku.getProductTagSpecialFeaturesId();

                            for (Integer featureID : featuresList) {
                                featureSet.add(LBAppMembers.getInstance().featureTagLookupMap.get(featureID));
                            }
                        }
                    }

                    // Filled only while empty, so later runs keep the list an earlier run stored.
                    // The features after Select All follow the set's iteration order.
                    if (LBAppMembers.getInstance().tempFeatureArr.size() == 0) {
                        Filters.Filter nullFilter = new Filters.Filter();
                        nullFilter.setTagId(-1);
                        nullFilter.setTagName("Select All");
                        LBAppMembers.getInstance().tempFeatureArr.add(nullFilter);

                        LBAppMembers.getInstance().tempFeatureArr.addAll(featureSet);
                    }
                }

                // Every offer in the lookup map is listed, not just those found on these products,
                // in the HashMap's key iteration order.
                if (LBAppMembers.getInstance().offerTagLookupMap != null) {
                    Filters.Filter nullFilter = new Filters.Filter();
                    nullFilter.setTagId(-1);
                    nullFilter.setTagName("Select All");

                    offerArr.add(nullFilter);

                    for (Integer key : LBAppMembers.getInstance().offerTagLookupMap.keySet()) {
                        offerArr.add(LBAppMembers.getInstance().offerTagLookupMap.get(key));
                    }
                }

                // No Select All row is added, so row positions match priceArr indexes, which the
                // price pop-up's click handler relies on.
                if (LBAppMembers.getInstance().priceTagLookupMap != null) {
                    for (Integer key : LBAppMembers.getInstance().priceTagLookupMap.keySet()) {
                        priceArr.add(LBAppMembers.getInstance().priceTagLookupMap.get(key));
                    }
                }
            } catch (SQLException e) {
                // A database failure is only logged, and the lists keep whatever was added before
                // it. Unless the task was cancelled, onPostExecute still runs and shows the form.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            setSpinnerLabels();

            progressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            setFormVisibility(View.VISIBLE);

            brandAdapter.notifyDataSetChanged();
            featureAdapter.notifyDataSetChanged();
            offerAdapter.notifyDataSetChanged();
            priceAdapter.notifyDataSetChanged();

            brandAdapter.setCheckboxState();
            featureAdapter.setCheckboxState();
            offerAdapter.setCheckboxState();

            // The brand, offer and feature pop-ups have no item click handler and save their
            // checks only when cancelled, by back press or outside tap. Each cancel calls the
            // matching label method with saved false.
            dialogBrand = new AlertDialog.Builder(mContext)
                    .setAdapter(brandAdapter, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setBrandSpinnerLabel(false);
                        }
                    })
                    .setCustomTitle(new TextView(mContext))
                    .setCancelable(true)
                    .create();

            dialogOffer = new AlertDialog.Builder(mContext)
                    .setAdapter(offerAdapter, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setOfferSpinnerLabel(false);
                        }
                    })
                    .setCancelable(true)
                    .create();

            dialogFeature = new AlertDialog.Builder(mContext)
                    .setAdapter(featureAdapter, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setFeatureSpinnerLabel(false);
                        }
                    })
                    .setCancelable(true)
                    .create();

            // The price pop-up instead acts on a row tap: it records that row's tag id, saves it
            // and closes at once. For example, tapping the third row records the tag id of
            // priceArr.get(2).
            dialogPrice = new AlertDialog.Builder(mContext)
                    .setAdapter(priceAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            priceAdapter.addCheckedItems(priceArr.get(which).getTagId());
                            setPriceSpinnerLabel(false);
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(true)
                    .create();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
