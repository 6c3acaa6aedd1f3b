/*
 * Loads bitmaps for image URLs, first from a file in the app's image folder named after the URL's
 * last path segment, otherwise by downloading it and saving it there. loadImage serves a bitmap
 * from a soft-reference memory cache, or else runs the given Callable on the thread pool, caches
 * the result and reports it through ImageCallback. The shared map and set are guarded by
 * synchronizing on each collection.
 */
package com.fenvatia.goman.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncImageLoader {

	/**
	 * Cached bitmaps are held by SoftReference, so the collector may clear them under memory
	 * pressure; a cleared entry is treated as a miss and reloaded.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Counts download attempts per URL; once a URL reaches three without a local file,
	 * loadImageFromUrl returns null without trying again. Entries are never removed.
	 */
	private Map<String, Integer> loadImageErrMap;
	/**
	 * Holds URLs whose Callable is queued or running; a second loadImage call for the same URL
	 * returns null instead of queuing another task.
	 */
	private Set<String> listenDowningImageSet;
	private ThreadPoolExecutor threadPoolExecutor ;
	public AsyncImageLoader(ThreadPoolExecutor threadPoolExecutor){
		this.threadPoolExecutor = threadPoolExecutor;
		loadImageErrMap = new HashMap<String, Integer>();
	    listenDowningImageSet = new HashSet<String>();
	}

	public Bitmap loadImageFromUrl(String imageUrl,Context mContext) {
		Bitmap bitmap = null;
		if(!StringUtil.isEmpty(imageUrl)){
			String filename = FileUtils.getNameByUrl(imageUrl);
			synchronized (loadImageErrMap) {
				// Seeding the counter at 0 keeps the get below from unboxing a null.
				if(!loadImageErrMap.containsKey(imageUrl)){
					loadImageErrMap.put(imageUrl, 0);
				}
			}
			try {
				// 判断文件
				if (FileUtils.isFileExist(FileUtils.getImagePath(mContext)
						+ filename)) {
					 bitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(
							 mContext) + filename);
				} else {
					synchronized (loadImageErrMap) {
						// Example: the first three calls find counts 0, 1 and 2 and download; the
						// fourth finds 3 and returns null. The count rises before the download, so
						// a download that fails to save still counts.
						if(loadImageErrMap.get(imageUrl) >= 3){
							return bitmap;
						}
						loadImageErrMap.put(imageUrl, loadImageErrMap.get(imageUrl) + 1);
					}
					try {
						
						URL url = new URL(imageUrl);

						InputStream inputStream = (InputStream) url
								.getContent();
						// If the data is not an image, decodeStream gives null; saveBitmap then
						// throws a NullPointerException, which the catch of Exception below logs.
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						try {
							FileUtils.saveBitmap(bitmap, filename,mContext);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError err) {
				err.printStackTrace();
				System.gc();
			}
		}
		return bitmap;
	}
	
	/**
	 * isUserPic is not read; this behaves like the two-argument version.
	 */
	public Bitmap loadImageFromUrl(boolean isUserPic, String imageUrl,Context mContext) {
		Bitmap bitmap = null;
		if(!StringUtil.isEmpty(imageUrl)){
			String filename = FileUtils.getNameByUrl(imageUrl);
			synchronized (loadImageErrMap) {
				if(!loadImageErrMap.containsKey(imageUrl)){
					loadImageErrMap.put(imageUrl, 0);
				}
			}
			try {
				// 判断文件
				if (FileUtils.isFileExist(FileUtils.getImagePath(mContext)
						+ filename)) {
					 bitmap = BitmapFactory.decodeFile(FileUtils.getImagePath(
							 mContext) + filename);
				} else {
					synchronized (loadImageErrMap) {
						if(loadImageErrMap.get(imageUrl) >= 3){
							return bitmap;
						}
						loadImageErrMap.put(imageUrl, loadImageErrMap.get(imageUrl) + 1);
					}
					try {
						
						URL url = new URL(imageUrl);
						InputStream inputStream = (InputStream) url
								.getContent();
						bitmap = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						try {
							FileUtils.saveBitmap(bitmap, filename,mContext);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError err) {
				err.printStackTrace();
				System.gc();
			}
		}
		return bitmap;
	}


	/**
	 * Returns the cached bitmap if present, otherwise null at once; a loaded bitmap arrives only
	 * through imageCallback, on a pool thread.
	 */
	public Bitmap loadImage(final String imageUrl,final Callable<Bitmap> callable,
			final ImageCallback imageCallback) {
		Bitmap image = null;
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) { // 从缓存中获取图片
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				if (softReference.get() != null) {
					image = softReference.get();
					return image;
				}
			}
		}
		synchronized (listenDowningImageSet) {
			if(listenDowningImageSet.contains(imageUrl)){
				return image;
			}
			listenDowningImageSet.add(imageUrl);
		}
		
		threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap image = null;
				try {
					image = callable.call();
					synchronized (imageCache) {
						// A null result is cached too, and its get() is null, so the next call
						// treats it as a miss.
						imageCache.put(imageUrl, new SoftReference<Bitmap>(image));
					}
					
					imageCallback.imageLoaded(image, imageUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs even when callable or the callback throws, so the URL can be requested
				// again.
				synchronized (listenDowningImageSet) {
					if(listenDowningImageSet.contains(imageUrl)){
						listenDowningImageSet.remove(imageUrl);
					}
				}
			}
		});
		return image;
	}

	// 回调接口
	public interface ImageCallback {
		/**
		 * Called on the executor thread after callable returns; the bitmap may be null.
		 */
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
