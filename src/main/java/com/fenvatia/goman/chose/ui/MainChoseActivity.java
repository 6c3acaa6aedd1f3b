/*
 * Shows a screen with an auto-rotating banner of ad images above a grid of categories, both inside
 * one ScrollView. init runs on creation and, when the network is up, calls initAdData, which shows
 * a progress dialog and works on a pool thread. That thread fetches the ads and builds the gallery
 * on the UI thread, then fetches the categories through initCategoryData, and finally runs a
 * one-time update check in dataProcess. RefreshTask moves the banner forward every 3000 ms through
 * ad_handler, pausing while a finger holds the gallery. The task is stopped in onPause and started
 * again in onResume.
 */
package com.fenvatia.goman.chose.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.chose.adapter.MyGridViewAdapter;
import com.fenvatia.goman.model.Advertisement;
import com.fenvatia.goman.model.CategoryBoutique;
import com.fenvatia.goman.softupdate.DownloadThread;
import com.fenvatia.goman.softupdate.SoftUpdate;
import com.fenvatia.goman.ui.view.ChooseGridView;
import com.fenvatia.goman.ui.view.FlingGallery;
import com.fenvatia.goman.ui.view.GoManDialog;
import com.fenvatia.goman.ui.view.MyProgressDialog;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.NetWorkUtil;
import com.fenvatia.goman.util.StringUtil;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * FlingGallery calls OnChanged with the current page and onItemClick with a tapped page;
 * DownloadThread reports back through downloadFinish.
 */
public class MainChoseActivity extends Activity implements View.OnClickListener,FlingGallery.OnChangedListener,DownloadThread.DownloadResultListener{
	
