/*
 * Feeds an expandable list with one group per CategoriesData and one child per entry of that
 * category's sub-category list. Group rows and child rows each cache their views in their own
 * holder type and set a bold light font once, when inflated. On every bind, each row sets its name
 * and toggles the visibility of its RelativeLayout. Those toggles hide the categoryRow of the
 * final group while it is collapsed, and the subCategoryRow of the final child of the final group.
 * Every group and child id is 0, and ids are reported as unstable.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatix.lbapp.CategoriesFragment;
import com.torsatix.lbapp.R;
import com.torsatix.model.CategoriesData;
import com.torsatix.utility.Config;
import com.torsatix.utility.Config.CustomFonts;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseExpandableListAdapter {
	private CategoriesFragment mFragment;
	private Activity mContext;
	private ArrayList<CategoriesData> mArr;
	private LayoutInflater mInflater;
	
	public CategoriesAdapter(CategoriesFragment mFragment, Activity context, ArrayList<CategoriesData> mArr) {
		mContext = context;
		this.mArr = mArr;
		mInflater = mContext.getLayoutInflater();
		this.mFragment = mFragment;
	}
	
	@Override
	public int getGroupCount() {
		return mArr.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each category must have a non-null sub-category list. An empty list makes the group
		// expand to nothing.
		return mArr.get(groupPosition).getSubCategories().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			CategoriesViewHolder holder = new CategoriesViewHolder();
			
			convertView = mInflater.inflate(R.layout.layout_categories_group_row, parent, false);
			holder.txtCategory = (TextView) convertView.findViewById(R.id.txtCategories);
			holder.txtCategory.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
			holder.categoryRow = (RelativeLayout) convertView.findViewById(R.id.categoryRow);
			holder.imgNew = (ImageView) convertView.findViewById(R.id.imgNew);
			
			convertView.setTag(holder);
		}
		
		CategoriesViewHolder holder = (CategoriesViewHolder) convertView.getTag();
		
		holder.txtCategory.setText(mArr.get(groupPosition).getCatName());
		// This is checked on every bind because rows are recycled. With 5 groups, group 4 hides
		// its categoryRow while collapsed and shows it once expanded. The hiding then moves to the
		// last child's row in getChildView.
		if(groupPosition == (mArr.size() - 1) && !isExpanded  ) {
			holder.categoryRow.setVisibility(View.GONE);
		} else {
			holder.categoryRow.setVisibility(View.VISIBLE);
		}
		
		// A category whose id equals 10000 shows the imgNew badge. Every other row hides it, so a
		// recycled row does not keep the badge.
		if(mArr.get(groupPosition).getCatId() == 10000) {
			holder.imgNew.setVisibility(View.VISIBLE);
		}  else {
			holder.imgNew.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null) {
			SubCategoriesViewHolder holder = new SubCategoriesViewHolder();
				
			convertView = mInflater.inflate(R.layout.layout_categories_child_row, parent, false);
			holder.txtSubCategory = (TextView) convertView.findViewById(R.id.txtSubCategories);
			holder.txtSubCategory.setTypeface(Config.getCustomTypeFace(mContext, CustomFonts.MUSE_LIGHT), Typeface.BOLD);
			holder.subCategoryRow  = (RelativeLayout) convertView.findViewById(R.id.subCategoryRow);
			
			convertView.setTag(holder);
		}
		
		SubCategoriesViewHolder holder = (SubCategoriesViewHolder) convertView.getTag();
			
		holder.txtSubCategory.setText(mArr.get(groupPosition).getSubCategories().get(childPosition).getName());
		// Only the last child of the last group hides its row. For example, with 5 groups where
		// group 4 holds 3 children, only child 2 of group 4 is hidden.
		if(groupPosition == (mArr.size() - 1) && (childPosition == (mArr.get(groupPosition).getSubCategories().size() - 1))) {
			holder.subCategoryRow.setVisibility(View.GONE);
		}  else {
			holder.subCategoryRow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on sub-category rows reach the list's child click listener.
		return true;
	}
	
	static class CategoriesViewHolder {
		TextView txtCategory;
		RelativeLayout categoryRow;
		ImageView imgNew;
	}
	
	static class SubCategoriesViewHolder {
		TextView txtSubCategory;
		RelativeLayout subCategoryRow;
	}
}
