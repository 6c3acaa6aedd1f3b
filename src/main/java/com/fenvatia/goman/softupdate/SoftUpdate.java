/*
 * Asks the server, through GoManHttpApi, about versions newer than the given versionName. Both
 * public calls go through query, which turns any failure into null, so callers get false or an
 * empty string instead of an exception.
 */
package com.fenvatia.goman.softupdate;

import com.fenvatia.goman.model.GoManHttpApi;

/**
 * 软件升级：向服务端查询是否有新版本，并取新版本的说明。
 */
public class SoftUpdate {

	/**
	 * 服务端有比 versionName 更新的版本时返回 true；访问失败时返回 false。
	 */
	public static boolean CheckSoftUpdate(String versionName) {
		return "1".equals(query("api/version", "version", versionName));
	}

	/**
	 * 取比 versionName 更新的那个版本的升级说明，type 原样交给服务端；访问失败时返回 ""。
	 */
	public static String downReadMe(String versionName, int type) {
		String notes = query("api/readme", "version", versionName, "type", String.valueOf(type));
		return notes == null ? "" : notes;
	}

	/** 服务端应答的 result，失败时为 null */
	private static String query(String path, String... pairs) {
		// pairs alternate name and value, for example ("version", v, "type", "2") for a readme
		// request.
		try {
			return new GoManHttpApi("").getResult(path, pairs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
