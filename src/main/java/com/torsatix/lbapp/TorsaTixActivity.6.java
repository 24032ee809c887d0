package com.torsatix.lbapp;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.torsatix.adapters.ProductInfoAdapter;
import com.torsatix.classes.ProductTagEnum;
import com.torsatix.model.Filters;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Util;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Product screen that switches between a product's SKUs, showing their price, tags, descriptions
 * and either a single image or a timed image carousel.
 */
public class TorsaTixActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        View.OnTouchListener, ExpandableListView.OnGroupClickListener, DialogInterface.OnDismissListener, onRowTouch,
        View.OnClickListener, DatabaseCallBack, onGridPageChange, NetworkReceiver, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ProductFragment.OnResponseReceivedListener, SyncBulkResponse {

    private ProductData data;
    private boolean mIsItemInfoMultiImage;
    private ViewPager mItemInfoPager;
    private CirclePageIndicator mIteminfoIndicator;
    /**
     * Written on the timer thread and read inside the posted Runnable; it holds the index one
     * below the next page.
     */
    private int mItemInfoCurrentItem;
    private Timer mItemInfoTimer;
    private TimerTask mItemInfoTimerTask;
    private ArrayList<String> mItemInfoImagePaths;
    private ProductInfoAdapter mItemInfoAdapter;
    private double mProductPrize = 0.0;
    private int mProductSkuId = 0;
    private ImageView mImgProductImage;
    private TextView mTxtInfoTorsaTixPrize;
    private TextView mTxtInfoProductPrize;
    private TextView mTxtTorsaTixPrice;
    private TextView mTxtProductPrice;
    private TextView mTxtInfoSkuLable;
    private TextView mTxtInfoSkuDiscount;
    private TextView mTxtInfoDescription;
    private TextView mTxtInfoSkuDesc;
    private LinearLayout mTagsLayout;
    private  ImageView mGridTag;
    private ImageView mVegTag;
    private void setUpProductDataTags(ProductData pData) {
        // Matching ignores case; any other value hides the icon but keeps its space. The nutrient
        // value must not be null.
        if (pData.getNutrientValue().equalsIgnoreCase(ProductTagEnum.NON_VEG.getValue())) {
            mVegTag.setVisibility(View.VISIBLE);
            mVegTag.setImageDrawable(getResources().getDrawable(R.drawable.ic_non_veg_tag));
        } else if (pData.getNutrientValue().equalsIgnoreCase(ProductTagEnum.VEG.getValue())) {
            mVegTag.setVisibility(View.VISIBLE);
            mVegTag.setImageDrawable(getResources().getDrawable(R.drawable.ic_veg_tag));
        } else {
            mVegTag.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Keyed by the tag ids found in a SKU's tag lists.
     */
    public HashMap<Integer, Filters.Filter> masterTagLookupMap = null;
    private void setupProductSkuTags(ProductSku pData) {
        mTagsLayout.setVisibility(View.VISIBLE);
        // Removing old views first stops tags from the previously shown SKU from piling up.
        mTagsLayout.removeAllViews();
        // For a null SKU the tag row stays visible but empty and the grid tag is left unchanged.
        if (pData != null) {
            List<Integer> additionalInfoTagList = pData.getProductTagAddtionalInfoId();

            LayoutInflater inflater = getLayoutInflater();
            for (Integer tagId : additionalInfoTagList) {
                // Only tags found in the lookup map with a non-empty image path get a view; a null
                // map renders no tags.
                if (masterTagLookupMap != null && masterTagLookupMap.get(tagId) != null && masterTagLookupMap.get(tagId).getImagePath() != null && !masterTagLookupMap.get(tagId).getImagePath().equalsIgnoreCase("")) {

                    TextView tv = (TextView) inflater.inflate(R.layout.tag_text, null);
                    // Zero width with weight 1 gives every tag an equal share of the row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    params.setMargins(2, 2, 2, 2);
                    tv.setLayoutParams(params);
                    tv.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.MUSE_REGULAR), Typeface.BOLD);
                    // Ids 5, 7, 8, 9 and 20 get a drawable background and ids 10 to 19 get a text
                    // label. Any other id still adds an empty view that takes a share of the row.
                    if (masterTagLookupMap.get(tagId).getTagId() == 5) {
                        tv.setBackgroundResource(R.drawable.limited_stock);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 7) {
                        tv.setBackgroundResource(R.drawable.bogo);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 8) {
                        tv.setBackgroundResource(R.drawable.btgo);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 9) {
                        tv.setBackgroundResource(R.drawable.free_prod);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 20) {
                        tv.setBackgroundResource(R.drawable.bthgo);
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 10) {
                        tv.setText("FOOD");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 11) {
                        tv.setText("NON-FOOD");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 12) {
                        tv.setText("ZERO GLUTEN");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 13) {
                        tv.setText("HIGH FIBRE");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 14) {
                        tv.setText("IMPORTED");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 15) {
                        tv.setText("KID FRIENDLY");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 16) {
                        tv.setText("LOW CHOLESTEROL");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 17) {
                        tv.setText("LOW SODIUM");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 18) {
                        tv.setText("ORGANIC");
                    } else if (masterTagLookupMap.get(tagId).getTagId() == 19) {
                        tv.setText("SEASONAL");
                    }


                    mTagsLayout.addView(tv);
                }
            }
            // Hides the row entirely when no tag qualified, so it takes no space.
            if (mTagsLayout.getChildCount() == 0) {
                mTagsLayout.setVisibility(View.GONE);
            }

            // Reset first so a grid tag from the previous SKU does not linger; only the first
            // grid-visible id is considered.
            mGridTag.setVisibility(View.INVISIBLE);
            List<Integer> gridVisibleTagList = pData.getProductTagGridVisibleId();

            if (gridVisibleTagList != null && gridVisibleTagList.size() > 0 && masterTagLookupMap != null && masterTagLookupMap.get(gridVisibleTagList.get(0)) != null && masterTagLookupMap.get(gridVisibleTagList.get(0)).getImagePath() != null && !masterTagLookupMap.get(gridVisibleTagList.get(0)).getImagePath().equalsIgnoreCase("")) {
                Filters.Filter filtersTag = masterTagLookupMap.get(gridVisibleTagList.get(0));
                mGridTag.setVisibility(View.VISIBLE);
                if (filtersTag.getTagId() == 5) {
                    mGridTag.setImageResource( R.drawable.limited_stock);
                } else if (filtersTag.getTagId() == 7) {
                    mGridTag.setImageResource( R.drawable.bogo);
                } else if (filtersTag.getTagId() == 8) {
                    mGridTag.setImageResource(R.drawable.btgo) ;
                } else if (filtersTag.getTagId() == 9) {
                    mGridTag.setImageResource(R.drawable.free_prod);
                } else if (filtersTag.getTagId() == 10) {
                    mGridTag.setImageResource(R.drawable.food);
                } else if (filtersTag.getTagId() == 11) {
                    mGridTag.setImageResource( R.drawable.non_food);
                } else if (filtersTag.getTagId() == 12) {
                    mGridTag.setImageResource(R.drawable.gluten_free);
                } else if (filtersTag.getTagId() == 13) {
                    mGridTag.setImageResource(R.drawable.high_fibre);
                } else if (filtersTag.getTagId() == 14) {
                    mGridTag.setImageResource(R.drawable.international);
                } else if (filtersTag.getTagId() == 15) {
                    mGridTag.setImageResource(R.drawable.kid_friendly);
                } else if (filtersTag.getTagId() == 16) {
                    mGridTag.setImageResource(R.drawable.low_cholesterol);
                } else if (filtersTag.getTagId() == 17) {
                    mGridTag.setImageResource(R.drawable.low_sodium);
                } else if (filtersTag.getTagId() == 18) {
                    mGridTag.setImageResource(R.drawable.organic);
                } else if (filtersTag.getTagId() == 19) {
                    mGridTag.setImageResource(R.drawable.seasonal);
                } else if (filtersTag.getTagId() == 20) {
                    mGridTag.setImageResource(R.drawable.bthgo);
                } else {
                    mGridTag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }



    private void showSKUSpecificProdImage(ProductData pData, int skuNumber) {
        // The null check does not cover range: skuNumber must be below the SKU list size or get()
        // throws.
        if (pData.getSku() != null && pData.getSku().get(skuNumber) != null) {
            final List<String> imagePathList =  ((ProductSku) pData.getSku().get(skuNumber)).getImagePathList();
            // A null list shows the bundled placeholder without any network load.
            if (imagePathList == null) {
                mIsItemInfoMultiImage = false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                mImgProductImage.setImageResource(R.drawable.no_image);
            }
            else if (imagePathList.size() == 1) {
                mIsItemInfoMultiImage = false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                String fromList = "http://static.store.example/"+ getImagePath((((ProductSku) pData.getSku().get(skuNumber)).getImagePathList()).get(0));
                Config.error("from list:" + fromList);
                // The same drawable is used while loading and on failure, so a broken URL still
                // shows the placeholder.
                ApplicationUtil.getInstance().getPicassoInstance().load(fromList).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(mImgProductImage);
            } else if (imagePathList.size() > 1) {
                mIsItemInfoMultiImage = true;
                mItemInfoPager.setVisibility(View.VISIBLE);
                mIteminfoIndicator.setVisibility(View.VISIBLE);
                mImgProductImage.setVisibility(View.GONE);

                mItemInfoPager.setCurrentItem(0);
                // Keeps every image page alive, so swiping back does not reload images already
                // shown.
                mItemInfoPager.setOffscreenPageLimit(imagePathList.size());

                // The adapter wraps this same list, so it is cleared and refilled rather than
                // replaced; it must be non-null before the first multi-image SKU.
                mItemInfoImagePaths.clear();
                mItemInfoImagePaths.addAll(imagePathList);
                mItemInfoAdapter = new ProductInfoAdapter(mContext, mItemInfoImagePaths);
                mItemInfoPager.setAdapter(mItemInfoAdapter);

                mItemInfoTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mItemInfoCurrentItem = mItemInfoPager.getCurrentItem();
                        // Wrap around to the first image after the last one
                        if (mItemInfoCurrentItem == imagePathList.size() - 1) {
                            // With N images, reaching index N-1 sets this to -1 so the
                            // pre-increment below lands on 0; for 3 images the order is 0, 1, 2,
                            // 0.
                            mItemInfoCurrentItem = -1;
                        }
                        // Timer runs this task on its own background thread, and the ViewPager may
                        // only be changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mItemInfoPager.setCurrentItem(++mItemInfoCurrentItem, true);
                            }
                        });
                    }
                };
            }
            else {
                // Reached only for an empty image list; it falls back to the SKU's single image
                // path, and an empty path becomes null before getImagePath.
                mIsItemInfoMultiImage = false;
                mItemInfoPager.setVisibility(View.INVISIBLE);
                mIteminfoIndicator.setVisibility(View.GONE);
                mImgProductImage.setVisibility(View.VISIBLE);
                String fromImagePath = ((ProductSku) pData.getSku().get(skuNumber)).getImagePath().length() == 0 ? null : ((ProductSku) pData.getSku().get(skuNumber)).getImagePath();
                Config.error("from imagePath: " + fromImagePath);
                ApplicationUtil.getInstance().getPicassoInstance().load("http://static.store.example/" + getImagePath(fromImagePath)).error(R.drawable.no_image).placeholder(R.drawable.no_image).into(mImgProductImage);
            }
        }
    }

    private void runItemInfoTimerTask() {
        // The flag and the task are both set only by the multi-image branch of
        // showSKUSpecificProdImage, so single-image SKUs never start the carousel.
        if (mIsItemInfoMultiImage) {
            if (mItemInfoTimer == null) {
                mItemInfoTimer = new Timer();
            }
            // First slide comes 3000 ms after scheduling, then one every 3000 ms. A TimerTask can
            // be scheduled only once, so a fresh task from showSKUSpecificProdImage must exist
            // before each call.
            mItemInfoTimer.scheduleAtFixedRate(mItemInfoTimerTask, 3000, 3000);
        }
    }

    private void cancelItemInfoTimerTask() {
        if (mItemInfoTimerTask != null) {
            // Only the task is cancelled; the Timer is kept and reused by the next
            // runItemInfoTimerTask call.
            mItemInfoTimerTask.cancel();
            mItemInfoTimerTask = null;
        }
    }
    /**
     * Shows the SKU at index 0. This is the only showSku method that checks data for null.
     */
    void showSku1() {
        if(data != null) {
            int skuArrayLength = data.getSku().size();
            if(skuArrayLength != 0)
            {
                showSKUSpecificProdImage(data, 0);
                setupProductSkuTags((ProductSku) data.getSku().get(0));
                double maximumPrize = ((ProductSku) data.getSku().get(0)).getMrp() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(0)).getMrp();
                double sellingPrize = ((ProductSku) data.getSku().get(0)).getAmount() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(0)).getAmount();
                // Records the chosen SKU's selling price and id for the rest of the activity.
                mProductPrize = sellingPrize;
                mProductSkuId = ((ProductSku) data.getSku().get(0)).getSkuId();
                // Weight and unit joined by one space, such as "500 g".
                String weight = ((ProductSku) data.getSku().get(0)).getWeight() + " " + ((ProductSku) data.getSku().get(0)).getUnit();

                // Example: MRP 120.0 and selling 100.0 shows "₹ 120.0" struck through beside "₹
                // 100.0". When there is no markdown, the MRP text is blanked.
                if (sellingPrize < maximumPrize) {
                    mTxtProductPrice.setText("\u20b9 " + maximumPrize);
                    mTxtInfoProductPrize.setText("\u20b9 " + maximumPrize);
                    mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtProductPrice.setText("");
                    mTxtInfoProductPrize.setText("");
                }
                mTxtTorsaTixPrice.setText("\u20b9 " + sellingPrize);
                mTxtInfoTorsaTixPrize.setText("\u20b9 " + sellingPrize);
                mTxtInfoSkuLable.setText(weight);
                // An empty string from calculateDiscount means there is no discount to show;
                // INVISIBLE keeps the label's space.
                if (!Util.calculateDiscount(sellingPrize, maximumPrize).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(sellingPrize, maximumPrize));
                } else {
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
                }
                // SKU and master descriptions must not be null; empty ones are removed from the
                // layout.
                if (!((ProductSku) data.getSku().get(0)).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(((ProductSku) data.getSku().get(0)).getSkuDescription());
                } else {
                    mTxtInfoSkuDesc.setVisibility(View.GONE);
                }

                if (!((ProductSku) data.getSku().get(0)).getMasterDescription().equalsIgnoreCase("")) {
                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(((ProductSku) data.getSku().get(0)).getMasterDescription());
                } else {
                    mTxtInfoDescription.setVisibility(View.GONE);
                }
                // SKU positions passed here count from 1, so the SKU at index 0 is position 1.
                highlightCodeSelectedSku(1, skuArrayLength);
            }

        }
    }
    /**
     * Shows the SKU at index 1; data must be non-null and the SKU list must hold at least two
     * entries.
     */
    void showSku2() {
        int skuArrayLength = data.getSku().size();
        if(skuArrayLength != 0) {

            showSKUSpecificProdImage(data, 1);
            setupProductSkuTags((ProductSku) data.getSku().get(1));
            double maximumPrize = ((ProductSku) data.getSku().get(1)).getMrp() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(1)).getMrp();
            double sellingPrize = ((ProductSku) data.getSku().get(1)).getAmount() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(1)).getAmount();
            String weight = ((ProductSku) data.getSku().get(1)).getWeight() + " " + ((ProductSku) data.getSku().get(1)).getUnit();
            mProductPrize = sellingPrize;
            mProductSkuId = ((ProductSku) data.getSku().get(1)).getSkuId();

            if (sellingPrize < maximumPrize) {
                mTxtProductPrice.setText("\u20b9 " + maximumPrize);
                mTxtInfoProductPrize.setText("\u20b9 " + maximumPrize);
                mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTxtProductPrice.setText("");
                mTxtInfoProductPrize.setText("");
            }
            mTxtTorsaTixPrice.setText("\u20b9 " + sellingPrize);
            mTxtInfoTorsaTixPrize.setText("\u20b9 " + sellingPrize);
            mTxtInfoSkuLable.setText(weight);

            if (!Util.calculateDiscount(sellingPrize, maximumPrize).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(sellingPrize, maximumPrize));
            } else {
                mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
            }

            if (!((ProductSku) data.getSku().get(1)).getSkuDescription().equalsIgnoreCase("")) {
                mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                mTxtInfoSkuDesc.setText(((ProductSku) data.getSku().get(1)).getSkuDescription());
            } else {
                mTxtInfoSkuDesc.setVisibility(View.GONE);
            }

            if (!((ProductSku) data.getSku().get(1)).getMasterDescription().equalsIgnoreCase("")) {
                mTxtInfoDescription.setVisibility(View.VISIBLE);
                mTxtInfoDescription.setText(((ProductSku) data.getSku().get(1)).getMasterDescription());
            } else {
                mTxtInfoDescription.setVisibility(View.GONE);
            }

            highlightCodeSelectedSku(2, skuArrayLength);
        }
    }

    /**
     * Shows the SKU at index 2; data must be non-null and the SKU list must hold at least three
     * entries.
     */
    void showSku3() {
        int skuArrayLength = data.getSku().size();
        if(skuArrayLength != 0) {
            showSKUSpecificProdImage(data, 2);
            setupProductSkuTags((ProductSku) data.getSku().get(2));
            double maximumPrize = ((ProductSku) data.getSku().get(2)).getMrp() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(2)).getMrp();            double sellingPrize = ((ProductSku) data.getSku().get(2)).getAmount() == 0.0 ? 0.0 : ((ProductSku) data.getSku().get(2)).getAmount();

            String weight = ((ProductSku) data.getSku().get(2)).getWeight() + " " + ((ProductSku) data.getSku().get(2)).getUnit();
            mProductPrize = sellingPrize;
            mProductSkuId = ((ProductSku) data.getSku().get(2)).getSkuId();

            if (sellingPrize < maximumPrize) {
                mTxtProductPrice.setText("\u20b9 " + maximumPrize);
                mTxtInfoProductPrize.setText("\u20b9 " + maximumPrize);
                mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mTxtInfoProductPrize.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTxtProductPrice.setText("");
                mTxtInfoProductPrize.setText("");
            }
            mTxtTorsaTixPrice.setText("\u20b9 " + sellingPrize);
            mTxtInfoTorsaTixPrize.setText("\u20b9 " + sellingPrize);
            mTxtInfoSkuLable.setText(weight);
            if (!Util.calculateDiscount(sellingPrize, maximumPrize).equalsIgnoreCase("")) {
                mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                mTxtInfoSkuDiscount.setText(Util.calculateDiscount(sellingPrize, maximumPrize));
            } else {
                mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
            }
            if (!((ProductSku) data.getSku().get(2)).getSkuDescription().equalsIgnoreCase("")) {
                mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                mTxtInfoSkuDesc.setText(((ProductSku) data.getSku().get(2)).getSkuDescription());
            } else {
                mTxtInfoSkuDesc.setVisibility(View.GONE);
            }
            if (!((ProductSku) data.getSku().get(2)).getMasterDescription().equalsIgnoreCase("")) {
                mTxtInfoDescription.setVisibility(View.VISIBLE);
                mTxtInfoDescription.setText(((ProductSku) data.getSku().get(2)).getMasterDescription());
            } else {
                mTxtInfoDescription.setVisibility(View.GONE);
            }

            highlightCodeSelectedSku(3, skuArrayLength);
        }
    }

}
