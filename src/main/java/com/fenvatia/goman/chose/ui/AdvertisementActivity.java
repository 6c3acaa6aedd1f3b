/*
 * Shows a paged list of products for the advertisement id given in the launching intent, titled by
 * its "info" extra. init starts a first query at offset 0 on the application's fast thread pool
 * and builds the adapter on the UI thread. After that, each stop of scrolling with the last row
 * visible queries the next page and appends its new items. Results pass from worker to UI thread
 * through the datas field, and Alldatas keeps every item shown so far so repeated ids can be
 * dropped. onResume merges products placed in ProductInfoActivity.productList the same way.
 */
package com.fenvatia.goman.chose.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.chose.adapter.MyListviewAdapter;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementActivity extends Activity  implements  View.OnClickListener{
	LinearLayout container;
	ImageView title_left;
	RelativeLayout rl_loading;
	ImageView iv_loading;
	Display display;
	TextView tvTitle;
	MyListviewAdapter mAdapter;
	/**
	 * Latest page from the controller, written on a worker thread and read on the UI thread; set
	 * back to null after each successful merge.
	 */
	List<Commodity> datas=null;
	/**
	 * Every product added to the list so far; ids are compared against it to drop duplicates.
	 */
	List<Commodity> Alldatas=new ArrayList<Commodity>();
	ListView lv;
	AsyncImageLoader asyncImageLoader;
	LayoutInflater inflater;
	ViewGroup.LayoutParams layoutParams;
	ViewGroup.LayoutParams layoutParams_3;
	int padding=4;
	String mAdvertisementId;//传递进来的广告id
	boolean isLoading=false;//是否正在加载
	private int lastItem=0; //最后显示的Item
	private int firstItem=0; //第一个显示的Item
	private boolean loadData=false;//是否继续加载数据
	boolean touch=false;
	String lastId;
	/**
	 * The query offset is page*pageSize: the first query uses 0, the next 30, then 60.
	 */
	int pageSize=30;//一次加载的数据条数
	int page=0;//下次要加载的页
	int orderType=2;
	boolean isDec=false;		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad);
		MobileProbe.onCreate(this);
		// A new list starts without the products an earlier detail screen was given; onResume
		// only merges back what this list's own detail screen paged through.
		ProductInfoActivity.productList = null;
		init();
	}
	/**
	 * Sets up views and listeners and starts the first query; returns early, with no listeners or
	 * query, when the advertisement id extra is empty.
	 */
	public void init() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		title_left=(ImageView)findViewById(R.id.title_left);
		iv_loading=(ImageView)findViewById(R.id.iv_loading);
		rl_loading=(RelativeLayout)findViewById(R.id.rl_loading);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(AdvertisementActivity.this, R.anim.loading);
		iv_loading.startAnimation(hyperspaceJumpAnimation);
		
		tvTitle.setText(getIntent().getStringExtra("info"));
		mAdvertisementId=getIntent().getStringExtra("AdvertisementId");
		if(StringUtil.isEmpty(mAdvertisementId)){
			Toast.makeText(AdvertisementActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		title_left.setOnClickListener(this);
		title_left.setVisibility(View.VISIBLE);
		display=this.getWindowManager().getDefaultDisplay();
		// Images load on the slow pool while page queries run on the fast pool.
		asyncImageLoader = new AsyncImageLoader(((GoManApplication)getApplication()).getSlowThreadPool());
		lv=(ListView) findViewById(R.id.lv);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//最后可见的item
				lastItem = firstVisibleItem + visibleItemCount - 1;  
				firstItem=firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging starts only when scrolling stops with the last adapter row visible and no
				// page is loading. mAdapter stays null until the first page has items, so no further
				// page is requested before then.
				if (mAdapter != null && !isLoading && lastItem == mAdapter.getCount() - 1&&scrollState==SCROLL_STATE_IDLE) {//判断最后可见item是否达到适配器中的总数减去1，且滚动已停止
					//加载新的对象
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							//显示正在加载的图标
							rl_loading.setVisibility(View.VISIBLE);
							isLoading=true;
						}
					});
					
					((GoManApplication)getApplication()).getFastThreadPool().execute(new Runnable() {
						
						@Override
						public void run() {
							MobileProbe.onEventBegin(AdvertisementActivity.this, "加载广告商品时间");
							try {
								// page is advanced only when the query returns, so after a failure
								// the next idle scroll at the end asks for the same offset again.
								datas=((GoManApplication)getApplication()).getController().queryHeardRebateCommodity(mAdvertisementId, pageSize, page*pageSize, orderType, isDec);
								page+=1;
							} catch (Exception e) {
								StringUtil.getMessage(AdvertisementActivity.this, e.getMessage());
							}
							MobileProbe.onEventEnd(AdvertisementActivity.this, "加载广告商品时间");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									//隐藏正在加载的图标
									rl_loading.setVisibility(View.GONE);
									isLoading=false;
									if(datas!=null&&!datas.isEmpty()){
										//1.将上次取过来的商品与此次取过来的商品进行对比
										for (int i = 0; i < Alldatas.size(); i++) {
											for (int j = 0; j < datas.size(); j++) {
												if(Alldatas.get(i).getId().equals(datas.get(j).getId())){//如果已经存在，重复，删除
													datas.remove(j);
													break;
												}
											}
										}
										Alldatas.addAll(datas);
										lastId=Alldatas.get(Alldatas.size()-1).getId();
										// Only the new, deduplicated items are handed to the
										// adapter before it is told to refresh.
										mAdapter.updateDatas(datas);
										mAdapter.notifyDataSetChanged();
										datas=null;
									}else{
										Toast.makeText(AdvertisementActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					});
				}else if(firstItem==0&&scrollState==SCROLL_STATE_IDLE){
					// When scrolling stops at the top of the list, this only writes a verbose log
					// line.
					Log.v("ss", "wwwwwwwww");
				}
				
			}
		});
		
		((GoManApplication)getApplication()).getFastThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				MobileProbe.onEventBegin(AdvertisementActivity.this, "加载广告商品时间");
				try {
					// The first page always starts at offset 0, after which page becomes 1.
					datas=((GoManApplication)getApplication()).getController().queryHeardRebateCommodity(mAdvertisementId, pageSize, 0, orderType, isDec);
					Log.v("data", datas.size()+"");
					page+=1;
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							//隐藏正在加载的图标
							iv_loading.setAnimation(null);
			        		iv_loading.setVisibility(View.GONE);
						}
					});
					StringUtil.getMessage(AdvertisementActivity.this, e.getMessage());
					// Returning here skips the end event and the UI update, so no adapter is
					// created.
					return;
				}
				MobileProbe.onEventEnd(AdvertisementActivity.this, "加载广告商品时间");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						//隐藏正在加载的图标
						iv_loading.setAnimation(null);
		        		iv_loading.setVisibility(View.GONE);
		        		
						if(datas!=null&&!datas.isEmpty()){
							Alldatas.addAll(datas);
							lastId=datas.get(datas.size()-1).getId();
							// The adapter is built with the first page list, the advertisement id,
							// an empty string, and the sort type and direction as strings.
							mAdapter=new MyListviewAdapter(datas, AdvertisementActivity.this, asyncImageLoader, mAdvertisementId,"",orderType+"", isDec+"");
							lv.setAdapter(mAdapter);
							// Clearing the field does not affect the list object the adapter was
							// given.
							datas=null;
						}else{
			        		Toast.makeText(AdvertisementActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
		});
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			// overridePendingTransition must follow finish to replace the default exit animation
			// with the slide-out.
			finish();
			overridePendingTransition(R.anim.slide_up_no,R.anim.slide_right_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
		//商品详情返回
		if(ProductInfoActivity.productList!=null){//商品详情返回了商品，去重后追加显示
			// On the UI thread, where the list reads Alldatas and the adapter.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The same id-based pass as in paging, but it removes matches from the shared
					// list itself, so only unseen products remain.
					for (int i = 0; i < Alldatas.size(); i++) {
						for (int j = 0; j < ProductInfoActivity.productList.size(); j++) {
							if(Alldatas.get(i).getId().equals(ProductInfoActivity.productList.get(j).getId())){
								ProductInfoActivity.productList.remove(j);
								break;
							}
						}
					}
					if(ProductInfoActivity.productList !=null&&!ProductInfoActivity.productList.isEmpty()){
						Alldatas.addAll(ProductInfoActivity.productList);
						// Without an adapter, meaning no first page was shown, the products go
						// into Alldatas but nothing is displayed.
						if(mAdapter!=null){
							mAdapter.updateDatas(ProductInfoActivity.productList);
							// This already runs on the UI thread, so the nested post runs right
							// away.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mAdapter.notifyDataSetChanged();
								}
							});
							
						}
					}
					
				}
			});
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobileProbe.onResume in onResume.
		MobileProbe.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats from a held key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_no,R.anim.slide_right_out);
		}
		// False is returned in every case, so the key event is reported as not handled.
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
