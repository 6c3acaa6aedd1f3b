/*
 * Binds a list of Commodity objects to grid cells inflated from search_item, using a view holder
 * so recycled cells skip the view lookups. The price text and the first image URL are read fresh
 * from the list on each bind, and the shared ImageLoader is told which URL each picture view
 * should now show.
 */
package com.fenvatia.goman.classfication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.goman.R;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.model.ImageInfo;
import com.fenvatia.goman.util.ImageLoader;
import com.fenvatia.goman.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result grid: each cell shows a commodity's first picture and its lowest price. It keeps
 * the caller's list itself, so items the caller adds show after notifyDataSetChanged.
 */
public class SearchAdapter extends BaseAdapter {

	ArrayList<Commodity> list;
	Context mContext;
	ImageLoader imageLoader;

	public SearchAdapter(ArrayList<Commodity> list, Context mContext, ImageLoader imageLoader) {
		this.list = list;
		this.mContext = mContext;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new cell gets a holder; a recycled convertView already carries one in its tag
		// from an earlier pass.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_item, null);
			viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Commodity commodity = list.get(position);
		holder.tvPrice.setText("¥" + StringUtil.getLowPrice(commodity.getPrice()));
		List<ImageInfo> imageInfos = commodity.getImageInfos();
		// A null or empty image list still calls displayImage, with null, so each bind makes
		// exactly one loader call for the cell, whatever the item.
		if (imageInfos != null && !imageInfos.isEmpty()) {
			imageLoader.displayImage(imageInfos.get(0).getUrl(), holder.ivPic);
		} else {
			imageLoader.displayImage(null, holder.ivPic);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivPic;
		TextView tvPrice;
	}
}
