package com.torsatix.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatix.lbapp.DeleteGrocery;
import com.torsatix.lbapp.R;
import com.torsatix.model.Grocery;
import com.torsatix.utility.Config;

import java.util.ArrayList;

/**
 * Adapter for DeleteGrocery
 */
public class GroceryAdapter extends ArrayAdapter<Grocery>{

    /**
     * Shared field that is overwritten on every getView call, so it is only valid within the
     * current call.
     */
    ViewHolder holder = null;
    private DeleteGrocery mReceiver;
    private Activity mContext;
    private ArrayList<Grocery> mArr;
    private LayoutInflater mInflator;

    /**
     * Adapter Constructor
     *
     * @param receiver    Calling DeleteGrocery
     * @param context     Calling Context
     * @param resid       Layout Resource Id
     * @param array       Array Grocery
     */
    public GroceryAdapter(DeleteGrocery receiver, Activity context, int resid, ArrayList<Grocery> array) {
        super(context, resid, array);
        this.mReceiver = receiver;
        this.mContext = context;
        this.mArr = array;
        this.mInflator = mContext.getLayoutInflater();
    }

    /**
     * Method to get count of data
     */
    @Override
    public int getCount() {
        // Counts the same list that was passed to super.
        return mArr.size();
    }

    /**
     * Method to get Customized View as per data in row
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = mInflator.inflate(R.layout.layout_grocery_row, parent, false);

            holder = new ViewHolder();

            holder.txtItemName = (TextView) convertView.findViewById(R.id.txtItemName);
            holder.cbxDone = (CheckBox) convertView.findViewById(R.id.cbxDone);
            holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);

            holder.txtItemName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.HANDWRITING));

            convertView.setTag(holder);

            // Captures this row's holder, because the shared holder field will point to another
            // row by the time the click happens.
            final ViewHolder rowHolder = holder;

            holder.cbxDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBoxDone = (CheckBox) v;
                    // The grocery comes from the checkbox tag, which is re-set on every bind, so a
                    // recycled row acts on, and reports the position of, its current item.
                    final Grocery grocery = (Grocery) checkBoxDone.getTag();
                    if(checkBoxDone.isChecked()) {
                        grocery.setItemState(1); // Set Item State as 1 for Completed

                        rowHolder.txtItemName.setPaintFlags(rowHolder.txtItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        grocery.setItemState(0); // Set Item State as 0 for Pending

                        rowHolder.txtItemName.setPaintFlags(rowHolder.txtItemName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
                    }

                    mReceiver.onMarkCompleted(grocery, mArr.indexOf(grocery), checkBoxDone.isChecked());
                }
            });
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Must run on every bind, including recycled views, for the click handler to find the
        // right item.
        holder.cbxDone.setTag(mArr.get(position)); // setting holder Grocery Item in check box

        // Strike-through and check state are set in both branches because recycled rows keep the
        // previous item's flags.
        if(mArr.get(position).getItemState() == 1) { // Condition to check whether item state is completed
            holder.txtItemName.setPaintFlags(holder.txtItemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.cbxDone.setChecked(true);
        } else{
            holder.txtItemName.setPaintFlags(holder.txtItemName.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));

            holder.cbxDone.setChecked(false);
        }

        // State -1 hides the controls. The else branch re-shows them, since a recycled row may
        // have been hidden.
        if(mArr.get(position).getItemState() == -1) { // Condition when item is being deleted
            holder.txtItemName.setText("");

            holder.cbxDone.setChecked(false);

            holder.cbxDone.setVisibility(View.GONE);
            holder.imgDelete.setVisibility(View.GONE);
        } else {
            holder.cbxDone.setVisibility(View.VISIBLE);
            holder.imgDelete.setVisibility(View.VISIBLE);
        }

        holder.txtItemName.setText(mArr.get(position).getGroceryName());

        // Reassigned on every bind so the captured position matches the item now shown.
        holder.txtItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReceiver.onGroceryItemClicked(mArr.get(position), position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReceiver.onDeleteGroceryCalled(mArr.get(position), position);
            }
        });

        return convertView;
    }

    /**
     * ViewHolder class for Grocery Adapter
     */
    static class ViewHolder{
        TextView txtItemName;
        CheckBox cbxDone;
        ImageView imgDelete;
    }

}
