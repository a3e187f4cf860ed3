/*
 * Feeds a ListView from a list of IInfoListViewItem entries, each with a type (0, 1 or 2) and a
 * map of values keyed by name. getView picks one of three row layouts by that type, inflates it
 * only when no recycled view is given, and caches its child views in a holder stored under a
 * per-type tag key. It then fills text fields and images from the item's map. Images go through
 * the ImageLoader singleton, using one set of display options built in the constructor.
 */
package com.brinovik.bigfish.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brinovik.bigfish.R;
import com.brinovik.bigfish.inter.IInfoListViewItem;

import java.util.ArrayList;

public class InfoListViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<IInfoListViewItem> listDatas;
	/**
	 * Shared by every ImageLoader call in getView and built once, so binding a row doesn't rebuild
	 * the options.
	 */
	DisplayImageOptions mOptions;

	public InfoListViewAdapter(Context context,
			ArrayList<IInfoListViewItem> mItems) {
		// The caller's list is stored, not copied, so changes to it show up after
		// notifyDataSetChanged.
		this.listDatas = mItems;
		mLayoutInflater = (LayoutInflater) (context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Loading, empty URI and failure all show the same placeholder; RGB_565 uses 2 bytes per
		// pixel against 4 for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.emotion_lanqiu) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.emotion_lanqiu)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.emotion_lanqiu) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 是否緩存都內存中
				.cacheOnDisc(true)// 是否緩存到sd卡上
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.resetViewBeforeLoading(true)
				// 是否设置为在加载前重置 ImageView
				.displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少
				.displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间

				.build();// 构建完成
	}

	/**
	 * ListView recycles a row only into an item of the same type, so this value must lie in 0 to
	 * getViewTypeCount() - 1, which here is 0, 1 or 2.
	 */
	@Override
	public int getItemViewType(int position) {
		return listDatas.get(position).type;
	}

	@Override
	public int getViewTypeCount() {

		// Must match the number of layouts getView can inflate, one per switch case.
		return 3;
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IInfoListViewItem listItem = listDatas.get(position);
		int Type = getItemViewType(position);

		ViewHolderfirstType viewHolderfirstType = null;
		ViewHoldersecondType viewHoldersecondType = null;
		ViewHolderThreeType viewHolderThreeType = null;
		// A null convertView means there is no recycled row: inflate this type's layout, look up
		// its children once and tag the holder under a key for that type.
		if (convertView == null) {
			switch (Type) {
			case 0:
				viewHolderfirstType = new ViewHolderfirstType();
				convertView = mLayoutInflater.inflate(
						R.layout.info_list_item_style1, null);
				viewHolderfirstType.tv_first_theme = (TextView) convertView
						.findViewById(R.id.tv_first_theme);
				viewHolderfirstType.info = (TextView) convertView
						.findViewById(R.id.info);
				viewHolderfirstType.pic1 = (ImageView) convertView
						.findViewById(R.id.main_pic1);
				convertView.setTag(R.id.infoType1, viewHolderfirstType);
				break;
			case 1:
				viewHoldersecondType = new ViewHoldersecondType();
				convertView = mLayoutInflater.inflate(
						R.layout.info_list_item_style2, null);
				viewHoldersecondType.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHoldersecondType.info = (TextView) convertView
						.findViewById(R.id.info);
				viewHoldersecondType.pic1 = (ImageView) convertView
						.findViewById(R.id.main_pic1);
				viewHoldersecondType.pic2 = (ImageView) convertView
						.findViewById(R.id.main_pic2);
				viewHoldersecondType.pic3 = (ImageView) convertView
						.findViewById(R.id.main_pic3);
				convertView.setTag(R.id.infoType2, viewHoldersecondType);
				break;
			case 2:
				viewHolderThreeType = new ViewHolderThreeType();
				convertView = mLayoutInflater.inflate(
						R.layout.info_list_item_style3, null);
				viewHolderThreeType.et_three_theme = (TextView) convertView
						.findViewById(R.id.et_three_theme);
				viewHolderThreeType.info = (TextView) convertView
						.findViewById(R.id.info);
				viewHolderThreeType.pic1 = (ImageView) convertView
						.findViewById(R.id.main_pic1);
				convertView.setTag(R.id.infoType3, viewHolderThreeType);
				break;
			}
		} else {
			// A recycled view always came from a row of the same type, so the holder is read back
			// with that type's tag key.
			switch (Type) {
			case 0:
				viewHolderfirstType = (ViewHolderfirstType) convertView
						.getTag(R.id.infoType1);
				break;
			case 1:
				viewHoldersecondType = (ViewHoldersecondType) convertView
						.getTag(R.id.infoType2);
				break;
			case 2:
				viewHolderThreeType = (ViewHolderThreeType) convertView
						.getTag(R.id.infoType3);
				break;
			}
		}
		// Each case calls toString() on the map values it reads, so each of those keys must be
		// present and non-null; for example, a type 1 item needs title, info, pic1, pic2 and pic3.
		switch (Type) {
		case 0:
			viewHolderfirstType.tv_first_theme.setText(listItem.map
					.get("Theme").toString());
			viewHolderfirstType.info.setText(listItem.map.get("info")
					.toString());
			// resetViewBeforeLoading in mOptions clears the recycled row's old image before the
			// new one arrives.
			ImageLoader.getInstance().displayImage(
					listItem.map.get("pic1").toString(),
					viewHolderfirstType.pic1, mOptions);

			break;
		case 1:
			viewHoldersecondType.title.setText(listItem.map.get("title")
					.toString());
			viewHoldersecondType.info.setText(listItem.map.get("info")
					.toString());
			ImageLoader.getInstance().displayImage(
					listItem.map.get("pic1").toString(),
					viewHoldersecondType.pic1, mOptions);
			ImageLoader.getInstance().displayImage(
					listItem.map.get("pic2").toString(),
					viewHoldersecondType.pic2, mOptions);
			ImageLoader.getInstance().displayImage(
					listItem.map.get("pic3").toString(),
					viewHoldersecondType.pic3, mOptions);
			break;
		case 2:
			ImageLoader.getInstance().displayImage(
					listItem.map.get("pic1").toString(),
					viewHolderThreeType.pic1, mOptions);
			viewHolderThreeType.et_three_theme.setText(listItem.map.get("Theme")
					.toString());
			viewHolderThreeType.info.setText(listItem.map.get("info")
					.toString());

			break;
		}
		return convertView;
	}

	/**
	 * Child views of a type 0 row, from info_list_item_style1.
	 */
	class ViewHolderfirstType {
		TextView tv_first_theme;
		TextView info;
		ImageView pic1;

	}

	/**
	 * Child views of a type 1 row, from info_list_item_style2: a title, info text and three
	 * images.
	 */
	class ViewHoldersecondType {
		TextView title;
		TextView info;
		ImageView pic1;
		ImageView pic2;
		ImageView pic3;
	}

	/**
	 * Child views of a type 2 row, from info_list_item_style3; getView fills pic1, et_three_theme
	 * and info.
	 */
	class ViewHolderThreeType {
		ImageView pic1;
		TextView et_three_theme;
		TextView tv_three_content;
		TextView info;

	}
}
