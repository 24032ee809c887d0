package com.torsatix.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsatix.lbapp.ApplicationUtil;
import com.torsatix.lbapp.Constants;
import com.torsatix.lbapp.R;

import java.util.ArrayList;

/**
 * Pages of product images for the product details pager, one page per image path. The list is
 * the caller's own: after changing it the caller calls notifyDataSetChanged, and every page is
 * built again. A null or empty path shows the no_image picture.
 */
public class ProductInfoAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mImagePaths;

    public ProductInfoAdapter(Context context, ArrayList<String> imagePaths) {
        mContext = context;
        mImagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String path = mImagePaths.get(position);
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.no_image);
        } else {
            ApplicationUtil.getInstance().getPicassoInstance()
                    .load(getImageUrl(path))
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image)
                    .into(imageView);
        }
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt on every notifyDataSetChanged, since the paths behind them may have
     * changed in place.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * The large image on the server for a small-image path: every "small" in the path becomes
     * "prod-image/286X224", as the other product image views do.
     */
    private String getImageUrl(String imagePath) {
        return Constants.DOMAIN_NAME_PORT_80 + imagePath.replace("small", "prod-image/286X224");
    }
}
