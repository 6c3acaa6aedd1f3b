/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.auth.AuthorizeListener):
 * the outcome of a Taobao authorization, delivered by AuthActivity.
 */
package com.taobao.top.android.auth;

public interface AuthorizeListener {

	/** 授权成功 */
	void onComplete(AccessToken accessToken);

	/** 授权被拒绝或失败 */
	void onError(AuthError error);

	/** 回调数据无法解析 */
	void onAuthException(AuthException exception);
}
