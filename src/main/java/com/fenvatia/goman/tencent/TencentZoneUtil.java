/*
 * Wraps the Tencent Open SDK for QQ Zone. getAuthLogin starts a login whose listener receives the
 * result, and setTencenzonePreToken stores the token, the openid and an absolute expiry. sendTopic
 * posts a picture through a Tencent instance that is already authorized.
 */
package com.fenvatia.goman.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.fenvatia.goman.util.Utils;

/**
 * QQ空间分享：登录、保存令牌、发表说说。令牌保存在 Utils 的参数中。
 */
public class TencentZoneUtil {

	private static final String APP_ID = "YOUR_QQ_APP_ID";

	/** 申请的权限 */
	private static final String SCOPE = "all";

	public static final String PRE_TENCENT_TOKEN = "tencent_token";
	public static final String PRE_TENCENT_OPENID = "tencent_openid";
	/** 过期时刻（毫秒），不是有效秒数 */
	public static final String PRE_TENCENT_EXPIRESIN = "tencent_expiresin";

	/**
	 * 保存登录结果。expiresIn 为有效秒数，保存为当前时间加上它的毫秒时刻。
	 */
	public static void setTencenzonePreToken(Context context, String token, String openid, String expiresIn) {
		Utils.setPreference(context, PRE_TENCENT_TOKEN, token);
		Utils.setPreference(context, PRE_TENCENT_OPENID, openid);
		// expiresIn must parse as a whole number of seconds, or parseLong throws; for example,
		// "3600" stores the current time plus 3,600,000 ms.
		Utils.setPreference(context, PRE_TENCENT_EXPIRESIN,
				System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
	}

	/**
	 * 用已设置令牌的 Tencent 把图片发表到QQ空间，结果交给 listener
	 */
	public static void sendTopic(Tencent tencent, IRequestListener listener, String picPath) {
		Bundle params = new Bundle();
		params.putString("picture", picPath);
		// The request runs asynchronously, and its outcome reaches listener, not the caller.
		tencent.requestAsync("add_topic", params, "POST", listener, null);
	}

	/**
	 * QQ登录，结果交给 listener（其 onComplete 负责保存令牌）
	 */
	public static void getAuthLogin(Activity activity, Context context, IUiListener listener) {
		// A new Tencent instance is made on every login call.
		Tencent tencent = Tencent.createInstance(APP_ID, context);
		tencent.login(activity, SCOPE, listener);
	}
}
