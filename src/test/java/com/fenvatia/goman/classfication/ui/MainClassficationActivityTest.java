/*
 * Tests the categories tab, a ListView of top categories whose selection fills a GridView with
 * that category's children. Each child opens CommodityActivity, and a search link opens
 * SearchActivity. Ids are compared as bracketed strings built by ids. The second test swaps in a
 * controller that throws for c2 and returns an empty list for c3, to check that the grid never
 * keeps another category's children.
 */
package com.fenvatia.goman.classfication.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.chose.ui.CommodityActivity;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Job 5: the categories tab. */
@RunWith(RobolectricTestRunner.class)
public class MainClassficationActivityTest {

	@Test
	public void topCategoriesShowTheSelectedOnesChildrenWhichOpenTheirProducts() {
		MainActivity main = GoManHost.startMain();
		Activity tab = GoManHost.tab(main, R.id.main_classification);
		ListView types = (ListView) tab.findViewById(R.id.lvType);
		GridView children = (GridView) tab.findViewById(R.id.lvContent);
		assertEquals("[c1, c2, c3]", ids(types.getAdapter()));
		// The first top category is selected at start, so c11 to c13 show without a click.
		assertEquals("[c11, c12, c13]", ids(children.getAdapter()));

		// performItemClick takes the view, position and id; position 1 selects c2, and settling
		// lets its children load.
		types.performItemClick(types.getChildAt(1), 1, 1);
		GoManHost.settle();
		assertEquals("[c21, c22, c23]", ids(children.getAdapter()));

		children.performItemClick(children.getChildAt(2), 2, 2);
		Intent products = GoManHost.nextStarted(main);
		assertEquals(CommodityActivity.class.getName(), products.getComponent().getClassName());
		assertEquals("c23", products.getStringExtra("id"));
		assertEquals(CommodityActivity.FROM_CLASSFICATION, products.getStringExtra("from"));
		// The info extra must carry the tapped child's name.
		assertEquals(((Category) children.getAdapter().getItem(2)).getName(), products.getStringExtra("info"));

		GoManHost.click(tab.findViewById(R.id.tvSearch));
		assertEquals(SearchActivity.class.getName(), GoManHost.nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aCategoryWithoutChildrenOrWhoseQueryFailsShowsNoOtherCategorysChildren() {
		ReflectionHelpers.setField(GoManHost.app(), "controller", new Controller(GoManHost.app()) {
			@Override
			public List<Category> queryCategory(String id) throws Exception {
				if (id.equals("c2")) {
					throw new IOException("Connection refused");
				}
				return id.equals("c3") ? new ArrayList<Category>() : super.queryCategory(id);
			}
		});
		Activity tab = GoManHost.tab(GoManHost.startMain(), R.id.main_classification);
		ListView types = (ListView) tab.findViewById(R.id.lvType);
		GridView children = (GridView) tab.findViewById(R.id.lvContent);
		// The order visits empty c3, then c1 with its 3 children, then failing c2; c2 right after
		// c1 checks that a failed query empties the grid instead of leaving c1's children.
		for (int i : new int[] {2, 0, 1}) {
			types.performItemClick(types.getChildAt(i), i, i);
			GoManHost.settle();
			assertEquals(i == 0 ? 3 : 0, children.getCount());
		}
	}

	private static String ids(ListAdapter adapter) {
		// Builds the same shape as List.toString, for example [c1, c2, c3].
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(i == 0 ? "" : ", ").append(((Category) adapter.getItem(i)).getId());
		}
		return b.append("]").toString();
	}
}
