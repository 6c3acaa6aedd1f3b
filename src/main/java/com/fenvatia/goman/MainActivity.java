/*
 * Hosts the three tab screens as child activities of an ActivityGroup. Clicks on the three tab
 * buttons go to showTab, which starts or reuses the child under its class name and swaps that
 * child's window into the container. currentTab records the shown tab, so reload, called by
 * SettingActivity after logout, can rebuild the collection screen in place. On create it also
 * polls for push messages on the fast pool, if the setting allows.
 */
package com.fenvatia.goman;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvatia.goman.chose.ui.MainChoseActivity;
import com.fenvatia.goman.classfication.ui.MainClassficationActivity;
import com.fenvatia.goman.collection.ui.CollectionActivity;
import com.fenvatia.goman.model.Category;
import com.fenvatia.goman.setting.ui.SettingActivity;
import com.fenvatia.goman.ui.view.GoManDialog;
import com.fenvatia.goman.util.NotificationHelper;
import com.fenvatia.goman.util.SharedPreferencesUtil;
import com.fenvatia.goman.util.Utils;

import java.util.List;

/**
 * 主界面：承载精选、分类、收藏三个标签页，各页是嵌入的子Activity。
 */
public class MainActivity extends ActivityGroup implements View.OnClickListener,
		SettingActivity.ReloadListener {

	FrameLayout container;
	View main_chose, main_classification, main_collection;
	/** 当前显示的标签页 */
	int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		container = (FrameLayout) findViewById(R.id.container);
		main_chose = findViewById(R.id.main_chose);
		main_classification = findViewById(R.id.main_classification);
		main_collection = findViewById(R.id.main_collection);
		main_chose.setOnClickListener(this);
		main_classification.setOnClickListener(this);
		main_collection.setOnClickListener(this);
		// Registered statically before any tab shows, so a logout in settings reaches this
		// instance's reload.
		SettingActivity.setReloadListener(this);
		showTab(R.id.main_chose);
		queryPush();
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId());
	}

	/** 切换标签页，子Activity由LocalActivityManager启动并放入container */
	public void showTab(int tabId) {
		// Any id other than the classification or collection button falls back to the chosen tab;
		// for such an id none of the three buttons ends up selected.
		Class<?> cls = tabId == R.id.main_classification ? MainClassficationActivity.class
				: tabId == R.id.main_collection ? CollectionActivity.class : MainChoseActivity.class;
		currentTab = tabId;
		// The class's simple name is the LocalActivityManager id, so switching back to a tab
		// reuses its existing child while it has not been destroyed.
		View tab = getLocalActivityManager().startActivity(cls.getSimpleName(),
				new Intent(this, cls)).getDecorView();
		// Only the chosen tab's window stays attached, filling the container.
		container.removeAllViews();
		container.addView(tab, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		main_chose.setSelected(tabId == R.id.main_chose);
		main_classification.setSelected(tabId == R.id.main_classification);
		main_collection.setSelected(tabId == R.id.main_collection);
	}

	/** 退出提示 */
	public void exit() {
		final GoManDialog dialog = new GoManDialog(this, R.style.dialog, 0);
		dialog.setTitle("提示");
		dialog.setMessage("确定要退出购男人吗？");
		dialog.setOnConfirmListener("确定", new GoManDialog.ListenerCallBack() {
			public void onclick() {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setOnCancleListener("取消", new GoManDialog.ListenerCallBack() {
			public void onclick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 注销后重新加载：收藏页重新开始（会先要求登录） */
	@Override
	public void reload() {
		// Destroying the child under its id makes the next showTab for the collection tab start a
		// fresh instance; it is rebuilt at once only when that tab is showing, otherwise on the
		// next tap.
		getLocalActivityManager().destroyActivity(CollectionActivity.class.getSimpleName(), true);
		if (currentTab == R.id.main_collection) {
			showTab(R.id.main_collection);
		}
	}

	/** 推送消息：设置中的"msg"为0时开启，取上次时间之后的消息逐条通知 */
	private void queryPush() {
		// Any stored value other than 0 turns the poll off.
		if (Utils.getIntPreference(this, "msg") != 0) {
			return;
		}
		((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
			public void run() {
				try {
					List<Category> msgs = ((GoManApplication) getApplication()).getController()
							.queryPushNotification(MainActivity.this);
					NotificationHelper helper = new NotificationHelper(MainActivity.this,
							new Intent(MainActivity.this, MainActivity.class));
					// Each message is notified and its id saved in turn, so the stored value ends
					// as the id of the last message handled; a failure midway leaves the id of the
					// last one notified.
					for (Category msg : msgs) {
						helper.sengNotify(msg.getName());
						SharedPreferencesUtil.setStringValue(MainActivity.this,
								SharedPreferencesUtil.LAST_PUSH_TIME, msg.getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
