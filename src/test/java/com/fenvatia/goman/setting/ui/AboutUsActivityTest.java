/*
 * Robolectric tests for the about screen: the version label, the website link, the update check
 * with its download, the already-current case, and the update check running in the background.
 * Each test enters the screen through open(). It starts SettingActivity, taps the more_about row,
 * then starts AboutUsActivity from the intent that tap produced. The download test polls the main
 * looper, because the failure toast arrives from outside the test's own thread. The
 * current-version test edits the package's versionName before opening, so the screen compares the
 * server's offer against that version.
 */
package com.fenvatia.goman.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.ui.view.GoManDialog;
import com.fenvatia.goman.util.FileUtils;
import com.fenvatia.goman.util.Waitingdialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 20: about, the website and the update check with its download. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

	static AboutUsActivity open() {
		GoManApplication app = GoManHost.app();
		SettingActivity setting = GoManHost.start(SettingActivity.class, new Intent(app, SettingActivity.class));
		GoManHost.click(setting.findViewById(R.id.more_about));
		// The intent comes from the settings screen's tap rather than being built here, so the
		// about row's own intent is the one under test.
		return GoManHost.start(AboutUsActivity.class, GoManHost.nextStarted(setting));
	}

	@Test
	public void versionWebsiteAndUpdateDownloadThatFailsTheSignatureCheck() throws Exception {
		AboutUsActivity about = open();
		// The label shows the installed versionName, 1.0 here, which is lower than the server's
		// 1.1 and makes the check offer an update.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		GoManHost.click(about.findViewById(R.id.rl_web));
		Intent web = GoManHost.nextStarted(about);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getData().getScheme().startsWith("http"));

		// The server has 1.1: the dialog offers it and "升级" downloads.
		GoManHost.click(about.findViewById(R.id.rl_check));
		GoManDialog dialog = (GoManDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// btnCancle is the button that starts the download in this dialog: the dialog closes and
		// the start_download toast appears.
		dialog.findViewById(R.id.btnCancle).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(about.getString(R.string.start_download), ShadowToast.getTextOfLatestToast());

		// The replacement's file is no signed archive: the download fails and nothing is installed.
		long end = System.currentTimeMillis() + 15000;
		// Waits up to 15 seconds, sleeping 50 ms per turn and idling the main looper so that
		// posted toasts run. The loop stops as soon as the failure toast is the latest one.
		while (!"下载失败".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Repeated after the loop so that a timeout fails here and shows the last toast seen.
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download posted a notification whose custom view uses the notification_view layout.
		assertEquals(R.layout.notification_view,
				shadowOf(nm).getAllNotifications().get(0).contentView.getLayoutId());
		// A non-empty file shows that bytes were fetched and written, so the failure came after
		// the transfer, from the file being no signed archive.
		assertTrue(new File(FileUtils.getAppSDCardPath(about), "购男人.apk").length() > 0);
		// No activity was started after the failure, so no install screen was opened.
		assertNull(GoManHost.nextStarted(about));
	}

	@Test
	public void currentVersionIsNew() {
		GoManApplication app = GoManHost.app();
		// Setting the installed version to 1.1, equal to the server's, makes the check answer
		// is_new instead of showing the offer dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		AboutUsActivity about = open();
		GoManHost.click(about.findViewById(R.id.rl_check));
		assertEquals(about.getString(R.string.is_new), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof GoManDialog);
	}

	@Test
	public void updateCheckAsksTheServerOffTheMainThread() {
		AboutUsActivity about = open();
		// The tap returns at once with the waiting dialog up; the answer comes afterwards.
		about.findViewById(R.id.rl_check).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof Waitingdialog);
		// settle lets the background answer reach the main thread, where it replaces the waiting
		// dialog with the offer dialog.
		GoManHost.settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GoManDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
