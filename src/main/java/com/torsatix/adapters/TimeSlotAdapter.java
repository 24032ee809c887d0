/*
 * Shows delivery time slots as two-line rows of start and end time, with the first two and last
 * two positions left blank as padding. The caller sets the selected position, and that row is
 * drawn larger and bold, in green for a normal slot. Express slots are tomato-colored whether or
 * not they are selected. Colors and text sizes are read from resources once in the constructor and
 * reused for every row.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.DisplayTimeSlot;
import com.torsatix.utility.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TimeSlotAdapter extends BaseAdapter {

    private ArrayList<DisplayTimeSlot> mArrSlots = new ArrayList<DisplayTimeSlot>();
    private LayoutInflater mInflater;
    private Activity mContext;
    private float mDefaultTimeTextSize = 0;
    private float mSelectedTimeTextSize = 0;
    /**
     * Starts at 0, which is a blank padding row, so no slot is highlighted until
     * setSelectedPosition is called.
     */
    private int mSelectedPosition;
    private int mColorTomato;
    private int mColorGreen;
    private int mColorWhite;


    public TimeSlotAdapter(Activity context, ArrayList<DisplayTimeSlot> arrDisplaySlot) {
        mContext = context;
        mArrSlots = arrDisplaySlot;
        mInflater = mContext.getLayoutInflater();
        mDefaultTimeTextSize = mContext.getResources().getDimension(R.dimen.timeTextSizeDefault);
        mSelectedTimeTextSize = mContext.getResources().getDimension(R.dimen.timeTextSizeSelected);
        mColorTomato = mContext.getResources().getColor(R.color.tasty_tomato);
        mColorGreen = mContext.getResources().getColor(R.color.green_app);
        mColorWhite = mContext.getResources().getColor(R.color.white);
    }

    public int getCount() {
        return mArrSlots.size();
    }

    public DisplayTimeSlot getItem(int position) {
        return mArrSlots.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Only stores the index; rows show the new selection the next time getView binds them.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public ArrayList<DisplayTimeSlot> getmArrSlots() {
        return mArrSlots;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_time_slot_fragment, parent, false);
            holder.txtSlotTime = (TextView) convertView.findViewById(R.id.txtSlotTime);
            holder.viewTimeDivider = (View) convertView.findViewById(R.id.viewTimeDivider);

            holder.txtSlotTime.setTypeface(Config.
                    getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR_2), Typeface.NORMAL);
            holder.txtSlotTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTimeTextSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first two and last two positions are empty padding slots
        if (position == 0 || position == 1 || position == (mArrSlots.size() - 1) || position == (mArrSlots.size() - 2)) {
            // With six slots only positions 2 and 3 show times. Blank rows clear their text and
            // hide the divider, since a recycled view may still carry both.
            holder.txtSlotTime.setText("");
            holder.viewTimeDivider.setVisibility(View.GONE);
        } else {
            holder.viewTimeDivider.setVisibility(View.VISIBLE);
            // Start and end times go on separate lines, for example 09:00 AM above 11:00 AM.
            holder.txtSlotTime.setText(getAMPMTimeString(mArrSlots.get(position).getSlotStartTime()) + "\n" + getAMPMTimeString(mArrSlots.get(position).getSlotEndTime()));
            DisplayTimeSlot timeSlot = mArrSlots.get(position);
            if (position == mSelectedPosition) {
                // Size, color and typeface are set in both branches because a recycled view may
                // keep an earlier row's styling.
                holder.txtSlotTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTimeTextSize);
                if (timeSlot.isExpress_delivery()) {
                    holder.txtSlotTime.setTextColor(mColorTomato);
                } else {
                    holder.txtSlotTime.setTextColor(mColorGreen);
                }
                holder.txtSlotTime.setTypeface(holder.txtSlotTime.getTypeface(), Typeface.BOLD);
            } else {
                holder.txtSlotTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultTimeTextSize);
                if (timeSlot.isExpress_delivery()) {
                    holder.txtSlotTime.setTextColor(mColorTomato);
                } else {
                    holder.txtSlotTime.setTextColor(mColorWhite);
                }
                // Resetting to the custom regular font, rather than deriving from the current
                // typeface, clears any bold left from a selected row.
                holder.txtSlotTime.setTypeface(Config.
                        getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR_2), Typeface.NORMAL);
            }
        }

        return convertView;
    }

    private String getAMPMTimeString(Long time) {
        // Formats the millisecond value in the default time zone and locale as a 12-hour hh:mm
        // time with an AM/PM marker, using a new formatter on each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        String formatedTime = dateFormat.format(time);
        return formatedTime;
    }

    static class ViewHolder {
        TextView txtSlotTime;
        View viewTimeDivider;
    }
}
