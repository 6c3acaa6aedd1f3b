/*
 * Static helpers the tests use to run the app under Robolectric. server() starts the local
 * GoManServer once per JVM and points the app's system properties at it; app() always runs
 * server() before returning the application. The start methods build activities and then settle,
 * which alternates the main looper with checks of the app's fast and slow pools until three passes
 * in a row find everything quiet. tab, adopt and result reproduce what an ActivityGroup does for
 * its tab screens on a device.
 */
package com.fenvatia.goman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.fenvatia.goman.chose.ui.MainChoseActivity;
import com.fenvatia.goman.classfication.ui.MainClassficationActivity;
import com.fenvatia.goman.collection.ui.CollectionActivity;
import com.fenvatia.goman.server.GoManServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The tests' host: the GoMan server replacement on loopback, the two things a device gives embedded
 * activities, and waiting for the app's thread pools.
 */
public class GoManHost {

	/**
	 * Shared by every test in the JVM and never stopped here; null only until the first server()
	 * call.
	 */
	static GoManServer server;

	/** Starts the server replacement once per JVM and points the app's settings at it. */
	public static GoManServer server() {
		if (server == null) {
			server = GoManServer.start();
			streamUrlContent();
			// Both properties are set only after the server is up, so code that reads them after
			// server() sees its URL.
			System.setProperty("goman.server", server.url());
			System.setProperty("top.server", server.url() + "top/router/rest");
		}
		return server;
	}

	public static GoManApplication app() {
		server();
		return (GoManApplication) RuntimeEnvironment.getApplication();
	}

	/** Android's URL.getContent() gives the stream for every content type, as AsyncImageLoader reads it. */
	static void streamUrlContent() {
		try {
			// Each handler returns the connection's raw input stream for any MIME type, instead of
			// the JVM's own handlers, which return other object types for images. The JVM lets
			// this factory be set only once and throws an Error on a second call.
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
			// set once per JVM
		}
	}

	/** LocalActivityManager needs the system context and the SDK-sandbox flag off to start a child. */
	public static void allowEmbeddedActivities() {
		// The returned context is discarded; the call is made for its side effect.
		ActivityThread.currentActivityThread().getSystemContext();
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Puts the fake in Flags' static FEATURE_FLAGS field, so flag checks read false for
		// sandbox-based contexts.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** Starts the app as the launcher does and waits for its first loads. */
	public static MainActivity startMain() {
		app();
		allowEmbeddedActivities();
		// setup() runs the lifecycle through resume. settle waits for the first loads, and adopt
		// comes after it so that the tab children already exist.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		adopt(main);
		return main;
	}

	/** Clicks a tab button of MainActivity and returns the tab's screen. */
	public static Activity tab(MainActivity main, int tabId) {
		click(main.findViewById(tabId));
		adopt(main);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Robolectric answers getParent() from a field of its own: the tab screens get their real
	 * ActivityGroup there, as a device gives it.
	 */
	static void adopt(MainActivity main) {
		// Tab screens are looked up by their simple class name, the id under which
		// LocalActivityManager holds them; tabs not yet opened are null and skipped.
		for (Class<?> cls : new Class<?>[] {MainChoseActivity.class, MainClassficationActivity.class,
				CollectionActivity.class}) {
			Activity child = main.getLocalActivityManager().getActivity(cls.getSimpleName());
			if (child != null) {
				shadowOf(child).setParent(main);
			}
		}
	}

	/** Starts one screen with the Intent its caller builds and waits for its loads. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		app();
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Starts a screen whose first layout must come before the replies its onCreate asked for, as on
	 * a device; Robolectric's lifecycle steps would run them in between, so the fast pool is held.
	 */
	public static <T extends Activity> T startVisibleFirst(Class<T> cls, Intent intent) {
		CountDownLatch gate = new CountDownLatch(1);
		ThreadPoolExecutor pool = app().getFastThreadPool();
		// Submits as many blocking tasks as the pool's maximum size, so every thread the pool runs
		// is held and the activity's own tasks wait behind them.
		for (int n = 0; n < pool.getMaximumPoolSize(); n++) {
			pool.execute(() -> {
				try {
					gate.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Released only after setup has finished, so the first layout happens before any reply is
		// handled.
		gate.countDown();
		settle();
		return activity;
	}

	/** The activity the given one asked to start next, or null. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs background work and the main looper until both are quiet. */
	public static void settle() {
		GoManApplication app = (GoManApplication) RuntimeEnvironment.getApplication();
		// A 20 s limit. A pass counts as quiet only when both pools and the main looper are idle,
		// and any busy pass resets the count to 0. For example, busy, quiet, quiet, busy, quiet,
		// quiet, quiet takes seven passes. At the limit the method returns without failing.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			// The looper is drained first, so the checks below see any work that its tasks handed
			// to the pools.
			shadowOf(Looper.getMainLooper()).idle();
			if (idle(app.getFastThreadPool()) && idle(app.getSlowThreadPool())
					&& shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet++;
			} else {
				quiet = 0;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static boolean idle(ThreadPoolExecutor pool) {
		// getActiveCount is an estimate, and a task can be between the queue and a thread, which
		// is why settle asks for three quiet passes in a row.
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	/** Clicks a view as a user does, then waits. */
	public static void click(View view) {
		view.performClick();
		settle();
	}

	/** Scrolls a list or grid to its last item and lets the scroll come to rest there, then waits. */
	public static void scrollToEnd(AbsListView list) {
		// Robolectric does not really scroll, so the list jumps to the last item; an empty adapter
		// gives position -1.
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		// The list's own scroll listener, read from its private field, is handed the idle state by
		// hand, as a finished fling would deliver it.
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** Waits (up to 20 s) for work on threads of its own, such as the TOP client's call, to show. */
	public static void settleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The do-while runs settle at least once even when done is already true. It stops at 20 s
		// without throwing, and any exception from done propagates.
		do {
			settle();
		} while (!done.call() && System.currentTimeMillis() < end);
	}

	/**
	 * Hands a result to a tab screen as its ActivityGroup does on a device (Robolectric would give it
	 * to MainActivity itself), then waits.
	 */
	public static void result(Activity tab, int requestCode, int resultCode, Intent data) {
		// onActivityResult is protected, so it is called through reflection with its exact
		// parameter types.
		ReflectionHelpers.callInstanceMethod(tab, "onActivityResult",
				ReflectionHelpers.ClassParameter.from(int.class, requestCode),
				ReflectionHelpers.ClassParameter.from(int.class, resultCode),
				ReflectionHelpers.ClassParameter.from(Intent.class, data));
		settle();
	}
}
