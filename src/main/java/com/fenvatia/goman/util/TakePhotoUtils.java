/*
 * Builds the Intents for taking a photo, picking one from the gallery with cropping, and cropping
 * an existing file. All three write their result into a File the caller supplies; the caller
 * starts each Intent and reads that file afterwards. Pick and crop share one set of square-crop
 * extras.
 */
package com.fenvatia.goman.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照、相册选图和裁剪的 Intent. The caller starts each intent for a result.
 */
public class TakePhotoUtils {

	private Activity activity;

	public TakePhotoUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 用当前时间生成照片名, e.g. "IMG_20240101_120000.jpg".
	 */
	public String getPhotoFileName() {
		// The quotes keep IMG literal. The name has one-second resolution, so two calls within the
		// same second return the same name.
		SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return format.format(new Date()) + ".jpg";
	}

	/**
	 * 拍照: the camera writes the photo into file.
	 */
	public Intent doTakePhoto(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 从相册选图并裁剪成 width x height, written into file.
	 */
	public Intent doPickPhotoFromGallery(File file, int width, int height) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, file, width, height);
		return intent;
	}

	/**
	 * 裁剪 from into a width x height picture written into to.
	 */
	public Intent doCropPhoto(File from, File to, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(from), "image/*");
		putCropExtras(intent, to, width, height);
		return intent;
	}

	private void putCropExtras(Intent intent, File out, int width, int height) {
		intent.putExtra("crop", "true");
		// An aspect of 1 to 1 asks for a square crop region, separately from the output width and
		// height.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// With return-data false, the cropped picture goes to the EXTRA_OUTPUT file rather than
		// back inside the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}
}
