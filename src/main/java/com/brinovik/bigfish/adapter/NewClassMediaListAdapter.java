/*
 * Shows a list of EptNewClassMediaInfo rows using the view-holder pattern. Each new row inflates
 * new_class_media_list once and caches its five child views. Every bind then copies the icon,
 * group name, user info, media info and primary content from the entity at that position. The list
 * is kept by reference and handed back by getData.
 */
package com.brinovik.bigfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovik.bigfish.R;
import com.brinovik.bigfish.entity.EptNewClassMediaInfo;
import com.brinovik.bin.RoundImageView;

import java.util.List;

public class NewClassMediaListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<EptNewClassMediaInfo> mDatas;
	private Context mContext = null;

	public NewClassMediaListAdapter(Context context,
			List<EptNewClassMediaInfo> datas) {
		mContext = context;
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
		return position;
	}

	/**
	 * Returns the same list the adapter reads, not a copy, so callers can edit it in place and
	 * then call notifyDataSetChanged.
	 */
	public List<EptNewClassMediaInfo> getData() {
		return mDatas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout params without attaching
			// it; ListView adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.new_class_media_list, parent, false);
			holder = new ViewHolder();
			holder.mImg = (RoundImageView) convertView
					.findViewById(R.id.user_head);
			holder.mTitle = (TextView) convertView.findViewById(R.id.info_title);
			holder.mUserInfo = (TextView) convertView.findViewById(R.id.user_info);
			holder.mMediaInfo = (TextView) convertView.findViewById(R.id.media_info);
			holder.mPrimaryCon = (TextView) convertView.findViewById(R.id.info_con);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EptNewClassMediaInfo info = mDatas.get(position);
		// The icon is a Bitmap the entity already holds; no loading happens here.
		holder.mImg.setImageBitmap(info.getGroupIcon());
		holder.mTitle.setText(info.getGroupName());
		holder.mUserInfo.setText(info.getUserInfo());
		holder.mMediaInfo.setText(info.getMediaInfo());
		String priCon = info.getPrimaryCon();
		holder.mPrimaryCon.setText(priCon);
		
		// A null or empty primary content hides the view. VISIBLE must be set again because a
		// recycled row may have been hidden.
		if (priCon == null || priCon.length() == 0) {
			holder.mPrimaryCon.setVisibility(View.GONE);
		} else {
			holder.mPrimaryCon.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private class ViewHolder {
		RoundImageView mImg;
		TextView mTitle;
		TextView mUserInfo;
		TextView mMediaInfo;
		TextView mPrimaryCon;
	}

}
