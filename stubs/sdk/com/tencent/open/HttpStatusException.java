/*
 * Stand-in for the Tencent open SDK (com.tencent.open.HttpStatusException):
 * a request answered with a failing HTTP status.
 */
package com.tencent.open;

public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
