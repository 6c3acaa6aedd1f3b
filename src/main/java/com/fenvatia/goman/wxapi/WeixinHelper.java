/*
 * Shares to WeChat with a plain ACTION_SEND Intent aimed at its package. The text always goes in
 * EXTRA_TEXT. A bitmap that can be saved to a cache file goes as an EXTRA_STREAM attachment with
 * an image type; otherwise the type is text/plain.
 */
package com.fenvatia.goman.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.fenvatia.goman.util.ImageUtil;

import java.io.File;

/**
 * 分享到微信：用系统的 ACTION_SEND 发给微信（com.tencent.mm），不需要微信SDK。
 */
public class WeixinHelper {

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	private Activity activity;

	public WeixinHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 分享文字和图片。text 已包含商品链接；有图片时先写到缓存目录再作为附件发送。
	 * title、url 和 commodityId 不参与发送。
	 */
	public void sendLocalPicAndText(String text, String title, Bitmap bmp, String url, String commodityId) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(WEIXIN_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		File pic = bmp == null ? null : savePic(bmp);
		if (pic != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
		} else {
			intent.setType("text/plain");
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// setPackage leaves no other app to take the Intent, so a missing WeChat shows up here
			// as this exception.
			Toast.makeText(activity, "没有安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	/** 写到外部缓存目录（没有时用内部缓存目录），失败返回null */
	private File savePic(Bitmap bmp) {
		File dir = activity.getExternalCacheDir();
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		File file = new File(dir, "weixin_share.jpg");
		// Deleting first means exists() below reflects this save and not an earlier share's file,
		// since the same name is reused every time.
		file.delete();
		// The path contains a '/', so saveHeadBmp writes to exactly this path instead of the
		// avatars folder.
		ImageUtil.saveHeadBmp(bmp, file.getPath());
		return file.exists() ? file : null;
	}
}
