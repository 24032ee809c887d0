/*
 * Backs a checkbox dropdown of feature filters in which row 0 acts as a select-all toggle and rows
 * 1 onward are Filters.Filter entries identified by tag id. checkboxState keeps one flag per row,
 * checkedItems keeps the checked tag ids, and count tracks how many single rows are checked so the
 * select-all row can follow them. The starting selection of tag ids is copied from LBAppMembers
 * and applied one row at a time as rows are drawn. setCheckboxState has to run before any row is
 * drawn, since getCustomView reads and writes checkboxState by position.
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

public class FilterFeatureAdapter extends ArrayAdapter<Filters.Filter> {
    private LayoutInflater inflater;
    private HashSet<Integer> checkedItems;
    private int count = 0;

    private boolean isSelectAll;

    private ArrayList<Integer> selectedFeatureArr;

    /**
     * Public, so callers can read or replace per-row flags directly; it must stay the same length
     * as the item count.
     */
    public ArrayList<Boolean> checkboxState;
    public FilterFeatureAdapter(Context context, int resource, List<Filters.Filter> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkboxState = new ArrayList<>();
        checkedItems = new HashSet<>();

        // Copied so entries can be removed as rows are drawn without changing the shared
        // selection.
        selectedFeatureArr = (ArrayList<Integer>) LBAppMembers.getInstance().selectedFeatureArr.clone();

        // Add initial checked items.
        checkedItems.addAll(selectedFeatureArr);
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }

    public void setDataCount(int dataCount) {
        count = dataCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Whole rows take the clicks; the checkbox is non-clickable so only the row listeners change
     * state.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dropdown_item_filter_tag, parent, false);
        }
        final TextView tvFilterTag = convertView.findViewById(R.id.tv_filter_tag);
        final CheckBox cbFilterTag = convertView.findViewById(R.id.cb_filter_tag);

        cbFilterTag.setClickable(false);
        tvFilterTag.setText(""+getItem(position).getTagName());

        if(position == 0) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkboxState.clear();

                    // Toggles select-all from the checkbox's shown state and rebuilds every flag;
                    // checking it with 4 feature rows sets count to 4 and adds all their tag ids.
                    isSelectAll = !cbFilterTag.isChecked();
                    if(isSelectAll)
                        count = getCount() - 1;
                    else {
                        count = 0;
                        selectedFeatureArr.clear();
                        checkedItems.clear();
                    }

                    checkboxState.add(isSelectAll);
                    for(int k = 1; k < getCount(); k++) {
                        checkboxState.add(isSelectAll);
                        if(isSelectAll)
                            checkedItems.add(getItem(k).getTagId());
                    }

                    notifyDataSetChanged();
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips this row's flag; count reaching getCount() - 1 checks the select-all
                    // row, and unchecking any row clears it.
                    checkboxState.set(position, !cbFilterTag.isChecked());
                    cbFilterTag.setChecked(!cbFilterTag.isChecked());
                    if(checkboxState.get(position)) {
                        checkedItems.add((int) getItem(position).getTagId());
                        count++;
                        if(count == getCount() - 1) {
                            isSelectAll = true;
                            checkboxState.set(0, isSelectAll);
                            notifyDataSetChanged();
                        }
                    } else {
                        checkedItems.remove((int) getItem(position).getTagId());
                        count--;
                        if(isSelectAll) {
                            isSelectAll = false;
                            checkboxState.set(0, isSelectAll);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        // Only the row-0 flag is set here; unlike the brand adapter, isSelectAll is not changed
        // when the starting selection covers every row.
        if(position == 0 && selectedFeatureArr.size() == getCount() - 1)
            checkboxState.set(position, true);

        if(selectedFeatureArr != null && selectedFeatureArr.size() > 0 && selectedFeatureArr.contains(getItem(position).getTagId())) {
            checkboxState.set(position, true);
            // Removal uses Integer.valueOf so the id is removed as an element, not used as a list
            // index.
            selectedFeatureArr.remove(Integer.valueOf(getItem(position).getTagId()));
        }
        cbFilterTag.setChecked(checkboxState.get(position));

        // Row 0 carries no tag id of its own, so it is never added to checkedItems.
        if(position != 0) {
            if(checkboxState.get(position)) {
                checkedItems.add((int) getItem(position).getTagId());
            } else {
                checkedItems.remove((int) getItem(position).getTagId());
            }
        }
        cbFilterTag.setTag(position);
        return convertView;
    }

    /**
     * Returns a new list of the checked tag ids, in the set's iteration order.
     */
    public ArrayList<Integer> getCheckedItems() {
        return new ArrayList<>(checkedItems);
    }

    /**
     * Clears the selection and count and refills checkboxState with one unchecked flag per row.
     */
    public void clearCheckedItems() {
        checkedItems.clear();
        selectedFeatureArr.clear();
        isSelectAll = false;
        setCheckboxState();
        setDataCount(0);
    }

    public void setCheckboxState() {
        checkboxState.clear();
        for(int i = 0; i < getCount(); i++) {
            checkboxState.add(false);
        }
    }
}
