/*
 * Shows one swipeable detail page for each commodity in the static productList, with buy, share
 * and favourite actions for the page in view. Each ViewPager page is a ListView from initListView:
 * a header with image, price and counts, then a comment list that loadComment fills. Server calls
 * run on the application's fast thread pool, and their results return to the UI thread through
 * runOnUiThread or the handler. Selecting a page retags the three action buttons and refreshes the
 * favourite icon. A drag that ends without changing page can fetch more items through loadNext,
 * and leaving the screen returns deleteList to the caller.
 */
package com.fenvatia.goman.productinfo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.login.ui.LoginActivity;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.model.CommodityComment;
import com.fenvatia.goman.model.ImageInfo;
import com.fenvatia.goman.sinaweibo.WeiboHelper;
import com.fenvatia.goman.tencent.TencentWeiboUtil;
import com.fenvatia.goman.tencent.TencentZoneUtil;
import com.fenvatia.goman.ui.view.MyProgressDialog;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.FileUtils;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.TopClientUtil;
import com.fenvatia.goman.util.Utils;
import com.fenvatia.goman.util.Waitingdialog;
import com.fenvatia.goman.wxapi.WeixinHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity, so onClick picks the action by view id and reads
 * the commodity from the view's tag.
 */
public class ProductInfoActivity extends Activity implements View.OnClickListener {

	private GuidePageAdapter guidePageAdapter;
	private ViewPager viewPager;
	/**
	 * PAGE_NAME, TYPE_ID, SORTTYPE and SORT are intent extra keys. PAGE_KEY1 to PAGE_KEY5 are the
	 * pagekey values that loadNext maps to a query. PAGE_KEY6 matches no branch there, so datas
	 * stays null and the handler shows the no-data toast.
	 */
	public static String PAGE_NAME = "pagename";
	public static String PAGE_KEY1 = "advert";
	public static String PAGE_KEY2 = "commodity";
	public static String PAGE_KEY3 = "classfication";
	public static String PAGE_KEY4 = "search";
	public static String PAGE_KEY5 = "collect";
	public static String PAGE_KEY6 = "sinal_collect";
	public static String TYPE_ID = "typeid";
	public static String SORTTYPE = "sortType";
	public static String SORT = "sort";
	private int index;
	private String pagekey;
	/**
	 * Page size for loadNext. onCreate replaces the default 30 with the number of items handed in,
	 * so each later request asks for that many.
	 */
	private int size = 30;
	/**
	 * Set while a loadNext request is in flight so overlapping drags start no second one. The
	 * handler clears it.
	 */
	private boolean isLoad = false;
	private String typeId;
	private int sortType = 0;
	private boolean sort = true;
	/**
	 * Passed to ImageInfo.getMapDimens, whose suffix is appended to image URLs here and to the
	 * cached share picture name.
	 */
	private int screen_width;
	private MyProgressDialog progressDialog;
	/** 商品列表 */
	public static ArrayList<Commodity> productList;
	private TextView ivOpeninfo;
	private TextView ivFavourite;
	private TextView ivShare;

