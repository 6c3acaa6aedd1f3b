/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.net.RequestListener): the
 * outcome of one Weibo API request.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {

	/** 成功，response 为服务返回的JSON文本 */
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
