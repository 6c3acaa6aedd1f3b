/*
 * Searches commodities by keyword, loading results page by page into a grid, and keeps a
 * comma-separated history of up to five recent queries in preferences. The search button clears
 * the shared result list and starts a search at cursor "0"; scrolling to the end of a full page
 * fetches the next page, using the last item's id as the cursor. search runs the query on the
 * application's fast thread pool and, on the UI thread, either builds the adapter or appends to
 * the list in place. The same list object backs SearchAdapter, is handed to
 * ProductInfoActivity.productList and is saved across state restores.
 */
package com.fenvatia.goman.classfication.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.classfication.adapter.SearchAdapter;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;
import com.fenvatia.goman.ui.view.MyProgressDialog;
import com.fenvatia.goman.util.ImageLoader;
import com.fenvatia.goman.util.NetWorkUtil;
import com.fenvatia.goman.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener {

	private GridView gridSearch;
	private EditText etContent;
	private ListView lvHistory;
	private ArrayAdapter<String> historyAdapter;
	private ImageLoader imageLoader;
	private boolean isLoad = false;
	private SearchAdapter searchAdapter;
	/**
	 * Also used by the scroll listener: only a list whose size is a whole multiple of this may
	 * have another page.
	 */
	public int searchSize = 30;// 每次搜索list条数;
	/**
	 * Backing list of searchAdapter; it is changed in place (clear, addAll) and then notified,
	 * because a reassignment needs a new adapter to be shown.
	 */
	private ArrayList<Commodity> list = new ArrayList<Commodity>();
	/**
	 * Set by onScroll when the last row is visible, and consumed by onScrollStateChanged when
	 * scrolling stops.
	 */
	boolean isLastRow = false;// 是否划到底部；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		MobileProbe.onCreate(this);
		init();
		imageLoader = new ImageLoader(this, 160,
				((GoManApplication) getApplication()).getFastThreadPool());

		// The stored history is split on commas; when it is empty no history adapter is set and
		// historyAdapter stays null.
		String history = StringUtil.getHistoryPreferences(this);
		List<String> hisList = new ArrayList<String>();
		if (!StringUtil.isEmpty(history)) {
			String[] array = history.split(",");
			for (int i = 0; i < array.length; i++) {
				hisList.add(array[i]);
			}
			historyAdapter = new ArrayAdapter<String>(this,
					R.layout.history_item, hisList);
			lvHistory.setAdapter(historyAdapter);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so imageLoader and historyAdapter already exist; the restored list
		// gets a new adapter.
		list = savedInstanceState.getParcelableArrayList("searchdata");
		searchAdapter = new SearchAdapter(list, this, imageLoader);
		gridSearch.setAdapter(searchAdapter);
		lvHistory.setAdapter(historyAdapter);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("searchdata", list);
		super.onSaveInstanceState(outState);
	}

	private void init() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getResources().getString(R.string.search_title));
		findViewById(R.id.title_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.etContent);
		gridSearch = (GridView) findViewById(R.id.gridSearch);
		lvHistory = (ListView) findViewById(R.id.lvHistory);

		findViewById(R.id.btnSearch).setOnClickListener(this);

		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text switches back to the history and clears the results in place;
				// non-empty text only switches the visible views, and nothing is searched until
				// the button or a history row is tapped.
				if (StringUtil.isEmpty(s.toString())) {
					lvHistory.setVisibility(View.VISIBLE);
					gridSearch.setVisibility(View.GONE);
					findViewById(R.id.textView1).setVisibility(View.VISIBLE);
					if (list != null && searchAdapter != null) {
						list.clear();
						searchAdapter.notifyDataSetChanged();
					}
				} else {
					lvHistory.setVisibility(View.GONE);
					gridSearch.setVisibility(View.VISIBLE);
					findViewById(R.id.textView1).setVisibility(View.GONE);

				}
			}
		});

		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// setText switches to the grid through the text watcher, and the search starts at
				// cursor "0"; if an adapter already exists, the results are added to the current
				// list.
				String key = (String) parent.getItemAtPosition(position);
				if (!StringUtil.isEmpty(key)) {
                      etContent.setText(key);
                      search(key,0+"","small",searchSize);
				}
			}
		});

		gridSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				Intent intent = new Intent(SearchActivity.this,
						ProductInfoActivity.class);
				intent.putExtra("index", position);
				intent.putExtra(ProductInfoActivity.PAGE_NAME,
						ProductInfoActivity.PAGE_KEY4);
				// The query text goes to the product screen under the TYPE_ID key, next to the
				// tapped index.
				intent.putExtra(ProductInfoActivity.TYPE_ID, etContent.getText()
						.toString().trim());
				// The product screen is given this same list object, so index refers to a position
				// inside it.
				ProductInfoActivity.productList = list;
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_up_no);
			}
		});
		
      
        gridSearch.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 Log.i("scroll", "scrollState = " + scrollState + " view.getLastVisiblePosition() = " + view.getLastVisiblePosition());
				 // Paging example: with searchSize 30, a first page of 30 gives size 30 (30 % 30
				 // == 0), so reaching the bottom and going idle fetches the next page after the
				 // last item's id; if that page returns 25, the size is 55 and no further page is
				 // requested.
				 if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 isLastRow = false;
					 if(!list.isEmpty()&&list.size()>0){
						 search(etContent.getText().toString().trim(), list.get(list.size()-1).getId(), "small", searchSize); 
					 }
					 
				 } 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				Log.i("scroll", "firstVisibleItem = " + firstVisibleItem + "  visibleItemCount = " + visibleItemCount
						+ "  totalItemCount = " + totalItemCount);
				if((list!=null)&&(list.size() % searchSize==0 && list.size()>=searchSize && (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0)) {
					isLastRow = true;
				} 
				
			}
		});
		
	}

	// 处理返回键，回到上个界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the slide-down transition; returning false reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_down_out);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:

			if (!NetWorkUtil.getNetworkConnectionStatus(this)) {
				Toast.makeText(SearchActivity.this,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			} else {
				// Results are cleared and a new adapter set before the query is checked, so even
				// an empty query empties the grid.
				list.clear();
				if(searchAdapter!=null) searchAdapter.notifyDataSetChanged();
				searchAdapter =new SearchAdapter(list, this, imageLoader);
				gridSearch.setAdapter(searchAdapter);  
				
				String content = etContent.getText().toString().trim();
				if (StringUtil.isEmpty(content)) {
					Toast.makeText(this, R.string.search_tip,
							Toast.LENGTH_SHORT).show();
				} else {
					MobileProbe.onEvent(this,"点击搜索数据",1L);
					MobileProbe.onEvent(this,"搜索内容-"+content,1L);
					
					search(content, "0" ,"small", searchSize);
					
					String history = StringUtil.getHistoryPreferences(this);
					List<String> hisList = new ArrayList<String>();
					// A query with a comma is not stored, as the comma separates the entries; the
					// history stays as it was.
					if (!StringUtil.isEmpty(history)) {
						String[] array = history.split(",");
						for (int i = 0; i < array.length; i++) {
							// Removes any earlier copy of the query, so it moves to the front.
							// Example: history "a,b,c" and query "b" give [b, a, c].
							if (!array[i].equals(content)) {
								hisList.add(array[i]);
							}
						}
						if (!content.contains(",")) {
							hisList.add(0, content);
						}
					} else if (StringUtil.isEmpty(history)
							&& !content.contains(",")) {
						hisList.add(content);
					}

					StringBuilder builder = new StringBuilder();
					// Joins at most five entries. A comma follows each of the first four, and the
					// fifth only when more entries follow, so [b, a, c] is stored as "b,a,c,".
					// String.split drops the trailing empty piece when the history is read back.
					for (int i = 0; i < hisList.size() && i < 5; i++) {
						builder.append(hisList.get(i));
						if (i != hisList.size() - 1 || i < 4) {
							builder.append(",");
						}
					}

					StringUtil.setHistoryPreferences(this, builder.toString());
					// Shows the in-memory list, which is not cut to the five entries written to
					// preferences.
					historyAdapter = new ArrayAdapter<String>(this,
							R.layout.history_item, hisList);
					lvHistory.setAdapter(historyAdapter);
				}
			}
			break;
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_down_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches up to number results for search, starting after cursor id ("0" for the first page).
	 * On success it creates the adapter, or appends to list and notifies it; on failure it only
	 * dismisses the dialog and reports the message.
	 */
	public void search(final String search,final String id,final String sizetype,final int number) {
		final MyProgressDialog myProgressDialog = new MyProgressDialog(this,
				R.style.mydialog);
		
		myProgressDialog.show();
		((GoManApplication) getApplication()).getFastThreadPool().execute(
				new Runnable() {

					@Override
					public void run() {

						try {
							MobileProbe.onEventBegin(SearchActivity.this,"加载搜索商品时间");
							final ArrayList<Commodity> datas = ((GoManApplication) getApplication())
									.getController().querySearchCommodity(
											search,id,"small",number);
							MobileProbe.onEventEnd(SearchActivity.this,"加载搜索商品时间");
							
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									 // With no adapter yet, list is replaced by the fetched page
									 // (or left empty) and bound to a new adapter; otherwise the
									 // page is appended in place.
									 if(searchAdapter==null){
										 list =new ArrayList<Commodity>();
										 
										 if (datas != null && !datas.isEmpty()) {
												list = datas;
											} else {
												Toast.makeText(getBaseContext(),
														R.string.no_data,
														Toast.LENGTH_SHORT).show();
											}
										 searchAdapter = new SearchAdapter(list,
												 SearchActivity.this, imageLoader);
										 gridSearch.setAdapter(searchAdapter);  
									 } else{
										 if (datas != null && !datas.isEmpty()) {
												list.addAll(datas);
											} else {
												Toast.makeText(getBaseContext(),
														R.string.no_data,
														Toast.LENGTH_SHORT).show();
											}
										 searchAdapter.notifyDataSetChanged();
									 }
									try {
										if (myProgressDialog != null
												&& myProgressDialog.isShowing()) {
											myProgressDialog.dismiss();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						} catch (Exception e) {
							// The dialog is dismissed on the UI thread, since this catch runs on
							// the pool thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									myProgressDialog.dismiss();
								}
							});
							StringUtil.getMessage(SearchActivity.this,e.getMessage());
							e.printStackTrace();
						}
						isLoad = false;
					}
				});
	}

	/**
	 * Adapter that shows each history entry as a plain TextView row.
	 */
	class HistoryAdapter extends BaseAdapter {
		List<String> hisList;

		public HistoryAdapter(List<String> hisList) {
			this.hisList = hisList;
		}

		@Override
		public int getCount() {
			return hisList.size();
		}

		@Override
		public Object getItem(int position) {
			return hisList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(SearchActivity.this);
			textView.setText(hisList.get(position));

			return textView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		MobileProbe.onResume(this);
		// Redraws the grid from list, which is also held by the product screen through
		// productList.
		if (searchAdapter != null) {
			searchAdapter.notifyDataSetChanged();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets go of the results without emptying them: ProductInfoActivity.productList and the
		// saved state may still refer to this list.
		if(list!=null){
			if(!list.isEmpty()) list = new ArrayList<Commodity>();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with MobileProbe.onResume above.
		MobileProbe.onPause(this);
	}
}
