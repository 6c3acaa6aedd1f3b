/*
 * Tests for sending feedback from the settings screen. open() reaches the screen through the
 * more_feedback row. send() fills edit_content, taps title_Right and returns the latest toast, so
 * every outcome is checked by its message. Login state is set with Controller.saveLoginInfo before
 * opening; a test that saves nothing runs logged out.
 */
package com.fenvatia.goman.setting.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 19: feedback from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	static FeedbackActivity open() {
		GoManApplication app = GoManHost.app();
		SettingActivity setting = GoManHost.start(SettingActivity.class, new Intent(app, SettingActivity.class));
		GoManHost.click(setting.findViewById(R.id.more_feedback));
		return GoManHost.start(FeedbackActivity.class, GoManHost.nextStarted(setting));
	}

	static String send(FeedbackActivity feedback, String text) {
		((EditText) feedback.findViewById(R.id.edit_content)).setText(text);
		GoManHost.click(feedback.findViewById(R.id.title_Right));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loggedInFeedbackIsSent() {
		Controller.saveLoginInfo(GoManHost.app(), "demo@example.com");
		FeedbackActivity feedback = open();
		assertEquals(feedback.getString(R.string.feed_ok), send(feedback, "希望多些衬衫"));
	}

	@Test
	public void emptyTextAndNoLoginAreRefusedBeforeSending() {
		FeedbackActivity feedback = open();
		assertEquals(feedback.getString(R.string.no_feed), send(feedback, ""));
		// With no login saved, empty text still gives no_feed, so the text check comes before the
		// login check. Non-empty text then reaches the login check.
		assertEquals(feedback.getString(R.string.login_first), send(feedback, "希望多些衬衫"));
	}

	@Test
	public void unreachableServerSaysNotSent() {
		Controller.saveLoginInfo(GoManHost.app(), "demo@example.com");
		FeedbackActivity feedback = open();
		// The old server URL is kept so the finally block can restore it for the tests that
		// follow.
		String url = System.getProperty("goman.server");
		// Port 1 on the loopback address is not expected to accept connections, so the send fails
		// and feed_no is shown.
		System.setProperty("goman.server", "http://127.0.0.1:1/");
		try {
			assertEquals(feedback.getString(R.string.feed_no), send(feedback, "希望多些衬衫"));
		} finally {
			System.setProperty("goman.server", url);
		}
	}
}
