/*
 * Handles Tencent Weibo through the OAuthV1 SDK. An authorization exchange fills an OAuthV1, and
 * setTencentToken stores its token, secret and openid under three preference keys.
 * sendTencentWithPic later rebuilds an OAuthV1 from those keys to post text with a picture. When
 * no token is stored, sending returns the authorization Intent instead, so authorization and
 * setTencentToken must run before a send can succeed. The two API objects are static and shared by
 * every caller until stopTencentConnect shuts them down.
 */
package com.fenvatia.goman.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1AuthorizeActivity;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Utils;

/**
 * 腾讯微博：授权、保存令牌、发表带图片的微博。令牌保存在 Utils 的参数中。
 */
public class TencentWeiboUtil {

	private static final String PRE_TOKEN = "tencent_weibo_token";
	private static final String PRE_TOKEN_SECRET = "tencent_weibo_token_secret";
	private static final String PRE_OPENID = "tencent_weibo_openid";

	private static final UserAPI userAPI = new UserAPI();
	private static final TAPI tAPI = new TAPI();

	/**
	 * 用授权页面返回的验证码换取access token，返回同一个 oAuth
	 */
	public static OAuthV1 getAccessToken(OAuthV1 oAuth) {
		OAuthV1Client.accessToken(oAuth);
		return oAuth;
	}

	/**
	 * 用户资料的JSON文本，openid 在 data.openid
	 */
	public static String getTencentUser(OAuthV1 oAuth) {
		return userAPI.info(oAuth, "json");
	}

	/**
	 * 保存令牌
	 */
	public static void setTencentToken(OAuthV1 oAuth, Context context) {
		Utils.setPreference(context, PRE_TOKEN, oAuth.getOauthToken());
		Utils.setPreference(context, PRE_TOKEN_SECRET, oAuth.getOauthTokenSecret());
		Utils.setPreference(context, PRE_OPENID, oAuth.getOpenid());
	}

	/**
	 * 关闭接口连接
	 */
	public static void stopTencentConnect() {
		userAPI.shutdownConnection();
		tAPI.shutdownConnection();
	}

	/**
	 * 有保存的令牌时发表微博并返回null；没有时返回授权页面的Intent（需 startActivityForResult，
	 * 结果码1，"oauth" 中为 OAuthV1）。
	 */
	public static Intent sendTencentWithPic(Activity activity, String picPath, String text) {
		String token = Utils.getPreference(activity, PRE_TOKEN);
		// An empty or missing token is the only test made; the secret and openid are not checked
		// before posting.
		if (StringUtil.isEmpty(token)) {
			Intent intent = new Intent(activity, OAuthV1AuthorizeActivity.class);
			intent.putExtra("oauth", new OAuthV1());
			return intent;
		}
		OAuthV1 oAuth = new OAuthV1();
		oAuth.setOauthToken(token);
		oAuth.setOauthTokenSecret(Utils.getPreference(activity, PRE_TOKEN_SECRET));
		oAuth.setOpenid(Utils.getPreference(activity, PRE_OPENID));
		// addPic runs on the caller's thread and its reply text is ignored, so the caller cannot
		// tell success from failure here.
		tAPI.addPic(oAuth, "json", text, picPath);
		return null;
	}
}
