/*
 * Tests SearchActivity through its EditText, search button, result GridView and history ListView.
 * A keyword runs a search. The tests check result counts and unique ids, the next page, the Intent
 * sent to ProductInfoActivity, the five-keyword history and its reuse, and the blank-keyword
 * toast. They also check dialog dismissal when no server address is set and results kept across
 * recreation. The server address comes from the goman.server system property, which one test
 * clears and restores.
 */
package com.fenvatia.goman.classfication.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;
import com.fenvatia.goman.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Job 6: keyword search, its next page and the history of keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void keywordResultsPageOnAndTheLastFiveKeywordsSearchAgain() {
		SearchActivity search = open();
		GridView grid = (GridView) search.findViewById(R.id.gridSearch);
		search(search, "衬衫");
		// 8 results with 8 distinct ids, so none repeat.
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(8, ids(grid.getAdapter()).size());

		search(search, "号");
		// This keyword fills a 30-item first page; scrolling to the end adds 10, and 40 distinct
		// ids show nothing repeats.
		assertEquals(30, grid.getAdapter().getCount());
		GoManHost.scrollToEnd(grid);
		assertEquals(40, grid.getAdapter().getCount());
		assertEquals(40, ids(grid.getAdapter()).size());
		// Position 35 is on the second page, so the detail must get index 35 and the full list
		// with the same item at 35.
		grid.performItemClick(null, 35, 35);
		Intent detail = GoManHost.nextStarted(search);
		assertEquals(ProductInfoActivity.PAGE_KEY4, detail.getStringExtra(ProductInfoActivity.PAGE_NAME));
		assertEquals(35, detail.getIntExtra("index", -1));
		assertEquals(grid.getAdapter().getItem(35), ProductInfoActivity.productList.get(35));

		// With these four, five keywords have been used since the first one; reopening must list
		// them newest first, dropping the first keyword.
		for (String word : new String[] {"T恤", "皮鞋", "腕表", "墨镜"}) {
			search(search, word);
		}
		// A fresh screen reads the history back from storage.
		search = open();
		ListView history = (ListView) search.findViewById(R.id.lvHistory);
		assertEquals("墨镜,腕表,皮鞋,T恤,号", words(history.getAdapter()));

		// Position 3 is the fourth-newest keyword; tapping it fills the box and searches again,
		// giving 4 results whose first name contains it.
		history.performItemClick(null, 3, 3);
		GoManHost.settle();
		grid = (GridView) search.findViewById(R.id.gridSearch);
		assertEquals("T恤", ((EditText) search.findViewById(R.id.etContent)).getText().toString());
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(((Commodity) grid.getAdapter().getItem(0)).getName().contains("T恤"));
	}

	@Test
	public void emptyKeywordAsksForOneAndIsNotRemembered() {
		SearchActivity search = open();
		// A keyword of only a space draws the search_tip toast and leaves the stored history
		// empty.
		search(search, " ");
		assertEquals(search.getString(R.string.search_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("", StringUtil.getHistoryPreferences(search));
	}

	@Test
	public void aFailedSearchClosesItsLoadingDialog() {
		SearchActivity search = open();
		// With goman.server cleared the search has no address; finally puts back the server's url
		// so later tests connect.
		System.clearProperty("goman.server");
		try {
			search(search, "衬衫");
		} finally {
			System.setProperty("goman.server", GoManHost.server().url());
		}
		// The latest dialog, the search's loading dialog, must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void resultsOutliveTheScreensRecreation() {
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
				new Intent(GoManHost.app(), SearchActivity.class)).setup();
		search(screen.get(), "衬衫");
		// recreate destroys and rebuilds the activity; the new instance's grid must still hold the
		// 8 results.
		screen.recreate();
		GoManHost.settle();
		assertEquals(8, ((GridView) screen.get().findViewById(R.id.gridSearch)).getAdapter().getCount());
	}

	private static SearchActivity open() {
		return GoManHost.start(SearchActivity.class, new Intent(GoManHost.app(), SearchActivity.class));
	}

	private static void search(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.etContent)).setText(word);
		GoManHost.click(search.findViewById(R.id.btnSearch));
	}

	private static Set<String> ids(ListAdapter adapter) {
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((Commodity) adapter.getItem(i)).getId());
		}
		return ids;
	}

	private static String words(ListAdapter adapter) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Joined with commas and no spaces, in the adapter's order.
			b.append(i == 0 ? "" : ",").append(adapter.getItem(i));
		}
		return b.toString();
	}
}
