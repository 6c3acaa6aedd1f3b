/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.auth.AuthException):
 * an authorization redirect that could not be read.
 */
package com.taobao.top.android.auth;

public class AuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthException(String message, Throwable cause) {
		super(message, cause);
	}
}
