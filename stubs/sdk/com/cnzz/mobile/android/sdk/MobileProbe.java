/*
 * Stand-in for the CNZZ mobile analytics SDK (com.cnzz.mobile.android.sdk.MobileProbe).
 * It keeps only the calls the app makes and records nothing: no statistics leave the device.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;

/**
 * 统计接口（空实现）。
 */
public class MobileProbe {

	private MobileProbe() {
	}

	/** 页面创建 */
	public static void onCreate(Context context) {
	}

	/** 页面显示 */
	public static void onResume(Context context) {
	}

	/** 页面离开 */
	public static void onPause(Context context) {
	}

	/** 计数事件 */
	public static void onEvent(Context context, String event, long count) {
	}

	/** 计时事件开始 */
	public static void onEventBegin(Context context, String event) {
	}

	/** 计时事件结束 */
	public static void onEventEnd(Context context, String event) {
	}
}
