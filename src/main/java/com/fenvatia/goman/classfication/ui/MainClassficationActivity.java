/*
 * Shows a two-level category browser: a list of top-level categories (queried under parent id "0")
 * on one side and a grid of the selected category's children on the other. Every query runs on the
 * application's shared fast thread pool, and its result is applied on the UI thread through
 * runOnUiThread while a progress dialog is shown. selectIndex is shared between the list's click
 * listener and TypeAdapter so the tapped row is redrawn highlighted. isLoadFail records an offline
 * start or an empty top-level result, and onResume retries loadType once the network is back.
 */
package com.fenvatia.goman.classfication.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.chose.ui.CommodityActivity;
import com.fenvatia.goman.classfication.adapter.TypeContentAdapter;
import com.fenvatia.goman.model.Category;
import com.fenvatia.goman.ui.view.MyProgressDialog;
import com.fenvatia.goman.util.AsyncImageLoader;
import com.fenvatia.goman.util.NetWorkUtil;
import com.fenvatia.goman.util.StringUtil;

import java.util.List;
import java.util.concurrent.Callable;

public class MainClassficationActivity extends Activity implements
		View.OnClickListener {

	private ListView lvType;

	private GridView gvContent;

	/**
	 * Top-level categories; written on a pool thread and read on the UI thread after runOnUiThread
	 * hands control back.
	 */
	private List<Category> typeList;

	/**
	 * Children of the currently selected category; null after a failed query.
	 */
	private List<Category> contentList;

	private TypeAdapter typeAdapter;

	private TypeContentAdapter typeContentAdapter;

	/**
	 * Position TypeAdapter highlights; starts at 0 to match the first entry that loadType loads
	 * automatically.
	 */
	private int selectIndex = 0;

	private AsyncImageLoader asyncImageLoader;

	TextView tvTitle;

	/**
	 * True when the top-level list could not be loaded; onResume uses it to decide whether to
	 * retry.
	 */
	private boolean isLoadFail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_classfication);
		MobileProbe.onCreate(this);
		init();
		// 添加线程池
		asyncImageLoader = new AsyncImageLoader(
				((GoManApplication) getApplication()).getFastThreadPool());
		// Offline at start: only a toast is shown, and the failure flag lets onResume load the
		// list later.
		if (!NetWorkUtil.getNetworkConnectionStatus(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
			isLoadFail = true;
		} else {
			loadType();
		}
	}

	/**
	 * Queries the top-level categories off the UI thread, then fills the list and loads the first
	 * entry's children; the dialog is dismissed in both the success and failure branches.
	 */
	public void loadType() {
		final MyProgressDialog myProgressDialog = new MyProgressDialog(this,
				R.style.mydialog);

		myProgressDialog.show();
		((GoManApplication) getApplication()).getFastThreadPool().execute(
				new Runnable() {
					@Override
					public void run() {
						try {
							// If the query throws, typeList keeps its old value (null on a first
							// load), so the UI step below treats it as a failure.
							typeList = ((GoManApplication) getApplication())
									.getController().queryCategory("0");
						} catch (Exception e) {
							StringUtil.getMessage(MainClassficationActivity.this,e.getMessage());
						}
						// Adapters and views may only be touched on the main thread, so the result
						// is posted back there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (typeList == null || typeList.isEmpty()) {
									isLoadFail = true;
								} else {
									typeAdapter = new TypeAdapter(typeList);
									lvType.setAdapter(typeAdapter);
									if (typeList.size() > 0) {
										// Selects the first category automatically, which matches
										// selectIndex starting at 0.
										loadByType(typeList.get(0).getId());
									}

									isLoadFail = false;
								}
								if (myProgressDialog != null
										&& myProgressDialog.isShowing()) {
									myProgressDialog.dismiss();
								}
							}
						});
					}
				});
	}

	public void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.classification));

		lvType = (ListView) findViewById(R.id.lvType);
		gvContent = (GridView) findViewById(R.id.lvContent);

		findViewById(R.id.tvSearch).setOnClickListener(this);

		// A tap stores the position in selectIndex and notifies the adapter so getView repaints
		// the backgrounds, then loads that category's children into the grid.
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobileProbe.onEvent(MainClassficationActivity.this,"点击一级分类 -"+typeList.get(position).getName(),1L);
				String typeid = typeList.get(position).getId();
				selectIndex = position;
				typeAdapter.notifyDataSetChanged();
				loadByType(typeid);
			}
		});

		gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// The grid's item is the child Category from TypeContentAdapter; its id and name
				// go to CommodityActivity.
				Category category = (Category) parent
						.getItemAtPosition(position);
				if (category != null) {
					MobileProbe.onEvent(MainClassficationActivity.this,"点击二级分类 -"+category.getName(),1L);
					Intent intent = new Intent(MainClassficationActivity.this,
							CommodityActivity.class);
					intent.putExtra("from",
							CommodityActivity.FROM_CLASSFICATION);
					intent.putExtra("id", category.getId());
					intent.putExtra("info", category.getName());
					MainClassficationActivity.this.startActivity(intent);
					// The transition is applied on the parent activity that hosts this screen, not
					// on this activity itself.
					MainClassficationActivity.this.getParent()
							.overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_up_no);
				}
			}
		});
	}

	/**
	 * Loads the children of typeid into the grid; when offline it only shows a toast and leaves
	 * the grid as it is.
	 */
	public void loadByType(final String typeid) {
		if (!NetWorkUtil.getNetworkConnectionStatus(this)) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			final MyProgressDialog myProgressDialog = new MyProgressDialog(
					this, R.style.mydialog);

			myProgressDialog.show();
			((GoManApplication) getApplication()).getFastThreadPool().execute(
					new Runnable() {

						@Override
						public void run() {

							try {
								contentList = ((GoManApplication) getApplication())
										.getController()
										.queryCategory(typeid);
							} catch (Exception e) {
								// Nulled so the UI step below clears the grid instead of showing
								// stale children.
								contentList = null;
								StringUtil.getMessage(MainClassficationActivity.this,e.getMessage());
								e.printStackTrace();
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// An empty result or a thrown query empties the grid, so no
									// other category's children show under this one.
									if (contentList != null
											&& !contentList.isEmpty()) {
										typeContentAdapter = new TypeContentAdapter(
												contentList,
												MainClassficationActivity.this,
												asyncImageLoader);
										gvContent.setAdapter(typeContentAdapter);
									} else {
										gvContent.setAdapter(null);
									}

									if (myProgressDialog != null
											&& myProgressDialog.isShowing()) {
										myProgressDialog.dismiss();
									}
								}
							});
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSearch:
			MobileProbe.onEvent(MainClassficationActivity.this,"点击进入搜索页面",1L);
			Intent intent = new Intent(MainClassficationActivity.this,
					SearchActivity.class);
			MainClassficationActivity.this.startActivity(intent);
			MainClassficationActivity.this.getParent()
					.overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_up_no);
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter for the top-level list; it holds its own reference to the list it was built with.
	 */
	class TypeAdapter extends BaseAdapter {

		List<Category> typeList;

		public TypeAdapter(List<Category> typeList) {
			this.typeList = typeList;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row every time, so the holder captured by the image callback belongs
		 * only to this row.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ViewHolder holder = new ViewHolder();

			View view = LayoutInflater.from(MainClassficationActivity.this)
					.inflate(R.layout.type_item, null);

			holder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
			holder.tvName = (TextView) view.findViewById(R.id.tvName);

			// Example: after a tap on row 2, selectIndex is 2, so only row 2 gets type_select and
			// the others get type_normal.
			if (selectIndex == position) {
				view.setBackgroundResource(R.drawable.type_select);
			} else {
				view.setBackgroundResource(R.drawable.type_normal);
			}

			holder.tvName.setText(typeList.get(position).getName());

			Bitmap bmp = null;

			if (typeList.get(position).getImageInfo() != null
					&& !StringUtil.isEmpty(typeList.get(position)
							.getImageInfo().getUrl())) {
				// A bitmap returned at once is shown directly; otherwise the loading drawable
				// shows until the callback delivers an image.
				bmp = asyncImageLoader.loadImage(typeList.get(position)
						.getImageInfo().getUrl(), new Callable<Bitmap>() {

					@Override
					public Bitmap call() throws Exception {
						return asyncImageLoader.loadImageFromUrl(typeList.get(
								position).getImageInfo().getUrl(),
								MainClassficationActivity.this);
					}
				}, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(final Bitmap imageBitmap,
							String imageUrl) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (imageBitmap != null) {
									holder.ivImage.setImageBitmap(imageBitmap);
								} else {
									holder.ivImage
											.setImageResource(R.drawable.loading);
								}

								// Redraws the list, which calls getView again for the visible rows
								// and asks the loader for their images again.
								notifyDataSetChanged();
							}
						});
					}
				});
			}

			if (bmp != null) {
				holder.ivImage.setImageBitmap(bmp);
			} else {
				holder.ivImage.setImageResource(R.drawable.loading);
			}

			return view;
		}
	}

	class ViewHolder {
		ImageView ivImage;
		TextView tvName;
	}

	/**
	 * Back is passed to the hosting MainActivity's exit; the cast requires that activity to be the
	 * parent.
	 */
	@Override
	public void onBackPressed() {
		Log.v("class", "ffg");
		((MainActivity) getParent()).exit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobileProbe.onResume(this);

		// Retries only when the network is up, the last load failed and there is still no
		// top-level list.
		if (NetWorkUtil.getNetworkConnectionStatus(this)) {
			if (isLoadFail) {
				if (typeList == null || typeList.isEmpty()) {
					loadType();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobileProbe.onPause(this);
	}
}
