package com.fenvatia.goman.chose.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
		List<Commodity> shown = shown(lv.getAdapter());
		assertTrue(lv.getAdapter().getCount() > 1);
		assertEquals(16, shown.size());
		assertEquals(16, new HashSet<Commodity>(shown).size());

		// A shorter page, so the next one (offset 10) overlaps what is shown.
		ad.pageSize = 10;
		GoManHost.scrollToEnd(lv);
		assertEquals(shown, shown(lv.getAdapter()));
		GoManHost.scrollToEnd(lv);
		assertEquals(ad.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

		FrameLayout cell = (FrameLayout) lv.getChildAt(0).findViewById(R.id.frameLayout1);
		GoManHost.click(cell.findViewById(R.id.iv_item));
		Intent detail = GoManHost.nextStarted(ad);
		assertEquals(ProductInfoActivity.PAGE_KEY1, detail.getStringExtra(ProductInfoActivity.PAGE_NAME));
		assertEquals("a1", detail.getStringExtra(ProductInfoActivity.TYPE_ID));
		assertEquals(shown, ProductInfoActivity.productList);
	}

	@Test
	public void noAdIdGivesDataError() {
		AdvertisementActivity ad = GoManHost.start(AdvertisementActivity.class, adIntent(null));
		assertEquals(ad.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
	}

	/** The Intent the home banner builds. */
	static Intent adIntent(String id) {
		Intent i = new Intent(GoManHost.app(), AdvertisementActivity.class);
		i.putExtra("AdvertisementId", id);
		i.putExtra("info", "折扣信息");
		return i;
	}

	/** The products of the list's rows (one to three each), in order. */
	static List<Commodity> shown(ListAdapter rows) {
		List<Commodity> all = new ArrayList<Commodity>();
		for (int i = 0; i < rows.getCount(); i++) {
			Commodity[] row = (Commodity[]) rows.getItem(i);
			assertTrue(row.length >= 1 && row.length <= 3);
			for (Commodity c : row) {
				all.add(c);
			}
		}
		return all;
	}
}
