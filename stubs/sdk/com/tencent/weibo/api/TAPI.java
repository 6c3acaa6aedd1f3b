/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo.api.TAPI): posting. No service is
 * called: addPic() keeps each post (text, picture path, token, openid) in POSTS and answers
 * {"ret":0}.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 腾讯微博发表接口。
 */
public class TAPI {

	/** 一条微博 */
	public static class Post {
		public final String content;
		public final String picPath;
		public final String accessToken;
		public final String openid;

		Post(String content, String picPath, String accessToken, String openid) {
			this.content = content;
			this.picPath = picPath;
			this.accessToken = accessToken;
			this.openid = openid;
		}
	}

	/** 所有发表的微博，按顺序 */
	public static final List<Post> POSTS = Collections.synchronizedList(new ArrayList<Post>());

	/** 发表带图片的微博 */
	public String addPic(OAuthV1 oAuth, String format, String content, String picPath) {
		POSTS.add(new Post(content, picPath, oAuth.getOauthToken(), oAuth.getOpenid()));
		return "{\"ret\":0}";
	}

	/** 关闭连接（替身不持有连接） */
	public void shutdownConnection() {
	}
}
