/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Weibo). Sign-in is not rebuilt:
 * authorize() answers the listener at once with a Bundle holding access_token and expires_in
 * (the static fields authorizeAccessToken / authorizeExpiresIn).
 */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

/**
 * 新浪微博授权入口。
 */
public class Weibo {

	/** authorize() 交给监听者的值 */
	public static String authorizeAccessToken = "sina-access-token";
	public static String authorizeExpiresIn = "86400";

	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/** 授权：立即以 access_token、expires_in 回调 onComplete */
	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", authorizeAccessToken);
		values.putString("expires_in", authorizeExpiresIn);
		listener.onComplete(values);
	}
}
