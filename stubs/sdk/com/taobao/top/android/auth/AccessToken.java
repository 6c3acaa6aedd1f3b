/*
 * Stand-in for the Taobao TOP Android SDK (com.taobao.top.android.auth.AccessToken):
 * the token carried by an authorization redirect.
 */
package com.taobao.top.android.auth;

import java.util.Date;
import java.util.Map;

/**
 * 淘宝授权令牌。additionalInformation 保存回调中除 access_token 和 refresh_token 以外的全部参数
 * （taobao_user_id、taobao_user_nick、expires_in、r2_expires_in 等）。
 */
public class AccessToken {

	private String value;
	private String refreshToken;
	private Date startDate;
	private Map<String, String> additionalInformation;

	public AccessToken(String value, String refreshToken, Date startDate,
			Map<String, String> additionalInformation) {
		this.value = value;
		this.refreshToken = refreshToken;
		this.startDate = startDate;
		this.additionalInformation = additionalInformation;
	}

	public String getValue() {
		return value;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	/** 收到令牌的时间 */
	public Date getStartDate() {
		return startDate;
	}

	public Map<String, String> getAdditionalInformation() {
		return additionalInformation;
	}
}
