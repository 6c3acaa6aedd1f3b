/*
 * Stand-in for the Tencent Weibo SDK's authorize web page activity. Sign-in is not rebuilt: the
 * activity returns at once with result code RESULT_CODE (1) and the OAuthV1 it was started with
 * (extra "oauth"), now carrying the verifier in the static field verifier.
 * It must be declared in AndroidManifest.xml.
 */
package com.tencent.weibo.oauthv1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 腾讯微博授权页面。
 */
public class OAuthV1AuthorizeActivity extends Activity {

	/** 授权成功的结果码 */
	public static final int RESULT_CODE = 1;

	/** 授权后交回的验证码 */
	public static String verifier = "qqweibo-verifier";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV1 oAuth = (OAuthV1) getIntent().getSerializableExtra("oauth");
		if (oAuth == null) {
			oAuth = new OAuthV1();
		}
		oAuth.setOauthVerifier(verifier);
		Intent data = new Intent();
		data.putExtra("oauth", oAuth);
		setResult(RESULT_CODE, data);
		finish();
	}
}
