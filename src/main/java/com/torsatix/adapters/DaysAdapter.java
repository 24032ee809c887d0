/*
 * Renders a strip of day cells from SlotsPerDay entries. The first two and last two positions are
 * blank spacers, and every other position shows the weekday and date of its first slot.
 * setSelectedPosition records which cell to highlight; the list has to be redrawn before getView
 * applies it. Text sizes and colours are read from resources once, in the constructor. Each bind
 * of a day cell resets size, colour and face, so a recycled cell does not keep the highlighted
 * look.
 */
package com.torsatix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.SlotsPerDay;
import com.torsatix.utility.Config;
import com.torsatix.utility.Config.CustomFonts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DaysAdapter extends ArrayAdapter<SlotsPerDay> {
	private ArrayList<SlotsPerDay> mArrSlots;
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * These formatters are shared by every bind. day gives the abbreviated weekday name, and date
	 * gives the two-digit day of month followed by the abbreviated month name, both in the default
	 * locale.
	 */
	private SimpleDateFormat day, date;
	private String dayToDisplay = "", dateToDisplay = "";
	/**
	 * getDimension returns these sizes in pixels, which is why setTextSize is always called with
	 * COMPLEX_UNIT_PX.
	 */
	private float mDefaultDayTextSize = 0, mDefaultDateTextSize = 0, mSelectedDayTextSize = 0, mSelectedDateTextSize = 0;
	private int mColorWhite, mColorGray;
	/**
	 * This starts at 0, which is a spacer position, so no cell is highlighted until
	 * setSelectedPosition names a position that shows a day.
	 */
	private int mSelectedPosition;
	
	public DaysAdapter(Activity context, int resource, int textViewResourceId, ArrayList<SlotsPerDay> arrSlots) {
		super(context, resource, textViewResourceId, arrSlots);
		mContext = context;
		mArrSlots = arrSlots;
		mInflater = mContext.getLayoutInflater();
		
		day = new SimpleDateFormat("E");
		date = new SimpleDateFormat("dd MMM");
		
		mDefaultDayTextSize = mContext.getResources().getDimension(R.dimen.dayTextSizeDefault);
		mDefaultDateTextSize = mContext.getResources().getDimension(R.dimen.dateTextSizeDefault);
		mSelectedDayTextSize = mContext.getResources().getDimension(R.dimen.dayTextSizeSelected);
		mSelectedDateTextSize = mContext.getResources().getDimension(R.dimen.dateTextSizeSelected);
		mColorGray = mContext.getResources().getColor(R.color.gray);
		mColorWhite = mContext.getResources().getColor(R.color.white);
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.mSelectedPosition = selectedPosition;
	}
	
	@Override
	public SlotsPerDay getItem(int position) {
		return super.getItem(position);
	}
	
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
	
	@Override
	public int getCount() {
		// The count includes the spacer entries, since they are part of mArrSlots itself.
		return mArrSlots.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.layout_week_fragment, parent, false);
			holder.txtWeekDay = (TextView) convertView.findViewById(R.id.txtWeekDay);
			holder.txtWeekDate = (TextView) convertView.findViewById(R.id.txtWeekDate);
			holder.viewDayDivider = (View) convertView.findViewById(R.id.viewDayDivider);
			
			holder.txtWeekDay.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.BITTER_REGULAR_2), Typeface.NORMAL);
			holder.txtWeekDate.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.BITTER_REGULAR_2), Typeface.NORMAL);
			
			holder.txtWeekDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultDayTextSize);
			holder.txtWeekDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultDateTextSize);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The first two and last two positions are blank spacers
		if(position == 0 || position == 1 || position == mArrSlots.size() - 1 || position == mArrSlots.size() - 2) {
			// With 7 entries, positions 0, 1, 5 and 6 land here and positions 2 to 4 show days.
			// With fewer than 5 entries, every position is a spacer.
			holder.txtWeekDay.setText("");
			holder.txtWeekDate.setText("");
			holder.viewDayDivider.setVisibility(View.GONE);
		} else {
			holder.viewDayDivider.setVisibility(View.VISIBLE);
			// Every shown day needs at least one slot, because get(0) supplies its time. The Date
			// constructor treats that time as milliseconds since the epoch.
			dayToDisplay  = day.format(new Date( mArrSlots.get(position).getSlotsPerDay().get(0).getSlotDateTime() )).toString();
			dateToDisplay = date.format(new Date( mArrSlots.get(position).getSlotsPerDay().get(0).getSlotDateTime() )).toString();
			
			holder.txtWeekDay.setText(dayToDisplay);
			holder.txtWeekDate.setText(dateToDisplay);
			// The selected cell turns gray, larger and bold. Every other day cell is set back to
			// white, the default sizes and the normal Bitter face.
			if(mSelectedPosition == position) {
				holder.txtWeekDay.setTextColor(mColorGray);
				holder.txtWeekDate.setTextColor(mColorGray);
				
				holder.txtWeekDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedDayTextSize);
				holder.txtWeekDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedDateTextSize);
				
				// Bold is applied on top of the current face. The else branch must reset to the
				// normal face because a recycled cell may still be bold from an earlier selection.
				holder.txtWeekDay.setTypeface(holder.txtWeekDay.getTypeface(), Typeface.BOLD);
				holder.txtWeekDate.setTypeface(holder.txtWeekDate.getTypeface(), Typeface.BOLD);
				
			} else {
				holder.txtWeekDay.setTextColor(mColorWhite);
				holder.txtWeekDate.setTextColor(mColorWhite);
				
				holder.txtWeekDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultDayTextSize);
				holder.txtWeekDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultDateTextSize);
				
				holder.txtWeekDay.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.BITTER_REGULAR_2), Typeface.NORMAL);
				holder.txtWeekDate.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.BITTER_REGULAR_2), Typeface.NORMAL);
			}
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView txtWeekDay, txtWeekDate;
		View viewDayDivider;
	}
}
