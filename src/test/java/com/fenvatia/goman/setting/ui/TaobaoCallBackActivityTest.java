/*
 * Tests for Taobao login. The login screen's btn_taobao opens the oauth.taobao.com authorize page
 * in a browser with the app's redirect URI. redirect() then builds the intent the browser would
 * send back and resolves it, as the system would, to the activity declared for it. That activity
 * registers and logs in a user with the login id "tb" followed by the Taobao id. The second test
 * places an always-failing local HTTP server in front of the app's server and counts requests,
 * which shows that registration is retried exactly once.
 */
package com.fenvatia.goman.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.login.ui.LoginActivity;
import com.fenvatia.goman.util.StringUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 14: Taobao login from the login screen through the authorize redirect. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoCallBackActivityTest {

	/** The redirect the browser delivers after the user allows access, resolved as the system does. */
	private static Intent redirect(String taobaoId, String nick) {
		// The token data travels in the URI fragment after '#': the token is "t" followed by the
		// id. The nick goes through Uri.encode so that Chinese characters survive parsing.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("goman://app.example#access_token=t"
				+ taobaoId + "&taobao_user_id=" + taobaoId + "&taobao_user_nick=" + Uri.encode(nick)
				+ "&r2_expires_in=86400&expires_in=86400"));
		// resolveActivity finds the activity that declares the goman redirect, and setClassName
		// makes the intent explicit so it can be started directly.
		ResolveInfo target = GoManHost.app().getPackageManager().resolveActivity(intent, 0);
		return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
	}

	@Test
	public void taobaoButtonAuthorizesAndTheRedirectRegistersAndLogsIn() throws Exception {
		LoginActivity login = GoManHost.start(LoginActivity.class,
				new Intent(GoManHost.app(), LoginActivity.class));
		GoManHost.click(login.findViewById(R.id.btn_taobao));
		Intent browser = GoManHost.nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("oauth.taobao.com", browser.getData().getHost());
		assertEquals("goman://app.example", browser.getData().getQueryParameter("redirect_uri"));
		// The login screen finishes itself once it has handed off to the browser.
		assertTrue(login.isFinishing());

		String id = String.valueOf(System.nanoTime());
		TaobaoCallBackActivity back = GoManHost.start(TaobaoCallBackActivity.class, redirect(id, "淘宝买家"));
		// The login id is the Taobao id with "tb" in front.
		assertEquals("tb" + id, Controller.getLoginId(back));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), GoManHost.nextStarted(back).getComponent().getClassName());
		assertEquals("淘宝买家", GoManHost.app().getController().queryUserInfo("tb" + id).getNick());
	}

	@Test
	public void aFailedRegistrationIsTriedOnceMoreOnly() throws Exception {
		final String real = GoManHost.server().url();
		final AtomicInteger hits = new AtomicInteger();
		final AtomicInteger healAt = new AtomicInteger();
		// In front of the server: every request fails; the healAt-th failure points the app back.
		HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		front.createContext("/", ex -> {
			// hits counts from 1, so a healAt of 0 never matches and every request fails. With a
			// healAt of 1, the first failure points goman.server back at the real server.
			if (hits.incrementAndGet() == healAt.get()) {
				System.setProperty("goman.server", real);
			}
			// Status 500 with length -1 sends an empty body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		front.start();
		// Binding to port 0 lets the system pick a free port, which is read back here.
		String frontUrl = "http://127.0.0.1:" + front.getAddress().getPort() + "/";
		try {
			System.setProperty("goman.server", frontUrl);
			String id = String.valueOf(System.nanoTime());
			TaobaoCallBackActivity back = GoManHost.start(TaobaoCallBackActivity.class, redirect(id, "n"));
			// Two hits mean one attempt plus one retry. Both failed, so no login id was saved.
			assertEquals(2, hits.get());
			assertTrue(StringUtil.isEmpty(Controller.getLoginId(back)));

			hits.set(0);
			healAt.set(1);
			back = GoManHost.start(TaobaoCallBackActivity.class, redirect(id, "n"));
			// The first request failed but switched the server back, so the retry went to the real
			// server and the front saw only 1 hit.
			assertEquals(1, hits.get());
			assertEquals("tb" + id, Controller.getLoginId(back));
		} finally {
			// The real URL is restored and the front server is stopped even when an assertion
			// fails.
			System.setProperty("goman.server", real);
			front.stop(0);
		}
	}
}
