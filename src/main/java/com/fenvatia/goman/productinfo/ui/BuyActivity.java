/*
 * Opens the product page passed in the "url" extra in a WebView with JavaScript enabled; the
 * title's back button closes the screen with a slide-out animation.
 */
package com.fenvatia.goman.productinfo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvatia.goman.R;

/**
 * 购买：在 WebView 中显示 "url" 参数给出的网页（商品的购买链接）。
 */
public class BuyActivity extends Activity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		findViewById(R.id.title_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// The shop's redirects stay in this screen rather than opening the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			// Called right after finish so this exit uses the slide animations instead of the
			// default transition.
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
			break;
		default:
			break;
		}
	}

}
