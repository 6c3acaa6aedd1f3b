/*
 * Downloads the app's update package on its own thread, shows progress in a notification and
 * starts the installer when the file checks out. run takes the next notification id and calls
 * download, which streams the response into a fixed apk file under the app's SD card path and
 * updates the notification as it goes. The file counts as good only when its byte count equals the
 * reported content length and isSignedAsInstalled matches its package name and signatures with the
 * running app. downloadSuc or downloadFail then updates the notification, sets state and tells the
 * listener through showMsg, which needs an Activity as context.
 */
package com.fenvatia.goman.softupdate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.model.GoManHttpApi;
import com.fenvatia.goman.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThread extends Thread {
	
	private static final String SAVENAME = "购男人";
	private static final int IMAGEID = R.drawable.ic_launcher;
	private Context context;
	private String savePath;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	/**
	 * Static across threads and starting at -1, so the first download gets id 0, the next gets 1,
	 * and so on; each download keeps its own notification and PendingIntent request code.
	 */
	private static final AtomicInteger notificationId = new AtomicInteger(-1);
	private DownloadResultListener listener;
	/**
	 * Holds one of the STATE_ constants below, with 0 before any download starts; it is written by
	 * the download thread.
	 */
	public int state = 0;
	
	public static final int STATE_FAIL=-1;
	public static final int STATE_SUCCESS=1;
	public static final int STATE_DOWNING=2;
	public DownloadThread(Context context,DownloadResultListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		savePath = FileUtils.getAppSDCardPath(context);
		if (this.context != null) {
			notificationManager = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	@Override
	public void run() {

		if (context == null) {
			try {
				throw new Exception("params is null");
			} catch (Exception e) {
				e.printStackTrace();
				state = STATE_FAIL;
			}
		}		
		download(notificationId.incrementAndGet());
	}

	private void download(int notificationId) {
		
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		state = STATE_DOWNING;
		// The request code is the notification id, so each download gets its own PendingIntent to
		// MainActivity.
		PendingIntent pitIntent = PendingIntent.getActivity(context,notificationId,
				new Intent(context, MainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		initNotification(pitIntent);
		notificationManager.notify(notificationId, notification);
		int old_t_pre = 0;
		int t_l = 0;
		int sumSize = 0;
		try {
			URL downloadUrl = new URL(GoManHttpApi.getServerUrl() + "download/goman");
			conn = (HttpURLConnection) downloadUrl.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Read before the response code. It is -1 when the server sends no length; then the
			// percentages go negative, no progress updates show, and the size check below fails. A
			// length of 0 makes the division throw, and the catch reports that as a failure.
			int size = conn.getContentLength();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				File fileDir = new File(savePath);
				fileDir.mkdirs();
				// Passing false truncates any apk left by an earlier download.
				fos = new FileOutputStream(savePath + File.separator + SAVENAME
						+ ".apk", false);
				byte[] buffer = new byte[1024];
				int readSize;
				while ((readSize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readSize);
					sumSize += readSize;
					// The long cast keeps sumSize*100 from overflowing int for files over about 21
					// MB.
					t_l = (int) ((long) sumSize * 100 / size);
					// The bar trails the real percentage by 3 and moves up by at most 3 per read.
					// For a size of 10000, after 1024 bytes t_l is 10 and t_pre is 7, so the bar
					// goes to 3; after 2048 bytes t_l is 20 and the bar moves to 6. The text shows
					// the real percentage minus 3.
					int t_pre = t_l - 3;//通知栏显示。
					if (t_pre > old_t_pre){
						old_t_pre = old_t_pre +3;
						notification.contentView.setProgressBar(
								R.id.progressBar1, 100, old_t_pre, false);
						notification.contentView.setTextViewText(R.id.tv1,
								SAVENAME + "  已下载:" + ((long) sumSize * 100 / size - 3)
										+ "%");
						notificationManager.notify(notificationId,
								notification);
					}
				}
				File apkFile = new File(savePath + File.separator + SAVENAME
						+ ".apk");
				// A short or interrupted body, or a file signed differently from this app, leads
				// to downloadFail instead of installation.
				if (size == sumSize && isSignedAsInstalled(apkFile)) {
					downloadSuc(apkFile, pitIntent, notificationId);
				} else {
					downloadFail(pitIntent, notificationId);
				}
			} else {
				state = STATE_FAIL;
				// The thrown exception sends a non-200 response into the catch below, which
				// reports the failure.
				throw new Exception("Http code = " + conn.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure after the success was reported (starting the installer) leaves it standing.
			if (state != STATE_SUCCESS)
				downloadFail(pitIntent, notificationId);
		} finally {
			if (conn != null)
				conn.disconnect();
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares the archive's package name with this app's, and its signature array with the
	 * installed one using Arrays.equals, which needs the same signatures in the same order. An
	 * archive that cannot be parsed or has no signatures fails.
	 */
	private boolean isSignedAsInstalled(File file) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void initNotification(PendingIntent pitIntent) {
		notification = new Notification(IMAGEID, SAVENAME + " 开始下载",
				System.currentTimeMillis());
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_view);
		notification.contentView.setImageViewResource(R.id.image, IMAGEID);
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 0,
				false);
		notification.contentView.setTextViewText(R.id.tv1, SAVENAME
				+ " 正在下载");
		notification.contentIntent = pitIntent;
		// FLAG_AUTO_CANCEL=16 设置点击之后Notification自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	private void downloadFail(PendingIntent pitIntent, int tag) {
		// Sets a full bar and a sound, and sets state before showMsg so the listener already sees
		// STATE_FAIL.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 100,
				false);
		notification.contentView.setTextViewText(R.id.tv1, " 下载失败");
		notification.contentIntent = pitIntent;
		notificationManager.notify(tag, notification);
		state = STATE_FAIL;
		showMsg("下载失败");
	}

	private void downloadSuc(File file, PendingIntent pitIntent, int tag) {
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.contentView.setProgressBar(R.id.progressBar1, 100, 100,
				false);
		notification.contentView.setTextViewText(R.id.tv1, " 下载完成");
		notification.contentIntent = pitIntent;
		// Replaces the notification content with a tap-to-install entry before it is posted.
		clickNotificationInstall(file, tag, notification);
		notificationManager.notify(tag, notification);
		// Set before installApk, so an exception from starting the installer is not turned into a
		// failed download.
		state = STATE_SUCCESS;
		showMsg("下载成功");
		installApk(file);
	}
	
	private void showMsg(final String msg){
		// Called on the download thread before the toast is queued on the UI thread, so any
		// listener work that touches views must switch threads itself.
		listener.downloadFinish();
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void installApk(File file) {

		Intent intent = new Intent();
		// NEW_TASK lets the installer start from a context that is not an Activity and opens it in
		// its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	/**
	 * 点击通知安装 参数依次为：apk文件 ; PendingIntent的请求码 ; 需要显示的通知
	 */
	private void clickNotificationInstall(File file, int tag,
			Notification notification) {
		// Uses the notification id as the request code, like the progress intent, but with a
		// different Intent, so the two PendingIntents stay distinct.
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// PendingIntent(pending是悬而未决的意思，这里是有悬而未决的Intent,即点击前不执行)
		PendingIntent pi = PendingIntent.getActivity(context, tag, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知内容，点击后打开安装界面
		notification.setLatestEventInfo(context, SAVENAME + " 下载完成", "点击安装",
				pi);
	}

	/**
	 * Told when an attempt ends, whether it succeeded or failed, and called from the download
	 * thread.
	 */
	public static interface DownloadResultListener {
		public void downloadFinish();
	}

}
