/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.auth.AuthError):
 * the error and error_description of a refused authorization redirect.
 */
package com.taobao.top.android.auth;

public class AuthError {

	private String error;
	private String errorDescription;

	public AuthError(String error, String errorDescription) {
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
