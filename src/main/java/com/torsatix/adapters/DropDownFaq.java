/*
 * Builds the rows of a help dropdown from DropDownListItemDetails names. Each row is a TextView in
 * the Bitter face, and tapping it opens a screen chosen by the row's position. The item list is
 * held in a static field, so constructing another DropDownFaq replaces the list that every
 * instance reads.
 */
package com.torsatix.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatix.classes.DropDownListItemDetails;
import com.torsatix.lbapp.AboutUsFragment;
import com.torsatix.lbapp.FaqActivity;
import com.torsatix.lbapp.PolicyFragment;
import com.torsatix.lbapp.R;
import com.torsatix.utility.Config;
import com.torsatix.utility.Config.CustomFonts;

import java.util.ArrayList;

public class DropDownFaq extends BaseAdapter {
	@SuppressWarnings("unused")
	String[] countryName;
	int[] countryFlag;
	Context context;
	LayoutInflater layoutInflator;
	private static ArrayList<DropDownListItemDetails> itemDetailsrrayList;
	Typeface subCategoriesfont;

	public DropDownFaq(ArrayList<DropDownListItemDetails> result, Context c) {
		itemDetailsrrayList = result;
		context = c;
	}

	@Override
	public int getCount() {
		return itemDetailsrrayList.size();

	}

	@Override
	public Object getItem(int arg0) {
		return itemDetailsrrayList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is not reused. Each row therefore
		// gets its own click listener, bound to the position it was built for.
		layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = layoutInflator.inflate(R.layout.drop_down_item, parent,false);

		TextView textview = (TextView) row.findViewById(R.id.drop_list_item);
		textview.setText(itemDetailsrrayList.get(position).getName());
		textview.setTypeface(Config.getCustomTypeFace(context, CustomFonts.BITTER_REGULAR_2), Typeface.NORMAL);
			// The listener sits on the TextView, so only taps that land on the text view run it.
			textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Position 0 opens FaqActivity, 1 opens AboutUsFragment and 2 opens
					// PolicyFragment; a tap at any later position does nothing.
					// FLAG_ACTIVITY_NEW_TASK is set because the stored Context need not be an
					// Activity, and starting an activity from a non-Activity context requires that
					// flag.
					if (position == 0) {
						Intent intent = new Intent(context, FaqActivity.class);  
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				        context.startActivity(intent);			
					} else if (position == 1) {
						Intent intent = new Intent(context, AboutUsFragment.class);  
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				        context.startActivity(intent);
					} else if (position == 2) {
						Intent intent = new Intent(context, PolicyFragment.class);  
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				        context.startActivity(intent);
					}
				}
			});
		return row;
	}
}
