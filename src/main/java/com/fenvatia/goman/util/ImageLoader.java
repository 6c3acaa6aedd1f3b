/*
 * Builds a size-specific thumbnail URL, tags the ImageView with it, and asks AsyncImageLoader for
 * the bitmap, passing both how to fetch it and a callback. A cached result is set at once.
 * Otherwise the loading drawable stays until the callback hops onto the Activity's UI thread and
 * sets the picture, provided the view still carries the same tag.
 */
package com.fenvatia.goman.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenvatia.goman.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Loads square product thumbnails of one size (e.g. 160 asks for "_160x160.jpg") into ImageViews,
 * on the given pool, through AsyncImageLoader's memory cache and image files. The context must be
 * an Activity, because results are posted to its UI thread.
 */
public class ImageLoader {

	private Context mContext;
	private int size;
	private AsyncImageLoader asyncImageLoader;

	public ImageLoader(Context mContext, int size, ThreadPoolExecutor threadPoolExecutor) {
		this.mContext = mContext;
		this.size = size;
		asyncImageLoader = new AsyncImageLoader(threadPoolExecutor);
	}

	/**
	 * Shows the thumbnail of imageUrl in imageView: at once when cached, else the loading picture
	 * until it arrives. The view's tag remembers the wanted URL, so a recycled view only takes the
	 * picture it last asked for.
	 */
	public void displayImage(String imageUrl, final ImageView imageView) {
		if (StringUtil.isEmpty(imageUrl)) {
			imageView.setImageResource(R.drawable.loading);
			return;
		}
		// Example: "p/1.jpg" with size 160 gives "p/1.jpg_160x160.jpg"; the suffix is appended
		// whatever imageUrl already ends with.
		final String url = imageUrl + "_" + size + "x" + size + ".jpg";
		imageView.setTag(url);
		Bitmap bitmap = asyncImageLoader.loadImage(url, new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				return asyncImageLoader.loadImageFromUrl(url, mContext);
			}
		}, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(final Bitmap imageBitmap, String imageUrl) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null bitmap from a failed fetch leaves the loading picture in place.
						if (imageBitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(imageBitmap);
						}
					}
				});
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.loading);
		}
	}
}
