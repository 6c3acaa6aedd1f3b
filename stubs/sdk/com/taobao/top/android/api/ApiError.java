/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.api.ApiError):
 * the "error_response" of a TOP API reply.
 */
package com.taobao.top.android.api;

public class ApiError {

	private String errorCode;
	private String msg;

	public ApiError(String errorCode, String msg) {
		this.errorCode = errorCode;
		this.msg = msg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return errorCode + ":" + msg;
	}
}
