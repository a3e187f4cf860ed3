/*
 * Adapter that binds each EptGroup in the caller's list to a group_list_item row showing icon,
 * name and last message. A new row looks up its three child views once and stores them in a
 * ViewHolder set as its tag. A recycled row gets the holder back from that tag instead of
 * searching its views again.
 */
package com.brinovik.bigfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovik.bigfish.R;
import com.brinovik.bigfish.entity.EptGroup;

import java.util.ArrayList;

/**
 * Binds EptGroup rows into the group_list_item layout. A group without an icon shows the
 * group_icon placeholder.
 */
public class GroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<EptGroup> mDatas;

	public GroupAdapter(Context context, ArrayList<EptGroup> datas) {
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position, not a group identifier, so IDs shift when the list changes
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list offers no recycled view; the holder tagged here is
		// read back in the else branch.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_list_item, parent, false);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.group_icon);
			holder.mName = (TextView) convertView.findViewById(R.id.group_name);
			holder.mLastInfo = (TextView) convertView.findViewById(R.id.group_last_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EptGroup group = mDatas.get(position);
		// Every field is set on each call, including the placeholder image, so a recycled row
		// never keeps the previous group's bitmap.
		if (group.getGroupIcon() != null) {
			holder.mIcon.setImageBitmap(group.getGroupIcon());
		} else {
			holder.mIcon.setImageResource(R.drawable.group_icon);
		}
		holder.mName.setText(group.getGroupName());
		holder.mLastInfo.setText(group.getGroupLastInfo());
		return convertView;
	}

	/**
	 * Caches the three child views of one row.
	 */
	private class ViewHolder {
		ImageView mIcon;
		TextView mName;
		TextView mLastInfo;
	}
}
