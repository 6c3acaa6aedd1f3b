/*
 * Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.StatusesAPI): posting. No
 * service is called: update() and upload() keep each post (text, picture path or null, token) in
 * POSTS and answer onComplete on the calling thread.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 新浪微博发表接口。
 */
public class StatusesAPI {

	/** 一条微博 */
	public static class Post {
		public final String content;
		public final String picPath;
		public final String lat;
		public final String lon;
		public final String token;

		Post(String content, String picPath, String lat, String lon, String token) {
			this.content = content;
			this.picPath = picPath;
			this.lat = lat;
			this.lon = lon;
			this.token = token;
		}
	}

	/** 所有发表的微博，按顺序 */
	public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

	private Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** 发表文字微博 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, lat, lon, listener);
	}

	/** 发表带图片的微博，file 为图片路径 */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, lat, lon, listener);
	}

	private void post(String content, String file, String lat, String lon, RequestListener listener) {
		POSTS.add(new Post(content, file, lat, lon, accessToken.getToken()));
		listener.onComplete("{\"text\":" + JSONObject.quote(content) + "}");
	}
}
