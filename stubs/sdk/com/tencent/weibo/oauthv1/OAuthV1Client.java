/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo.oauthv1.OAuthV1Client): exchanges the
 * verifier for the access token. No service is called: an OAuthV1 with a verifier receives the
 * values in the static fields accessToken / accessTokenSecret / openid.
 */
package com.tencent.weibo.oauthv1;

/**
 * 腾讯微博OAuth1授权步骤。
 */
public class OAuthV1Client {

	/** accessToken() 交给授权信息的值 */
	public static String accessToken = "qqweibo-access-token";
	public static String accessTokenSecret = "qqweibo-access-token-secret";
	public static String openid = "qqweibo-openid";

	private OAuthV1Client() {
	}

	/** 用验证码换取access token；没有验证码时返回 false，oAuth 不变 */
	public static boolean accessToken(OAuthV1 oAuth) {
		if (oAuth.getOauthVerifier() == null) {
			return false;
		}
		oAuth.setOauthToken(accessToken);
		oAuth.setOauthTokenSecret(accessTokenSecret);
		oAuth.setOpenid(openid);
		return true;
	}
}
