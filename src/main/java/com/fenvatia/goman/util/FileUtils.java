package com.fenvatia.goman.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	public static final String IMAGE_FOLDER_NAME = "images";
	/**
	 * Fixed when the class loads, and always ends in "/".
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/";
	public static final String FILE_AVATARS = SDCARD_PATH + "goman/avatars/";

	// 获取app名字
	public static String getAppName(Context context) {
		String pkName = context.getPackageName();
		String appName = null;
		if (pkName != null) {
			// Uses the last segment of the package name, e.g. "com.fenvatia.goman" gives "goman".
			// The result is null if there is no dot after the first character.
			int index = pkName.lastIndexOf(".");
			if (index > 0) {
				appName = pkName.substring(index + 1, pkName.length());
			}
		}
		return appName;
	}

	// 获取路径
	public static String getAppSDCardPath(Context context) {
		String appName = getAppName(context);
		if (appName == null) {
			return null;
		} else {
			return SDCARD_PATH + appName;
		}

	}

	// 建立文件夹
	public static void createFolders(String appSDCardPath) {
		if (isExistSdCard()) {
			createFolder(appSDCardPath + "/" + IMAGE_FOLDER_NAME);
			createFolder(FILE_AVATARS);
			Log.v("path", appSDCardPath + "/" + IMAGE_FOLDER_NAME);
		}
	}

	// 是否存在sd卡
	public static boolean isExistSdCard() {
		// Only a read-write mount counts. A read-only mount gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 创建文件夹
	public static File createFolder(String dir) {
		File file = new File(dir);
		file.mkdirs();
		return file;
	}

	// 判断文件是否存在
	public static boolean isFileExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	// 保存图片
	public static void saveBitmap(Bitmap bm, String filename, Context context)
			throws IOException {
		File myCaptureFile = new File(getAppSDCardPath(context) + "/"
				+ IMAGE_FOLDER_NAME + "/");
		if (!myCaptureFile.exists()) {
			myCaptureFile.mkdirs();
		}
		myCaptureFile = new File(getAppSDCardPath(context) + "/"
				+ IMAGE_FOLDER_NAME + "/" + filename + "bak");
		// The image is written under a "bak" name first and then renamed, so isFileExist never
		// sees a half-written image.
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		// PNG is lossless, so the quality of 80 has no effect. A null bm throws here; the stream is
		// then closed and the bak file removed before the error is passed on.
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
			bos.flush();
		} catch (Exception e) {
			bos.close();
			myCaptureFile.delete();
			throw e;
		}
		bos.close();
		File myCaptureFileRealy = new File(getAppSDCardPath(context) + "/"
				+ IMAGE_FOLDER_NAME + "/" + filename);
		myCaptureFile.renameTo(myCaptureFileRealy);
	}

	// 根据地址获取名字
	public static String getNameByUrl(String urlStr) {
		// For example, ".../u12.jpg" gives "u12". Every ".jpg" and ".png" is removed wherever it
		// appears, and any query string is kept.
		String str = urlStr.substring(urlStr.lastIndexOf("/") + 1,
				urlStr.length());
		str = str.replace(".jpg", "").replace(".png", "");
		return str;
	}

	public static String getImagePath(Context context) {
		return getAppSDCardPath(context) + "/" + IMAGE_FOLDER_NAME + "/";
	}

	public static long getFileSizeValue(String filePath) {
		long fileLength = 0;
		try {
			File mFile = new File(filePath);
			// length() gives 0 for a missing file.
			fileLength = mFile.length();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileLength;
	}

}
