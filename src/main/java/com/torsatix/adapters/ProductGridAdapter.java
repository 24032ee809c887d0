/*
 * Fills a product grid for a TorsaTixActivity: each cell shows the first sku's picture, price,
 * name and brand, plus one badge image. The picture loads through the shared Picasso instance from
 * a rewritten path. The badge comes from the activity's masterTagLookupMap or, when no tag
 * applies, from whether Util.calculateDiscount reports a discount. The brand field is narrowed to
 * leave room for the price using a per-character width estimate, and touching a cell starts a drag
 * of its picture and tells the activity, which also serves as the onRowTouch receiver.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatix.lbapp.ApplicationUtil;
import com.torsatix.lbapp.TorsaTixActivity;
import com.torsatix.lbapp.R;
import com.torsatix.lbapp.onRowTouch;
import com.torsatix.model.Filters;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.utility.Config;
import com.torsatix.utility.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductGridAdapter extends ArrayAdapter<ProductData> {
	
	private LayoutInflater mInflater;
	/**
	 * The constructor casts the given Activity to TorsaTixActivity, so any other activity throws
	 * ClassCastException there.
	 */
	private TorsaTixActivity mContext;
	private ArrayList<ProductData> mArr;
	/**
	 * Same object as mContext, so the activity must implement onRowTouch.
	 */
	private onRowTouch mInstance;
	private Picasso mPicasso;
	
	/**
	 * Set by setPageType and by getView on each inflate, where it takes the type of the newest
	 * inflated position.
	 */
	public int rowType = 0;
	public int firstRowHeight = 0;
	public int middleRowHeight = 0;
	public int lastRowHeight = 0;
	
	/**
	 * Estimated width of one price character in dp; getView picks one of the two by screen
	 * density.
	 */
	private final float SINGLE_CHAR_WIDTH_LOW = 9;
	private final float SINGLE_CHAR_WIDTH_HIGH = 11;
	
	public ProductGridAdapter(Activity context, int resource, ArrayList<ProductData> prod) {
		super(context, resource, prod);
		this.mContext = (TorsaTixActivity)context;
		this.mArr = prod;
		this.mInstance = mContext;
		this.mInflater = mContext.getLayoutInflater();
		mPicasso = ApplicationUtil.getInstance().getPicassoInstance();
	}
	
	/**
	 * Positions 0 and 1 give type 0, 2 and 3 give type 1, 4 and 5 give type 2; every other
	 * position, for example 7, falls through to 0. The result must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {

		int type = 0;
		
		if(position == 0 || position == 1) {
			type = 0;
		}
		if(position == 2 || position == 3) {
			type = 1;
		}
		if(position == 4 || position == 5) {
			type = 2;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	public void setPageType(int type) {
		this.rowType = type;
	}
		
	/**
	 * Every row inflates the same layout whatever its type; the type only decides which recycled
	 * views the list hands back.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			this.rowType = getItemViewType(position);
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_grid_row, parent, false);
			holder.imgProd = (ImageView) convertView.findViewById(R.id.imgProduct);
			holder.txtProductName = (TextView) convertView.findViewById(R.id.txtProductName);
			holder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
			holder.txtBrandName = (TextView) convertView.findViewById(R.id.txtBrandName);
			holder.imgCustTag = (ImageView) convertView.findViewById(R.id.imgGridTag);
			holder.txtProductName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR_2));
			holder.txtBrandName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR_2));
			holder.txtProductName.setGravity(Gravity.LEFT);
			holder.txtBrandName.setGravity(Gravity.LEFT);
			holder.txtAmount.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR_2), Typeface.BOLD);
			Config.debug("Grid position "+position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// get(0) needs a non-empty sku list; an empty one throws IndexOutOfBoundsException.
		if(mArr.get(position) != null 
				&& mArr.get(position).getSku() != null 
				&& mArr.get(position).getSku().get(0) != null) {
			
			ProductSku sku = (ProductSku) mArr.get(position).getSku().get(0);
			
			// The path must be non-null. An empty path shows the no-image picture.
			if (((ProductSku) mArr.get(position).getSku().get(0))
					.getImagePath().length()!= 0) {
				// The placeholder and the error fallback are both no_image, so a failed load looks
				// the same as a missing path.
				mPicasso.load("http://static.shop.example/"
								+ getImagePath(sku.getImagePath()))
						.error(R.drawable.no_image)
						.placeholder(R.drawable.no_image)
						.into(holder.imgProd);
			} else {
				// Cancels any load still pending for this recycled view so it cannot later
				// overwrite the no-image picture.
				mPicasso.cancelRequest(holder.imgProd);
				holder.imgProd.setImageResource(R.drawable.no_image);
			}
			
			// With no lookup map on the activity, the badge view is left as it was.
			if(mContext != null && mContext.masterTagLookupMap != null) {
				// A tag badge is used only when the first visible tag id maps to a filter with a
				// non-empty image path; otherwise a non-empty discount string shows perc_off and
				// an empty one clears the badge.
				if (sku.getProductTagGridVisibleId().size() > 0
						&& sku.getProductTagGridVisibleId().get(0) != null
						&& mContext.masterTagLookupMap
								.get(sku.getProductTagGridVisibleId().get(0)) != null
						&& mContext.masterTagLookupMap
								.get(sku.getProductTagGridVisibleId().get(0))
								.getImagePath() != null
						&& !mContext.masterTagLookupMap
								.get(sku.getProductTagGridVisibleId().get(0))
								.getImagePath().equalsIgnoreCase("")) {
	
					Filters.Filter gridTag = mContext.masterTagLookupMap.get(sku
							.getProductTagGridVisibleId().get(0));
	
					ApplicationUtil.getInstance().getPicassoInstance();
					
					// Each listed tag id picks a fixed drawable; an id not listed sets nothing, so
					// the view keeps what it showed before.
					if(gridTag.getTagId() == 5) {
						holder.imgCustTag.setImageResource(R.drawable.limited_stock);
					}else if(gridTag.getTagId() == 7) {
						holder.imgCustTag.setImageResource(R.drawable.bogo);
					}else if(gridTag.getTagId() == 8) {
						holder.imgCustTag.setImageResource(R.drawable.btgo);
					}else if(gridTag.getTagId() == 9) {
						holder.imgCustTag.setImageResource(R.drawable.free_prod);
					}else if(gridTag.getTagId() == 10) {
						holder.imgCustTag.setImageResource(R.drawable.food);
					}else if(gridTag.getTagId() == 11) {
						holder.imgCustTag.setImageResource(R.drawable.non_food);
					}else if(gridTag.getTagId() == 12) {
						holder.imgCustTag.setImageResource(R.drawable.gluten_free);
					}else if(gridTag.getTagId() == 13) {
						holder.imgCustTag.setImageResource(R.drawable.high_fibre);
					}else if(gridTag.getTagId() == 14) {
						holder.imgCustTag.setImageResource(R.drawable.international);
					}else if(gridTag.getTagId() == 15) {
						holder.imgCustTag.setImageResource(R.drawable.kid_friendly);
					}else if(gridTag.getTagId() == 16) {
						holder.imgCustTag.setImageResource(R.drawable.low_cholesterol);
					}else if(gridTag.getTagId() == 17) {
						holder.imgCustTag.setImageResource(R.drawable.low_sodium);
					}else if(gridTag.getTagId() == 18) {
						holder.imgCustTag.setImageResource(R.drawable.organic);
					}else if(gridTag.getTagId() == 19) {
						holder.imgCustTag.setImageResource(R.drawable.seasonal);
					}else if(gridTag.getTagId() == 20) {
						holder.imgCustTag.setImageResource(R.drawable.bthgo);
					}	
			
				}else 
				 if(!Util.calculateDiscount(sku.getAmount(),sku.getMrp()).equalsIgnoreCase(""))
				 {
					holder.imgCustTag.setImageResource(R.drawable.perc_off);
					
				 } else {
					holder.imgCustTag.setImageDrawable(null);
				 }
			}
		}
		
		// The price is shown as the raw amount after the rupee sign, with no number formatting.
		holder.txtAmount.setText(" \u20B9 "+((ProductSku) mArr.get(position).getSku().get(0)).getAmount());
        holder.txtProductName.setText(mArr.get(position).getProductName());
        holder.txtBrandName.setText(mArr.get(position).getBrandName());
        
        //narrow the brand name so the amount fits beside it
        
        float density  = mContext.getResources().getDisplayMetrics().density;
	    float  padding = mContext.getResources().getDimension(R.dimen.gridTextWidth);
	    float  singleCharWidth;
	    // Screens above density 1.5 use 11 dp per character, all others 9.
	    if(density > 1.5) {
	    	singleCharWidth  = SINGLE_CHAR_WIDTH_HIGH;
	    } else {
	    	singleCharWidth  = SINGLE_CHAR_WIDTH_LOW;
	    }
	    int amountLength = String.valueOf(((ProductSku) mArr.get(position).getSku().get(0)).getAmount()).length();
	    
	    // For a price string "49.5" at density 2, this is 4 × 11 × 2 = 88 px, and the brand width
	    // becomes the gridTextWidth dimension in pixels minus 88.
	    float amountTextLngDp = amountLength * singleCharWidth * density;
	    int calculatedBrandWidth = (int) (padding - amountTextLngDp);
        holder.txtBrandName.getLayoutParams().width = calculatedBrandWidth;

		// Replaced on each bind so the captured position matches the row now shown.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView img = (ImageView) v.findViewById(R.id.imgProduct);
				ClipData data = ClipData.newPlainText("","text/plain");				
				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(img);
				boolean retval = false;
				switch (event.getAction()) {
					// Down starts a drag whose shadow is the product image, hides the image, and
					// passes it with the product to onRowViewTouch.
					case MotionEvent.ACTION_DOWN:
						img.startDrag(data, shadowBuilder, img, 0);
						img.setVisibility(View.INVISIBLE);
						 mInstance.onRowViewTouch(img, mArr.get(position));
						 retval = true;
						break;
				
					// Up notifies the activity through onRowViewTouchActionUp and shows the image
					// again; all other actions return false.
					case MotionEvent.ACTION_UP:
						mContext.onRowViewTouchActionUp();
						img.setVisibility(View.VISIBLE);
						retval = true;
						break;
						
					default:
						break;
				}
				return retval;
			}	
		});
		return convertView;
	}
	
	/**
	 * String.replace swaps every occurrence, so "img/small/a.jpg" becomes
	 * "img/prod-image/220X156/a.jpg".
	 */
	private String getImagePath(String path) {
		String replaceStr = "small";
		String replaceWith = "prod-image/220X156";
		return path.replace(replaceStr, replaceWith);
	}
	
	@Override
	public int getCount() {
		return mArr.size();
	}

	/*
	 * Layout Holders
	 */
	
	static class ViewHolder {
		ImageView imgProd;
		TextView txtProductName;
		TextView txtAmount;
		TextView txtBrandName;
		ImageView imgCustTag;
	}
	
	/**
	 * Drag shadow two thirds the size of its view, held at its centre: a 300 by 150 view gives a
	 * 200 by 100 shadow touched at (100, 50).
	 */
	class EventDragShadowBuilder extends View.DragShadowBuilder {
		  
		  int touchPointXCoord;
		  int touchPointYCoord;
		  View mView;
		  
		 // Constructor
		 public EventDragShadowBuilder() {
		  super();
		 }
		  
		 public EventDragShadowBuilder(View view
		                    ,int touchPointXCoord
		                    ,int touchPointYCoord) {
		  super(view);
		  this.touchPointXCoord = touchPointXCoord;
		  this.touchPointYCoord = touchPointYCoord;
		  this.mView = view;
		 }
		  
		 @Override
		 public void onProvideShadowMetrics (Point shadowSize
		                   ,Point shadowTouchPoint) {
		  // The no-argument constructor leaves mView null, in which case this sets no size and
		  // only logs.
		  if(mView != null) {
			  // Set size of DragShadow
			  shadowSize.set((int) (mView.getWidth()/1.5), (int) (mView.getHeight()/1.5));
			   
			  // Set touch position to the centre of the DragShadow
			  shadowTouchPoint.set(shadowSize.x / 2, shadowSize.y / 2);
			  Log.d("view "," "+mView);
		  } else {
			  Log.d("view "," "+mView);
		  }
		 }
	}
}
