/*
 * Robolectric tests that drive the find-password screen by typing into its email field and
 * clicking commit, then read the latest toast and whether the activity is finishing. The first
 * test reaches the screen the way a user does: it starts LoginActivity, clicks the find-password
 * link and starts the intent that click produced. The second test starts the screen directly and
 * sends three rejected emails to the same instance.
 */
package com.fenvatia.goman.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: asking for a password mail from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	/**
	 * Sets the field and clicks commit but returns nothing, so callers read the outcome from the
	 * latest toast.
	 */
	private static void send(FindPasswordActivity find, String email) {
		((EditText) find.findViewById(R.id.ed_email)).setText(email);
		GoManHost.click(find.findViewById(R.id.btn_commit));
	}

	@Test
	public void aRegisteredEmailGetsTheMailAndClosesTheScreen() {
		LoginActivity login = GoManHost.start(LoginActivity.class,
				new Intent(GoManHost.app(), LoginActivity.class));
		GoManHost.click(login.findViewById(R.id.find_password));
		// GoManHost.nextStarted returns the intent the link click fired, so this also checks that
		// the link targets this screen.
		FindPasswordActivity find = GoManHost.start(FindPasswordActivity.class,
				GoManHost.nextStarted(login));
		send(find, "demo@example.com");
		assertEquals("发送成功,请查收邮件", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
	}

	@Test
	public void badOrUnknownEmailsKeepTheScreen() {
		FindPasswordActivity find = GoManHost.start(FindPasswordActivity.class,
				new Intent(GoManHost.app(), FindPasswordActivity.class));
		send(find, "");
		assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
		send(find, "demo.example.com");
		assertEquals("请输入有效的邮箱地址", ShadowToast.getTextOfLatestToast());
		// System.nanoTime makes the address new on every run, so it never matches an account
		// registered earlier against the same server.
		send(find, "nobody" + System.nanoTime() + "@example.com");
		assertEquals("邮箱输入有误", ShadowToast.getTextOfLatestToast());
		// Checked once, after all three sends, so any one of them finishing the screen fails here.
		assertFalse(find.isFinishing());
	}
}
