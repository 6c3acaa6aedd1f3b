/*
 * Stand-in for the Tencent open SDK (com.tencent.open.NetworkUnavailableException):
 * a request made while no network is available.
 */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
