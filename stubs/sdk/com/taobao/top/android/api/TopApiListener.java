/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.api.TopApiListener):
 * the outcome of one TOP API call.
 */
package com.taobao.top.android.api;

import org.json.JSONObject;

public interface TopApiListener {

	/** 正常返回的JSON */
	void onComplete(JSONObject json);

	/** 返回了error_response */
	void onError(ApiError error);

	/** 调用失败（网络、解析等） */
	void onException(Exception e);
}
