/*
 * Tests the home tab hosted in MainActivity's LocalActivityManager. It covers the banner's timed
 * advance and tap, the boutique grid's launch of CommodityActivity, and the update dialog shown
 * once per start. It also checks picture binding in MyGridViewAdapter, the loading dialog with no
 * boutiques, and that release notes are fetched off the main thread. The banner position is read
 * from which guide dot shows guide_point_light, and time moves through the main Looper's shadow
 * instead of real waiting. Some tests swap the app's private controller field by reflection to
 * feed edge cases.
 */
package com.fenvatia.goman.chose.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.chose.adapter.MyGridViewAdapter;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.model.CategoryBoutique;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 2: the home tab's banner, boutique grid and update check. */
@RunWith(RobolectricTestRunner.class)
public class MainChoseActivityTest {

	@Test
	public void bannerAdvancesEveryThreeSecondsAndOpensTheTappedAd() {
		MainActivity main = GoManHost.startMain();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(0, litDot(home));
		// After 3000 ms the second dot lights; three more periods bring the index from 1 back
		// round to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, litDot(home));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * 3000));
		assertEquals(0, litDot(home));

		// The banner is back on its first ad, so a down and up touch on it opens ad a1.
		tap(home.findViewById(R.id.sv));
		Intent ad = GoManHost.nextStarted(main);
		assertEquals(AdvertisementActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("a1", ad.getStringExtra("AdvertisementId"));
	}

	@Test
	public void boutiqueOpensItsProductsAndUpdateIsOfferedOncePerStart() {
		MainActivity main = GoManHost.startMain();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) home.findViewById(R.id.my_gridview);
		// The second grid cell opens boutique b2 with from set to FROM_CHOSE.
		grid.getChildAt(1).performClick();
		Intent boutique = GoManHost.nextStarted(main);
		assertEquals(CommodityActivity.class.getName(), boutique.getComponent().getClassName());
		assertEquals("b2", boutique.getStringExtra("id"));
		assertEquals(CommodityActivity.FROM_CHOSE, boutique.getStringExtra("from"));

		// Leaving for the categories tab and coming back shows the home tab again, yet the update
		// dialog count stays at 1.
		assertEquals(1, updateDialogs());
		GoManHost.tab(main, R.id.main_classification);
		GoManHost.tab(main, R.id.main_chose);
		assertEquals(1, updateDialogs());
	}

	@Test
	public void cellsBoundBeforeTheirPicturesArriveEachGetTheirOwn() throws Exception {
		// A bare Activity hosts the adapter, which is used directly without the home screen.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MyGridViewAdapter cells = new MyGridViewAdapter(screen,
				GoManHost.app().getController().queryCategoryBoutique(), 480);
		// Two cells are bound before any picture arrives; after settling, the first must hold a
		// picture, not the loading drawable, even though a second binding followed its load.
		View first = cells.getView(0, null, null);
		cells.getView(1, null, null);
		GoManHost.settle();
		ImageView picture = (ImageView) first.findViewById(R.id.iv_item);
		assertNotEquals(R.drawable.loading, shadowOf(picture.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void noBoutiquesStillClosesTheLoadingDialog() {
		// The replacement controller returns no boutiques, and the home tab's progress dialog must
		// still be closed.
		ReflectionHelpers.setField(GoManHost.app(), "controller", new Controller(GoManHost.app()) {
			@Override
			public List<CategoryBoutique> queryCategoryBoutique() {
				return new ArrayList<CategoryBoutique>();
			}
		});
		MainActivity main = GoManHost.startMain();
		assertFalse(((MainChoseActivity) main.getLocalActivityManager().getCurrentActivity()).myProgressDialog.isShowing());
	}

	@Test
	public void releaseNotesAreFetchedOffTheScreensThread() {
		// HttpURLConnection asks the proxy selector on the thread that connects.
		final List<String> onUi = new ArrayList<String>();
		ProxySelector given = ProxySelector.getDefault();
		// The selector records the path of any URI looked up on the main thread and always answers
		// NO_PROXY so connections go direct.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					onUi.add(uri.getPath());
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// The default selector is restored even if startup throws, so later tests see the usual
		// one.
		try {
			GoManHost.startMain();
		} finally {
			ProxySelector.setDefault(given);
		}
		// No lookup happened on the main thread, yet the update dialog appeared once, so the fetch
		// ran elsewhere and its result reached the screen.
		assertEquals("[]", onUi.toString());
		assertEquals(1, updateDialogs());
	}

	/** Index of the lit banner dot, -1 when none. */
	private static int litDot(Activity home) {
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.guidePointLayout);
		int lit = -1;
		// If several dots were lit, the last index wins.
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.guide_point_light) {
				lit = i;
			}
		}
		return lit;
	}

	private static void tap(android.view.View view) {
		long t = SystemClock.uptimeMillis();
		// Both events share down time t; the up event comes 50 ms later at the same point (20,
		// 20).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		GoManHost.settle();
	}

	private static int updateDialogs() {
		int n = 0;
		// Only dialogs with an R.id.title view holding the update title text are counted; others
		// add 0.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) d.findViewById(R.id.title);
			n += title != null && "升级提示".equals(title.getText().toString()) ? 1 : 0;
		}
		return n;
	}
}
