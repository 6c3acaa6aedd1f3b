/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboDialogError): an error
 * from the authorization page; the message may be the service's JSON error text.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
