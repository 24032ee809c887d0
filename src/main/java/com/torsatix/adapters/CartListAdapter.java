/*
 * Binds Cart entries to cart rows that show the product, the brand, the weight with its unit, the
 * quantity and the price. Fonts are applied only when a row is first inflated. The view lookups
 * are cached in a CartViewHolder tag, so a recycled row is only given new text. The list is handed
 * to ArrayAdapter and also kept in mArr, and getCount and getItem read mArr.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.Cart;
import com.torsatix.utility.Config;
import com.torsatix.utility.Config.CustomFonts;

import java.util.ArrayList;

public class CartListAdapter extends ArrayAdapter<Cart> {
	private ArrayList<Cart> mArr;
	private Activity mContext;
	private LayoutInflater mInflater;
	
	public CartListAdapter(Activity context, int resource, int textViewResourceId, ArrayList<Cart> mArr) {
		// The same list object goes to ArrayAdapter, so the superclass works on the entries that
		// getCount and getItem read here.
		super(context, resource, textViewResourceId, mArr);
		mContext = context;
		this.mArr = mArr;
		mInflater = mContext.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return mArr.size();
	}
	
	@Override
	public Cart getItem(int position) {
		return mArr.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			CartViewHolder holder = new CartViewHolder();
			
			convertView = mInflater.inflate(R.layout.layout_cart_row, parent, false);
			holder.txtProductName = (TextView) convertView.findViewById(R.id.txtCartProduct);
			holder.txtBrandName = (TextView) convertView.findViewById(R.id.txtCartBranName);
			holder.txtUnit = (TextView) convertView.findViewById(R.id.txtCartUnit);
			holder.txtQty = (TextView) convertView.findViewById(R.id.txtCartQty);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txtCartPrice);
			holder.imgEdit = (ImageView) convertView.findViewById(R.id.imgEditCart);
			
			holder.txtQty.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.MUSE_REGULAR));
			holder.txtPrice.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.MUSE_REGULAR));
			// The product name uses the bold style of the Bitter face, while the other text views
			// keep the regular style of their faces.
			holder.txtProductName.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.BITTER_REGULAR), Typeface.BOLD);
			holder.txtBrandName.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.MUSE_REGULAR));
			
			convertView.setTag(holder);
		}
		
		CartViewHolder holder = (CartViewHolder) convertView.getTag();
		
		holder.txtProductName.setText(mArr.get(position).getProductName());
		holder.txtBrandName.setText(mArr.get(position).getBrandName());
		// Weight and unit are joined by one space, so a weight of 500 with unit g shows as 500 g.
		holder.txtUnit.setText(mArr.get(position).getWeight()+ " "+ mArr.get(position).getUnit());
		// Concatenating with an empty string turns the numeric quantity and price into plain text
		// before they are set.
		holder.txtQty.setText(""+mArr.get(position).getQty());
		holder.txtPrice.setText(""+mArr.get(position).getProductPrice());
		return convertView;
	}
	
	static class CartViewHolder {
		TextView txtProductName;
		TextView txtUnit;
		TextView txtBrandName;
		TextView txtQty;
		TextView txtPrice;
		ImageView imgEdit;
	}
}
