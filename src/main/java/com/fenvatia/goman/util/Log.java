/*
 * Passes verbose and warning messages unchanged to android.util.Log and returns its result.
 */
package com.fenvatia.goman.util;

/**
 * 日志: hands each message on to android.util.Log.
 */
public class Log {

	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, msg);
	}

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, msg);
	}
}
