/*
 * Robolectric tests that drive MainActivity through GoManHost against the local GoManServer. They
 * check that the home tab shows as many ads and boutiques as the controller's own queries return,
 * that the tab buttons switch screens, and that the push check notifies or stays quiet depending
 * on the "msg" preference. They also check that logging out from settings reloads the collection
 * tab and asks for login.
 */
package com.fenvatia.goman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenvatia.goman.chose.ui.MainChoseActivity;
import com.fenvatia.goman.classfication.ui.MainClassficationActivity;
import com.fenvatia.goman.collection.ui.CollectionActivity;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.login.ui.LoginActivity;
import com.fenvatia.goman.setting.ui.SettingActivity;
import com.fenvatia.goman.ui.view.GoManDialog;
import com.fenvatia.goman.util.SharedPreferencesUtil;
import com.fenvatia.goman.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 1 (start) and the push check and logout reload that MainActivity hosts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Home tab content is compared with the controller's answers from the same server, so the
	 * expected counts follow the server's data rather than constants; back then confirm must
	 * finish the hosting activity.
	 */
	@Test
	public void startShowsHomeWithTheServersAdsAndBoutiques() throws Exception {
		MainActivity main = GoManHost.startMain();
		assertNotNull(main.findViewById(R.id.main_classification));
		assertNotNull(main.findViewById(R.id.main_collection));
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(home instanceof MainChoseActivity);

		int ads = GoManHost.app().getController().queryHeardRebate().size();
		int boutiques = GoManHost.app().getController().queryCategoryBoutique().size();
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.guidePointLayout);
		// Only visible dots are counted, so dots the layout holds beyond the number of ads do not
		// count.
		int shown = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			shown += dots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		GridView grid = (GridView) home.findViewById(R.id.my_gridview);
		System.out.println("Home tab: " + shown + " ads in the banner, "
				+ grid.getAdapter().getCount() + " boutiques in the grid");
		assertEquals(ads, shown);
		assertEquals(boutiques, grid.getAdapter().getCount());

		// Back on a tab asks whether to leave; confirming finishes the app.
		home.onBackPressed();
		// The cast assumes the latest dialog is the leave-confirmation GoManDialog; any other
		// dialog type shown last fails the test here.
		GoManDialog dialog = (GoManDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnConfirm).performClick();
		// The check is on main, not on home, because confirming must finish the hosting activity.
		assertTrue(main.isFinishing());
	}

	/**
	 * GoManHost.tab clicks, adopts and returns the current child, so each assertion checks the
	 * screen that the button brought up.
	 */
	@Test
	public void tabsSwitchBetweenTheirScreens() {
		MainActivity main = GoManHost.startMain();
		assertTrue(GoManHost.tab(main, R.id.main_classification) instanceof MainClassficationActivity);
		assertTrue(GoManHost.tab(main, R.id.main_collection) instanceof CollectionActivity);
	}

	/**
	 * With default preferences, pushing is on: at least one notification must exist after start,
	 * and LAST_PUSH_TIME must have been stored.
	 */
	@Test
	public void pushMessagesAreNotifiedWhenOnAndMoveTheLastTime() {
		MainActivity main = GoManHost.startMain();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		assertNotNull(SharedPreferencesUtil.getStringValue(main, SharedPreferencesUtil.LAST_PUSH_TIME));
	}

	@Test
	public void pushMessagesStayQuietWhenOff() {
		// Set before startMain so that the push check during start reads it; this test expects 1
		// under "msg" to silence pushes.
		Utils.setPreference(GoManHost.app(), "msg", 1);
		MainActivity main = GoManHost.startMain();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// null means no push time was ever stored in this test's fresh preferences.
		assertNull(SharedPreferencesUtil.getStringValue(main, SharedPreferencesUtil.LAST_PUSH_TIME));
	}

	@Test
	public void logoutReloadsTheCollectionTabAskingForLogin() {
		GoManApplication app = GoManHost.app();
		// Registers a user on the server and saves the login, so the collection tab opens as
		// logged in.
		Controller.saveLoginInfo(app, app.getController().autoRegister("tb-logout", "logout"));
		MainActivity main = GoManHost.startMain();
		Activity collection = GoManHost.tab(main, R.id.main_collection);
		collection.findViewById(R.id.title_left).performClick();
		// The tab's start request is recorded on main, its parent, so nextStarted(main) yields the
		// settings Intent.
		SettingActivity setting = GoManHost.start(SettingActivity.class, GoManHost.nextStarted(main));
		GoManHost.click(setting.findViewById(R.id.more_out));

		// Logout must leave an empty login id, not null.
		assertEquals("", Controller.getLoginId(app));
		// Adopted again because the reload created a new child, which needs main as its parent.
		GoManHost.adopt(main);
		Activity reloaded = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(reloaded instanceof CollectionActivity);
		// The identity check proves the tab was rebuilt rather than reused.
		assertTrue(reloaded != collection);
		// getNextStartedActivity takes each Intent off its queue, so with the settings Intent
		// already taken, this one must be the login screen.
		assertEquals(LoginActivity.class.getName(),
				GoManHost.nextStarted(main).getComponent().getClassName());
	}
}
