/*
 * Backs a checkbox dropdown of brand names in which row 0 acts as a select-all toggle and rows 1
 * onward are single brands. Selection is held in three pieces of state: checkboxState has one flag
 * per row, checkedItems has the checked brand names, and count tracks how many single rows are
 * checked so the select-all row can follow them. The starting selection is copied from
 * LBAppMembers and applied one row at a time as rows are drawn. setCheckboxState has to run before
 * any row is drawn, because getCustomView reads and writes checkboxState by position.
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FilterBrandAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    private HashSet<String> checkedItems;
    private boolean isSelectAll;
    private int count = 0;

    private ArrayList<Boolean> checkboxState;
    private ArrayList<String> selectedBrandArr;
    public FilterBrandAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        checkboxState = new ArrayList<>();
        checkedItems = new HashSet<>();


        // A copy is taken so entries can be removed as they are applied without changing the
        // shared selection.
        selectedBrandArr = (ArrayList<String>) LBAppMembers.getInstance().selectedBrandArr.clone();

        // Add initial checked items.
        checkedItems.addAll(selectedBrandArr);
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
     * Rows are clicked as a whole; the checkbox is made non-clickable so the row listener alone
     * flips state.
     */
    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dropdown_item_filter_tag, parent, false);
        }
        final TextView tvFilterTag = convertView.findViewById(R.id.tv_filter_tag);
        final CheckBox cbFilterTag = convertView.findViewById(R.id.cb_filter_tag);

        cbFilterTag.setClickable(false);
        tvFilterTag.setText(""+getItem(position));

        if(position == 0) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkboxState.clear();

                    // Select-all toggles from the checkbox's displayed state and then rebuilds
                    // checkboxState for every row; with 5 rows, checking it sets count to 4.
                    isSelectAll = !cbFilterTag.isChecked();
                    if(isSelectAll)
                        count = getCount() - 1;
                    else {
                        count = 0;
                        selectedBrandArr.clear();
                        checkedItems.clear();
                    }

                    checkboxState.add(isSelectAll);
                    for(int k = 1; k < getCount(); k++) {
                        checkboxState.add(isSelectAll);
                        if(isSelectAll)
                            checkedItems.add((String)getItem(k));
                    }

                    notifyDataSetChanged();
                }
            });
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single row flips its own flag; once count reaches getCount() - 1 the
                    // select-all row is checked, and unchecking any row clears it.
                    checkboxState.set(position, !cbFilterTag.isChecked());
                    cbFilterTag.setChecked(!cbFilterTag.isChecked());
                    if(checkboxState.get(position)) {
                        checkedItems.add((String)getItem(position));
                        count++;
                        if(count == getCount() - 1) {
                            isSelectAll = true;
                            checkboxState.set(0, isSelectAll);
                            notifyDataSetChanged();
                        }
                    } else {
                        checkedItems.remove((String) getItem(position));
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

        // If the remaining starting selection covers every brand row, the select-all row starts
        // checked.
        if(position == 0 && selectedBrandArr.size() == getCount() - 1) {
            isSelectAll = true;
            checkboxState.set(position, true);
        }

        // Each starting selection marks its row once and is then removed, so later redraws follow
        // checkboxState instead.
        if(selectedBrandArr != null && selectedBrandArr.size() > 0 && selectedBrandArr.contains(getItem(position))) {
            checkboxState.set(position, true);
            selectedBrandArr.remove(getItem(position));
        }

        cbFilterTag.setChecked(checkboxState.get(position));

        // Row 0 is a label for select-all and is never added to checkedItems.
        if(position != 0) {
            if(checkboxState.get(position)) {
                checkedItems.add((String) getItem(position));
            } else {
                checkedItems.remove((String) getItem(position));
            }
        }
        cbFilterTag.setTag(position);

        return convertView;
    }

    /**
     * Returns a fresh list, so callers can change it without touching this adapter's set.
     */
    public ArrayList<String> getCheckedItems() {
        return new ArrayList<>(checkedItems);
    }

    /**
     * Resets every piece of selection state, including count, and refills checkboxState with
     * unchecked flags.
     */
    public void clearCheckedItems() {
        checkedItems.clear();
        selectedBrandArr.clear();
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
