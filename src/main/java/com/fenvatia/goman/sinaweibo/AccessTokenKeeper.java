/*
 * Persists a Weibo Oauth2AccessToken as two SharedPreferences entries, the token string and its
 * expiry, and builds a new token object from them on each read. clear overwrites both entries.
 */
package com.fenvatia.goman.sinaweibo;

import android.content.Context;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.fenvatia.goman.util.SharedPreferencesUtil;

/**
 * 新浪微博令牌的本地保存，存放在应用的SharedPreferences中。
 */
public class AccessTokenKeeper {

	private static final String KEY_TOKEN = "weibo_token";
	/**
	 * keep, read and clear all use these same two keys, so renaming one leaves the saved value
	 * unreadable under the new name.
	 */
	private static final String KEY_EXPIRES_TIME = "weibo_expires_time";

	/**
	 * 保存令牌和过期时间
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferencesUtil.setStringValue(context, KEY_TOKEN, token.getToken());
		SharedPreferencesUtil.setLongValue(context, KEY_EXPIRES_TIME, token.getExpiresTime());
	}

	/**
	 * 读取令牌，从不返回null：没有保存时令牌为空串
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		String value = SharedPreferencesUtil.getStringValue(context, KEY_TOKEN);
		token.setToken(value == null ? "" : value);
		token.setExpiresTime(SharedPreferencesUtil.getLongValue(context, KEY_EXPIRES_TIME));
		return token;
	}

	/**
	 * 清除保存的令牌
	 */
	public static void clear(Context context) {
		SharedPreferencesUtil.setStringValue(context, KEY_TOKEN, null);
		// Both entries are overwritten rather than removed: the token with null and the expiry
		// with 0.
		SharedPreferencesUtil.setLongValue(context, KEY_EXPIRES_TIME, 0);
	}
}
