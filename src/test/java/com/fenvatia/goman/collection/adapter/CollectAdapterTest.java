package com.fenvatia.goman.collection.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.productinfo.ui.BuyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 9 from the collection: a row's buy opens the product's click url. */
@RunWith(RobolectricTestRunner.class)
public class CollectAdapterTest {

	static Intent buy(MainActivity main, ListView rows, int row) throws Exception {
		GoManHost.click(rows.getChildAt(rows.getHeaderViewsCount() + row).findViewById(R.id.ivBuy));
		final Intent[] started = new Intent[1];
		GoManHost.settleUntil(() -> (started[0] = GoManHost.nextStarted(main)) != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(BuyActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	@Test
	public void aRowsBuyOpensItsClickUrlOrElseTheProductsOwnPage() throws Exception {
		GoManApplication app = GoManHost.app();
		Controller controller = app.getController();
		String login = controller.autoRegister("tb-collect-buy", "buyer");
		Controller.saveLoginInfo(app, login);
		controller.addCommodityCollect("1005", login);
		controller.addCommodityCollect("1006", login);
		MainActivity main = GoManHost.startMain();
		Activity collection = GoManHost.tab(main, R.id.main_collection);
		ListView rows = (ListView) collection.findViewById(R.id.lvCollect);
		assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());

		Commodity second = (Commodity) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 1);
		assertEquals("1005", second.getId());
		Intent intent = buy(main, rows, 1);
		String clickUrl = GoManHost.server().url() + "click/" + second.getTaobaoCommodityId();
		assertEquals(clickUrl, intent.getStringExtra("url"));
		BuyActivity page = GoManHost.start(BuyActivity.class, intent);
		assertEquals(clickUrl, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		String top = System.getProperty("top.server");
		System.setProperty("top.server", "http://127.0.0.1:1/top/router/rest");
		try {
			Commodity first = (Commodity) rows.getAdapter().getItem(rows.getHeaderViewsCount());
			assertEquals(first.getUrl(), buy(main, rows, 0).getStringExtra("url"));
		} finally {
			System.setProperty("top.server", top);
		}
	}
}
