/*
 * Adapts a list of category entries into grid cells that each show an image and a name, and opens
 * the commodity screen for the tapped category. The constructor needs an Activity context whose
 * application is GoManApplication, because it builds its image loader from that application's slow
 * thread pool. getView fills a new or recycled cell and asks the loader for the image. When the
 * image arrives later, the loader's callback sets it on the UI thread and calls
 * notifyDataSetChanged so the grid redraws. The click handler checks connectivity before starting
 * CommodityActivity with the category's name and id.
 */
package com.fenvatia.goman.chose.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.chose.ui.CommodityActivity;
import com.fenvatia.goman.model.CategoryBoutique;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.NetWorkUtil;
import com.fenvatia.goman.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MyGridViewAdapter extends BaseAdapter {
	Context mContext;
	List<CategoryBoutique> items = new ArrayList<CategoryBoutique>();
	LayoutInflater inflater;
	AsyncImageLoader asyncImageLoader;
	/**
	 * Holds the cell being bound right now; every getView call overwrites it, so the image
	 * callback captures its own copy instead of reading this field.
	 */
	ViewHolder holder;
	int displayWidth;
	int itemWidth;
	int itemHeight;
	
	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
	public MyGridViewAdapter(Context mContext, List<CategoryBoutique> items, int displayWidth) {
		this.mContext = mContext;
		this.items = items;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.displayWidth = displayWidth;
		asyncImageLoader = new AsyncImageLoader(((GoManApplication) ((Activity) mContext)
				.getApplication()).getSlowThreadPool());
		// Splits the display width into three columns after taking off 16 px; for a 1080 px
		// display this gives (1080-16)/3 = 354.
		itemWidth = (displayWidth-16)/3;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_item);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					itemWidth,
					itemWidth));
			// These params replace the ones set just above, so the cell ends up square, with a
			// side equal to the image_width dimension cut to whole pixels by the int cast.
			convertView.setLayoutParams(new AbsListView.LayoutParams((int)mContext.getResources().getDimension(R.dimen.image_width),(int)mContext.getResources().getDimension(R.dimen.image_width)));
			// The holder rides on the view's tag so a recycled cell skips the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An entry with no image info, or one with an empty URL, falls to the placeholder branches
		// below, where the image view stretches to fill its cell.
		if (items.get(position).getImageInfo() != null) {
			final String url = items.get(position).getImageInfo().getUrl();
			if (!StringUtil.isEmpty(url)) {
				// A non-null return is shown at once. Otherwise the placeholder stays until the
				// callback delivers the bitmap to this cell.
				final ViewHolder cell = holder;
				Bitmap bitmap = asyncImageLoader.loadImage(url,
						new Callable<Bitmap>() {
							public Bitmap call() throws Exception {
								return asyncImageLoader.loadImageFromUrl(
										url, mContext);
							}
						}, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(
									final Bitmap imageDrawable, String imageUrl) {
								((Activity) mContext).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										if (imageDrawable != null) {
											ViewGroup.LayoutParams layoutParams = cell.iv.getLayoutParams();
											layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
											layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
											cell.iv.setImageBitmap(imageDrawable);
											cell.iv.setLayoutParams(layoutParams);
										}else{
											cell.iv.setImageResource(R.drawable.loading);
										}
										// Makes the grid call getView again for visible cells once
										// the bitmap is in place.
										notifyDataSetChanged();
									}
								});
							}
						});
				if (bitmap != null) {
					// A loaded bitmap is shown at its own size, since both dimensions are set to
					// WRAP_CONTENT.
					holder.iv.setImageBitmap(bitmap);
					ViewGroup.LayoutParams layoutParams = holder.iv.getLayoutParams();
					layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					holder.iv.setLayoutParams(layoutParams);
				}else{
					holder.iv.setImageResource(R.drawable.loading);
				}
			}else {
				holder.iv.setImageResource(R.drawable.loading);
				ViewGroup.LayoutParams layoutParams = holder.iv.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				holder.iv.setLayoutParams(layoutParams);
			}
		}else {
			holder.iv.setImageResource(R.drawable.loading);
			ViewGroup.LayoutParams layoutParams = holder.iv.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.iv.setLayoutParams(layoutParams);
		}
		// The name is set on every bind, whichever image branch ran.
		holder.tv.setText(items.get(position).getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the tap as an analytics event whose name includes the category name,
				// then stops with a toast when there is no network connection.
				if (items.get(position)!=null) {
					MobileProbe.onEvent(mContext, "点击精品分类-"+items.get(position).getName(), 1L);
					if (!NetWorkUtil.getNetworkConnectionStatus(mContext)) {
						Toast.makeText(mContext, ((Activity)mContext).getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						return;
					}
					Intent i = new Intent(mContext, CommodityActivity.class);
					i.putExtra("info", items.get(position).getName());
					i.putExtra("id", items.get(position).getId());
					// The same FROM_CHOSE constant is what MyListviewAdapter compares its source
					// marker against to pick a page key.
					i.putExtra("from",CommodityActivity.FROM_CHOSE);
					// The slide transition is applied through getParent(), so the context must be
					// an Activity hosted inside another activity.
					mContext.startActivity(i);
					((Activity)mContext).getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_up_no);
				}else{
					Toast.makeText(mContext, ((Activity)mContext).getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}

}
