/*
 * Binds a list of collected commodities to rows that show a title, the lowest price, a thumbnail
 * and a category icon, each row with buy and remove buttons. getView refills a recycled row
 * through the ViewHoler stored in its tag and starts image loads whose callbacks draw only if the
 * row's ImageView tag still matches. One click listener reads the Commodity from the button's tag.
 * Buy shows a progress dialog and asks TopClientUtil for a link, which comes back through
 * topCallback to toBuy and opens BuyActivity. Remove calls the controller on the fast thread pool,
 * then drops the item on the UI thread. The context must be an Activity, and a CollectionActivity
 * for clicks and link callbacks.
 */
package com.fenvatia.goman.collection.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.collection.ui.CollectionActivity;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.model.ImageInfo;
import com.fenvatia.goman.productinfo.ui.BuyActivity;
import com.fenvatia.goman.ui.view.MyProgressDialog;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.TopClientUtil;

import java.util.List;
import java.util.concurrent.Callable;

public class CollectAdapter extends BaseAdapter{

	/**
	 * The remove action shrinks this list in place on the UI thread, and updateList swaps in a new
	 * reference.
	 */
	List<Commodity> commodityList;
	Context context;
	AsyncImageLoader asyncImageLoader;
	/**
	 * topCallback is a field initializer, so it is already set when the constructor body passes it
	 * here.
	 */
	TopClientUtil topClientUtil;
	/**
	 * Replaced on every buy click, so only the latest dialog is held and later dismissed.
	 */
	MyProgressDialog myProgressDialog;
	public CollectAdapter(List<Commodity> commodityList,Context context,AsyncImageLoader asyncImageLoader) {
		this.commodityList = commodityList;
		this.context = context;
		this.asyncImageLoader = asyncImageLoader;
		topClientUtil = new TopClientUtil(topCallback);
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, then redraws every row.
	 */
	public void updateList(List<Commodity> commodityList){
		this.commodityList = commodityList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commodityList.size();
	}

	@Override
	public Object getItem(int position) {
		return commodityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift after a removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per new row; a recycled row gets its holder back from the
		// tag.
		if(convertView == null){
			ViewHoler viewHoler = new ViewHoler();
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_item, null);
			viewHoler.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			viewHoler.ivBuy = (ImageView) convertView.findViewById(R.id.ivBuy);
			viewHoler.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHoler.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			viewHoler.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHoler.ivCollect = (ImageView) convertView.findViewById(R.id.ivCollect);
			viewHoler.type = (ImageView) convertView.findViewById(R.id.type);
			convertView.setTag(viewHoler);
		}
		
		final ViewHoler holder = (ViewHoler) convertView.getTag();
		
		holder.tvTitle.setText(commodityList.get(position).getName());
		// Tags are set again on each bind, so a recycled row's buttons act on the item it now
		// shows.
		holder.ivBuy.setOnClickListener(clickListener);
		holder.ivCollect.setOnClickListener(clickListener);
		holder.ivBuy.setTag(commodityList.get(position));
		holder.ivCollect.setTag(commodityList.get(position));
		holder.tvPrice.setText("￥ " + StringUtil.getLowPrice(commodityList.get(position).getPrice()));
		final List<ImageInfo> imageInfos = commodityList.get(position).getImageInfos();
		// Reset the placeholder first so a recycled row never shows the previous item's picture.
		// The tag names the picture the row now wants; a late load for another one is dropped.
		holder.ivPic.setImageResource(R.drawable.loading);
		holder.ivPic.setTag(null);
		if(imageInfos != null && !imageInfos.isEmpty()){
			// Only the first image is used, with the ImageInfo.jpg_160x160 suffix added to its
			// URL.
			final String bmpUrl = imageInfos.get(0).getUrl() + ImageInfo.jpg_160x160;
			holder.ivPic.setTag(bmpUrl);
			if(!StringUtil.isEmpty(bmpUrl)){
				// A non-null return is drawn at once; otherwise the callback below draws the
				// bitmap later, if the tag still names it.
				Bitmap bitmap = asyncImageLoader.loadImage(bmpUrl, new Callable<Bitmap>() {
					@Override
					public Bitmap call() throws Exception {
						return asyncImageLoader.loadImageFromUrl(bmpUrl,context);
					}
				}, new AsyncImageLoader.ImageCallback() {					
					@Override
					public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {
						((Activity)context).runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								if(imageBitmap != null && bmpUrl.equals(holder.ivPic.getTag())){
									holder.ivPic.setImageBitmap(imageBitmap);
								}
							}
						});
					}
				});
				if(bitmap != null){
					holder.ivPic.setImageBitmap(bitmap);
				}
			}
		}
		
		//获取分类icon
		holder.type.setImageResource(R.drawable.loading);
		// The tag is the URL this row now wants, possibly empty, so a late icon for an earlier
		// item is ignored.
		holder.type.setTag(commodityList.get(position).typeUrl);
		// With no cached category icon, look it up in the background. A found icon is stored on
		// the commodity on the UI thread, and the refresh reruns getView, which takes the else
		// branch. An empty answer refreshes nothing, so it is not asked again at once.
		if(StringUtil.isEmpty(commodityList.get(position).typeUrl)){
			if(!StringUtil.isEmpty(commodityList.get(position).getTaobaoCommodityId())){
				// The commodity object is captured rather than the position, so the icon is stored
				// on the right item even if the list changes meanwhile.
				final Commodity item = commodityList.get(position);
				final String id = commodityList.get(position).getTaobaoCommodityId();
				((GoManApplication)((Activity) context).getApplication()).getFastThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						
						final String typeUrl = ((GoManApplication)((Activity) context).getApplication()).getController().queryCategoryCommodityIcon(id);
						if (StringUtil.isEmpty(typeUrl))
							return; 
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								item.typeUrl = typeUrl;
								notifyDataSetChanged();
							}
						});
					}
				});
		     }
		}else {
			// The same cached-or-callback flow as the thumbnail, checked against the type view's
			// tag.
			final String url = commodityList.get(position).typeUrl;
			Bitmap bitmap = asyncImageLoader.loadImage(url, new Callable<Bitmap>() {
				@Override
				public Bitmap call() throws Exception {
					return asyncImageLoader.loadImageFromUrl(url,context);
				}
			}, new AsyncImageLoader.ImageCallback() {					
				@Override
				public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {
					((Activity)context).runOnUiThread(new Runnable() {							
						@Override
						public void run() {
							if(imageBitmap != null && url.equals(holder.type.getTag())){
								holder.type.setImageBitmap(imageBitmap);
							}
						}
					});
				}
			});
			if(bitmap != null){
				holder.type.setImageBitmap(bitmap);
			}
		}
		return convertView;
	}
	
	class ViewHoler{
		ImageView ivPic;
		ImageView ivBuy;
		ImageView ivCollect;
		TextView tvTitle;
		TextView tvPrice;
		TextView tvDate;
		ImageView type;
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag was set in getView; the null checks below skip a button that was never
			// bound.
			final Commodity commodity = (Commodity) v.getTag();
			switch (v.getId()) {
			case R.id.ivBuy:
				if(commodity != null){
					 myProgressDialog = new MyProgressDialog(context, R.style.mydialog);
					 myProgressDialog.show();
					// The answer arrives in topCallback; toBuy or the error path dismisses the
					// dialog.
					topClientUtil.getTopUrl(commodity,1);
				}
				break;
			case R.id.ivCollect:
				if(commodity != null) {
					// The login id is read on the UI thread before the background call.
					final String userId = Controller.getLoginId(context);
					((GoManApplication)((CollectionActivity)context).getApplication()).getFastThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							final String result = ((GoManApplication)((CollectionActivity)context).getApplication()).getController().delCommodityCollect(commodity.getId(), userId);
							((CollectionActivity)context).runOnUiThread(new Runnable() {				
								@Override
								public void run() {
									// Only the string "0" counts as failure; any other result
									// removes the item locally.
									if(result.equals("0")){
										Toast.makeText(context, R.string.discollect_fail, Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(context, R.string.discollect_success, Toast.LENGTH_SHORT).show();
										// List.remove(Object) drops the first element equal to
										// this commodity, and the refresh redraws the rows.
										commodityList.remove(commodity);
										notifyDataSetChanged();
									}
								}
							});
						}
					});
					
				}
				break;			
			default:
				break;
			}
		}
	};
	
	/**
	 * Both methods finish on the UI thread: callBackUrl hands off to toBuy, which posts itself
	 * there.
	 */
	TopClientUtil.TopCallback topCallback = new TopClientUtil.TopCallback() {
		
		@Override
		public void callBackUrl(final String url, final int state) {
			toBuy(url);
		}

		@Override
		public void callBackError(final String originUrl,int state) {
			((CollectionActivity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On error, a non-empty original link still opens the buy page;
							// without one the dialog is closed and a message is shown.
							if(!StringUtil.isEmpty(originUrl)){
								toBuy(originUrl);
							}else{
								if(myProgressDialog != null && myProgressDialog.isShowing()){
									myProgressDialog.dismiss();
								}
								Toast.makeText(context, R.string.no_get_detail, Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	};
	/**
	 * Opens BuyActivity with the link under the "url" extra and a slide animation, or shows a
	 * message if the link is empty; the dialog is dismissed in both cases, and the work is posted
	 * so any thread may call this.
	 */
	public void toBuy(final String url){
		((CollectionActivity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!StringUtil.isEmpty(url)){
					Intent intent = new Intent(context, BuyActivity.class);
					intent.putExtra("url", url);
					context.startActivity(intent);
					((CollectionActivity)context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_no);
					Log.i("url", "url = " + url);
				}else{
					Toast.makeText(context, R.string.no_get_detail, Toast.LENGTH_LONG).show();
				}
				if(myProgressDialog != null && myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
			}
		});
	}
	
}
