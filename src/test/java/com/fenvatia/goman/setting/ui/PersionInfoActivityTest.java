/*
 * Tests for the profile screen reached through the settings' more_count row. They cover loading,
 * the birthday date picker, the CityChoseActivity province-then-city picker that returns its
 * choice as an activity result, and saving through the controller. open() saves the given login id
 * first unless it is null. The helpers read a TextView, click a list row and send a back key, so
 * each step is driven as a user would drive it. Users are created fresh with System.nanoTime in
 * their ids, so a server that keeps earlier users does not disturb the results.
 */
package com.fenvatia.goman.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: the profile from the settings screen, with the city picker. */
@RunWith(RobolectricTestRunner.class)
public class PersionInfoActivityTest {

	static PersionInfoActivity open(String loginId) {
		GoManApplication app = GoManHost.app();
		// A null id saves nothing; the test uses this to reach the not-logged-in message.
		if (loginId != null) {
			Controller.saveLoginInfo(app, loginId);
		}
		SettingActivity setting = GoManHost.start(SettingActivity.class, new Intent(app, SettingActivity.class));
		GoManHost.click(setting.findViewById(R.id.more_count));
		return GoManHost.start(PersionInfoActivity.class, GoManHost.nextStarted(setting));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void clickRow(ListView list, int position) {
		// populateItems builds the row views first, so getChildAt(position) returns a row instead
		// of null.
		shadowOf(list).populateItems();
		// The position is passed as the row id as well.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	static void back(Activity activity) {
		// onKeyDown is called directly so the activity's own back handling runs, which in the city
		// picker steps from cities back to provinces.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void profileIsLoadedEditedAndSaved() throws Exception {
		GoManApplication app = GoManHost.app();
		String email = "profile-" + System.nanoTime() + "@example.com";
		// "1" is the answer register gives when the account is created.
		assertEquals("1", app.getController().register("阿明", "123456", email));
		PersionInfoActivity info = open(email);
		assertEquals("阿明", text(info, R.id.et_name));
		assertEquals(email, text(info, R.id.tv_email));

		// Birthday from the date picker.
		GoManHost.click(info.findViewById(R.id.rl_day));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month argument is zero-based: 4 is May, and the label shows 1990-5-6 without zero
		// padding.
		picker.updateDate(1990, 4, 6);
		GoManHost.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("1990-5-6", text(info, R.id.tv_day));

		// City: a province, then one of its cities, handed back as the result.
		GoManHost.click(info.findViewById(R.id.rl_zone));
		// The zone row starts the picker for a result, so the request intent is kept to deliver
		// the result back later.
		Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
		CityChoseActivity city = GoManHost.start(CityChoseActivity.class, request);
		ListView list = (ListView) city.findViewById(R.id.lvCity);
		assertTrue(list.getAdapter().getCount() > 1);
		String province = (String) list.getAdapter().getItem(0);
		// After a province is clicked, the same list is refilled with that province's cities, and
		// the second click picks city row 1.
		clickRow(list, 0);
		assertTrue(list.getAdapter().getCount() > 1);
		String town = (String) list.getAdapter().getItem(1);
		clickRow(list, 1);
		assertTrue(city.isFinishing());
		// 100 is the result code for a chosen city. The result is handed to the profile screen by
		// hand, because the picker was started separately by GoManHost.start.
		assertEquals(100, shadowOf(city).getResultCode());
		shadowOf(info).receiveResult(request, 100, shadowOf(city).getResultIntent());
		// The zone shows the province and the city joined by a hyphen.
		assertEquals(province + "-" + town, text(info, R.id.tv_zone));

		((EditText) info.findViewById(R.id.et_name)).setText("阿强");
		// Tapping iv_woman stores sex 0, as checked after the save.
		GoManHost.click(info.findViewById(R.id.iv_woman));
		GoManHost.click(info.findViewById(R.id.title_Right));
		assertEquals(info.getString(R.string.update_ok), ShadowToast.getTextOfLatestToast());
		UserInfo saved = app.getController().queryUserInfo(email);
		assertEquals("阿强", saved.getNick());
		assertEquals("1990-5-6", saved.getBirthday());
		assertEquals(province + "-" + town, saved.getCity());
		assertEquals(0, saved.getSex());

		// Opened again, the screen shows what was saved.
		PersionInfoActivity again = open(email);
		assertEquals("1990-5-6", text(again, R.id.tv_day));
		assertEquals(province + "-" + town, text(again, R.id.tv_zone));
	}

	@Test
	public void backInThePickerReturnsToProvincesThenLeavesTheCityAsItWas() {
		GoManApplication app = GoManHost.app();
		// autoRegister returns the login id that open() then saves.
		PersionInfoActivity info = open(app.getController().autoRegister("tb-city", "city"));
		GoManHost.click(info.findViewById(R.id.rl_zone));
		Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
		CityChoseActivity city = GoManHost.start(CityChoseActivity.class, request);
		ListView list = (ListView) city.findViewById(R.id.lvCity);
		int provinces = list.getAdapter().getCount();
		clickRow(list, 0);
		back(city);
		// One back after choosing a province restores the full province list, with the same count
		// as before.
		assertEquals(provinces, list.getAdapter().getCount());
		back(city);
		assertTrue(city.isFinishing());
		// A second back leaves the picker with result code 3, and the zone label stays empty for
		// this new user.
		assertEquals(3, shadowOf(city).getResultCode());
		shadowOf(info).receiveResult(request, 3, shadowOf(city).getResultIntent());
		assertEquals("", text(info, R.id.tv_zone));
	}

	@Test
	public void noLoginUnknownUserAndNoEmailGiveTheirMessages() {
		GoManApplication app = GoManHost.app();
		// Each open replaces the latest toast, so every message is checked right after its own
		// open.
		open(null);
		assertEquals(app.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		open("nobody-" + System.nanoTime());
		assertEquals(app.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());

		// A Taobao user has no email, and the update needs one.
		PersionInfoActivity info = open(app.getController().autoRegister("tb-noemail", "无邮箱"));
		assertEquals("无邮箱", text(info, R.id.et_name));
		// Saving without an email is refused with update_no.
		GoManHost.click(info.findViewById(R.id.title_Right));
		assertEquals(app.getString(R.string.update_no), ShadowToast.getTextOfLatestToast());
	}
}
