/*
 * Binds Category objects to type_item cells, recycling views through a holder. Each bind resets
 * the icon to a placeholder, then asks the AsyncImageLoader for the icon URL. Any bitmap it
 * returns at once is shown directly, and the supplied Callable tells it how to fetch the URL
 * through loadImageFromUrl. Its ImageCallback is run on the UI thread through the Activity and
 * rebinds the whole grid.
 */
package com.fenvatia.goman.classfication.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.goman.R;
import com.fenvatia.goman.model.Category;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.StringUtil;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sub-category grid cells with an icon and a name. getItem gives the Category. The context must be
 * an Activity, because image results are posted to its UI thread.
 */
public class TypeContentAdapter extends BaseAdapter {

	List<Category> contentList;
	Context mContext;
	AsyncImageLoader asyncImageLoader;

	public TypeContentAdapter(List<Category> contentList, Context mContext,
			AsyncImageLoader asyncImageLoader) {
		this.contentList = contentList;
		this.mContext = mContext;
		this.asyncImageLoader = asyncImageLoader;
	}

	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.type_item, null);
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(viewHolder);
		}
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		Category category = contentList.get(position);
		holder.tvName.setText(category.getName());
		// Reset the placeholder first so a recycled cell never shows the previous icon.
		holder.ivImage.setImageResource(R.drawable.loading);
		// Categories without an image, or with an empty URL, keep the placeholder and make no
		// loader call.
		if (category.getImageInfo() != null
				&& !StringUtil.isEmpty(category.getImageInfo().getUrl())) {
			final String url = category.getImageInfo().getUrl();
			Bitmap bitmap = asyncImageLoader.loadImage(url, new Callable<Bitmap>() {
				@Override
				public Bitmap call() throws Exception {
					// The loader decides when this runs; the Callable only says how to fetch this
					// url with the adapter's context.
					return asyncImageLoader.loadImageFromUrl(url, mContext);
				}
			}, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Rebinding shows the now cached icon in whichever cell holds it.
							if (imageBitmap != null) {
								// Only a non-null result triggers the rebind, so a failed fetch
								// leaves the placeholder without refreshing the grid.
								notifyDataSetChanged();
							}
						}
					});
				}
			});
			// A null return leaves the placeholder set above until the callback's rebind.
			if (bitmap != null) {
				holder.ivImage.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView ivImage;
		TextView tvName;
	}
}
