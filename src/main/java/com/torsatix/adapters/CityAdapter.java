/*
 * Lists City entries by trimmed name, using the same row layout and TextView id as the area list,
 * and caches the TextView in a tag holder. Item ids come from each city's code rather than its
 * position.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.Cities.City;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
	private ArrayList<City> mArr;
	private Activity mContext;
	
	public CityAdapter(Activity context, ArrayList<City> objects ) {
		mContext = context;
		mArr = objects;
	}
	
	@Override
	public int getCount() {
		return mArr.size();
	}
	
	@Override
	public City getItem(int position) {
		return mArr.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Because the id is the city code, an item click listener receives that code as its id
		// argument. A city with code 12 is reported with id 12.
		return (long) mArr.get(position).getCityCode();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mContext.getLayoutInflater().inflate(R.layout.layout_area_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.txtCity = (TextView) convertView.findViewById(R.id.txtArea);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		holder.txtCity.setText(mArr.get(position).getCityName().trim());
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView txtCity;
	}
	
	
}
