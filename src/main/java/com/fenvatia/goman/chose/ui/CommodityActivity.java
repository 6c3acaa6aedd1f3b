/*
 * Shows a scrolling list of products for the id passed in the intent. Pages are fetched on the
 * application's fast thread pool and handed back to the UI thread. pullDescData fetches offset
 * pages in one of four sort orders, which the sort bar's buttons choose; pullNormalData pages from
 * the id of the last shown product. data_all holds every product shown so far: each new batch
 * loses the ids already in it, is appended to it and is then given to the adapter. The sort bar
 * fades in when scrolling stops or on a fling with negative vertical velocity, and out on other
 * flings, except when from equals FROM_CHOSE. On resume, products gathered in
 * ProductInfoActivity.productList are merged in the same way.
 */
package com.fenvatia.goman.chose.ui;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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

/**
 * Serves as its own click listener for the four sort buttons and the title arrow, and as the
 * gesture listener for the detector that watches touches on the list.
 */
public class CommodityActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener{

	/**
	 * Value of the "from" extra that selects the boutique queries and stops showAnimation from
	 * doing anything; any other value, FROM_CLASSFICATION included, takes the category queries.
	 */
	public static String FROM_CHOSE="chose";
	public static String FROM_CLASSFICATION="Classfication";
	
	
	TextView tvTitle;
	ListView lv;
	/**
	 * Latest fetched batch, read in the UI callback that follows a query and reset to null once it
	 * has been appended.
	 */
	List<Commodity> data_chose=null;
	/**
	 * Every product shown so far, in list order. Each batch is filtered against it by id before
	 * appending, and its last entry supplies lastId.
	 */
	List<Commodity> data_all=new ArrayList<Commodity>();
	MyListviewAdapter mAdapter;
	LayoutInflater inflater;
	LinearLayout container;
	Display display;
	ViewGroup.LayoutParams layoutParams;
	ViewGroup.LayoutParams layoutParams_3;
	int padding=4;
	AsyncImageLoader asyncImageLoader;
	/**
	 * True from the start of a page request until its UI callback runs, so the scroll listener
	 * does not start a second request for the same end of the list.
	 */
	boolean isLoading=false;
	ImageView iv_loading;
	RelativeLayout rl_loading;
	/**
	 * Set by the scroll listener; lastItem equal to the adapter count minus one while idle starts
	 * the next page.
	 */
	private int lastItem=0;
	private int firstItem=0;
	/**
	 * pullDescData reads it: 1 price ascending, 2 price descending, 3 popularity ascending, 4
	 * popularity descending. Any other value matches no query case, so the batch stays null.
	 */
	int type=0;//0表示默认排序
	/**
	 * Index of the next page for pullDescData, whose offset is page*pagesize; for example page 2
	 * at 30 per page starts at offset 60. Each sort button resets it to 0, and it advances only on
	 * a non-empty batch.
	 */
	int page=0;
	int pagesize=30;
	/**
	 * Id of the last product in data_all, the cursor that pullNormalData passes to its queries.
	 */
	String lastId;
	/**
	 * Together with isDec, turned into strings for every new adapter.
	 */
	int orderType=2;//1表示按照价格，2表示按照人气
	boolean isDec =false;//false表示从小到大排序
	String from;
	
	
	ImageView title_left;
	String categoryBoutiqueId;
	LinearLayout sequence_view;
	ImageView money_up,money_down,popular_up,popular_down;
	GestureDetector mygesture=null;
	
