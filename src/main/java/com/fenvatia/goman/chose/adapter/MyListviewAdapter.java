/*
 * Lays out commodities as list rows that hold one to three pictures each, with each row's size
 * picked at random when data is set or added. The constructor and updateDatas pass items to
 * getViewByRandom, which appends rows to commodityShowList. getCount and getView read only those
 * rows, while datas keeps the flat list used to find a tapped item's position. getView sizes each
 * picture as a square share of the display width, loads it through the shared AsyncImageLoader,
 * and wires a tap to intoDeatail. intoDeatail hands the whole list and the tapped item's index to
 * ProductInfoActivity.
 */
package com.fenvatia.goman.chose.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.goman.R;
import com.fenvatia.goman.chose.ui.CommodityActivity;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.model.ImageInfo;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class MyListviewAdapter extends BaseAdapter {
	Context mContext;
	private List<Commodity> datas = new ArrayList<Commodity>();
	/**
	 * Each array is one displayed row, in display order; its length decides how many of the three
	 * frames getView shows.
	 */
	private List<Commodity[]> commodityShowList = new ArrayList<Commodity[]>();

	/**
	 * Gap in pixels between pictures and above each row.
	 */
	int padding = 4;
	LayoutInflater inflater;
	AsyncImageLoader asyncImageLoader;
	Display display;
	
	String sort;
	String sortType;
	String mAdvertisementId;
	/**
	 * Source marker from the caller; intoDeatail maps an empty value, FROM_CHOSE, or anything else
	 * to one of three page keys.
	 */
	String tag;

	public MyListviewAdapter(List<Commodity> datas, Context mContext,
			AsyncImageLoader asyncImageLoader, String advertisementId,String from,final String sortType, final String sort) {
		this.mContext = mContext;
		this.datas = datas;
		this.asyncImageLoader = asyncImageLoader;
		this.mAdvertisementId = advertisementId;
		this.tag = from;
		this.sort = sort;
		this.sortType = sortType;
		getViewByRandom(datas);
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
	}

	public void updateDatas(List<Commodity> datas) {
		if (datas == null || datas.isEmpty())
			return;
		// Appends to the same list object the constructor received, then builds rows for the new
		// batch only, so existing rows keep their sizes; notifyDataSetChanged is not called here.
		this.datas.addAll(datas);
		getViewByRandom(datas);
	}

	@Override
	public int getCount() {
		return commodityShowList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return commodityShowList.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FrameLayout[] frameLayouts;
		if (convertView == null) {
			frameLayouts = new FrameLayout[3];
			convertView = inflater.inflate(R.layout.item, null);
			((LinearLayout) convertView).setOrientation(LinearLayout.HORIZONTAL);
			frameLayouts[0] = (FrameLayout) convertView
					.findViewById(R.id.frameLayout1);
			frameLayouts[1] = (FrameLayout) convertView
					.findViewById(R.id.frameLayout2);
			frameLayouts[2] = (FrameLayout) convertView
					.findViewById(R.id.frameLayout3);
			// The tag stores the three frames so a recycled row reuses them without new lookups.
			convertView.setTag(frameLayouts);
		} else {
			frameLayouts = (FrameLayout[])convertView.getTag();
		}
		Commodity[] infos = commodityShowList.get(position);
		// The first frame gets left padding and the others only right padding, so neighbouring
		// pictures are separated by a single 4 px gap rather than two.
		frameLayouts[0].setPadding(padding, padding, padding, 0);
		switch (infos.length) {
		case 1:
			frameLayouts[1].setVisibility(View.GONE);
			frameLayouts[2].setVisibility(View.GONE);
			break;
		case 2:
			frameLayouts[1].setVisibility(View.VISIBLE);
			frameLayouts[2].setVisibility(View.GONE);
			frameLayouts[1].setPadding(0, padding, padding, 0);
			break;
		case 3:
			frameLayouts[1].setVisibility(View.VISIBLE);
			frameLayouts[2].setVisibility(View.VISIBLE);
			frameLayouts[1].setPadding(0, padding, padding, 0);
			frameLayouts[2].setPadding(0, padding, padding, 0);
			break;

		default:
			break;
		}

		for (int i = 0; i < infos.length; i++) {
			final Commodity commodity = infos[i];
			TextView tv = (TextView) frameLayouts[i].findViewById(R.id.tv_item);
			tv.setText("¥"+StringUtil.getLowPrice(commodity.getPrice()));
			final ImageView iv = (ImageView) frameLayouts[i]
					.findViewById(R.id.iv_item);
			
			ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
			// Divides the display width, minus n+1 gaps, among n pictures; for a 720 px display
			// and three pictures this is (720 - 4*4)/3 = 234, and the height copies the width so
			// each picture is square.
			layoutParams.width = (display.getWidth() - (padding * (infos.length + 1)))
					/ infos.length;
			layoutParams.height = layoutParams.width;
			iv.setLayoutParams(layoutParams);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intoDeatail(commodity);
				}
			});
			// Only the commodity's first image is used, so getImageInfos() must not be empty; the
			// suffix from ImageInfo.getDip depends on the display width and the row size.
			final String url = commodity.getImageInfos().get(0).getUrl()+ImageInfo.getDip(display.getWidth(), infos.length);
			Bitmap bitmap = asyncImageLoader.loadImage(url,
					new Callable<Bitmap>() {
						public Bitmap call() throws Exception {
							return asyncImageLoader.loadImageFromUrl(
									url, mContext);
						}
					}, new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(
								final Bitmap imageBitmap, String imageUrl) {
							((Activity) mContext).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (imageBitmap != null) {
										iv.setImageBitmap(imageBitmap);
									}else{
										iv.setImageResource(R.drawable.loading);
									}
									// Redraws the list once the downloaded bitmap is set.
									notifyDataSetChanged();
								}
							});
						}
					});
			if (bitmap != null) {
				iv.setImageBitmap(bitmap);
			}else{
				iv.setImageResource(R.drawable.loading);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		FrameLayout item;
		FrameLayout item2;
		FrameLayout item3;
	}

	public int getRandom() {
		Random ran = new Random();
		int temp = ran.nextInt();
		if (temp < 0) {
			temp = -temp;
		}
		return temp % 3;
	}

	// Splits the items into rows of one to three commodities, picking the row size at random
	public void getViewByRandom(List<Commodity> infos) {
		if (infos == null || infos.isEmpty())
			return;

		int start = 0;
		while (start < infos.size()) {
			int rowSize;
			// While more than three items remain the size is random; the final remainder of three
			// or fewer becomes one row. For seven items with random picks of 2 and then 3, the
			// rows hold 2, 3 and 2.
			if (infos.size() - start > 3) {
				rowSize = getRandom() + 1;
			} else {
				rowSize = infos.size() - start;
			}
			Commodity[] commodities = new Commodity[rowSize];
			for (int i = 0; i < rowSize; i++) {
				commodities[i] = infos.get(start + i);
			}
			commodityShowList.add(commodities);
			start += rowSize;
		}
	}
	
	public void intoDeatail(Commodity info) {
		MobileProbe.onEvent(mContext, "点击广告商品",1L);
		Intent i = new Intent(mContext, ProductInfoActivity.class);
		// Finds the tapped commodity's position in the flat list by id; if no id matches, the
		// index stays 0.
		int index = 0;
		for (int j = 0; j < datas.size(); j++) {
			if (info.getId().equals(datas.get(j).getId())) {
				index = j;
				break;
			}
		}
		// tag must be non-null here, because equals is called on it.
		if (tag.equals("")) {
			i.putExtra(ProductInfoActivity.PAGE_NAME,ProductInfoActivity.PAGE_KEY1);
		}else{
			if (tag.equals(CommodityActivity.FROM_CHOSE)) {
				i.putExtra(ProductInfoActivity.PAGE_NAME,ProductInfoActivity.PAGE_KEY2);
			}else {
				i.putExtra(ProductInfoActivity.PAGE_NAME,ProductInfoActivity.PAGE_KEY3);
			}
		}
		// sortType must parse as a decimal int or parseInt throws; sort becomes true only for the
		// string true, in any letter case.
		i.putExtra(ProductInfoActivity.SORTTYPE, Integer.parseInt(sortType));
		i.putExtra(ProductInfoActivity.SORT, Boolean.parseBoolean(sort));
		i.putExtra(ProductInfoActivity.TYPE_ID, mAdvertisementId);
		i.putExtra("index", index);
		// The detail screen gets a copy of the whole list through a static field rather than the
		// intent, and index picks the item it opens on.
		ArrayList<Commodity> data = new ArrayList<Commodity>();
		data.addAll(datas);
		ProductInfoActivity.productList = data;
		((Activity)mContext).startActivity(i);
		((Activity)mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_up_no);
	}

}
