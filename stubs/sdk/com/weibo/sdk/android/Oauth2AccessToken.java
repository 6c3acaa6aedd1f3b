/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.Oauth2AccessToken): an OAuth 2
 * token and the absolute time (ms) it expires.
 */
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * 新浪微博令牌。
 */
public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime = 0;

	/** 空令牌 */
	public Oauth2AccessToken() {
	}

	/** expiresIn 为从现在起的有效秒数 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (!TextUtils.isEmpty(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/** 有令牌且未过期 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0
				&& System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
