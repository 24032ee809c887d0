/*
 * Binds a list of products to search-result rows, each showing name, brand, and the weight, unit
 * and price of the first sku. Rows report clicks back through the onAddClicked receiver given to
 * the constructor: name and brand taps go to onProductClick, the button goes to
 * onAddProductToListClick, each with the row position. Views are recycled through a ViewHolder
 * kept in the row's tag, so every bind resets the fields it sets.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.lbapp.onAddClicked;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.utility.Config;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ListSearchAdapter extends ArrayAdapter<ProductData> {
	
	/**
	 * Shared across calls and reassigned by each getView, so it only refers to the row being bound
	 * at that moment.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflator;
	private Activity mContext;
	private ArrayList<ProductData> mArr;
	private DecimalFormat decimal;
	private onAddClicked mReceiver;
	
	/**
	 * The list is kept by reference and also handed to ArrayAdapter, so getCount and getView read
	 * the same list the caller changes.
	 */
	public ListSearchAdapter(onAddClicked onAddClicked,Activity context, int resource,
			ArrayList<ProductData> arrlist) {
		super(context, resource, arrlist);

		this.mArr = arrlist;
		this.mContext = context;
		this.mInflator = context.getLayoutInflater();
		this.mReceiver = onAddClicked;
		// At most one fraction digit and no forced zeros: 49.56 formats as "49.6" and 120.0 as
		// "120".
		decimal =  new DecimalFormat("##.#");
	}

	@Override
	public int getCount() {
		return mArr.size();
	}

	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		// Only a fresh inflate looks up the child views and sets the font; recycled rows reuse the
		// holder from their tag.
		if(convertView == null) {
			convertView = mInflator.inflate(R.layout.row_list_search, parent, false);
			holder = new ViewHolder();
			holder.txtProductName = (TextView) convertView.findViewById(R.id.txtSearchProductName);
			holder.txtSearchBrandName = (TextView) convertView.findViewById(R.id.txtSearchBrandName);
			holder.txtProdPrice = (TextView) convertView.findViewById(R.id.txtProdPrice);
			holder.txtProdSize = (TextView) convertView.findViewById(R.id.txtProdSize);
			holder.btnAddToList = (ImageButton) convertView.findViewById(R.id.btnAddToList);
		    holder.txtProdPrice.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
		    holder.txtProductName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
		    holder.txtSearchBrandName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
		    holder.txtProdSize.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
		    convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.txtProdSize.setText("");
		holder.txtProdPrice.setText("");
		try{
			holder.txtProductName.setText(mArr.get(position).getProductName());
			holder.txtSearchBrandName.setText(mArr.get(position).getBrandName());
			// An empty sku list throws here and the catch below swallows it; the size and price
			// texts were cleared above, so a recycled row shows them empty.
			holder.txtProdSize.setText(((ProductSku) mArr.get(position).getSku().get(0)).getWeight()+((ProductSku) mArr.get(position).getSku().get(0)).getUnit());
			holder.txtProdPrice.setText("\u20B9 "+decimal.format(((ProductSku) mArr.get(position).getSku().get(0)).getAmount()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Listeners are set again on each bind so a recycled row reports its current position, not
		// the one it was first built for.
		holder.txtProductName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReceiver.onProductClick(position);
				
			}
		});
		
		holder.txtSearchBrandName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReceiver.onProductClick(position);
				
			}
		});
		
		holder.btnAddToList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReceiver.onAddProductToListClick(position);
				
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's child views so the lookups run once per inflated row.
	 */
	static class ViewHolder {
        TextView txtProductName;
        TextView txtSearchBrandName;
        TextView txtProdPrice;
        TextView txtProdSize;
        ImageButton btnAddToList;
    }
}
