/*
 * Shows one page of products in a grid drawn as a store shelf, with a front shelf image on each
 * side and three rack dividers laid over the rows. newInstance packs the product list and a row
 * type into the arguments. onCreateView reads them back, fills the grid through ProductGridAdapter
 * and caches the rack height and the shelf images' layout params. When no Grocery, Search, Cart or
 * Login fragment is added, it also posts a delayed showTutorial. setDivider depends on those views
 * and params, so it must run after onCreateView; it picks the rack image by row type and moves the
 * shelves and dividers to the heights it is given.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.torsatix.adapters.ProductGridAdapter;
import com.torsatix.model.ProductData;
import com.torsatix.utility.Config;
import com.torsatix.utility.Tutorial;
import com.torsatix.utility.TutorialSharedPref;

import java.util.ArrayList;

public class ProductGridFragment extends Fragment {

    private ProductGridAdapter mAdapter;
    private GridView mGrid;
    private ArrayList<ProductData> prod;
    /**
     * Selects the rack drawable in setDivider: 0 is the start rack, 1 the middle rack and 2 the
     * end rack; any other value leaves the dividers' images as they were. Types 0 and 2 also get
     * extra placement for short product lists.
     */
    private int rowType = 0;
    private View mView;
    private ImageView mImgShelf, mImgRightShelf;
    private ImageView mImgFirstDivider, mImgMiddleDivider, mImgLastDivider;
    private Tutorial mTutorial;
    private BaseActivity mBaseActivity;
    private TorsaTixActivity mTorsaTixActivity;
    private ProductFragment mProductFragment;
    /**
     * Top margin given to the middle divider in setDivider, visibleMaxHeight minus
     * mShelfRackHeight; the row type 2 branches treat 0 as not set and fall back to
     * mTempFirstRowHeight.
     */
    private int mTempRowHeight = 0;
    /**
     * Top margin of the first divider, kept so the short-list branches in setDivider can stack the
     * other dividers on the same height.
     */
    private int mTempFirstRowHeight = 0;
    private int mLeftShelf = 0;         //Front Shelf Left Width
    private int mRightShelf = 0;        //Front Shelf Right Width
    /**
     * Subtracting this from visibleMaxHeight puts a divider's bottom edge at that height.
     */
    private int mShelfRackHeight = 0;
    private int mGridLeftMargin = 0;    //Grid Left Margin
    private int mGridRightMargin = 0;   //Grid Right Margin
    private int mTopMarginShelf = 20;        //Shelf Top Margin
    private int mTopMarginRack = 15;        //Rack Top Margin

    /**
     * onCreateView reads "product" and "rowType" back from these arguments, so a fragment built
     * with the plain constructor has null arguments and fails there.
     */
    public static ProductGridFragment newInstance(ArrayList<ProductData> prod, int type) {
        ProductGridFragment sampleDetailFragment = new ProductGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", prod);
        args.putInt("rowType", type);
        sampleDetailFragment.setArguments(args);
        return sampleDetailFragment;
    }

    /**
     * getActivity() is null while the fragment is detached, hence the check. The cast assumes the
     * host is a TorsaTixActivity.
     */
    void showTitle() {
        TorsaTixActivity mActivity = (TorsaTixActivity) getActivity();
        if (mActivity != null)
            mActivity.showBanner();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes; onCreateView still inflates a fresh
        // view and adapter for each new host.
        setRetainInstance(true);

        mBaseActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        showTitle();
        // Refreshed here because a retained fragment does not run onCreate again when its host is
        // recreated.
        mBaseActivity = (BaseActivity) getActivity();
        prod = (ArrayList<ProductData>) getArguments().getSerializable("product");
        rowType = getArguments().getInt("rowType", 0);
        mView = inflater.inflate(R.layout.layout_productgrid_fragment, container, false);

        mImgShelf = (ImageView) mView.findViewById(R.id.imgShelf);
        mImgRightShelf = (ImageView) mView.findViewById(R.id.imgShelfRight);
        mImgFirstDivider = (ImageView) mView.findViewById(R.id.imgFirstDivider);
        mImgMiddleDivider = (ImageView) mView.findViewById(R.id.imgMiddleDivider);
        mImgLastDivider = (ImageView) mView.findViewById(R.id.imgLastDivider);

        mAdapter = new ProductGridAdapter(getActivity(), 0, (ArrayList<ProductData>) prod);

        mGrid = (GridView) mView.findViewById(R.id.gridPager);
        mGrid.setAdapter(mAdapter);

        // Only the start rack's height is measured, and setDivider uses it for all three rack
        // images.
        Drawable drawable = getResources().getDrawable(R.drawable.shelf_start_rack);
        mShelfRackHeight = drawable.getIntrinsicHeight();

        int imgHeight = (int) getActivity().getResources().getDimension(R.dimen.imgheight);
        int textHeight = (int) getActivity().getResources().getDimension(R.dimen.gridTextHeight);
        int padding = (int) getActivity().getResources().getDimension(R.dimen.gridMarginTop);

        mGrid.getLayoutParams();
        // Stored in fields because setDivider edits and reapplies these same param objects;
        // calling setDivider before this point fails on null params.
        imageLeftParam = mImgShelf.getLayoutParams();
        imageRightParam = mImgRightShelf.getLayoutParams();

        try {
            // Hints are skipped while any of these four fragments is added; otherwise showTutorial
            // runs 200 ms later from the handler queue, after this method has returned the view.
            // An exception from the checks is printed and the view is still returned.
            if (!Config.checkIfFragmentAdded(getFragmentManager(), GroceryFragment.class.getSimpleName()) && !Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName())
                    && !Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName()) && !Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTutorial();
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    /**
     * Overwritten with the adapter's count on each setDivider call; the setter's value lasts only
     * until the next call.
     */
    int productCount = 0;

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    /**
     * Runs from a posted Runnable, so the fragment may be detached by then, and a null activity
     * skips every hint. Swipe right is offered when the ProductFragment found by its tag is
     * resumed with more than one page, and swipe left when it is resumed and not on page 0. The
     * cart, search and grocery hints point at the host's icons straight away.
     */
    private void showTutorial() {
        mTorsaTixActivity = (TorsaTixActivity) getActivity();
        if (mTorsaTixActivity != null) {
            try {
                mTutorial = new Tutorial(mTorsaTixActivity);
                mProductFragment = (ProductFragment) getActivity().getFragmentManager().findFragmentByTag(ProductFragment.class.getSimpleName());

                if (mProductFragment != null && mProductFragment.isResumed() && mProductFragment.getPageCount() > 1)
                    mTutorial.show(TutorialSharedPref.TutorialEnum.SWIPE_RIGHT, mTorsaTixActivity.getmImgCart());

                if (mProductFragment != null && mProductFragment.isResumed()) {
                    Config.error("Page count " + mProductFragment.getmCurrentPage());
                    if (mProductFragment.getmCurrentPage() != 0)
                        mTutorial.show(TutorialSharedPref.TutorialEnum.SWIPE_LEFT, mTorsaTixActivity.getmImgCart());
                }

                // The drag hint targets the grid and waits another 200 ms, re-checking the overlay
                // fragments at run time because one may have been added in the gap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Config.checkIfFragmentAdded(getFragmentManager(), GroceryFragment.class.getSimpleName()) && !Config.checkIfFragmentAdded(getFragmentManager(), SearchFragment.class.getSimpleName())
                                && !Config.checkIfFragmentAdded(getFragmentManager(), CartFragment.class.getSimpleName()) && !Config.checkIfFragmentAdded(getFragmentManager(), LoginFragment.class.getSimpleName())) {
                            mTutorial.show(TutorialSharedPref.TutorialEnum.DRAG_ADD_CART, mGrid);
                        }
                    }
                }, 200);

                mTutorial.show(TutorialSharedPref.TutorialEnum.TAP_CART, mTorsaTixActivity.getmImgCart());
                mTutorial.show(TutorialSharedPref.TutorialEnum.SEARCH, mTorsaTixActivity.getmImgSearch());
                mTutorial.show(TutorialSharedPref.TutorialEnum.GROCERY_LIST, mTorsaTixActivity.getmImgGroceryList());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ViewGroup.LayoutParams imageLeftParam, imageRightParam;

    /**
     * Places the two shelf images and three dividers by setting top margins. Example with
     * visibleMinHeight 300, textHeight 40, visibleMaxHeight 600 and a 30 px rack: the shelves get
     * 300 - 20 + 20 = 300, the first divider 300 - 20 + 15 = 295, and the middle and last dividers
     * 600 - 30 = 570.
     */
    public void setDivider(int lastRow, int visibleMaxHeight, int imgHeight, int textHeight, int visibleMinHeight) {
        ViewGroup.LayoutParams params1 = mImgFirstDivider.getLayoutParams();
        ViewGroup.LayoutParams param2 = mImgMiddleDivider.getLayoutParams();
        ViewGroup.LayoutParams param3 = mImgLastDivider.getLayoutParams();

        // Read fresh so the short-list branches below follow the adapter's current size.
        productCount = mAdapter.getCount();

        // All three are made visible on every call; the short-list cases below stack dividers on
        // one height instead of hiding them.
        mImgFirstDivider.setVisibility(View.VISIBLE);
        mImgMiddleDivider.setVisibility(View.VISIBLE);
        mImgLastDivider.setVisibility(View.VISIBLE);

        switch (rowType) {
            case 0:
                mImgFirstDivider.setImageResource(R.drawable.shelf_start_rack);
                mImgMiddleDivider.setImageResource(R.drawable.shelf_start_rack);
                mImgLastDivider.setImageResource(R.drawable.shelf_start_rack);
                break;
            case 1:

                mImgFirstDivider.setImageResource(R.drawable.shelf_middle_rack);
                mImgMiddleDivider.setImageResource(R.drawable.shelf_middle_rack);
                mImgLastDivider.setImageResource(R.drawable.shelf_middle_rack);
                break;
            case 2:
                mImgFirstDivider.setImageResource(R.drawable.shelf_end_rack);
                mImgMiddleDivider.setImageResource(R.drawable.shelf_end_rack);
                mImgLastDivider.setImageResource(R.drawable.shelf_end_rack);
                break;
        }

        /**
         * Dynamically set position of the shelf
         */
        ((ViewGroup.MarginLayoutParams) imageLeftParam).setMargins(mLeftShelf, visibleMinHeight - (textHeight / 2) + mTopMarginShelf, 0, 0);
        ((ViewGroup.MarginLayoutParams) imageRightParam).setMargins(0, visibleMinHeight - (textHeight / 2) + mTopMarginShelf, mRightShelf, 0);
        // Both shelves share one top margin, and each is inset from its own side by mLeftShelf or
        // mRightShelf; requestLayout makes the new margins apply on the next layout pass.
        mImgShelf.setLayoutParams(imageLeftParam);
        mImgRightShelf.setLayoutParams(imageRightParam);
        mImgShelf.requestLayout();
        mImgRightShelf.requestLayout();

        /**
         * Dynamically set position of first divider
         */
        mTempFirstRowHeight = visibleMinHeight - (textHeight / 2) + mTopMarginRack;

        ((ViewGroup.MarginLayoutParams) params1).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
        mImgFirstDivider.setLayoutParams(params1);
        mImgFirstDivider.requestLayout();

        /**
         * Dynamically set position of second divider
         */
        mTempRowHeight = visibleMaxHeight - mShelfRackHeight;
        ((ViewGroup.MarginLayoutParams) param2).setMargins(mLeftShelf, mTempRowHeight, mRightShelf, 0);
        mImgMiddleDivider.setLayoutParams(param2);
        mImgMiddleDivider.requestLayout();

        /**
         * Dynamically set position of third divider
         */
        ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, visibleMaxHeight - mShelfRackHeight, mRightShelf, 0);
        mImgLastDivider.setLayoutParams(param3);
        mImgLastDivider.requestLayout();


        // Start rack with one product: the margins match those set above. With two products, all
        // three dividers collapse onto mTempFirstRowHeight (295 in the example). Other counts keep
        // the earlier positions, and the params are reapplied either way.
        if (rowType == 0) {
            if (productCount == 1) {
                Config.debug("Inside Single Product " + mTempFirstRowHeight + " " + mTempRowHeight);
                ((ViewGroup.MarginLayoutParams) param2).setMargins(mLeftShelf, mTempRowHeight, mRightShelf, 0);
                ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, mTempRowHeight, mRightShelf, 0);
                ((ViewGroup.MarginLayoutParams) params1).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
            } else if (productCount == 2) {
                Config.debug(" Inside <=2 ");
                ((ViewGroup.MarginLayoutParams) param2).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
                ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
                ((ViewGroup.MarginLayoutParams) params1).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
            }

            mImgFirstDivider.setLayoutParams(params1);
            mImgFirstDivider.requestLayout();
            mImgMiddleDivider.setLayoutParams(param2);
            mImgMiddleDivider.requestLayout();
            mImgLastDivider.setLayoutParams(param3);
            mImgLastDivider.requestLayout();
        }

        // End rack with 0 or 1 product: the middle and last dividers go to mTempRowHeight, or to
        // the first divider's height when that is 0, which happens when visibleMaxHeight equals
        // the rack height. With exactly 3 products only the last divider moves that way; any other
        // count puts it at visibleMaxHeight minus the rack height.
        if (rowType == 2) {
            if (productCount < 2) {
                if (mTempRowHeight == 0) {
                    ((ViewGroup.MarginLayoutParams) param2).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
                    ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
                } else {
                    ((ViewGroup.MarginLayoutParams) param2).setMargins(mLeftShelf, mTempRowHeight, mRightShelf, 0);
                    ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, mTempRowHeight, mRightShelf, 0);
                }

                mImgMiddleDivider.setLayoutParams(param2);
                mImgMiddleDivider.requestLayout();
                mImgLastDivider.setLayoutParams(param3);
                mImgLastDivider.requestLayout();
            } else if (productCount == 3 && rowType == 2) {
                if (mTempRowHeight == 0)
                    ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, mTempFirstRowHeight, mRightShelf, 0);
                else
                    ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, mTempRowHeight, mRightShelf, 0);

                mImgLastDivider.setLayoutParams(param3);
                mImgLastDivider.requestLayout();
            } else {
                Config.debug(" Inside else ");
                ((ViewGroup.MarginLayoutParams) param3).setMargins(mLeftShelf, visibleMaxHeight - mShelfRackHeight, mRightShelf, 0);
                mImgLastDivider.setLayoutParams(param3);
                mImgLastDivider.requestLayout();
            }
        }
    }
}
