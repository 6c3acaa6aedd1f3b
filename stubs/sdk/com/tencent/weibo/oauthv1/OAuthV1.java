/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo.oauthv1.OAuthV1): the OAuth 1.0 state of
 * one Tencent Weibo sign-in, passed between activities as a Serializable extra ("oauth").
 */
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

/**
 * 腾讯微博OAuth1授权信息。
 */
public class OAuthV1 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String oauthToken;
	private String oauthTokenSecret;
	private String oauthVerifier;
	private String openid;

	public String getOauthToken() {
		return oauthToken;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public String getOauthTokenSecret() {
		return oauthTokenSecret;
	}

	public void setOauthTokenSecret(String oauthTokenSecret) {
		this.oauthTokenSecret = oauthTokenSecret;
	}

	/** 授权页面返回的验证码 */
	public String getOauthVerifier() {
		return oauthVerifier;
	}

	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
