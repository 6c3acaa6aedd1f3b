/*
 * Tests CommodityActivity, which lists the products chosen by the id and from extras. Expected
 * lists come straight from the controller's queryCategoryCommodity with id, 30, offset 0, an order
 * code and a descending flag. The screen's rows are flattened with AdvertisementActivityTest.shown
 * for comparison. Covered: the default popularity order, the four sort buttons, paging past the
 * end, boutique launches, an earlier list's leftovers, and a sort tapped while another loads.
 */
package com.fenvatia.goman.chose.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the products of a boutique or sub-category, their sort buttons and paging. */
@RunWith(RobolectricTestRunner.class)
public class CommodityActivityTest {

	@Test
	public void productsComeByPopularityAndEachSortButtonReloadsInItsOrder() throws Exception {
		Controller server = GoManHost.app().getController();
		CommodityActivity screen = GoManHost.start(CommodityActivity.class,
				intent("c11", CommodityActivity.FROM_CLASSFICATION));
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		assertTrue(lv.getAdapter().getCount() > 1);
		// The first load must equal order 2 descending, the same arguments popular_down uses
		// below.
		assertEquals(server.queryCategoryCommodity("c11", 30, 0, 2, true),
				AdvertisementActivityTest.shown(lv.getAdapter()));

		// Parallel arrays: button i must reload with order code orders[i] and flag desc[i], so
		// money_up is order 1 ascending and popular_down is order 2 descending.
		int[] buttons = {R.id.money_up, R.id.money_down, R.id.popular_up, R.id.popular_down};
		int[] orders = {1, 1, 2, 2};
		boolean[] desc = {false, true, false, true};
		for (int i = 0; i < buttons.length; i++) {
			// Every sort reloads from offset 0, so the whole list is compared, not an appended
			// page.
			GoManHost.click(screen.findViewById(buttons[i]));
			assertEquals(server.queryCategoryCommodity("c11", 30, 0, orders[i], desc[i]),
					AdvertisementActivityTest.shown(lv.getAdapter()));
		}

		// The next page is empty: nothing is added, and the detail pages through each product once.
		GoManHost.scrollToEnd(lv);
		// The next page is empty, so the no_data toast appears and the list is unchanged.
		assertEquals(screen.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		FrameLayout cell = (FrameLayout) lv.getChildAt(0).findViewById(R.id.frameLayout1);
		GoManHost.click(cell.findViewById(R.id.iv_item));
		Intent detail = GoManHost.nextStarted(screen);
		// Category launches carry PAGE_KEY3 and the current sort; popular_down was pressed last,
		// so SORTTYPE is 2.
		assertEquals(ProductInfoActivity.PAGE_KEY3, detail.getStringExtra(ProductInfoActivity.PAGE_NAME));
		assertEquals(2, detail.getIntExtra(ProductInfoActivity.SORTTYPE, 0));
		assertEquals(AdvertisementActivityTest.shown(lv.getAdapter()), ProductInfoActivity.productList);
	}

	@Test
	public void boutiqueProductsOpenTheDetailAsBoutiqueAndNoIdGivesDataError() {
		// Boutique b1 yields 8 products, and its detail is opened with PAGE_KEY2 instead.
		CommodityActivity screen = GoManHost.start(CommodityActivity.class, intent("b1", CommodityActivity.FROM_CHOSE));
		ListView lv = (ListView) screen.findViewById(R.id.lv);
		assertEquals(8, AdvertisementActivityTest.shown(lv.getAdapter()).size());
		FrameLayout cell = (FrameLayout) lv.getChildAt(0).findViewById(R.id.frameLayout1);
		GoManHost.click(cell.findViewById(R.id.iv_item));
		assertEquals(ProductInfoActivity.PAGE_KEY2,
				GoManHost.nextStarted(screen).getStringExtra(ProductInfoActivity.PAGE_NAME));

		// A null id with FROM_CHOSE must produce the data_error toast.
		screen = GoManHost.start(CommodityActivity.class, intent(null, CommodityActivity.FROM_CHOSE));
		assertEquals(screen.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aListOpenedAfterAnotherListsDetailShowsOnlyItsOwnProducts() throws Exception {
		CommodityActivity boutique = GoManHost.start(CommodityActivity.class, intent("b1", CommodityActivity.FROM_CHOSE));
		ListView lv = (ListView) boutique.findViewById(R.id.lv);
		// Opening b1's detail leaves b1's products in the static productList; the category screen
		// started next must show only c11's products.
		GoManHost.click(lv.getChildAt(0).findViewById(R.id.frameLayout1).findViewById(R.id.iv_item));
		CommodityActivity category = GoManHost.start(CommodityActivity.class,
				intent("c11", CommodityActivity.FROM_CLASSFICATION));
		assertEquals(GoManHost.app().getController().queryCategoryCommodity("c11", 30, 0, 2, true),
				AdvertisementActivityTest.shown(((ListView) category.findViewById(R.id.lv)).getAdapter()));
	}

	@Test
	public void productsTheDetailPagedOnJoinTheListAndItIsToldAtOnce() throws Exception {
		ActivityController<CommodityActivity> screen = Robolectric.buildActivity(CommodityActivity.class,
				intent("c11", CommodityActivity.FROM_CLASSFICATION)).setup();
		GoManHost.settle();
		// Same pause, append and resume check as the ad screen, run on a category list.
		AdvertisementActivityTest.backFromDetailWithOneMore(screen, (ListView) screen.get().findViewById(R.id.lv));
	}

	@Test
	public void aSortTappedWhileAnotherLoadsShowsOnlyItsOwnOrder() throws Exception {
		CommodityActivity screen = GoManHost.start(CommodityActivity.class,
				intent("c11", CommodityActivity.FROM_CLASSFICATION));
		// Both clicks happen without settling, so money_up's load is still pending when popular_up
		// starts; only order 2 ascending may reach the list.
		screen.findViewById(R.id.money_up).performClick();
		screen.findViewById(R.id.popular_up).performClick();
		GoManHost.settle();
		assertEquals(GoManHost.app().getController().queryCategoryCommodity("c11", 30, 0, 2, false),
				AdvertisementActivityTest.shown(((ListView) screen.findViewById(R.id.lv)).getAdapter()));
		// page stays 1 and no toast appears, so the superseded load neither counts as a page nor
		// reports anything.
		assertEquals(1, screen.page);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	/** The Intent the boutique grid and the category grid build. */
	private static Intent intent(String id, String from) {
		// info, id and from are the extras the screen reads; from picks boutique or category
		// behaviour.
		Intent i = new Intent(GoManHost.app(), CommodityActivity.class);
		i.putExtra("info", "衬衫");
		i.putExtra("id", id);
		i.putExtra("from", from);
		return i;
	}
}
