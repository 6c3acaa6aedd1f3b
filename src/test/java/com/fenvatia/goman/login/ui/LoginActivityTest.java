package com.fenvatia.goman.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 11: logging in with email and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Starts the screen on its own, with no caller waiting for a result.
	 */
	private static LoginActivity open() {
		return GoManHost.start(LoginActivity.class, new Intent(GoManHost.app(), LoginActivity.class));
	}

	/**
	 * Both fields are set before every click, so each attempt fully replaces the text of the
	 * previous one.
	 */
	private static void login(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		GoManHost.click(login.findViewById(R.id.btn_login));
	}

	@Test
	public void loginWithTheRightPasswordSavesTheAccountAndReturnsOk() {
		LoginActivity login = open();
		login(login, "demo@example.com", "123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The account typed in is what gets saved as the login id, read back through the activity
		// as a context.
		assertEquals("demo@example.com", Controller.getLoginId(login));
		// The screen reports success to whoever started it for a result, besides finishing.
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordKeepTheScreenWithoutLogin() {
		LoginActivity login = open();
		login(login, "demo@example.com", "");
		assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
		// An empty account gives the same toast as an empty password, so one check covers both
		// fields.
		login(login, "", "123456");
		assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
		login(login, "demo@example.com", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// Checked after all three attempts, so even the wrong-password reply left no saved login
		// id behind.
		assertTrue(StringUtil.isEmpty(Controller.getLoginId(login)));
		assertFalse(login.isFinishing());
	}
}
