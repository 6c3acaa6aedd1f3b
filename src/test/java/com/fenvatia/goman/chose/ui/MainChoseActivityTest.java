package com.fenvatia.goman.chose.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 2: the home tab's banner, boutique grid and update check. */
@RunWith(RobolectricTestRunner.class)
public class MainChoseActivityTest {

	@Test
	public void bannerAdvancesEveryThreeSecondsAndOpensTheTappedAd() {
		MainActivity main = GoManHost.startMain();
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		assertEquals(0, litDot(home));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, litDot(home));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * 3000));
		assertEquals(0, litDot(home));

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
		grid.getChildAt(1).performClick();
		Intent boutique = GoManHost.nextStarted(main);
		assertEquals(CommodityActivity.class.getName(), boutique.getComponent().getClassName());
		assertEquals("b2", boutique.getStringExtra("id"));
		assertEquals(CommodityActivity.FROM_CHOSE, boutique.getStringExtra("from"));

		assertEquals(1, updateDialogs());
		GoManHost.tab(main, R.id.main_classification);
		GoManHost.tab(main, R.id.main_chose);
		assertEquals(1, updateDialogs());
	}

	/** Index of the lit banner dot, -1 when none. */
	private static int litDot(Activity home) {
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.guidePointLayout);
		int lit = -1;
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
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		GoManHost.settle();
	}

	private static int updateDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView title = (TextView) d.findViewById(R.id.title);
			n += title != null && "升级提示".equals(title.getText().toString()) ? 1 : 0;
		}
		return n;
	}
}
