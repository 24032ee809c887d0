/*
 * Supplies list rows for a list of AreaData, each showing the area's trimmed name, with every
 * even-positioned row shaded. The inflated row keeps its TextView in a tag holder, so a recycled
 * row skips the lookup. getItemId returns the position itself.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.AreaData;

import java.util.ArrayList;

public class AreasAdapter extends BaseAdapter {
	/**
	 * Stored as given rather than copied, so the caller and this adapter read the same list
	 * object.
	 */
	private ArrayList<AreaData> mArr;
	private Activity mContext;
	private LayoutInflater mInflater;
	
	public AreasAdapter(Activity context, int resource, int textViewResourceId, ArrayList<AreaData> objects ) {
		mContext = context;
		mInflater = mContext.getLayoutInflater();
		mArr = objects;
	}
	
	@Override
	public AreaData getItem(int position) {
		return mArr.get(position);
	};
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getCount() {
		return mArr.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.layout_area_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.txtArea = (TextView) convertView.findViewById(R.id.txtArea);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.txtArea.setText(mArr.get(position).getAreaName().trim());
		// Both branches are needed because a recycled row may still carry the shade from an
		// earlier position. Positions 0, 2 and 4 get the shade, while 1 and 3 get colour 0, which
		// is fully transparent.
		if(position % 2 == 0){
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.grocery_list_shade));
		} else {
			convertView.setBackgroundColor(0);
		}
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView txtArea;
	}
}
