/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboAuthListener): the outcome
 * of a Sina Weibo authorization.
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

	/** 授权成功，values 含 access_token、expires_in */
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
