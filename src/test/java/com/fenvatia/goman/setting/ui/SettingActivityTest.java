/*
 * Tests for the settings screen, opened from the collection tab's title_left button after an
 * auto-registered user is logged in. The push switch is stored as the int preference "msg": 0
 * shows the on picture and 1 shows the off picture. picture() reads which drawable resource the
 * msg ImageView was built from. The tests also check that the profile, feedback and about rows
 * start their screens, and that clearing the cache empties the image folder.
 */
package com.fenvatia.goman.setting.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.util.FileUtils;
import com.fenvatia.goman.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 17: settings from the collection tab (logout is in MainActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	static SettingActivity openFromCollection() {
		GoManApplication app = GoManHost.app();
		Controller.saveLoginInfo(app, app.getController().autoRegister("tb-setting", "setting"));
		MainActivity main = GoManHost.startMain();
		Activity collection = GoManHost.tab(main, R.id.main_collection);
		collection.findViewById(R.id.title_left).performClick();
		// The intent is taken from main rather than from the tab activity, because the tab's click
		// starts the screen through main.
		return GoManHost.start(SettingActivity.class, GoManHost.nextStarted(main));
	}

	static int picture(Activity activity) {
		// getCreatedFromResId gives the resource id the drawable came from, so the icon is
		// compared with R.drawable.on and R.drawable.off.
		return shadowOf(((ImageView) activity.findViewById(R.id.msg)).getDrawable()).getCreatedFromResId();
	}

	static String next(Activity activity) {
		return GoManHost.nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void pushToggleAndLinksToProfileFeedbackAbout() {
		SettingActivity setting = openFromCollection();
		assertEquals(R.drawable.on, picture(setting));

		GoManHost.click(setting.findViewById(R.id.more_msg));
		// The first tap, starting from 0 (on), writes 1 and shows off; the second tap writes 0 and
		// shows on again.
		assertEquals(1, Utils.getIntPreference(setting, "msg"));
		assertEquals(R.drawable.off, picture(setting));
		GoManHost.click(setting.findViewById(R.id.more_msg));
		assertEquals(0, Utils.getIntPreference(setting, "msg"));
		assertEquals(R.drawable.on, picture(setting));

		GoManHost.click(setting.findViewById(R.id.more_count));
		assertEquals(PersionInfoActivity.class.getName(), next(setting));
		GoManHost.click(setting.findViewById(R.id.more_feedback));
		assertEquals(FeedbackActivity.class.getName(), next(setting));
		GoManHost.click(setting.findViewById(R.id.more_about));
		assertEquals(AboutUsActivity.class.getName(), next(setting));
	}

	@Test
	public void pushOffIsShownOffAndClearCacheDeletesThePictures() throws Exception {
		// The preference is set before opening because the screen reads it when it is created.
		Utils.setPreference(GoManHost.app(), "msg", 1);
		SettingActivity setting = openFromCollection();
		assertEquals(R.drawable.off, picture(setting));

		File dir = new File(FileUtils.getImagePath(setting));
		dir.mkdirs();
		// Two empty files stand for cached pictures; createNewFile returns true only when it makes
		// a new file.
		assertTrue(new File(dir, "u1").createNewFile());
		assertTrue(new File(dir, "u2").createNewFile());
		GoManHost.click(setting.findViewById(R.id.more_clear));
		// Clearing removes the files but keeps the directory itself.
		assertTrue(dir.isDirectory());
		assertArrayEquals(new String[0], dir.list());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}
}