	/**
	 * Set the first time scrolling stops away from the list end and never cleared, so that path
	 * fades the bar in only once; flings can still show and hide it.
	 */
	boolean show=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commodity);
		MobileProbe.onCreate(this);
		// A new list starts without the products an earlier detail screen was given; onResume
		// only merges back what this list's own detail screen paged through.
		ProductInfoActivity.productList = null;
		init();
	}
	
	

	public void init(){
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		title_left=(ImageView) findViewById(R.id.title_left);
		sequence_view=(LinearLayout) findViewById(R.id.sequence_view);
		// The title comes from the "info" extra; the query id comes from "id" below.
		tvTitle.setText(this.getIntent().getStringExtra("info"));
		iv_loading=(ImageView) findViewById(R.id.iv_loading);
		rl_loading=(RelativeLayout) findViewById(R.id.rl_loading);
		
		money_up=(ImageView) findViewById(R.id.money_up);
		money_down=(ImageView) findViewById(R.id.money_down);
		popular_up=(ImageView) findViewById(R.id.popular_up);
		popular_down=(ImageView) findViewById(R.id.popular_down);
		
		money_up.setOnClickListener(this);
		money_down.setOnClickListener(this);
		popular_up.setOnClickListener(this);
		popular_down.setOnClickListener(this);
		
		
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading);  
		iv_loading.startAnimation(operatingAnim);  
		
		categoryBoutiqueId=this.getIntent().getStringExtra("id");
		// Without an id only the error toast shows; the list gets no listeners and nothing is
		// loaded.
		if(StringUtil.isEmpty(categoryBoutiqueId)){
			Toast.makeText(CommodityActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
		}else{
			inflater=(LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			title_left.setOnClickListener(this);
			title_left.setVisibility(View.VISIBLE);
			container=(LinearLayout) findViewById(R.id.container);
			display=this.getWindowManager().getDefaultDisplay();
			
			// Image loader on the slow pool, shared by every adapter this screen builds.
			asyncImageLoader = new AsyncImageLoader(((GoManApplication)getApplication()).getSlowThreadPool());
			data_chose=new ArrayList<Commodity>();
			lv=(ListView) findViewById(R.id.lv);
			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Stopped on the last item: load the next page
					if(lastItem==(mAdapter.getCount()-1) && scrollState==SCROLL_STATE_IDLE){
						if(isLoading==false){
							isLoading=true;
							rl_loading.setVisibility(View.VISIBLE);
							// pullDescData(0) appends the next offset page in the current sort
							// order to the current adapter.
							if(type==0){
								pullNormalData();
							}else{
								pullDescData(0);
							}
						}
					}else{
						// Scrolling stopped: show the sort bar once
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !show) {
						    show=true;
						    showAnimation(1);
						}
						if(firstItem==0 && scrollState==SCROLL_STATE_IDLE){
							Log.v("ss", "wwwwwwwww");
						}
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// For example first visible row 10 with 8 rows on screen gives 17, which
					// equals count minus one when the adapter holds 18 products.
					lastItem = firstVisibleItem + visibleItemCount - 1;
					firstItem =firstVisibleItem;
					
					Log.v("scroll","scroll");
					
					oldFirstVisibleItem = firstVisibleItem;
				}
			});
			
			// The activity is the detector's listener. Its callbacks return false, so the detector
			// only watches and the ListView still does its own scrolling.
			mygesture=new GestureDetector(this);
			lv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mygesture.onTouchEvent(event);
				}
			});
			// Must be read before the first load, because the worker and showAnimation both
			// compare it to FROM_CHOSE.
			from =this.getIntent().getStringExtra("from");
			// The first load sorts by popularity descending. It passes first=1, so the callback
			// builds a fresh adapter over the first batch and hides iv_loading.
			type=4;
			pullDescData(1);
		}
		
	}



	@Override
	public void onClick(View v) {
		// Each sort button sets orderType and isDec for the adapter and type for pullDescData, and
		// restarts paging at page 0. It then hides the sort bar.
		switch(v.getId()){
		case R.id.money_up:
			orderType =1;
			isDec =false;
			type=1;
			page=0;
			// Must run before pullDescData. The first==0 callback appends to mAdapter, so a fresh
			// empty adapter has to be in place, and page must already be 0.
			clearAllData();
			pullDescData(0);
			sequence_view.setVisibility(View.GONE);
			break;
		case R.id.money_down:
			orderType =1;
			isDec =true;
			type=2;
			page=0;
			clearAllData();
			pullDescData(0);
			sequence_view.setVisibility(View.GONE);
			break;
		case R.id.popular_up:
			orderType =2;
			isDec =false;
			type=3;
			page=0;
			clearAllData();
			pullDescData(0);
			sequence_view.setVisibility(View.GONE);
			break;
		case R.id.popular_down:
			orderType =2;
			isDec =true;
			type=4;
			page=0;
			clearAllData();
			pullDescData(0);
			sequence_view.setVisibility(View.GONE);
			break;
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out); 
			break;
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileProbe.onResume(this);
		// Append products from ProductInfoActivity that are not yet in the list
		if(ProductInfoActivity.productList!=null){
			// On the UI thread, where the list reads data_all and the adapter.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// For each listed product, removes the first entry with the same id from the
					// shared ProductInfoActivity.productList. That list ends up holding only new
					// products, so a later resume with it adds nothing again.
					for(int i=0;i<data_all.size();i++){
						for(int j=0;j<ProductInfoActivity.productList.size();j++){
							if(data_all.get(i).getId().equals(ProductInfoActivity.productList.get(j).getId())){
								ProductInfoActivity.productList.remove(j);
								break;
							}
						}
					}
					if(ProductInfoActivity.productList==null || ProductInfoActivity.productList.isEmpty()){
						return;
					}else{
						data_all.addAll(ProductInfoActivity.productList);
						
						if(mAdapter!=null){
							mAdapter.updateDatas(ProductInfoActivity.productList);
							// Already on the UI thread, so this runs at once after the adapter has
							// been given the new products.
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
		MobileProbe.onPause(this);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press without repeat closes the list with the same slide as the title arrow. The
		// method returns false for every key and never calls the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	boolean been_up,been_dowm; 
	int oldFirstVisibleItem;
	
	/**
	 * A type of 1 fades the sort bar in; any other value hides it at once and then plays a
	 * fade-out. The parameter hides the sort-type field of the same name.
	 */
	public void showAnimation(int type){
		if(from.equals(FROM_CHOSE)){
			return ;
		}
			if(type==1){
				// The fade-in only starts while the bar is hidden.
				if(sequence_view.getVisibility()!=View.VISIBLE){
					// Fades from 0 to 1 over 500 ms. The bar is made visible at the start so the
					// fade can be seen, and again at the end.
					AlphaAnimation trans = new AlphaAnimation(0.0f, 1.0f);  
					trans.setDuration(500); 
					sequence_view.startAnimation(trans); 
					trans.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							sequence_view.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							Log.v("anima","show");
							sequence_view.setVisibility(View.VISIBLE);
						}
					});
				}
			}else{
				if(sequence_view.getVisibility()!=View.GONE){
					// The bar is hidden before the fade-out starts; the end callback only resets
					// been_up.
					sequence_view.setVisibility(View.GONE);
					AlphaAnimation trans = new AlphaAnimation(1.0f, 0.0f); 
			        trans.setDuration(500); 
			        trans.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							been_up=false;
						}
					});
			        sequence_view.startAnimation(trans); 
				}
			}			
	}
	
	
	/**
	 * Fetches a first page with cursor "0", "big" and 30, where pullNormalData passes lastId and
	 * "small". On failure it hides the spinner and returns before the UI block. Otherwise the UI
	 * block builds a new adapter over the batch and sets lastId.
	 */
	public void loadNormalData(){
		((GoManApplication)this.getApplication()).getFastThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				if(from.equals(FROM_CHOSE)){
					MobileProbe.onEventBegin(CommodityActivity.this,"加载精品商品时间");
					try {
						data_chose = ((GoManApplication)getApplication()).getController().queryBoutiqueCommodity(categoryBoutiqueId,"0","big",30);
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							  
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
						return;
					}
				}else{
					MobileProbe.onEventBegin(CommodityActivity.this,"加载分类商品时间");
					try {
						data_chose = ((GoManApplication)getApplication()).getController().queryCategoryCommodity(categoryBoutiqueId,"0","big",30);
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							  
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
						return;
					}
				}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// An empty result shows no_data and leaves mAdapter as it was.
							if(data_chose==null || data_chose.size()==0){
								Toast.makeText(CommodityActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}else{
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
								data_all.addAll(data_chose);
								lastId=data_chose.get(data_chose.size()-1).getId();
								mAdapter=new MyListviewAdapter(data_chose,CommodityActivity.this,asyncImageLoader,categoryBoutiqueId,from,orderType+"",isDec+"");
								lv.setAdapter(mAdapter);
								data_chose=null;
							}
						}
					});
			}
		});
	
	}
	
	
	
