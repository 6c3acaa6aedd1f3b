/*
 * Creates, once per process, the shared Controller and two executors that screens reach by casting
 * getApplication(): a three-thread pool for data requests and a two-thread pool for image
 * downloads.
 */
package com.fenvatia.goman;

import android.app.Application;

import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.util.FileUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用入口：持有唯一的控制器和两个线程池。
 * 快线程池跑数据请求，慢线程池跑图片下载。
 */
public class GoManApplication extends Application {

	private Controller controller;
	private ThreadPoolExecutor fastThreadPool;
	private ThreadPoolExecutor slowThreadPool;

	@Override
	public void onCreate() {
		super.onCreate();
		controller = new Controller(this);
		// Core and maximum sizes match and the queue is unbounded, so neither pool ever grows past
		// its core size; extra tasks wait in the queue, and allowCoreThreadTimeOut below lets idle
		// threads end after 30 seconds.
		fastThreadPool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		slowThreadPool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		fastThreadPool.allowCoreThreadTimeOut(true);
		slowThreadPool.allowCoreThreadTimeOut(true);
		FileUtils.createFolders(FileUtils.getAppSDCardPath(this));
	}

	public Controller getController() {
		return controller;
	}

	public ThreadPoolExecutor getFastThreadPool() {
		return fastThreadPool;
	}

	public ThreadPoolExecutor getSlowThreadPool() {
		return slowThreadPool;
	}
}
