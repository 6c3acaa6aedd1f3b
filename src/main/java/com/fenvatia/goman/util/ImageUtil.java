/*
 * Writes a Bitmap to a JPEG file at full quality, and uses the avatars folder when it is given
 * only a file name.
 */
package com.fenvatia.goman.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 保存头像: writes bmp as JPEG to fileName. A bare file name (no folder) goes into
	 * FileUtils.FILE_AVATARS. A null bitmap writes nothing, and a failed write is only logged.
	 */
	public static void saveHeadBmp(Bitmap bmp, String fileName) {
		if (bmp == null || fileName == null) {
			return;
		}
		// Example: "a.jpg" becomes FILE_AVATARS/a.jpg, while "cache/a.jpg" is used as given.
		File file = fileName.indexOf('/') < 0 ? new File(FileUtils.FILE_AVATARS, fileName) : new File(fileName);
		FileOutputStream fos = null;
		try {
			// When the folder cannot be made, opening the stream throws, and that exception lands
			// in the catch below.
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