/**
 * Next page by lastId cursor. On an exception data_chose keeps its previous value, null or empty,
 * so the UI block shows the no_data toast and clears isLoading.
 */
public void pullNormalData(){
		((GoManApplication)this.getApplication()).getFastThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				if(from.equals(FROM_CHOSE)){
					MobileProbe.onEventBegin(CommodityActivity.this,"加载精品商品时间");
					try {
						data_chose = ((GoManApplication)getApplication()).getController().queryBoutiqueCommodity(categoryBoutiqueId,lastId,"small",30);
					} catch (Exception e) {
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
				}else{
					MobileProbe.onEventBegin(CommodityActivity.this,"加载分类商品时间");
					try {
						data_chose = ((GoManApplication)getApplication()).getController().queryCategoryCommodity(categoryBoutiqueId,lastId,"small",30);
					} catch (Exception e) {
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
				}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Runs for every outcome, so isLoading is always cleared and the
							// footer spinner hidden.
							rl_loading.setVisibility(View.GONE);
							isLoading=false;
							if(data_chose==null || data_chose.size()==0){
								Toast.makeText(CommodityActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							}else{
								// For each listed product, removes the first batch entry with the
								// same id. For example, listed [a,b,c] and batch [c,d] leave [d]
								// to append, so lastId becomes d.
								for(int i=0;i<data_all.size();i++){
									for(int j=0;j<data_chose.size();j++){
										if(data_all.get(i).getId().equals(data_chose.get(j).getId())){
											data_chose.remove(j);
											break;
										}
									}
								}
								data_all.addAll(data_chose);
								// data_all can't be empty here: either it already held products,
								// or the non-empty batch went in unfiltered.
								lastId=data_all.get(data_all.size()-1).getId();
								mAdapter.updateDatas(data_chose);
								mAdapter.notifyDataSetChanged();
								data_chose=null;
							}
						}
					});
			}
		});
	
	}

