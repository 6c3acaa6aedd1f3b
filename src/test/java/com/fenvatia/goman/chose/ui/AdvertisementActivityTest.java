/*
 * Drives AdvertisementActivity under Robolectric. It starts the screen with the banner's Intent
 * and flattens the ListView's grouped rows into one product list. From that list it checks the
 * first page, paging without repeats, the no_data and data_error toasts, and the Intent sent to
 * ProductInfoActivity. CommodityActivityTest also calls the static helpers adIntent, shown and
 * backFromDetailWithOneMore, so both screens share the Intent keys and the one-to-three products
 * per row rule. ProductInfoActivity.productList is static state that the tests both read and
 * append to.
 */
package com.fenvatia.goman.chose.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Job 3: the products of a banner ad. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementActivityTest {

	@Test
	public void adProductsShowInRowsAndTheNextPageAddsNoRepeats() {
		AdvertisementActivity ad = GoManHost.start(AdvertisementActivity.class, adIntent("a1"));
		ListView lv = (ListView) ad.findViewById(R.id.lv);
		// Each adapter item is a row of products, so the row count checked next is not the product
		// count.
		List<Commodity> shown = shown(lv.getAdapter());
		assertTrue(lv.getAdapter().getCount() > 1);
		// Sixteen products flatten out, and the set keeps all 16, so no two shown products are
		// equal.
		assertEquals(16, shown.size());
		assertEquals(16, new HashSet<Commodity>(shown).size());

		// A shorter page, so the next one (offset 10) overlaps what is shown.
		ad.pageSize = 10;
		// The first scroll fetches a page that overlaps the shown products, and the list must stay
		// exactly as it was, so nothing overlapping may be appended.
		GoManHost.scrollToEnd(lv);
		assertEquals(shown, shown(lv.getAdapter()));
		// A second scroll brings nothing new, which the screen reports with the no_data toast.
		GoManHost.scrollToEnd(lv);
		assertEquals(ad.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

		// First cell of the first row; tapping its image opens the detail.
		FrameLayout cell = (FrameLayout) lv.getChildAt(0).findViewById(R.id.frameLayout1);
		GoManHost.click(cell.findViewById(R.id.iv_item));
		Intent detail = GoManHost.nextStarted(ad);
		// The detail must get the ad page key, the ad id as TYPE_ID, and the very list shown, in
		// order, to page through.
		assertEquals(ProductInfoActivity.PAGE_KEY1, detail.getStringExtra(ProductInfoActivity.PAGE_NAME));
		assertEquals("a1", detail.getStringExtra(ProductInfoActivity.TYPE_ID));
		assertEquals(shown, ProductInfoActivity.productList);
	}

	@Test
	public void noAdIdGivesDataError() {
		// A null AdvertisementId extra must produce the data_error toast.
		AdvertisementActivity ad = GoManHost.start(AdvertisementActivity.class, adIntent(null));
		assertEquals(ad.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondStopAtTheEndWhileAPageLoadsAsksForNoOtherPage() {
		AdvertisementActivity ad = GoManHost.start(AdvertisementActivity.class, adIntent("a1"));
		ListView lv = (ListView) ad.findViewById(R.id.lv);
		// Jump to the last row and settle so the list sits at its end before the listener is
		// called directly.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		GoManHost.settle();
		// The listener is read from AbsListView's private mOnScrollListener field so two idle
		// events can be sent back to back with nothing settling between them.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(lv, "mOnScrollListener");
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		GoManHost.settle();
		// Page 1 loads at start and the first idle asks for page 2; the second idle arrives while
		// that load runs and must not push page to 3.
		assertEquals(2, ad.page);
	}

	@Test
	public void productsTheDetailPagedOnJoinTheListAndItIsToldAtOnce() throws Exception {
		// Built through ActivityController so the helper can pause and resume this same instance.
		ActivityController<AdvertisementActivity> ad = Robolectric.buildActivity(AdvertisementActivity.class,
				adIntent("a1")).setup();
		GoManHost.settle();
		backFromDetailWithOneMore(ad, (ListView) ad.get().findViewById(R.id.lv));
	}

	/** Opens the first product, lets the detail page on to a product of ad a2, and comes back. */
	static void backFromDetailWithOneMore(ActivityController<?> list, ListView lv) throws Exception {
		// Opening the first product fills ProductInfoActivity.productList; pause and resume
		// bracket the time the detail is in front.
		GoManHost.click(lv.getChildAt(0).findViewById(R.id.frameLayout1).findViewById(R.id.iv_item));
		list.pause();
		// A product of another ad is taken from the controller and appended to the static list as
		// though the detail had paged on.
		Commodity more = GoManHost.app().getController().queryHeardRebateCommodity("a2", 1, 0, 2, true).get(0);
		ProductInfoActivity.productList.add(more);
		list.resume();
		Thread.sleep(300);
		// Right after resume the ListView's own count must already equal its adapter's, so the
		// change must be announced to the list at once.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		GoManHost.settle();
		// Once settled, the appended product is among the shown ones.
		assertTrue(shown(lv.getAdapter()).contains(more));
	}

	/** The Intent the home banner builds. */
	static Intent adIntent(String id) {
		// AdvertisementId and info are the extras the screen reads; a null id drives the
		// data_error path.
		Intent i = new Intent(GoManHost.app(), AdvertisementActivity.class);
		i.putExtra("AdvertisementId", id);
		i.putExtra("info", "折扣信息");
		return i;
	}

	/** The products of the list's rows (one to three each), in order. */
	static List<Commodity> shown(ListAdapter rows) {
		List<Commodity> all = new ArrayList<Commodity>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every item is cast to a Commodity array, and a row of zero or more than three
			// products fails the test here.
			Commodity[] row = (Commodity[]) rows.getItem(i);
			assertTrue(row.length >= 1 && row.length <= 3);
			for (Commodity c : row) {
				all.add(c);
			}
		}
		return all;
	}
}
