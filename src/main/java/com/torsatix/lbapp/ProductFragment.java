/*
 * Shows the products of one sub-category as pages of at most six items in a swipeable pager, with
 * a dot indicator and a filter button. The products come from the "searchedData" argument when it
 * holds any items; otherwise they are fetched over the network with request tag 5 and arrive in
 * onResponse. Either path fills mArrProducts and then calls setViewPagerData. That method sets the
 * page count and builds one ProductGridFragment per page by calling getProductPerPage repeatedly,
 * which advances the shared mOffset cursor. It then notifies the activity and may open a product
 * dialog named by the "productID" argument.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torsatix.model.ProductData;
import com.torsatix.model.Products;
import com.torsatix.utility.Config;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.TutorialView;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends Fragment implements NetworkReceiver,ViewPager.OnPageChangeListener {

    private ProgressBar mProgress;
    private View mView;
    private CustomViewPager mViewPager;
    private CirclePageIndicator indicator;
    private NetworkCall mInstance = null;
    private String mSubCatName = "", mProductId;
    /**
     * mNoOfElementsToDraw is the page size, and mOffset is the index where the next page's slice
     * starts.
     */
    private int mSubCatId = 0, mNoOfPages = 1, mNoOfElementsToDraw = 6,
                mOffset = 0, mCurrentPage = 0;
    /**
     * Holds the full product list; getProductPerPage slices it and the filter dialog receives it,
     * so it must be filled before setViewPagerData runs.
     */
    private ArrayList<ProductData> mArrProducts = new ArrayList<ProductData>();
    ArrayList<ProductData> mProdData;
    private ImageView mImgFilter;
    private BaseActivity mBaseActivity;
    private onGridPageChange mReceiver;

    /**
     * The host activity is told tag 5 once the pager has been built, if it implements this.
     */
    public interface OnResponseReceivedListener{
        void onResponseReceived(int tag);
    }

    void showTitle(String title){
        TorsaTixActivity obj = (TorsaTixActivity) getActivity();
        obj.setBannerTitle(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate may not run again while
        // onCreateView does.
        setRetainInstance(true);
        mBaseActivity = (BaseActivity) getActivity();
        mInstance = new NetworkCall(getActivity(), this);
        mOffset = 0;
        mReceiver = (onGridPageChange) getActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mSubCatId = getArguments().getInt("subCatID", 0);
        mSubCatName = getArguments().getString("subCatName", "");
        mProdData = (ArrayList<ProductData>) getArguments().getSerializable("searchedData");
        // These are read again here because a retained fragment can be attached to a new activity
        // instance.
        mBaseActivity = (BaseActivity) getActivity();
        mReceiver = (onGridPageChange) getActivity();

        showTitle(mSubCatName);
        mView = inflater.inflate(R.layout.layout_product_fragment, container, false);
        mViewPager = (CustomViewPager) mView.findViewById(R.id.productPager);
        mImgFilter = ((TorsaTixActivity)getActivity()).mImgFilter;
        // The filter button belongs to the activity; this listener closes the four panels below if
        // they are open, then opens the filter dialog.
        mImgFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TorsaTixActivity)getActivity()).hideGrammageLayout();
                GroceryFragment groceryFrag = new GroceryFragment();
                if (Config.checkIfFragmentAdded(getFragmentManager(),GroceryFragment.class.getSimpleName())) {
                    ((TorsaTixActivity) getActivity()).removeFragment(groceryFrag);
                }
                CartFragment cartFrag = new CartFragment();
                if (Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())) {
                    ((TorsaTixActivity) getActivity()).removeFragment(cartFrag);
                }
                SearchFragment searchFrag = new SearchFragment();
                if (Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName())) {
                    ((TorsaTixActivity) getActivity()).removeFragment(searchFrag);
                }
                LoginFragment loginFrag = new LoginFragment();
                if (Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
                    ((TorsaTixActivity) getActivity()).removeFragment(loginFrag);
                }
                    // The dialog opens only if none of the four fragments is still reported as
                    // added after the removal calls.
                    if(!Config.checkIfFragmentAdded(getFragmentManager(),GroceryFragment.class.getSimpleName())&&
                        !Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName())&&
                            !Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName())&&
                            !Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName()))
                        showFilterTagDialog();
            }
        });

        // Replace the pager's scroller with one that pages at a fixed speed
        try {
            // If the private field cannot be found or set, the exception is printed and the pager
            // keeps its default scroller.
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            AccelerateInterpolator accInt = new AccelerateInterpolator();
            FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), accInt);
            mScroller.set(mViewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        indicator = (CirclePageIndicator) mView.findViewById(R.id.indicator);

        // Returning true consumes every touch on the indicator, so tapping the dots never changes
        // the page.
        indicator.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mProgress = (ProgressBar) mView.findViewById(R.id.prodProgress);

        // Search results passed in as an argument are used directly; a null or empty list falls
        // back to a network fetch.
        if(mProdData != null&&mProdData.size() != 0) {
            mArrProducts.clear();
            mArrProducts.addAll(mProdData);
            setViewPagerData(mArrProducts);
        }else
            getProductBySubCatId(mSubCatId);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TorsaTixActivity)getActivity()).disableBanner(false);
    }
    /**
     * With no connection nothing is requested, and the progress bar stays hidden. Tag 5 is the
     * value onResponse checks.
     */
    void getProductBySubCatId(int id){
        if(Config.isNetConnected(getActivity())){
            mProgress.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.PRODUCTS_BY_ID_URL + id,5);
        }
    }

    /**
     * The dialog gets the current product list; arguments are attached only when "searchedData"
     * was supplied, and fromSearch is false unless the arguments carry that flag.
     */
    public void showFilterTagDialog() {
        FilterTagDialog dialog = new FilterTagDialog(mArrProducts);
        if(mProdData != null) {
            boolean fromSearch = (getArguments() != null) && getArguments().getBoolean("fromSearch");
            Bundle bundle = new Bundle();
            bundle.putSerializable("fromSearch", fromSearch);
            bundle.putSerializable("subCatName", mSubCatName);
            bundle.putInt("subCatId", mSubCatId);
            dialog.setArguments(bundle);
        }
        dialog.show(getFragmentManager(), FilterTagDialog.class.getSimpleName());
    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        // The spinner is hidden for any tag, but only tag 5 is parsed as a Products result.
        mProgress.setVisibility(View.GONE);
        if(tag == 5){
                Products  products = (Products) obj;
                // The list is stored before setViewPagerData because getProductPerPage reads
                // mArrProducts, not its parameter.
                mArrProducts = products.getProductData();
            for(ProductData prod:mArrProducts){
                Config.debug("Product Name "+prod.getProductName());
            }
                setViewPagerData(products.getProductData());
        }
    }

    void setViewPagerData(ArrayList<ProductData> products){

        // For 14 products, ceil(14 / 6) = 3 pages; an empty list gives 0 pages, so the adapter
        // shows nothing.
        mNoOfPages = (int)Math.ceil((double)products.size() / mNoOfElementsToDraw);
        Config.debug("Grid Total Element "+products.size());
        Config.debug("Grid No of Pages "+mNoOfPages);

        for(ProductData productData:products){
            Config.debug("Product data name "+productData.getProductName());
        }

        try {
            if (getActivity() != null && mViewPager != null) {
                // The getActivity check avoids building pages after the fragment has been
                // detached.
                mViewPager.setAdapter(new ProductPagerAdapter(getFragmentManager(), getFragments(products)));
                mViewPager.setOnPageChangeListener(this);

                try {
                    indicator.setViewPager(mViewPager);
                    indicator.setOnPageChangeListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (getActivity() instanceof OnResponseReceivedListener)
                    ((OnResponseReceivedListener) getActivity()).onResponseReceived(5);

                // When the list is empty a toast is shown; otherwise the filter button becomes
                // visible.
                if (products.isEmpty() && mBaseActivity != null)
                    mBaseActivity.showToast("No products to display");
                else
                    mImgFilter.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){ ex.printStackTrace();}

        // Runs after the pager is built, so a product named by the arguments is found among the
        // loaded products.
        getExtras();
    }

    private void getExtras() {
        try {
            if (getArguments().containsKey("productID")) {

                mProductId = getArguments().getString("productID","0");
                // The argument has the form "id-x": for "42-abc", the product with id 42 is looked
                // up, and "abc" is passed to the dialog. A value without a dash or with a
                // non-numeric id throws, and the catch below prints it.
                String []mProductIds =  mProductId.split("-");

                ProductData mProduct = null;

                for(ProductData _tempProduct : mArrProducts){
                    if(_tempProduct.getProductId() == Integer.parseInt(mProductIds[0])){
                        mProduct = _tempProduct;
                        break;
                    }
                }

                if(mProduct == null)
                    return;

                TorsaTixActivity mActivity = (TorsaTixActivity) getActivity();
                if(mActivity != null)
                    mActivity.showProductInfoDialog(mProduct,mProductIds[1]);
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    public CustomViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * Returns 0 until an adapter has been set.
     */
    public int getPageCount(){
        int pageCount = 0;
        if(mViewPager != null && mViewPager.getAdapter() != null )
            pageCount = mViewPager.getAdapter().getCount();
        return pageCount;
    }

    @Override
    public void onError() {
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Each page fragment is built up front and handed out by position.
     */
    private class ProductPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mArrFragments;

        public ProductPagerAdapter(FragmentManager fm,List<Fragment> mArr){
            super(fm);
            mArrFragments = mArr;
        }

        @Override
        public Fragment getItem(int position) {
            return mArrFragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from mNoOfPages rather than from the list size; setViewPagerData
            // makes the two equal.
            return mNoOfPages;
        }
    }

    private List<Fragment> getFragments(ArrayList<ProductData> prod){

        List<Fragment> fList = new ArrayList<Fragment>();
        // The cursor is reset so that the first page starts at product 0.
        mOffset = 0;

        for(int i =0 ; i < mNoOfPages ; i++){
             ProductGridFragment productFragment;
             int rowType;

             // The first page gets row type 0 and the last gets 2, with 1 for the pages between
             // them. A single page counts as the first, so it gets 0.
             if(i == 0)
            rowType = 0;
             else if(i == mNoOfPages - 1)
            rowType = 2;
             else
            rowType = 1;

            productFragment = ProductGridFragment.newInstance(getProductPerPage(), rowType);
            fList.add(productFragment);
        }
        return fList;

    }

    public int getmNoOfPages() {
        return mNoOfPages;
    }

    /**
     * The adapter's getCount reads this field, so the value set here is the page count the pager
     * sees when it next asks.
     */
    public void setmNoOfPages(int mNoOfPages) {
        this.mNoOfPages = mNoOfPages;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This hides the activity's filter button, which setViewPagerData showed.
        mImgFilter.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Config.error("onDetach");
    }

    /**
     * Takes up to six products starting at mOffset and leaves mOffset at the first index not
     * taken. For 14 products, page 0 takes indices 0–5 and breaks at 6, so mOffset becomes 6. Page
     * 1 takes 6–11, and page 2 takes 12–13, ending at index 13.
     */
    ArrayList<ProductData> getProductPerPage(){

        ArrayList<ProductData> productArr = new ArrayList<ProductData>();
        int cnt = 0, position = 0;

            for(int i = mOffset; i < mArrProducts.size();i++){
                position = i;
                // The item at index mOffset + 6 is not added; the loop stops there, and that index
                // becomes the next page's start.
                if(cnt != mNoOfElementsToDraw)
                    productArr.add(mArrProducts.get(i));
                else if(cnt == mNoOfElementsToDraw)
                    break;

                cnt ++;
            }
        mOffset = position;
        Config.debug("Grid Product Size for "+mOffset+" is "+productArr.size());

        return productArr;
    }

    public int getmCurrentPage() {
        return mCurrentPage;
    }

    public void setmCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        Config.debug("Fragment "+i);
        // The selected page is recorded and forwarded to the host activity, which must implement
        // onGridPageChange for the casts in onCreate and onCreateView to succeed.
        mCurrentPage = i;
        mReceiver.onGridPageChanged(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Config.error("onDestroy");
        try {
            // The tutorial overlay is dismissed along with the fragment; any exception is caught
            // and printed.
            TutorialView.getInstance(getActivity()).dismiss();
        }catch (Exception e) { e.printStackTrace(); }
    }
}
