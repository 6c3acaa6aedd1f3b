package com.fenvatia.goman.softupdate;

import com.fenvatia.goman.model.GoManHttpApi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 软件升级：向服务端查询是否有新版本，并取新版本的说明。
 */
public class SoftUpdate {

	/**
	 * 服务端有比 versionName 更新的版本时返回 true；访问失败时返回 false。
	 */
	public static boolean CheckSoftUpdate(String versionName) {
		return "1".equals(query("api/version?version=" + encode(versionName)));
	}

	/**
	 * 取比 versionName 更新的那个版本的升级说明，type 原样交给服务端；访问失败时返回 ""。
	 */
	public static String downReadMe(String versionName, int type) {
		String notes = query("api/readme?version=" + encode(versionName) + "&type=" + type);
		return notes == null ? "" : notes;
	}

	/** GET 服务端地址，返回应答 JSON 的 result，失败时为 null */
	private static String query(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(GoManHttpApi.getServerUrl() + path).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(new String(out.toByteArray(), "UTF-8")).optString("result", null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
