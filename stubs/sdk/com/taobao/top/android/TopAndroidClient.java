/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.TopAndroidClient).
 * api() makes a real HTTP GET to the URL in the system property "top.server" (the GoMan server
 * replacement's TOP route) with method, app_key, fields, session and the call's parameters as
 * query parameters. authorize() hands the authorize page to a browser (ACTION_VIEW); the
 * redirect then reaches AuthActivity.
 */
package com.taobao.top.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;
import com.taobao.top.android.auth.AccessToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 淘宝TOP客户端，每个appKey一个实例。
 */
public class TopAndroidClient {

	/** 授权页面 */
	public static final String AUTHORIZE_URL = "https://oauth.taobao.com/authorize";

	/**
	 * 授权回调地址。真实SDK在注册客户端时得到它；本项目从不注册，所以用与 LoginActivity 相同的回调地址。
	 */
	public static final String REDIRECT_URI = "goman://app.example";

	private static final Map<String, TopAndroidClient> CLIENTS = new HashMap<String, TopAndroidClient>();

	private final String appKey;

	/** 按淘宝用户id保存的令牌 */
	private final Map<String, AccessToken> accessTokens = new HashMap<String, AccessToken>();

	private TopAndroidClient(String appKey) {
		this.appKey = appKey;
	}

	/** 取得（没有时创建）该appKey的客户端 */
	public static synchronized TopAndroidClient getAndroidClientByAppKey(String appKey) {
		TopAndroidClient client = CLIENTS.get(appKey);
		if (client == null) {
			client = new TopAndroidClient(appKey);
			CLIENTS.put(appKey, client);
		}
		return client;
	}

	/** 用浏览器打开授权页面（ACTION_VIEW） */
	public void authorize(Activity activity) {
		Uri uri = Uri.parse(AUTHORIZE_URL).buildUpon()
				.appendQueryParameter("response_type", "token")
				.appendQueryParameter("view", "wap")
				.appendQueryParameter("client_id", appKey)
				.appendQueryParameter("redirect_uri", REDIRECT_URI)
				.build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** 保存令牌，键为 sub_taobao_user_id，没有时为 taobao_user_id */
	public synchronized void addAccessToken(AccessToken accessToken) {
		Map<String, String> info = accessToken.getAdditionalInformation();
		String userId = info.get("sub_taobao_user_id");
		if (userId == null) {
			userId = info.get("taobao_user_id");
		}
		accessTokens.put(userId, accessToken);
	}

	/**
	 * 调用TOP接口。userId 不为 null 且有该用户的令牌时带上 session。async 为 true 时在新线程中调用。
	 * 正常返回回调 onComplete；返回 error_response 时回调 onError；连接、HTTP状态或解析失败时回调 onException。
	 */
	public void api(final TopParameters params, final Long userId, final TopApiListener listener,
			boolean async) {
		Runnable call = new Runnable() {
			@Override
			public void run() {
				JSONObject json;
				try {
					json = new JSONObject(get(buildUrl(params, userId)));
				} catch (Exception e) {
					listener.onException(e);
					return;
				}
				JSONObject error = json.optJSONObject("error_response");
				if (error != null) {
					listener.onError(new ApiError(error.optString("code"), error.optString("msg")));
				} else {
					listener.onComplete(json);
				}
			}
		};
		if (async) {
			new Thread(call).start();
		} else {
			call.run();
		}
	}

	/**
	 * The request carries no timestamp, format, version or sign, and the client holds no app
	 * secret. The real TOP API requires these on every call and signs each request with the app
	 * secret.
	 */
	private String buildUrl(TopParameters params, Long userId) throws IOException {
		String server = System.getProperty("top.server");
		if (server == null || server.length() == 0) {
			throw new IOException("top.server is not set");
		}
		Map<String, String> query = new LinkedHashMap<String, String>();
		query.put("method", params.getMethod());
		query.put("app_key", appKey);
		if (!params.getFields().isEmpty()) {
			StringBuilder fields = new StringBuilder();
			for (String field : params.getFields()) {
				if (fields.length() > 0) {
					fields.append(',');
				}
				fields.append(field);
			}
			query.put("fields", fields.toString());
		}
		if (userId != null) {
			AccessToken token;
			synchronized (this) {
				token = accessTokens.get(String.valueOf(userId));
			}
			if (token != null) {
				query.put("session", token.getValue());
			}
		}
		query.putAll(params.getParams());
		StringBuilder url = new StringBuilder(server);
		char sep = server.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : query.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			url.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			sep = '&';
		}
		return url.toString();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
