package com.torsatix.lbapp;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.model.ProductData;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Tutorial;
import com.torsatix.utility.TutorialSharedPref;
import com.torsatix.utility.TutorialView;
import java.util.ArrayList;

public class TorsaTixActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, View.OnTouchListener, ExpandableListView.OnGroupClickListener,
        DialogInterface.OnDismissListener, onRowTouch, View.OnClickListener, DatabaseCallBack, onGridPageChange,
        NetworkReceiver, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ProductFragment.OnResponseReceivedListener, SyncBulkResponse {

    private boolean isGridVisible = false;
    private boolean isRememberToBuy = false;
    private boolean isCart = false;
    private boolean isSearchVisible = false;
    private boolean isLoginVisible = false;
    private boolean isRegisterVisible = false;
    private int mCurrentPage = 0;
    private ImageView mImgCart;
    private ImageView mImgCartLeft;
    private ImageView mImgCartRight;
    private ImageView mImgProductImage;
    private float x1, x2;
    private boolean isAnimationDone = false;
    private CustomViewPager mViewPager;
    private ProductInfoAdapter mItemInfoAdapter;
    private View mShadow;
    private int mSkuUnit = 1;
    private double mProductPrize = 0.0;

    private TextView mTxtSkuUnitOne;
    private TextView mTxtSkuUnitTwo;
    private TextView mTxtSkuUnitThree;
    private TextView mTxtSkuUnitFour;
    private TextView mTxtTorsaTixPrice;

    private TextView mTxtInfoSkuUnitOne;
    private TextView mTxtInfoSkuUnitTwo;
    private TextView mTxtInfoSkuUnitThree;
    private TextView mTxtInfoSkuUnitFour;
    private TextView mTxtInfoProductPrize;
    private TextView mTxtInfoTorsaTixPrize;
    private TextView mTxtInfoSkuDiscount;
    private TextView mTxtProductPrice;
    private RelativeLayout mRelGramLayout;
    private ArrayList<String> mItemInfoImagePaths;
    private AnimatorSet animPushUpIn;
    private AnimatorSet animShadowFadeIn;
    private AnimatorSet animShadowFadeOut;

    private Handler mHandler;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.getId() == mImgCart.getId()) {
            // Reload the search fragment while search is visible
            if (isSearchVisible) {
                loadSearchFragment(R.id.frmFragmentContainer, "");
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX();
                    if (isGridVisible) {
                        mImgCart.setImageResource(getAppropriateCartImage());
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    x2 = event.getX();
                    float deltaX = x2 - x1;

                    if (isGridVisible) {
                        // A release counts as a swipe only beyond 50 px and as a tap only within
                        // 10 px. A drag of, say, 30 px does neither and only restores the cart
                        // image below.
                        if (Math.abs(deltaX) > 50) {
                            // While any other layout is open, the swipe is dropped and paging is
                            // blocked. This early return also skips the cart image reset below.
                            if (isRememberToBuy || isCart || isSearchVisible || isLoginVisible || isRegisterVisible) {
                                // Another layout is showing; block swiping
                                if (mViewPager != null && mViewPager.getAdapter() != null) {
                                    mViewPager.setFlingAllowed(false);
                                }
                                return false;
                            }
                            // A rightward drag (x2 > x1) moves to the next page and a leftward
                            // drag moves to the previous one.
                            if (x2 > x1) {
                                moveToNextPage(false);
                            } else {
                                moveToPreviousPage(false);
                            }
                            // The arrows hidden during ACTION_MOVE are shown again once the swipe
                            // completes.
                            mImgCartLeft.setVisibility(View.VISIBLE);
                            mImgCartRight.setVisibility(View.VISIBLE);
                            trackEventCartNavigation(true);
                        } else if (Math.abs(deltaX) <= 10) {
                            trackEventCartClicked();
                            loadCartFragment();
                        }
                        //Set Current cart image
                        mImgCart.setImageResource(getAppropriateCartImage());
                    } else {
                        // Grid hidden: open the cart
                        trackEventCartClicked();
                        // With the grid hidden, every release opens the cart, however far the
                        // finger moved.
                        loadCartFragment();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isRememberToBuy || isCart || isSearchVisible || isLoginVisible || isRegisterVisible) {
                        if (mViewPager != null && mViewPager.getAdapter() != null) {
                            mViewPager.setFlingAllowed(false);
                        }
                        return false;
                    }
                    // x1 is set only on ACTION_DOWN, so moveX is the total drag so far. A positive
                    // value means the finger moved left. For example, x1 = 200 and x = 190 gives
                    // moveX = 10, which is over the 5 px threshold.
                    int moveX = (int) (x1 - event.getX());
                    if (moveX > 5 && isGridVisible) {
                        //Move left event
                        mImgCart.setImageResource(R.drawable.ic_cart_left);
                        mImgCartLeft.setVisibility(View.GONE);
                        mImgCartRight.setVisibility(View.GONE);
                    }
                    if (moveX < -5 && isGridVisible) {
                        //Move right event
                        mImgCart.setImageResource(R.drawable.ic_cart_right);
                        mImgCartLeft.setVisibility(View.GONE);
                        mImgCartRight.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
        // Returning true after ACTION_DOWN keeps the rest of the gesture, MOVE and UP, coming to
        // this listener.
        return true;
    }


    /**
     * Moves the pager one page forward.
     */
    private void moveToNextPage(boolean isCalledOnBtnPressed) {
        if (mViewPager != null && mViewPager.getAdapter() != null && mCurrentPage != mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
            TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.SWIPE_RIGHT);

            if (mCurrentPage > 0) {
                // The swipe-left hint appears only once the user is past the first page.
                new Tutorial(mContext).show(TutorialSharedPref.TutorialEnum.SWIPE_LEFT, mImgCart);
            }
            // The child, grid or adapter can be null here. Any exception is printed and swallowed,
            // so navigation still finishes and only the hint dismissal is skipped.
            try {
                GridView mGrid = (GridView) mViewPager.getChildAt(mCurrentPage).findViewById(R.id.gridPager);
                // Dismiss the current hint when this page has fewer than 3 products, the
                // swipe-left hint was shown and acted on, and the tap-cart hint has not been shown
                // yet.
                if (mGrid.getAdapter().getCount() < 3 && TutorialSharedPref.isShown(this, TutorialSharedPref.TutorialEnum.SWIPE_LEFT) && TutorialSharedPref.isActionPerformed(this, TutorialSharedPref.TutorialEnum.SWIPE_LEFT) && !TutorialSharedPref.isShown(this, TutorialSharedPref.TutorialEnum.TAP_CART)) {
                    TutorialView.getInstance(this).dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Delay the cart image update when triggered by a button press
        if (isCalledOnBtnPressed) {
            // For button presses, the cart image is set 300 ms later rather than right after the
            // smooth page change starts.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set Current cart image
                    mImgCart.setImageResource(getAppropriateCartImage());
                }
            }, 300);
        } else {
            mImgCart.setImageResource(getAppropriateCartImage());
        }
    }

    /**
     * Moves the pager one page back.
     */
    private void moveToPreviousPage(boolean isCalledOnBtnPressed) {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            // On the first page there is no step back, but the swipe-left action is still
            // recorded.
            if (mViewPager.getCurrentItem() != 0) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
            TutorialSharedPref.setActionPerformed(mContext, TutorialSharedPref.TutorialEnum.SWIPE_LEFT);
            // findViewById returns the first matching grid among the pager's children, which is
            // not necessarily the page now on screen.
            GridView mGrid = (GridView) mViewPager.findViewById(R.id.gridPager);
            int productGridCount = 0;
            if (null != mGrid) {
                productGridCount = mGrid.getAdapter().getCount();
            }
            // A missing grid leaves the count at 0, so the drag-to-cart hint needs at least 3
            // products on a grid that was found.
            if (productGridCount >= 3) {
                new Tutorial(mContext).show(TutorialSharedPref.TutorialEnum.DRAG_ADD_CART, mContext.findViewById(R.id.gridPager));
            }
        }

        // Delay the cart image update when triggered by a button press
        if (isCalledOnBtnPressed) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set Current cart image
                    mImgCart.setImageResource(getAppropriateCartImage());
                }
            }, 300);
        } else {
            mImgCart.setImageResource(getAppropriateCartImage());
        }
    }


    @Override
    public void onRowViewTouch(View view, ProductData row) {

        if (view != null) {
            // A null row skips the highlight but still runs the reset and setup and shows the
            // panel.
            data = row;
            if (data != null) {
                Config.error(data.getProductName() + " row touch");
                highlightCodeSelectedSku(1, data.getSku().size());
            }
            isAnimationDone = false;
            // Clear the previous product's values before filling in the new one, so that no stale
            // SKU text remains.
            resetSkuData();
            setUpSkuDta(row);
            mSkuUnit = 1;
            mRelGramLayout.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);
            animPushUpIn.start();
            animShadowFadeIn.start();
        }
    }

    /**
     * This only fades the shadow; the gram layout stays visible.
     */
    public void onRowViewTouchActionUp() {
        animShadowFadeOut.start();

    }

    private ProductData data;


    void resetSkuData() {
        mProductPrize = 0;
        mTxtSkuUnitOne.setText("");
        mTxtSkuUnitTwo.setText("");
        mTxtSkuUnitThree.setText("");
        mTxtSkuUnitFour.setText("");
        mTxtProductPrice.setText("");
        mTxtTorsaTixPrice.setText("");

        mTxtInfoSkuUnitOne.setText("");
        mTxtInfoSkuUnitTwo.setText("");
        mTxtInfoSkuUnitThree.setText("");
        mTxtInfoSkuUnitFour.setText("");
        mTxtInfoProductPrize.setText("");
        mTxtInfoTorsaTixPrize.setText("");
        mTxtInfoSkuDiscount.setText("");
        // INVISIBLE hides the discount but keeps its layout space.
        mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
        mImgProductImage.setImageResource(R.drawable.no_image);
        if (mItemInfoImagePaths != null) {
            mItemInfoImagePaths.clear();
        }
        if (mItemInfoAdapter != null) {
            mItemInfoAdapter.notifyDataSetChanged();
        }
        // The adapter is notified while the cleared list is still attached, and only then dropped.
        // The field stays null until it is assigned again.
        mItemInfoAdapter = null;
    }

}
