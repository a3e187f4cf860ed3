/*
 * Adapter that shows each EptDoc of the caller's list as one doc_list_item row holding the
 * document title. Because it keeps the caller's list, changes to that list appear after
 * notifyDataSetChanged. Row IDs are simply positions.
 */
package com.brinovik.bigfish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovik.bigfish.R;
import com.brinovik.bigfish.entity.EptDoc;

import java.util.ArrayList;

/**
 * Shows the title of each EptDoc in the doc_list_item layout. The caller's list is kept.
 */
public class DocAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<EptDoc> mDatas;

	public DocAdapter(Context context, ArrayList<EptDoc> datas) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The doc_list_item root must itself be a TextView, because the row is cast directly. A
		// recycled row is reused and only its text is reset.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.doc_list_item, parent, false);
		}
		((TextView) convertView).setText(mDatas.get(position).getDocTitle());
		return convertView;
	}
}
