package com.torsatix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsatix.lbapp.LBAppMembers;
import com.torsatix.lbapp.R;
import com.torsatix.model.Filters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter class for Filter Price List
 */
public class FilterPriceAdapter extends ArrayAdapter<Filters.Filter> {

    private LayoutInflater inflater;
    private HashSet<Integer> checkedItems;
    private Context mContext;
    private boolean isDeselectAll;
    private ArrayList<Integer> selectedPriceArr;

    /**
     * Adapter Constructor
     *
     * @param context    Calling Context
     * @param resid      Layout Resource Id
     * @param objects    Array List of Objects
     */
    public FilterPriceAdapter(Context context, int resid, List<Filters.Filter> objects) {
        super(context, resid, objects);
        mContext = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkedItems = new HashSet<>();
        // Holds the LBAppMembers list itself, not a copy. It is re-read on every draw below.
        selectedPriceArr = LBAppMembers.getInstance().selectedPriceArr;
    }

    /**
     * Method to get Customized View as per data in row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Method to get Customized View as per data in row for drop down view
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Method to get Customized View
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = inflater.inflate(R.layout.dropdown_price_filter_tag, parent, false);
        }

        TextView tvFilterTag = (TextView)convertView.findViewById(R.id.tv_filter_tag);

        tvFilterTag.setText(""+getItem(position).getTagName());

        // Every row is drawn unchecked first, because a recycled view may still show the checked
        // drawable.
        tvFilterTag.setCompoundDrawablesWithIntrinsicBounds(null, null,
                mContext.getResources().getDrawable(R.drawable.radio_btn), null);

        selectedPriceArr = LBAppMembers.getInstance().selectedPriceArr;

        // Single choice: the set is cleared before the add, so at most one price id is kept.
        if(selectedPriceArr != null && selectedPriceArr.size() > 0) {
            if(selectedPriceArr.contains(getItem(position).getTagId())){
                tvFilterTag.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            mContext.getResources().getDrawable(R.drawable.radio_btn_chkd), null);
                checkedItems.clear();
                checkedItems.add(getItem(position).getTagId());
            }
        }

        // Condition to check for Deselect All Button
        if (isDeselectAll)
            checkedItems.clear();

        // Reset the deselect flag once the last row has been drawn
        if(position == getCount() - 1)
            isDeselectAll = false;

        return convertView;
    }

    /**
     * Method to add Checked Items
     */
    public void addCheckedItems(Integer filter) {
        // Clearing first keeps at most one selected price.
        checkedItems.clear();
        checkedItems.add(filter);
    }

    /**
     * Method to get Checked Items
     */
    public ArrayList<Integer> getCheckedItems() {
        return new ArrayList<>(checkedItems);
    }

    /**
     * Method to clear checked items
     */
    public void clearCheckedItems() {
        checkedItems.clear();
    }

    /**
     * Only sets a flag. The set is emptied during the next redraw, and the flag drops after the
     * last row, so the list must be redrawn for this to apply.
     */
    public void deselectAll(){
        isDeselectAll = true;
    }
}
