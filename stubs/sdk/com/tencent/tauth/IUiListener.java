/*
 * Stand-in for the Tencent open SDK (com.tencent.tauth.IUiListener): the outcome of a QQ login.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	/** 登录成功，含 access_token、openid、expires_in */
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
