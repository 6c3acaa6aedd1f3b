/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo.api.UserAPI): the signed-in user's
 * information. No service is called: info() answers from the OAuthV1 it is given.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 腾讯微博用户接口。
 */
public class UserAPI {

	/** 用户资料，如 {"ret":0,"data":{"openid":"..."}} */
	public String info(OAuthV1 oAuth, String format) {
		try {
			JSONObject data = new JSONObject();
			data.put("openid", oAuth.getOpenid());
			JSONObject json = new JSONObject();
			json.put("ret", 0);
			json.put("data", data);
			return json.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** 关闭连接（替身不持有连接） */
	public void shutdownConnection() {
	}
}
