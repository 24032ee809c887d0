/*
 * Drives an expandable menu: each MenuGroup is a group row, and the entries of its getSubTitle
 * list are its child rows, which must be MenuChild objects. When a group expands, the adapter
 * collapses every other group in the ExpandableListView passed to it, so at most one group stays
 * open. Group rows also take their activated state from the expanded flag and a background chosen
 * by their place in the list.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.MenuChild;
import com.torsatix.model.MenuGroup;
import com.torsatix.utility.Config;

import java.util.ArrayList;

public class MenuAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Activity mContext;
	private ArrayList<MenuGroup> mMenu = new ArrayList<MenuGroup>();
	/**
	 * Must be the list this adapter is set on, since onGroupExpanded collapses groups through it.
	 */
	private ExpandableListView mMenuList;

	public MenuAdapter(Activity context, ArrayList<MenuGroup> menu, ExpandableListView menuList) {
		this.mContext = context;
		this.mMenu = menu;
		this.mMenuList = menuList;
		this.mInflater = context.getLayoutInflater();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.mMenu.get(groupPosition).getSubTitle().get(childPosition);
	}

	/**
	 * Every child and group id is 0, which fits hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.mMenu.get(groupPosition).getSubTitle().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.mMenu.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.mMenu.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	
    /**
     * Collapses each other group after the expand: with four groups and group 2 expanded, groups
     * 0, 1 and 3 are collapsed.
     */
    @Override
	public void onGroupExpanded(int groupPosition) {
    	super.onGroupExpanded(groupPosition);
		int len = getGroupCount();
		ExpandableListView elv = this.mMenuList;
		for(int i = 0; i < len; i++) {			
			if(i != groupPosition) {
				elv.collapseGroup(i);
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPoistion, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.layout_menu_group_row, parent, false);
			holder.mTxtGroup = (TextView) convertView.findViewById(R.id.txtMenuGroup);
			holder.mTxtGroup.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.MUSE_LIGHT));
			
			convertView.setTag(holder);
		}
		holder = (GroupViewHolder) convertView.getTag();
		holder.mTxtGroup.setText(mMenu.get(groupPoistion).getTitle());
		// Activated mirrors isExpanded and is set both ways because a recycled row would otherwise
		// keep its last value.
		if(isExpanded) {
			holder.mTxtGroup.setActivated(true);
		} else {
			holder.mTxtGroup.setActivated(false);
		}
		
		// The first row gets the top background, the last gets the bottom one, and the rest get
		// the middle one; a single group takes only the top branch.
		if(groupPoistion == 0) {
			holder.mTxtGroup.setBackgroundResource(R.drawable.menu_group_state_top);
		} else if(groupPoistion == mMenu.size() - 1) {
			holder.mTxtGroup.setBackgroundResource(R.drawable.menu_group_state_bottom);
		} else {
			holder.mTxtGroup.setBackgroundResource(R.drawable.menu_group_state);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPoistion, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.layout_menu_child_row, parent, false);
			holder.mTxtChild = (TextView) convertView.findViewById(R.id.txtMenuChild);
			holder.mTxtChild.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.MUSE_LIGHT));
			convertView.setTag(holder);
		}
		holder = (ChildViewHolder) convertView.getTag();
		// Casts the child entry to MenuChild; an entry of another type throws ClassCastException
		// here.
		holder.mTxtChild.setText(((MenuChild)mMenu.get(groupPoistion).getSubTitle().get(childPosition)).getSubtitle());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/*
	 * Layout Holders
	 */
	static class GroupViewHolder {
		private TextView mTxtGroup;
	}
	
	static class ChildViewHolder {
		private TextView mTxtChild;
	}

}