	/**region 变量**/
	LinearLayout guidePointLayout;
	RelativeLayout head;
	LayoutInflater inflater;
	ScrollView sv;
	ChooseGridView my_gridview;
	RelativeLayout headView;
	FlingGallery mGallery;
	/**广告数据*/
	List<Advertisement> ads = null;
	/**分类数据*/
	List<CategoryBoutique> directory = null;
	/**
	 * Filled in order from the children of guidePointLayout, one per ad; slots without an ad stay
	 * null and changePoint skips them.
	 */
	ImageView[] points = new ImageView[8];
	AsyncImageLoader asyncImageLoader;
	Display display;
	/**
	 * Built in a field initializer, so the Handler binds to the main thread's Looper and
	 * RefreshTask runs on the UI thread.
	 */
	Handler ad_handler = new Handler();
	RefreshTask refreshTask = null;
	/**
	 * True while refreshTask is posted, so onPause removes it and onResume posts it only once.
	 */
	private boolean refreshing = false;
	TextView tvTitle;
	MyGridViewAdapter mMyGridViewAdapter;
	MyProgressDialog myProgressDialog;
	//下载组件模块
	boolean checkUpdate = false;
	ImageView iv_loading;
	/**endregion*/
	GalleryOnTouchListener onTouchListener = new GalleryOnTouchListener();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chose);
        init();
    }
	/**
	 * headView must be inflated before initScroll adds it and before guidePointLayout is looked up
	 * in it, and the dialog must exist before initAdData checks isShowing. With no network only a
	 * toast appears; onResume tries again later.
	 */
	public void init(){
		MobileProbe.onCreate(this);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.choose));
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		sv = (ScrollView)findViewById(R.id.sv);
		sv.setOnTouchListener(onTouchListener);
		display = getWindowManager().getDefaultDisplay();
		asyncImageLoader = new AsyncImageLoader(((GoManApplication)getApplication()).getSlowThreadPool());
		headView = (RelativeLayout)inflater.inflate(R.layout.ad_gallery, null); 
		initScroll();
		guidePointLayout = (LinearLayout)headView.findViewById(R.id.guidePointLayout);
		my_gridview = (ChooseGridView)findViewById(R.id.my_gridview);
		myProgressDialog = new MyProgressDialog(this, R.style.mydialog);
		myProgressDialog.setCancelable(false);
		if(!NetWorkUtil.getNetworkConnectionStatus(this)){
			Toast.makeText(this,getResources().getString(R.string.no_network) , Toast.LENGTH_SHORT).show();
		}else{
			initAdData();
		}
	}
	/**初始化分类数据**/
	public void initCategoryData(){
		// Skips the fetch when categories are already loaded, but still refreshes the grid and
		// calls dataProcess.
		if(directory == null){
			MobileProbe.onEventBegin(this, "加载精品分类时间");
			//获取分类数据块
			try {
				// Runs on the pool thread started by initAdData; on an exception directory stays
				// null and the grid is left empty.
				directory = ((GoManApplication)getApplication()).getController().queryCategoryBoutique();
			}catch (Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						myProgressDialog.hide();
					}
				});
				StringUtil.getMessage(this, e.getMessage());
			}
			MobileProbe.onEventEnd(this, "加载精品分类时间");
		}
		runOnUiThread(new Runnable(){
			public void run(){
				// The progress dialog is dismissed whatever came; the grid is set only when
				// categories arrive and are non-empty.
				myProgressDialog.dismiss();
				if(directory != null && !directory.isEmpty()){
						// The adapter is given the screen width for sizing its cells.
						mMyGridViewAdapter = new MyGridViewAdapter(MainChoseActivity.this, directory, display.getWidth());
						my_gridview.setAdapter(mMyGridViewAdapter);
					my_gridview.setOnScrollListener(null);
					sv.fullScroll(ScrollView.FOCUS_UP);
				}
			}
		});
		// Called on the same pool thread, so the update check does not block the UI thread.
		dataProcess();
	}
	/**初始化滚动条**/
	public void initScroll(){
		head = (RelativeLayout)findViewById(R.id.head);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headView.setLayoutParams(itemParams);
		head.addView(headView);
	}
	/**初始化滚动条的内容**/
	private FlingGallery initGallery(){  
		// The activity is passed as the listener for OnChanged and onItemClick, with the ad count
		// and screen width.
		mGallery = new FlingGallery(this, this,ads.size(),display.getWidth());
		mGallery.setLayoutParams(new WindowManager.LayoutParams(  
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
		mGallery.setIsGalleryCircular(true);
		// The array only sets the item count; getView ignores its labels and reads ads by
		// position.
		String[] mLabelArray = new String[ads.size()]; 
		mGallery.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mLabelArray) {

					public View getView(int position, View convertView,
							ViewGroup parent) {
						if (convertView == null) {
							convertView = new ImageView(MainChoseActivity.this);
							convertView.setLayoutParams(new WindowManager.LayoutParams(
									display.getWidth(), WindowManager.LayoutParams.FILL_PARENT));
						}
						final ImageView iv = (ImageView) convertView; 
						iv.setScaleType(ImageView.ScaleType.FIT_XY); 
						iv.setImageResource(R.drawable.loading); 
						final String url = ads.get(position).getImageInfo().getUrl();
						// A non-null result is shown at once; otherwise the loading image stays
						// until the callback delivers the bitmap.
						Bitmap bitmap = asyncImageLoader.loadImage(url,new Callable<Bitmap>() {
							@Override
							public Bitmap call() throws Exception {
								return asyncImageLoader.loadImageFromUrl(url,MainChoseActivity.this);
							}
						}, new AsyncImageLoader.ImageCallback(){
							public void imageLoaded(final Bitmap imageDrawable,
									String imageUrl) {
								runOnUiThread(new Runnable(){
									public void run(){
										if(imageDrawable!=null){
											iv.setImageBitmap(imageDrawable);
										}else{
											iv.setImageResource(R.drawable.loading);
										}
										// Tells the gallery to rebuild its views so the newly
										// loaded bitmap appears.
										notifyDataSetChanged();
									}
								});
							}
						});
						if(bitmap!=null){
							iv.setImageBitmap(bitmap);
						}else{
							iv.setImageResource(R.drawable.loading);
						}
						return iv;
					}
				});
		
		return mGallery;  
	}
	@Override
	public void OnChanged(int value) {
		// For example, value 2 lights points[2] and darkens every other filled point.
		changePoint(value);
	}
	@Override
	public void onItemClick(int position) {
		MobileProbe.onEvent(this, "点击主页广告信息",1L);
		Intent i = new Intent(this,AdvertisementActivity.class);
		i.putExtra("AdvertisementId", ads.get(position).getId()+"");
		i.putExtra("info", "折扣信息");
		startActivity(i);
		// The activity runs inside a parent activity, so the transition is applied there.
		getParent().overridePendingTransition(R.anim.slide_right_in,R.anim.slide_up_no);
	}
	public void onClick(View v) {}
	/**改变指示器的状态**/
	private void changePoint(int currentPage){
		for(int i = 0;i < points.length; i++){
			if(currentPage == i){
				if(points[i] != null){
					points[i].setImageResource(R.drawable.guide_point_light);
				}
			}else{
				if(points[i] != null){
					points[i].setImageResource(R.drawable.guide_point_dark);
				}
			}
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
		//加载数据
		if(NetWorkUtil.getNetworkConnectionStatus(this)){
			// Retries the load when an earlier attempt had no network or a fetch failed.
			if(ads == null || directory == null){
				initAdData();
			}
		}
		// Restarts the rotation that onPause stopped.
		if(refreshTask != null && !refreshing){
			refreshing = true;
			ad_handler.postDelayed(refreshTask, 3000);
		}
	}
	/**加载广告数据**/
	public void initAdData(){
		// The guard keeps two loads from running at once; the dialog stays up until
		// initCategoryData dismisses it.
		if(!myProgressDialog.isShowing()){
			myProgressDialog.show();
			((GoManApplication)getApplication()).getFastThreadPool().execute(new Runnable(){
				public void run(){
					
					// When ads are already loaded, the thread goes straight to the categories.
					if(ads == null){
						MobileProbe.onEventBegin(MainChoseActivity.this, "加载广告时间");
						try {
							ads = ((GoManApplication)getApplication()).getController().queryHeardRebate();
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									myProgressDialog.hide();
								}
							});
							StringUtil.getMessage(MainChoseActivity.this, e.getMessage());
						}
						MobileProbe.onEventEnd(MainChoseActivity.this, "加载广告时间");
						runOnUiThread(new Runnable(){
							public void run(){
								if(ads!=null && !ads.isEmpty()){
									for(int i=0;i<ads.size();i++){
										// Children of guidePointLayout are taken as ImageViews in
										// the same order as the ads.
										points[i] = (ImageView)guidePointLayout.getChildAt(i);
										points[i].setVisibility(View.VISIBLE);
									}
									mGallery = initGallery();
									LinearLayout fling_layout = (LinearLayout)findViewById(R.id.fling_layout);
									fling_layout.addView(mGallery);
									// The task is created and posted only on the first successful
									// load; it then keeps posting itself.
									if(refreshTask == null){
										refreshTask = new RefreshTask();
										ad_handler.postDelayed(refreshTask, 3000);
									}
									refreshing = true;
								}
								sv.fullScroll(ScrollView.FOCUS_UP);
							}
						});
					}
					// Runs even when the ad fetch failed, so categories can still load.
					initCategoryData();
				}
			});
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobileProbe.onPause(this);
		// Stops the rotation while the screen is not visible.
		if(refreshTask != null && refreshing){
			refreshing = false;
			ad_handler.removeCallbacks(refreshTask);
		}
	}
	/**
	 * 响应手机返回键
	 */
	public void onBackPressed() {
		Log.v("chose", "ffg");
		((MainActivity)getParent()).exit();
	}
	/**软件升级提示**/
	public void updateDialog(String info){
		final GoManDialog dialog = new GoManDialog(this,R.style.dialog,1);
		dialog.setTitle("升级提示");
		dialog.setMessage(info);
		// The button set through setOnConfirmListener carries the cancel text and only closes the
		// dialog; the one set through setOnCancleListener carries the upgrade text and starts the
		// download.
		dialog.setOnConfirmListener("取消", new GoManDialog.ListenerCallBack() {
			public void onclick() {
				dialog.dismiss();
			}
		});
		dialog.setOnCancleListener("升级", new GoManDialog.ListenerCallBack() {
			public void onclick() {
				dialog.dismiss();
				Toast.makeText(MainChoseActivity.this,getResources().getString(R.string.start_download),Toast.LENGTH_SHORT).show();
				// The activity serves as both context and result listener, so downloadFinish is
				// called on it.
				new DownloadThread(MainChoseActivity.this,MainChoseActivity.this).start();
			}
		});
		dialog.show();
	}
	/**
	 * 软件升级数据处理
	 */
	public void dataProcess(){
		if(checkUpdate){
			return;
		}
		checkUpdate = true;
		String name = "";
		try {
			name = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (final PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// Without a version name there is nothing to compare, so no check is made.
			return;
		}
		final boolean needUpdate = SoftUpdate.CheckSoftUpdate(name);
		// The notes are fetched here, on the worker thread, and only shown on the UI thread.
		final String readMe = needUpdate ? SoftUpdate.downReadMe(name,1) : null;
		runOnUiThread(new Runnable(){
			public void run(){
				if(needUpdate){
					updateDialog(readMe);
				}
			}
		});
	}
	/**下载完成**/
	public void downloadFinish() {
		
	}
	/**广告显示方法**/
	@SuppressWarnings("deprecation")
	public void showOutsideDialog(final String id,final String titles,final String content){
		// Adds a view straight to the WindowManager rather than showing a dialog; it is built and
		// added only while layout is null.
		runOnUiThread(new Runnable(){
			public void run(){
				WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
				if(layout == null){
					LayoutInflater inflater = LayoutInflater.from(getBaseContext());
					layout = inflater.inflate(R.layout.notice, null);
					TextView title = (TextView)layout.findViewById(R.id.title);
					title.setText(titles);
					TextView msg = (TextView)layout.findViewById(R.id.message);
					msg.setText(content);
					LinearLayout btns = (LinearLayout)layout.findViewById(R.id.dialog_button);
					Button btnConfirm = (Button)layout.findViewById(R.id.btnConfirm);
					Button btnCancle = (Button)layout.findViewById(R.id.btnCancle);
					btns.setVisibility(View.VISIBLE);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
					params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					Display display = getWindowManager().getDefaultDisplay();
					// For example, on a 480x800 screen the box is 440 wide at x 20, leaving 20 px
					// on each side, and 400 high at y 133.
					params.width = display.getWidth()-40;
					params.height = display.getHeight()/2;
					params.gravity = Gravity.LEFT | Gravity.TOP;
					params.x = 20;
					params.y = display.getHeight()/6;
					btnConfirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(MainChoseActivity.this,AdvertisementActivity.class);
							i.putExtra("AdvertisementId", id+"");
							i.putExtra("info", "折扣信息");
							startActivity(i);
							WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
							if(layout != null){
								wm.removeView(layout);
							}
						}
					});
					btnCancle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
							if(layout != null){
								wm.removeView(layout);
							}
						}
					});
					wm.addView(layout, params);
				}
			}
		});
	}
	
	View layout;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	class RefreshTask implements Runnable{
		public void run(){
			// While a finger holds the gallery the move is skipped, but the task still reposts
			// itself, so the 3000 ms loop runs until removeCallbacks.
			if(mGallery!=null && !onTouchListener.isHasTouchGallery()){
				mGallery.moveNext();
			}
			ad_handler.postDelayed(refreshTask, 3000);
		}
	}
	protected class GalleryOnTouchListener implements View.OnTouchListener{
		private boolean hasTouchGallery;
		
		public boolean isHasTouchGallery() {
			return hasTouchGallery;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(mGallery!=null){
				// The y value is relative to the ScrollView, so touches in the top band as tall as
				// the gallery go to the gallery; the flag stays true until ACTION_UP.
				if(event.getY() <= mGallery.getHeight()){
					mGallery.onGalleryTouchEvent(event);
					hasTouchGallery = (event.getAction()&MotionEvent.ACTION_MASK)!=MotionEvent.ACTION_UP;
					return true;
				}else{
					// When a drag leaves the gallery band, the gallery is sent an up event, either
					// the real one or one made from a move, so its gesture ends.
					if(hasTouchGallery){
						hasTouchGallery = false;
						switch(event.getAction()&MotionEvent.ACTION_MASK){
							case MotionEvent.ACTION_UP:{
								mGallery.onGalleryTouchEvent(event);
								return true;
							}
							case MotionEvent.ACTION_MOVE:{
								// A copy is changed so the original event is left as it is, and
								// the copy is recycled after use.
								MotionEvent motionEvent = MotionEvent.obtain(event);
								motionEvent.setAction(MotionEvent.ACTION_UP);
								mGallery.onGalleryTouchEvent(motionEvent);
								motionEvent.recycle();//回收注意
								return true;
							}
						}
					}
					// Any other touch below the gallery resets the 3000 ms countdown to the next
					// move.
					ad_handler.removeCallbacks(refreshTask);
					ad_handler.postDelayed(refreshTask, 3000);
				}
			}
			
			// Returning false lets the ScrollView handle scrolling for touches below the gallery.
			return false;
		}
		
	}
}