	/** 缓存Item */
	public HashMap<Integer, ListView> viewMap = new HashMap<Integer, ListView>();
	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private TopClientUtil topClientUtil;
	/**
	 * picPath, titileName and commodityId are set when the share menu opens and read by
	 * topCallback once the link comes back.
	 */
	public String picPath;
	public String titileName;
	/**
	 * Passed to getTopUrl and returned unchanged in topCallback, so toShareOrBuy knows whether to
	 * open the buy page or which share target to use.
	 */
	public final int TYPE_BUY = 1;
	public final int TYPE_SINA = 2;
	public final int TYPE_QQWEIBO = 3;
	public final int TYPE_WEIXIN = 4;
	/**
	 * Commodities un-favourited on this screen. A later re-favourite removes the item again, so
	 * the caller gets only those still removed when the screen closes.
	 */
	private ArrayList<Commodity> deleteList = new ArrayList<Commodity>();
	public String commodityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info);
		MobileProbe.onCreate(this);
		init();
		// The page to open first, 0 if the caller gave none.
		index = getIntent().getIntExtra("index", 0);
		pagekey = getIntent().getStringExtra(PAGE_NAME);
		typeId = getIntent().getStringExtra(TYPE_ID);
		sortType = getIntent().getIntExtra(SORTTYPE, 0);
		sort = getIntent().getBooleanExtra(SORT, true);
		/** 取得窗口属性 **/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		// Image downloads share the application's fast pool with every other background task here.
		asyncImageLoader = new AsyncImageLoader(((GoManApplication) getApplication()).getFastThreadPool());
		// topCallback is an instance field initialiser, so it is already set when onCreate runs.
		topClientUtil = new TopClientUtil(topCallback);
		
		// A screen recreated after its process died takes the list onSaveInstanceState kept.
		if (savedInstanceState != null) {
			productList = savedInstanceState.getParcelableArrayList("list");
		}
		// productList is static and filled by the caller before this screen starts. With nothing
		// to show the screen closes before the pager is built.
		if (productList == null || productList.isEmpty()) {
			finish();
			return;
		}
		// With 20 items handed in, each loadNext asks for 20 more, starting at the current list
		// size.
		size = productList.size();

		guidePageAdapter = new GuidePageAdapter();
		viewPager.setAdapter(guidePageAdapter);
		// The page listener is attached after setCurrentItem, so this first selection is not
		// reported. That is why the button tags and loadIsCollect are set by hand below.
		viewPager.setCurrentItem(index);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		ivFavourite.setTag(productList.get(index));
		ivOpeninfo.setTag(productList.get(index));
		ivShare.setTag(productList.get(index));

		this.loadIsCollect(index);
	}

	/** 初始化 **/
	private void init() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.product_detail));
		findViewById(R.id.title_left).setVisibility(View.VISIBLE);
		this.findViewById(R.id.title_left).setOnClickListener(this);
		ivOpeninfo = (TextView) findViewById(R.id.tvOpeninfo);
		ivOpeninfo.setOnClickListener(this);
		ivFavourite = (TextView) findViewById(R.id.tvFavourite);
		ivFavourite.setOnClickListener(this);
		ivShare = (TextView) findViewById(R.id.tvShare);
		ivShare.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	/**
	 * Builds the page for one commodity: a header with image, name, price, share and collect
	 * counts, plus a comment list whose rows arrive later from loadComment.
	 */
	public ListView initListView(Commodity item) {
		ListView lv = new ListView(getApplicationContext());
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// A cache colour hint of 0 keeps the list from painting a solid background behind its rows
		// while scrolling.
		lv.setCacheColorHint(0);
		lv.setVerticalScrollBarEnabled(false); // 不启用滚动条

		lv.setHeaderDividersEnabled(false);
		lv.setFadingEdgeLength(0);
		LinearLayout headview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.productinfo_item, null);
		lv.addHeaderView(headview);
		final ImageView ivImage = (ImageView) headview.findViewById(R.id.ivImage);
		final TextView tvInfo = (TextView) headview.findViewById(R.id.tvInfo);
		headview.findViewById(R.id.btnLook).setOnClickListener(this);
		// The image list rides on the button's tag so onClick can pass it to ImageViewActivity.
		headview.findViewById(R.id.btnLook).setTag(item.getImageInfos());
		TextView tvPrice = (TextView) headview.findViewById(R.id.tvPrice);
		String price = getResources().getString(R.string.price, item.getPrice());
		// Colours from character 3 to the end, so the first three characters of the formatted
		// price string keep their plain style.
		tvPrice.setText(StringUtil.colorTextStyle(price, 3, price.length()));

		TextView tvShare = (TextView) headview.findViewById(R.id.tvFavourite);
		// With a share count of "12" the text is "分享12人" (length 5), so colouring from 2 to 4
		// covers exactly the digits.
		String shareCount = "分享" + (StringUtil.isEmpty(item.getShareCount()) ? 0 : item.getShareCount()) + "人";
		tvShare.setText(StringUtil.colorTextStyle(shareCount, 2, shareCount.length() - 1));
		// The "share" and "collect" tags let countCollect and collects find these labels later
		// with findViewWithTag.
		tvShare.setTag("share");
		TextView tvCollect = (TextView) headview.findViewById(R.id.tvCollect);
		String collection = "收藏" + (StringUtil.isEmpty(item.getCollectCount()) ? 0 : item.getCollectCount()) + "次";
		tvCollect.setText(StringUtil.colorTextStyle(collection, 2, collection.length() - 1, getResources().getColor(
				R.color.yellow)));
		tvCollect.setTag("collect");
		final TextView tvCommentCount = (TextView) headview.findViewById(R.id.tvCount);
		lv.setAdapter(new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, new String[] {}));

		// The page starts with an empty comment list. loadComment swaps in a filled adapter when
		// its query returns.
		lv.setAdapter(new CommentAdapter(new ArrayList<CommodityComment>(), ProductInfoActivity.this));

		loadComment(item.getTaobaoCommodityId(), lv, tvCommentCount);

		if (item.getImageInfos() != null) {
			List<ImageInfo> imageInfos = item.getImageInfos();
			if (imageInfos.size() > 0) {
				// The first image's URL with the width-dependent size suffix appended, the same
				// suffix used when building picPath for sharing.
				final String url = imageInfos.get(0).getUrl() + ImageInfo.getMapDimens(screen_width);
				if (!StringUtil.isEmpty(url)) {

					// A non-null return is shown at once. A null return shows the loading drawable
					// until the callback delivers the bitmap.
					Bitmap bmp = asyncImageLoader.loadImage(url, new Callable<Bitmap>() {

						@Override
						public Bitmap call() throws Exception {
							return asyncImageLoader.loadImageFromUrl(url, ProductInfoActivity.this);
						}

					}, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {

							// The callback may arrive on a pool thread, so the ImageView is only
							// touched on the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (imageBitmap != null) {
										ivImage.setImageBitmap(imageBitmap);
									} else {
										ivImage.setImageResource(R.drawable.loading);
									}
								}
							});

						}
					});
					if (bmp == null) {
						ivImage.setImageResource(R.drawable.loading);
					} else {
						ivImage.setImageBitmap(bmp);
					}
				}
			}
		}

		if (StringUtil.isEmpty(item.getName())) {
			tvInfo.setText("");
		} else {
			tvInfo.setText(item.getName());
		}
		return lv;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press finishes the screen and hands deleteList back. Every other key
		// event goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Same result as the title back arrow in onClick: the caller receives deleteList under
			// "deleteList".
			Intent data = new Intent();
			data.putParcelableArrayListExtra("deleteList", deleteList);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {
		// Buy and share both go through topClientUtil.getTopUrl, whose answer arrives later in
		// topCallback with the TYPE_ constant passed here.
		switch (v.getId()) {
		case R.id.title_left:
			Intent data = new Intent();
			data.putParcelableArrayListExtra("deleteList", deleteList);
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
			break;
		case R.id.tvOpeninfo:
			MobileProbe.onEvent(this, "点击查看详情", 1L);
			// The dialog stays up until toBuy dismisses it after the link comes back.
			myProgressDialog = new MyProgressDialog(this, R.style.mydialog);
			myProgressDialog.show();
			Commodity commodity = (Commodity) v.getTag();
			topClientUtil.getTopUrl(commodity, TYPE_BUY);
			break;
		case R.id.tvShare:
			Commodity commodity2 = (Commodity) v.getTag();
			if (commodity2 != null) {
				final Commodity com = commodity2;

				ArrayList<ImageInfo> imageList = com.getImageInfos();
				// Sharing needs the first image to build picPath, so a commodity with no images
				// shows no menu.
				if (imageList == null || imageList.isEmpty()) {
					break;
				}
				// picPath is in FileUtils.getImagePath, named from the first image URL plus the
				// same width suffix that initListView appends.
				String name = FileUtils.getNameByUrl(imageList.get(0).getUrl()) + ImageInfo.getMapDimens(screen_width);
				picPath = FileUtils.getImagePath(this) + FileUtils.getNameByUrl(name);
				titileName = commodity2.getName();
				commodityId = commodity2.getId() + "";

				// The order of R.array.share_pingtai must match cases 0 to 3 below.
				new AlertDialog.Builder(this).setTitle(R.string.choose_pingtai).setItems(getResources().getStringArray(R.array.share_pingtai),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The share count is bumped for every menu choice before the share
								// itself runs, and whether or not it succeeds.
								countCollect(com);
								switch (which) {
								case 0:
									topClientUtil.getTopUrl(com, TYPE_SINA);
									break;
								case 1:
									topClientUtil.getTopUrl(com, TYPE_QQWEIBO);
									break;
								case 2:
									topClientUtil.getTopUrl(com, TYPE_WEIXIN);
									break;
								case 3:
									// This target does not wait for a link. It posts picPath
									// straight through the Tencent SDK.
									sendTencentTopic();
									break;
								default:
									break;
								}
							}
						}).show();

			}

			break;
		case R.id.tvFavourite:
			final Commodity commodity3 = (Commodity) v.getTag();
			if (commodity3 != null) {
				// Without a login id the login screen opens and the favourite state is left alone.
				final String userId = Controller.getLoginId(this);
				if (StringUtil.isEmpty(userId)) {
					startActivity(new Intent(this, LoginActivity.class));
					break;
				}
				collects(commodity3, userId, viewPager.getCurrentItem());

			}

			break;
		case R.id.btnLook:
			ArrayList<ImageInfo> imageList = (ArrayList<ImageInfo>) v.getTag();
			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putParcelableArrayListExtra("imagelist", imageList);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Toggles the favourite on the server by the state stored in the current page's ListView tag:
	 * "1" means favourited and is removed, anything else is added. A server result of "0" counts
	 * as failure and changes nothing on screen.
	 */
	public void collects(final Commodity commodity, final String userId, final int index) {
		((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The tag is written by loadIsCollect and by this method. A missing or empty tag
				// is treated as "0", not favourited.
				String coll = (String) viewMap.get(viewPager.getCurrentItem()).getTag();
				if (StringUtil.isEmpty(coll)) {
					coll = "0";
				}
				String result = "";
				if (coll.equals("1")) {
					result = ((GoManApplication) getApplication()).getController().delCommodityCollect(commodity.getId(), userId);
				} else {
					result = ((GoManApplication) getApplication()).getController().addCommodityCollect(commodity.getId(), userId);
				}
				// Copied into finals so the UI runnable can read the state and the result taken on
				// the pool thread.
				final String collState = coll;
				final String collResult = result;
				ProductInfoActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (collState.equals("1")) {
							if (collResult.equals("0")) {
								Toast.makeText(ProductInfoActivity.this.getBaseContext(), R.string.discollect_fail, Toast.LENGTH_SHORT).show();
							} else {
								viewMap.get(viewPager.getCurrentItem()).setTag("0");
								ivFavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shoucang, 0, 0, 0);
								Toast.makeText(ProductInfoActivity.this.getBaseContext(), R.string.discollect_success, Toast.LENGTH_SHORT).show();
								// The collect count label is not lowered on removal, only the
								// icon, the tag and deleteList change.
								deleteList.add(commodity);

							}
						} else {
							if (collResult.equals("0")) {
								Toast.makeText(ProductInfoActivity.this.getBaseContext(), R.string.collect_fail, Toast.LENGTH_SHORT).show();
							} else {
								ivFavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shoucang_press, 0, 0, 0);
								Toast.makeText(ProductInfoActivity.this.getBaseContext(), R.string.collect_success, Toast.LENGTH_SHORT).show();
								// A collect count of "5" becomes 6, and the label reads "收藏6次".
								int count = Integer.parseInt(StringUtil.isEmpty(commodity.getCollectCount()) ? "0" : commodity.getCollectCount());
								count += 1;
								commodity.setCollectCount(count + "");
								int index = viewPager.getCurrentItem();
								TextView tvCollect = (TextView) viewMap.get(index).findViewWithTag("collect");
								String collectCount = "收藏" + commodity.getCollectCount() + "次";
								tvCollect.setText(StringUtil.colorTextStyle(collectCount, 2, collectCount.length() - 1,
										getResources().getColor(R.color.yellow)));
								viewMap.get(viewPager.getCurrentItem()).setTag("1");
								// Re-favouriting in the same visit drops the item, so the caller
								// is not told it was removed.
								deleteList.remove(commodity);
							}
						}
					}
				});
			}
		});
	}

	public void sendTencentTopic() {
		long expirein = Utils.getLongPreference(getBaseContext(), TencentZoneUtil.PRE_TENCENT_EXPIRESIN);
		// The stored value is compared with System.currentTimeMillis, so it is read as an absolute
		// expiry time in milliseconds. 0 or a past time means there is no usable token.
		if (expirein > 0 && expirein > System.currentTimeMillis()) {
			String zonetoken = Utils.getPreference(getBaseContext(), TencentZoneUtil.PRE_TENCENT_TOKEN);
			String zoneopenid = Utils.getPreference(getBaseContext(), TencentZoneUtil.PRE_TENCENT_OPENID);

			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			mTencent.setOpenId(zoneopenid);
			// The SDK takes the expiry as a string, so the stored long is passed as its decimal
			// text.
			mTencent.setAccessToken(zonetoken, String.valueOf(expirein));
			TencentZoneUtil.sendTopic(mTencent, new BaseApiListener(), picPath);
		} else {
			// This path only logs in. BaseUiListener stores the new token and sends nothing, so
			// the user has to pick the share again.
			TencentZoneUtil.getAuthLogin(this, this, new BaseUiListener());
		}
	}

	/**
	 * Called from topCallback. It posts to the UI thread, so it can be called from any thread.
	 */
	public void toBuy(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An empty link opens nothing and shows no_get_detail instead.
				if (!StringUtil.isEmpty(url)) {
					Intent mIntent = new Intent(ProductInfoActivity.this, BuyActivity.class);
					mIntent.putExtra("url", url);
					startActivity(mIntent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_no);

					Log.i("url", "url = " + url);
				} else {
					Toast.makeText(ProductInfoActivity.this.getBaseContext(), R.string.no_get_detail, Toast.LENGTH_LONG).show();
				}
				// Runs in both cases, so the dialog from the buy click is always closed.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * MobileProbe's onResume and onPause calls are kept paired with the lifecycle.
	 */
	protected void onResume() {
		super.onResume();

		MobileProbe.onResume(this);
	}

	protected void onPause() {
		super.onPause();

		MobileProbe.onPause(this);
	}

	/**
	 * Runs after onCreate has already built the pager from the same bundle, so the index read here
	 * only feeds the next onSaveInstanceState.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		productList = savedInstanceState.getParcelableArrayList("list");
		index = savedInstanceState.getInt("index");
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Saving the whole list lets onCreate rebuild the pages after the process is recreated, when
	 * the static field is empty.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("list", productList);
		outState.putInt("index", index);
		super.onSaveInstanceState(outState);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the QQ weibo login started in toShareOrBuy. Result code 1 carries the
		// OAuthV1 object under "oauth". The token exchange and the user query go to the network,
		// so they run on the pool.
		if (requestCode == 1 && resultCode == 1) {
			final OAuthV1 authorized = (OAuthV1) data.getExtras().getSerializable("oauth");
			((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// Exchanges the authorised request for an access token, then queries the user
					// with it.
					OAuthV1 oAuth = TencentWeiboUtil.getAccessToken(authorized);
					String user = TencentWeiboUtil.getTencentUser(oAuth);
					Log.i("tencent", "user = " + user);
					try {
						JSONObject json = new JSONObject(user);
						JSONObject data2 = json.getJSONObject("data");
						data2.getString("openid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The token is stored whether or not the user JSON parsed.
					TencentWeiboUtil.setTencentToken(oAuth, getBaseContext());
				}
			});
		}

	}

	/**
	 * Every Tencent SDK callback ends here and is only logged, with key and value joined under the
	 * "tencentzone" tag.
	 */
	public void showResult(String key, String value) {
		Log.i("tencentzone", key + value);
	}

	/**
	 * Each page is a ListView cached in viewMap by position. destroyItem only detaches it from the
	 * pager, so coming back to a page reuses it without a second image or comment load.
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 覆写PagerAdapter方法，从ViewGroup中删除当前View对象
		@Override
		public void destroyItem(View view, int position, Object object) {
			// viewMap is never cleared here, so the cached ListView outlives its removal from the
			// pager.
			if (viewMap.containsKey(position) && viewMap.get(position) != null) {
				((ViewPager) view).removeView(viewMap.get(position));
			}
		}

		@Override
		public void finishUpdate(View view) {
		}

		// 覆写PagerAdapter方法，返回Item总个数
		@Override
		public int getCount() {
			// Reads the static list, which grows when the handler appends a loadNext result.
			return productList.size();
		}

		// 覆写PagerAdapter方法，将index索引位置的View对象添加到ViewGroup中，并返回此对象实例
		@Override
		public Object instantiateItem(View view, int position) {
			ListView listview = null;
			// A position with no entry, or a null one, gets a newly built ListView that is stored
			// for reuse.
			if (!viewMap.containsKey(position)) {
				listview = initListView(productList.get(position));
				viewMap.put(position, listview);
			} else {
				if (viewMap.get(position) != null) {
					listview = viewMap.get(position);
				} else {
					listview = initListView(productList.get(position));
					viewMap.put(position, listview);
				}
			}
			((ViewPager) view).addView(listview);
			return listview;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ListView itself as the key, so a plain identity check is
			// enough.
			return view == object;
		}

		// 覆写PagerAdapter方法，暂时不处理
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		// 覆写PagerAdapter方法，暂时不处理
		@Override
		public Parcelable saveState() {
			return null;
		}

		// 覆写PagerAdapter方法，暂时不处理
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// The base class answers POSITION_UNCHANGED, so notifyDataSetChanged keeps the
			// existing pages and only picks up the larger count.
			return super.getItemPosition(object);
		}

	}

	/**
	 * 页面切换监听
	 * 
	 * */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// isLast is set when a drag starts and cleared if the pager settles onto a new page.
			// IDLE with isLast still set means a drag released without a page change, such as
			// pulling past the last page.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 手势滑动中
				isLast = true;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) { // 界面切换中
				isLast = false;

			} else if (state == ViewPager.SCROLL_STATE_IDLE) { // 滑动结束，即切换完毕或者加载完毕

				// On page 0 a drag like this never loads more.
				if (isLast) {
					if (viewPager.getCurrentItem() > 0) {
						loadNext();
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The action buttons always carry the commodity of the page in view, which onClick
			// reads back from their tags.
			ivFavourite.setTag(productList.get(position));
			ivOpeninfo.setTag(productList.get(position));
			ivShare.setTag(productList.get(position));
			loadIsCollect(position);
		}
	}

	boolean isLast = false;

	/**
	 * Asks the server whether the logged-in user has favourited the commodity at position. The
	 * answer sets the favourite icon and is stored as the tag of that page's ListView for
	 * collects. Nothing happens without a login.
	 */
	public void loadIsCollect(final int position) {
		final String userId = Controller.getLoginId(this);
		if (!StringUtil.isEmpty(userId)) {
			((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					if (productList == null || productList.isEmpty()) {
						return;
					}
					// The commodity id is taken on the pool thread so it can be compared with the
					// button tag when the answer returns.
					final String taobaoId = productList.get(position).getId();
					final String result = ((GoManApplication) getApplication()).getController().queryIsCollect(taobaoId, userId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Commodity item = (Commodity) ivFavourite.getTag();
							// If the user has swiped on meanwhile, the button holds another
							// commodity, so a stale answer is dropped.
							if (item.getId().equals(taobaoId)) {
								if (result.equals("1")) {
									// 已收藏
									ivFavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shoucang_press, 0, 0, 0);
								} else {
									ivFavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.shoucang, 0, 0, 0);
								}
								if (viewMap != null && !viewMap.isEmpty()) {
									// Stores "1" or the other server answer on the page, which
									// collects reads to pick add or delete.
									viewMap.get(position).setTag(result);
								} else {
									finish();
								}

							}
						}
					});
				}
			});
		}
	}

	/** 加载下一部份 **/
	public void loadNext() {
		// Without a pagekey there is no query to run, and without items there is no offset to
		// continue from.
		if (StringUtil.isEmpty(pagekey) || (productList == null || productList.isEmpty())) {
			return;
		}
		if (!isLoad) {
			isLoad = true;
			progressDialog = new MyProgressDialog(this, R.style.mydialog);
			progressDialog.show();
			((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
				@Override
				public void run() {

					Controller controller = ((GoManApplication) getApplication()).getController();
					List<Commodity> datas = null;
					try {
						if (pagekey.equals(PAGE_KEY1)) {
							// The offset is the current list size. With 30 items and size 30 the
							// request covers items 30 to 59.
							datas = controller.queryHeardRebateCommodity(typeId, size, productList.size(), sortType, sort);
						} else if (pagekey.equals(PAGE_KEY2)) {
							datas = controller.queryBoutiqueCommodity(typeId, size, productList.size(), sortType, sort);
						} else if (pagekey.equals(PAGE_KEY3)) {
							datas = controller.queryCategoryCommodity(typeId, size, productList.size(), sortType, sort);
						} else if (pagekey.equals(PAGE_KEY4)) {
							datas = controller.querySearchCommodity(typeId, size, productList.size(), sortType, sort);
						} else if (pagekey.equals(PAGE_KEY5)) {
							// The collect list ignores typeId and the sort settings and is keyed
							// by the login id.
							datas = controller.queryCommodityCollect(Controller.getLoginId(ProductInfoActivity.this), size, productList.size());
						}

						if (datas == null || datas.isEmpty()) {
							handler.sendEmptyMessage(1);
						} else {
							// handler adds datas to the list on the UI thread, where getCount reads
							// productList.size(), just before notifyDataSetChanged.
							Message message = new Message();
							message.what = 0;
							message.obj = datas;
							handler.sendMessage(message);

						}

					} catch (Exception e) {
						// Any failure, including a bad pagekey query, ends in message 2, so the
						// dialog closes and isLoad is reset.
						StringUtil.getMessage(ProductInfoActivity.this, e.getMessage());
						handler.sendEmptyMessage(2);
					}

				}
			});

		}
	}

	/**
	 * what 0 adds the new items to the list and refreshes the pager, and 1 shows a no-data toast.
	 * 2, sent after an exception, only falls through to the common cleanup. Every message
	 * dismisses the dialog and re-enables loading.
	 */
	Handler handler = new Handler() {
		// The handler is created during activity construction on the main thread, so messages are
		// handled on the UI thread. That is where productList may be changed safely.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				// The items are added before notifyDataSetChanged so that getCount already returns
				// the larger size.
				productList.addAll((List<Commodity>) msg.obj);
				guidePageAdapter.notifyDataSetChanged();
			}

				break;
			case 1:
				Toast.makeText(ProductInfoActivity.this.getBaseContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Cleared for every message kind, so the next qualifying drag can load again.
			isLoad = false;
		}

	};

	/**
	 * Fills a page's comment list and its count label from the server. The label first reads
	 * "评论(0)". A null result leaves it that way, and an exception is only printed.
	 */
	public void loadComment(final String taobaoCommodityId, final ListView listView, final TextView tvCount) {
		tvCount.setText("评论(0)");
		((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Controller controller = ((GoManApplication) getApplication()).getController();
				try {
					final List<CommodityComment> commentsList = controller.getTaobaoCommodityComment(taobaoCommodityId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A filled list replaces the adapter and shows the number of comments,
							// for example "评论(7)" for 7 rows.
							if (commentsList != null) {
								listView.setAdapter(new CommentAdapter(commentsList, ProductInfoActivity.this));
								tvCount.setText("评论(" + commentsList.size() + ")");
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
	}

	TopClientUtil.TopCallback topCallback = new TopClientUtil.TopCallback() {

		// Both the success and the error callback continue through toShareOrBuy on the UI thread.
		// On error the commodity's original URL is used in place of the resolved link.
		@Override
		public void callBackUrl(final String url, final int type) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toShareOrBuy(url, type);
				}

			});
		}

		@Override
		public void callBackError(final String originUrl, final int type) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toShareOrBuy(originUrl, type);
				}

			});

		}

		// Sends the link to the destination chosen by type. Each share text is
		// R.string.share_content formatted with titileName, followed by the link.
		public void toShareOrBuy(final String url, final int type) {
			switch (type) {
			case TYPE_BUY:
				// toBuy also handles an empty link: it says so and closes the dialog.
				toBuy(url);
				break;
			case TYPE_SINA:
				WeiboHelper helper = new WeiboHelper(ProductInfoActivity.this, commodityId);
				helper.sendTextWeibo(getResources().getString(R.string.share_content, titileName) + url, picPath);
				break;
			case TYPE_QQWEIBO:
				// Dismissed on the UI thread after the send finishes, if it is showing.
				final Waitingdialog dialog = new Waitingdialog(ProductInfoActivity.this, R.style.myProgressDialog);
				((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
					@Override
					public void run() {

						// Returns an Intent when a login is needed first, and null when the post
						// was sent.
						final Intent intent = TencentWeiboUtil.sendTencentWithPic(ProductInfoActivity.this, picPath, getResources().getString(
								R.string.share_content, titileName)
								+ url);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (intent != null) {
									// Request code 1 is picked up in onActivityResult, which
									// stores the token.
									startActivityForResult(intent, 1);
									Toast.makeText(getBaseContext(), R.string.please_login_tencent, Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getBaseContext(), R.string.send_success, Toast.LENGTH_SHORT).show();
								}
								if (dialog.isShowing()) {
									dialog.dismiss();
								}

							}
						});

					}
				});

				break;
			case TYPE_WEIXIN:
				WeixinHelper weixinHelper = new WeixinHelper(ProductInfoActivity.this);
				// BitmapFactory.decodeFile returns null when picPath cannot be decoded, so the
				// picture may be null here.
				weixinHelper.sendLocalPicAndText(getResources().getString(R.string.share_content, titileName) + url, null,
						BitmapFactory.decodeFile(picPath), url, commodityId);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adds one to the commodity's share count on the server and, on result "1", updates the model
	 * and the share label of the page in view.
	 */
	public void countCollect(final Commodity commodity) {
		((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				Controller controller = ((GoManApplication) ProductInfoActivity.this.getApplication()).getController();
				final String result = controller.addCommodityShareCount(commodity.getId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// With a share count of "3" the model becomes "4" and the label reads
						// "分享4人".
						if (result.equals("1")) {
							String shareCount = StringUtil.isEmpty(commodity.getShareCount()) ? "0" : commodity.getShareCount();
							commodity.setShareCount((Integer.parseInt(shareCount) + 1) + "");
							int index = viewPager.getCurrentItem();
							// The label is looked up on the page in view when the answer arrives,
							// not on the page the share started from.
							TextView tvShare = (TextView) viewMap.get(index).findViewWithTag("share");
							String shareCounts = "分享" + commodity.getShareCount() + "人";
							tvShare.setText(StringUtil.colorTextStyle(shareCounts, 2, shareCounts.length() - 1));
						}
					}
				});

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every callback only logs through showResult. doComplete is an empty hook called after
	 * onComplete logs the response.
	 */
	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject response, Object state) {
			showResult("IRequestListener.onComplete:", response.toString());
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {

		}

		/**
		 * 接口调用失败(与IOException一样，是网络的原因)
		 */
		@Override
		public void onIOException(IOException e, Object state) {
			showResult("IRequestListener.onIOException:", e.getMessage());
		}

		/**
		 * 接口调用失败(地址错误，与MalformedURLException一样，是工程本身的原因)
		 */
		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			showResult("IRequestListener.onMalformedURLException", e.toString());
		}

		/**
		 * 接口调用失败(服务器上处理该请求时出错，与JSONException一样，是服务器本身的原因)
		 */
		@Override
		public void onJSONException(JSONException e, Object state) {
			showResult("IRequestListener.onJSONException:", e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {
			showResult("IRequestListener.onConnectTimeoutException:", arg0.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0, Object arg1) {
			showResult("IRequestListener.SocketTimeoutException:", arg0.getMessage());
		}

		@Override
		public void onUnknowException(Exception arg0, Object arg1) {
			showResult("IRequestListener.onUnknowException:", arg0.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			showResult("IRequestListener.HttpStatusException:", arg0.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(NetworkUnavailableException arg0, Object arg1) {
			showResult("IRequestListener.onNetworkUnavailableException:", arg0.getMessage());
		}
	}

	/**
	 * onComplete stores the openid, access token and expiry read from the login response. onCancel
	 * and onError do nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(JSONObject response) {
			try {
				// A missing key throws before anything is stored, so a partial response saves no
				// token.
				String openid = response.getString("openid");
				String access_token = response.getString("access_token");
				String expires_in = response.getString("expires_in");
				TencentZoneUtil.setTencenzonePreToken(ProductInfoActivity.this, access_token, openid, expires_in);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

	}
}
