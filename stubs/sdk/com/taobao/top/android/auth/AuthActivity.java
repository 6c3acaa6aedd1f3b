/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.auth.AuthActivity):
 * the activity that receives the authorization redirect. Sign-in itself is not rebuilt: the
 * browser opened by TopAndroidClient.authorize delivers the redirect (for example
 * goman://app.example#access_token=...&taobao_user_id=...) as this activity's Intent data.
 */
package com.taobao.top.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.top.android.TopAndroidClient;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 接收淘宝授权回调。onCreate 读取 Intent 的 data（先取 # 之后的部分，没有时取 ? 之后的部分）：
 * 含 error 时回调 onError；含 access_token 时生成 AccessToken，交给 getTopAndroidClient() 保存后回调
 * onComplete；无法解析时回调 onAuthException。没有 data 时什么也不做。
 */
public abstract class AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent == null ? null : intent.getData();
		if (uri == null) {
			return;
		}
		AuthorizeListener listener = getAuthorizeListener();
		Map<String, String> values;
		try {
			values = parse(uri);
		} catch (Exception e) {
			listener.onAuthException(new AuthException("无法解析授权回调: " + uri, e));
			return;
		}
		if (values.containsKey("error")) {
			listener.onError(new AuthError(values.get("error"), values.get("error_description")));
			return;
		}
		String value = values.remove("access_token");
		String refreshToken = values.remove("refresh_token");
		if (value == null) {
			listener.onAuthException(new AuthException("授权回调中没有access_token: " + uri, null));
			return;
		}
		AccessToken accessToken = new AccessToken(value, refreshToken, new Date(), values);
		getTopAndroidClient().addAccessToken(accessToken);
		listener.onComplete(accessToken);
	}

	/** 把 "a=1&b=2" 形式的回调参数拆成键值 */
	private static Map<String, String> parse(Uri uri) {
		String data = uri.getEncodedFragment();
		if (data == null) {
			data = uri.getEncodedQuery();
		}
		Map<String, String> values = new HashMap<String, String>();
		if (data == null) {
			return values;
		}
		for (String pair : data.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(Uri.decode(key), Uri.decode(value));
		}
		return values;
	}

	/** 授权结果的接收者 */
	protected abstract AuthorizeListener getAuthorizeListener();

	/** 保存令牌的客户端 */
	protected abstract TopAndroidClient getTopAndroidClient();
}
