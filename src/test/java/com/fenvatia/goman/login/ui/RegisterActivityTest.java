/*
 * Tests the register screen: fill types nickname, email, password and confirmation, then clicks
 * register, and each test checks the toast, the saved login id, the result code and whether the
 * screen finishes. The first test opens the screen from LoginActivity's register button and then
 * hands RESULT_OK back to LoginActivity, to show that a successful registration closes both
 * screens. The other tests start the screen directly and confirm through Controller.login whether
 * the server gained an account.
 */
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

/** Job 12: registering from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	/**
	 * Arguments follow the field order: nickname, email, password, then the confirmation.
	 */
	private static void fill(RegisterActivity register, String nick, String email, String password,
			String sure) {
		((EditText) register.findViewById(R.id.et_account)).setText(nick);
		((EditText) register.findViewById(R.id.et_email)).setText(email);
		((EditText) register.findViewById(R.id.et_password)).setText(password);
		((EditText) register.findViewById(R.id.et_password_sure)).setText(sure);
		GoManHost.click(register.findViewById(R.id.btn_register));
	}

	@Test
	public void registeringSavesTheLoginAndClosesLoginToo() {
		LoginActivity login = GoManHost.start(LoginActivity.class,
				new Intent(GoManHost.app(), LoginActivity.class));
		GoManHost.click(login.findViewById(R.id.btn_register));
		// Kept because receiveResult below must be given the same intent to match it to
		// LoginActivity's pending request.
		Intent request = GoManHost.nextStarted(login);
		RegisterActivity register = GoManHost.start(RegisterActivity.class, request);

		// A fresh address on every run, so registration never hits the duplicate-email refusal.
		String email = "reg" + System.nanoTime() + "@example.com";
		fill(register, "新人", email, "abcdef", "abcdef");
		assertEquals("注册并登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(email, Controller.getLoginId(register));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
		// the new account logs in with its password
		assertEquals("1", GoManHost.app().getController().login(email, "abcdef"));

		// Delivers the register screen's OK result back to LoginActivity, which must then finish
		// as well.
		shadowOf(login).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void fieldChecksComeInOrderBeforeTheServer() {
		RegisterActivity register = GoManHost.start(RegisterActivity.class,
				new Intent(GoManHost.app(), RegisterActivity.class));
		String email = "chk" + System.nanoTime() + "@example.com";
		// Each row is nickname, email, password, confirmation and expected toast. Each row is
		// valid on every field checked before the one it breaks, so the rows pin the order of the
		// checks. Passwords of 5 and of 21 characters are both refused, which brackets the
		// accepted range of 6 to 20.
		String[][] cases = {
				{"", email, "abcdef", "abcdef", "请输入昵称"},
				{"n", "", "abcdef", "abcdef", "请输入邮箱帐号"},
				{"n", "chk.example.com", "abcdef", "abcdef", "请输入有效的邮箱地址"},
				{"n", email, "", "abcdef", "请输入密码"},
				{"n", email, "abcdef", "", "请再次输入密码"},
				{"n", email, "abcdef", "abcdeg", "两次输入的密码不一致,请重新输入"},
				{"n", email, "abcde", "abcde", "密码必须6-20位之间"},
				{"n", email, "abcdefghij0123456789x", "abcdefghij0123456789x", "密码必须6-20位之间"},
		};
		for (String[] c : cases) {
			fill(register, c[0], c[1], c[2], c[3]);
			// The failure message names the row's email and password, so a failing row can be told
			// apart.
			assertEquals(c[1] + "/" + c[2], c[4], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(StringUtil.isEmpty(Controller.getLoginId(register)));
		// "-103" is what login returns for an account the server lacks, so no row created an
		// account with this email.
		assertEquals("-103", GoManHost.app().getController().login(email, "abcdef"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void aRegisteredEmailIsRefused() {
		RegisterActivity register = GoManHost.start(RegisterActivity.class,
				new Intent(GoManHost.app(), RegisterActivity.class));
		fill(register, "又一个", "demo@example.com", "abcdef", "abcdef");
		assertEquals("该邮箱已注册,请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(StringUtil.isEmpty(Controller.getLoginId(register)));
		assertFalse(register.isFinishing());
	}
}
