/*
 * Fills the rows of an ArrayAdapter search list with each product's name, brand, first-SKU size
 * and price. Views are inflated once and then reused through a tag holder. Every bind attaches
 * fresh click listeners that capture that row's position. Taps go to the onAddClicked receiver:
 * the add button sends the item, the name and brand send its position, and the list button asks
 * for the product at that position to be added to a list.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.lbapp.onAddClicked;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.utility.Config;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter<ProductData> {
    private onAddClicked mReceiver;
    private Activity mContext;
    private ArrayList<ProductData> mArr;
    private LayoutInflater mInflator;
    /**
     * Shared across getView calls and reassigned on each one, so it only ever points at the row
     * currently being bound.
     */
    ViewHolder holder = null;
    private DecimalFormat decimal;

    public SearchAdapter(onAddClicked fragmentCart, Activity context, int resource,
            ArrayList<ProductData> objects) {
        super(context, resource, objects);
        mArr = objects;
        mContext = context;
        mInflator = context.getLayoutInflater();
        mReceiver = fragmentCart;
        // Prices show at most one decimal digit and no trailing zeros: 45.0 prints as 45 and 45.68
        // as 45.7.
        decimal = new DecimalFormat("##.#");
    }

    @Override
    public int getCount() {
        // Counts the list passed to the constructor, the same object handed to the ArrayAdapter
        // superclass.
        return mArr.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflator.inflate(R.layout.layout_search_row, parent, false);
            holder = new ViewHolder();
            holder.txtProductName = (TextView) convertView
                    .findViewById(R.id.txtSearchProductName);
            holder.txtSearchBrandName = (TextView) convertView
                    .findViewById(R.id.txtSearchBrandName);
            holder.btnAdd = (Button) convertView.findViewById(R.id.btnAddToCart);
            holder.txtProdPrice = (TextView) convertView.findViewById(R.id.txtProdPrice);
            holder.txtProdSize = (TextView) convertView.findViewById(R.id.txtProdSize);
            holder.btnAddToList = (ImageButton) convertView.findViewById(R.id.btnAddToList);

            // Fonts are set only when a row is first inflated; recycled rows keep them.
            holder.btnAdd.setTypeface(Config.getCustomTypeFace(mContext,
                    Config.CustomFonts.BITTER_REGULAR));
            holder.txtProdPrice.setTypeface(Config.getCustomTypeFace(mContext,
                    Config.CustomFonts.BITTER_REGULAR));
            holder.txtProductName.setTypeface(Config.getCustomTypeFace(mContext,
                    Config.CustomFonts.BITTER_REGULAR));
            holder.txtSearchBrandName.setTypeface(Config.getCustomTypeFace(mContext,
                    Config.CustomFonts.BITTER_REGULAR));
            holder.txtProdSize.setTypeface(Config.getCustomTypeFace(mContext,
                    Config.CustomFonts.BITTER_REGULAR));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A bad item, such as one with an empty SKU list, is logged here. The row's size and
        // price are then cleared rather than keeping what its recycled view held.
        try {
            holder.txtProductName.setText(mArr.get(position).getProductName());
            holder.txtSearchBrandName.setText(mArr.get(position).getBrandName());
            // Weight and unit are joined without a space, so 500 and g show as 500g.
            holder.txtProdSize.setText(mArr.get(position).getSku().get(0).getWeight() +
                    mArr.get(position).getSku().get(0).getUnit());
            holder.txtProdPrice.setText("\u20b9 " + decimal.format(mArr.get(position).getSku().get(0).getAmount()));
        } catch (Exception ex) {
            holder.txtProdSize.setText("");
            holder.txtProdPrice.setText("");
            ex.printStackTrace();
        }
        // Listeners are replaced on every bind, so a recycled row reports its new position rather
        // than the one it was first built for.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Errors thrown while handling an add are printed and dropped; the name, brand and
                // list taps have no such guard.
                try {
                    mReceiver.onAddClick(mArr.get(position));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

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
     * Caches a row's views in the row's tag, so findViewById runs only when the row is inflated.
     */
    static class ViewHolder {
        TextView txtProductName;
        TextView txtSearchBrandName, txtProdSize, txtProdPrice;
        Button btnAdd;
        ImageButton btnAddToList;
    }

}