/**
 * Empties data_all and installs a new empty adapter built from the current orderType and isDec, so
 * set those first. Replacing mAdapter also makes any pending pullDescData callback drop its batch.
 */
public void clearAllData(){
	data_all.clear();
	mAdapter=new MyListviewAdapter(new ArrayList<Commodity>(),this,asyncImageLoader,categoryBoutiqueId,from,orderType+"",isDec+"");
	lv.setAdapter(mAdapter);
}




/**
 * first==1 is the initial load and installs a new adapter over the batch. first==0 appends to the
 * existing adapter and needs mAdapter to be set.
 */
public void pullDescData(final int first){
	
	// The scroll listener sets these itself before calling. This branch covers the sort buttons,
	// which call with page already reset to 0.
	if(first==0 && page==0){
		isLoading=true;
		rl_loading.setVisibility(View.VISIBLE);
	}
	// A sort button replaces mAdapter; a batch asked for before that is of the old order and is
	// dropped, only the first load's spinner still goes.
	final MyListviewAdapter target=mAdapter;
	
	((GoManApplication)this.getApplication()).getFastThreadPool().execute(new Runnable() {
		
		@Override
		public void run() {
			// Kept local and copied into data_chose only on the UI thread.
			List<Commodity> batch=null;
			
			if(from.equals(FROM_CHOSE)){
				
				// Types 1 and 2 query with code 1, types 3 and 4 with code 2, and the flag is true
				// for 2 and 4. Each asks for pagesize products starting at page*pagesize.
				switch(type){
				case 1://按价格升序
					MobileProbe.onEventBegin(CommodityActivity.this,"按价格升序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryBoutiqueCommodity(categoryBoutiqueId,pagesize,page*pagesize,1,false);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						// After a failure, batch stays null and the UI block below still runs,
						// clearing isLoading.
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				case 2:
					MobileProbe.onEventBegin(CommodityActivity.this,"按价格降序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryBoutiqueCommodity(categoryBoutiqueId,pagesize,page*pagesize,1,true);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				case 3:
					MobileProbe.onEventBegin(CommodityActivity.this,"按人气升序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryBoutiqueCommodity(categoryBoutiqueId,pagesize,page*pagesize,2,false);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				case 4:
					MobileProbe.onEventBegin(CommodityActivity.this,"按人气降序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryBoutiqueCommodity(categoryBoutiqueId,pagesize,page*pagesize,2,true);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				}
				
			}else{
				// Category queries, with the same arguments per type as the boutique branch above.
				switch(type){
				case 1://按价格升序
					MobileProbe.onEventBegin(CommodityActivity.this,"按价格升序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryCategoryCommodity(categoryBoutiqueId,pagesize,page*pagesize,1,false);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				case 2:
					MobileProbe.onEventBegin(CommodityActivity.this,"按价格降序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryCategoryCommodity(categoryBoutiqueId,pagesize,page*pagesize,1,true);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				case 3:
					MobileProbe.onEventBegin(CommodityActivity.this,"按人气升序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryCategoryCommodity(categoryBoutiqueId,pagesize,page*pagesize,2,false);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				case 4:
					MobileProbe.onEventBegin(CommodityActivity.this,"按人气降序加载数据");
					try {
						batch = ((GoManApplication)getApplication()).getController().queryCategoryCommodity(categoryBoutiqueId,pagesize,page*pagesize,2,true);
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								iv_loading.setAnimation(null);
								iv_loading.setVisibility(View.GONE);
							}
						});
						StringUtil.getMessage(CommodityActivity.this, e.getMessage());
					}
					break;
				}
				
				
			}
				final List<Commodity> result=batch;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// On the first load target and mAdapter are both null, so this check
						// passes unless a sort button has installed a new adapter in the meantime.
						if(target!=mAdapter){
							iv_loading.setAnimation(null);
							iv_loading.setVisibility(View.GONE);
							return;
						}
						data_chose=result;
						rl_loading.setVisibility(View.GONE);
						isLoading=false;
						// An empty or failed batch leaves page unchanged, so the next scroll to
						// the end asks for the same offset again.
						if(data_chose==null || data_chose.size()==0){
							Toast.makeText(CommodityActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
						}else{
							// Same id filter as pullNormalData. Paging still advances afterwards
							// even when it removes every entry.
							for(int i=0;i<data_all.size();i++){
								for(int j=0;j<data_chose.size();j++){
									if(data_all.get(i).getId().equals(data_chose.get(j).getId())){
										data_chose.remove(j);
										break;
									}
								}
							}
							data_all.addAll(data_chose);
							lastId=data_all.get(data_all.size()-1).getId();
							// A sort reload or next page appends to the adapter that clearAllData
							// or the first load installed.
							if(first==0){
								mAdapter.updateDatas(data_chose);
								mAdapter.notifyDataSetChanged();
							}else{
								// Already on the UI thread, so this runs at once and hides the
								// first-load spinner before the new adapter is set.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										iv_loading.setAnimation(null);
										iv_loading.setVisibility(View.GONE);
										
									}
								});
								
								mAdapter=new MyListviewAdapter(data_chose,CommodityActivity.this,asyncImageLoader,categoryBoutiqueId,from,orderType+"",isDec+"");
								lv.setAdapter(mAdapter);
							}
							data_chose=null;
							// For example the first batch moves page from 0 to 1, so the next
							// request starts at offset 30.
							page++;
						}
					}
				});
		}
	});

}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}



	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.v("speed",velocityY+"");
			// A negative velocityY fades the bar in; zero or positive hides it. Returning false
			// leaves the fling to the list.
			if(velocityY<0){
				
				  if(sequence_view.getVisibility()!=View.VISIBLE){
					    
					  showAnimation(1);
					}
				
			}else{
				if(sequence_view.getVisibility()!=View.GONE){
					showAnimation(0);
				}
			}
		return false;
	}



	@Override
	public void onLongPress(MotionEvent e) {
		
	}



	/**
	 * Returns false so the ListView handles the scroll itself.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}



	@Override
	public void onShowPress(MotionEvent e) {
		
	}



	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
