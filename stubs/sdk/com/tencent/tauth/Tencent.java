/*
 * Stand-in for the Tencent open SDK (com.tencent.tauth.Tencent), used for QQ zone sharing.
 * Sign-in and posting are not rebuilt: login() answers the listener at once with the values in
 * loginAccessToken / loginOpenId / loginExpiresIn, and requestAsync() keeps each request in
 * POSTS and answers onComplete with {"ret":0} on the calling thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ互联接口。
 */
public class Tencent {

	/** 一次请求：接口名、参数和发出时的身份 */
	public static class Post {
		public final String graphPath;
		public final Bundle params;
		public final String httpMethod;
		public final String openId;
		public final String accessToken;

		Post(String graphPath, Bundle params, String httpMethod, String openId, String accessToken) {
			this.graphPath = graphPath;
			this.params = params;
			this.httpMethod = httpMethod;
			this.openId = openId;
			this.accessToken = accessToken;
		}
	}

	/** 所有发出的请求，按顺序 */
	public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

	/** login() 交给监听者的值 */
	public static String loginAccessToken = "qq-access-token";
	public static String loginOpenId = "qq-openid";
	public static String loginExpiresIn = "7776000";

	private final String appId;
	private String accessToken;
	private String expiresIn;
	private String openId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** 登录：立即以 access_token、openid、expires_in 回调 onComplete */
	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject response = new JSONObject();
		try {
			response.put("access_token", loginAccessToken);
			response.put("openid", loginOpenId);
			response.put("expires_in", loginExpiresIn);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage(), null));
			return -1;
		}
		setAccessToken(loginAccessToken, loginExpiresIn);
		setOpenId(loginOpenId);
		listener.onComplete(response);
		return 0;
	}

	/** 发出请求：记入 POSTS，并以 {"ret":0} 回调 onComplete */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			IRequestListener listener, Object state) {
		POSTS.add(new Post(graphPath, params, httpMethod, openId, accessToken));
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			listener.onJSONException(e, state);
			return;
		}
		listener.onComplete(response, state);
	}
}
