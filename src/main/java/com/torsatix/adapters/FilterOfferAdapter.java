/*
 * Backs a drop-down or list of offer filters with a checkbox per row, where row 0 acts as a
 * select-all row and rows 1 onward are single offers. Each row's checked flag lives in
 * checkboxState by position, checkedItems holds the tag ids of checked offer rows, and count
 * tracks how many offer rows are checked. Selections saved in the LBAppMembers singleton are
 * copied in at construction and applied as their rows are first bound, then dropped from the copy.
 * Row taps update these three states together; getCheckedItems reads the result and
 * clearCheckedItems resets it.
 */
package com.torsatix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torsatix.lbapp.LBAppMembers;
import com.torsatix.lbapp.R;
import com.torsatix.model.Filters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Adapter class for Filter Offer List
 */
public class FilterOfferAdapter extends ArrayAdapter<Filters.Filter> {

    /**
     * One Boolean per row, indexed by position with index 0 for the select-all row; it must hold
     * getCount() entries, for example through setCheckboxState(), before any row is bound, because
     * binding calls set and get on it.
     */
    public ArrayList<Boolean> checkboxState;
    private LayoutInflater inflater;
    private HashSet<Integer> checkedItems;
    private boolean isSelectAll;
    /**
     * Number of checked offer rows, excluding row 0; when it equals getCount()-1 every offer is
     * checked.
     */
    private int count = 0;
    private ArrayList<Integer> selectedOfferArr;

    /**
     * Adapter Constructor
     *
     * @param context    Calling Context
     * @param resid      Layout Resource Id
     * @param objects    Array List of Objects
     */
    public FilterOfferAdapter(Context context, int resid, List<Filters.Filter> objects) {
        super(context, resid, objects);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkboxState = new ArrayList<>();
        checkedItems = new HashSet<>();

        // A shallow copy, so the removals during binding and the clear on deselect-all leave the
        // singleton's list unchanged.
        selectedOfferArr = (ArrayList<Integer>)LBAppMembers.getInstance().selectedOfferArr.clone();
        checkedItems.addAll(selectedOfferArr);
    }

    /**
     * Method to check whether all items are selected
     */
    public boolean isSelectAll() {
        return isSelectAll;
    }

    /**
     * Method to set Select All
     *
     * @param selectAll     Holds boolean value to identify are all items selected
     */
    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }

    /**
     * Method to set data count
     *
     * @param dataCount    Count to be set
     */
    public void setDataCount(int dataCount) {
        count = dataCount;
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
            convertView = inflater.inflate(R.layout.dropdown_item_filter_tag, parent, false);
        }

        TextView tvFilterTag = (TextView)convertView.findViewById(R.id.tv_filter_tag);

        final CheckBox cbFilterTag = (CheckBox)convertView.findViewById(R.id.cb_filter_tag);
        // All toggling goes through the row click listeners below, which flip this checkbox
        // themselves.
        cbFilterTag.setClickable(false);

        tvFilterTag.setText(""+getItem(position).getTagName());

        // Row 0 toggles every row at once; the other rows toggle one offer and may flip row 0 to
        // match.
        if (position == 0) {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    checkboxState.clear();

                    // The new state is the opposite of what row 0 currently shows.
                    isSelectAll = !cbFilterTag.isChecked();
                    // With 5 rows, selecting all sets count to 4, one per offer row.
                    if(isSelectAll)
                         count = getCount()-1;
                    else{
                        count = 0;
                        selectedOfferArr.clear();
                        checkedItems.clear();
                    }

                    // checkboxState is rebuilt from empty: index 0 here, then one entry per offer
                    // row, so it again has getCount() entries.
                    checkboxState.add(isSelectAll);

                    for (int i = 1; i < getCount(); i++) {
                        checkboxState.add(isSelectAll);

                        if(isSelectAll)
                            checkedItems.add(getItem(i).getTagId());

                    }

                    // Redraws every row so each checkbox shows the new state.
                    notifyDataSetChanged();
                }
            });
        }
        else {

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records the new state before flipping the checkbox, since both read its
                    // current state.
                    checkboxState.set(position, !cbFilterTag.isChecked());

                    cbFilterTag.setChecked(!cbFilterTag.isChecked());

                    if(checkboxState.get(position)) {
                        checkedItems.add(getItem(position).getTagId());

                        count++;

                        // Checking the last unchecked offer, for example the 4th of 4 in a 5-row
                        // list, turns row 0 on as well.
                        if(count == getCount() - 1) {
                            isSelectAll = true;
                            checkboxState.set(0, isSelectAll);
                            notifyDataSetChanged();
                        }
                    }
                    else {
                        checkedItems.remove(getItem(position).getTagId());

                        count--;

                        // Unchecking any offer while all were selected turns row 0 off.
                        if(isSelectAll) {
                            isSelectAll = false;
                            checkboxState.set(0, isSelectAll);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        // If the remaining saved ids number as many as the offer rows, every offer was saved, so
        // row 0 starts checked.
        if(position == 0 && selectedOfferArr.size() == getCount()-1)
            checkboxState.set(position, true);

        // Each saved id checks its row once and is then removed, so a later uncheck by the user is
        // not undone when the row is rebound.
        if(selectedOfferArr != null && selectedOfferArr.size() > 0) {
            if(selectedOfferArr.contains(getItem(position).getTagId())){
                checkboxState.set(position, true);
                selectedOfferArr.remove(Integer.valueOf(getItem(position).getTagId()));
            }
        }

        cbFilterTag.setChecked(checkboxState.get(position));

        // Keeps checkedItems in step with checkboxState for offer rows only; row 0 is not tracked
        // there.
        if(position != 0) {

            if (checkboxState.get(position))
                checkedItems.add(getItem(position).getTagId());
            else
                checkedItems.remove(getItem(position).getTagId());

        }

        cbFilterTag.setTag(position);

        return convertView;
    }

    /**
     * Method to get Checked Items
     */
    public ArrayList<Integer> getCheckedItems() {
        // Returns a copy, in HashSet order rather than row order, so callers cannot change the
        // adapter's set.
        return new ArrayList<>(checkedItems);
    }

    /**
     * Method to clear checked items
     */
    public void clearCheckedItems() {
        // Resets all selection state, including the copied saved ids so they are not applied again
        // on the next bind.
        checkedItems.clear();
        selectedOfferArr.clear();
        isSelectAll = false;
        setCheckboxState();
        setDataCount(0);
    }

    /**
     * Method to set checkbox
     */
    public void setCheckboxState(){
        // Rebuilds one false entry per row, which binding needs before it can index by position.
        checkboxState.clear();

        for (int i = 0; i < getCount(); i++) {
            checkboxState.add(false);
        }
    }
}
