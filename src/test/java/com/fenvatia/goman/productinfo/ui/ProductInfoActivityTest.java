/*
 * Robolectric tests of ProductInfoActivity's product pager and of ImageViewActivity, run against
 * the server GoManHost provides. The detail screen takes its products from the static field
 * ProductInfoActivity.productList, which must be set before the screen starts, while the intent
 * carries the start index and how to load further pages. The tests drive the screens with
 * synthetic swipes, clicks, key events and dialog choices. Loads and server calls finish off the
 * UI thread, so the tests wait with GoManHost.settle or settleUntil before checking. The share
 * tests count the posts recorded in the static POSTS lists of the SDK classes and re-read share
 * counts from the server.
 */
package com.fenvatia.goman.productinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.login.ui.LoginActivity;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.model.ImageInfo;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv1.OAuthV1AuthorizeActivity;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** Jobs 7 to 10 on the product detail pager: detail and paging, collect, buy, share. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoActivityTest {

	/** Ad a1's products by popularity, low first, as its list hands them on. */
	static List<Commodity> a1(int count) throws Exception {
		// The arguments are page size count, offset 0, order 2 and ascending. These match the
		// SORTTYPE and SORT extras that open puts in the intent, so the next page the screen loads
		// continues this same list, which is why the grown list can equal a1(8).
		return GoManHost.app().getController().queryHeardRebateCommodity("a1", count, 0, 2, false);
	}

	/** The detail screen over the first count products of a1, at index, as the ad's list opens it. */
	static ProductInfoActivity open(int count, int index) throws Exception {
		return open(new ArrayList<Commodity>(a1(count)), index);
	}

	/**
	 * productList is static and nothing resets it between tests, so every test assigns it before
	 * starting a screen. It is an ArrayList because the screen appends loaded pages to it.
	 */
	static ProductInfoActivity open(ArrayList<Commodity> list, int index) {
		ProductInfoActivity.productList = list;
		Intent i = new Intent(GoManHost.app(), ProductInfoActivity.class);
		i.putExtra(ProductInfoActivity.PAGE_NAME, ProductInfoActivity.PAGE_KEY1);
		i.putExtra(ProductInfoActivity.SORTTYPE, 2);
		i.putExtra(ProductInfoActivity.SORT, false);
		i.putExtra(ProductInfoActivity.TYPE_ID, "a1");
		i.putExtra("index", index);
		return GoManHost.startVisibleFirst(ProductInfoActivity.class, i);
	}

	static String text(ProductInfoActivity detail, int page, int id) {
		// viewMap holds each pager page's view by its index. The text is read from a view inside
		// that page.
		return ((TextView) detail.viewMap.get(page).findViewById(id)).getText().toString();
	}

	/** A finger drag to the left across the pager, and the frames a device draws while it settles. */
	static void swipe(ViewPager pager) {
		// All events share start time t. Eight moves of a tenth of the width each carry the finger
		// left from 90% to 10% of the width, and the up event lands at 10%, since 0.9 − 0.8 = 0.1.
		long t = SystemClock.uptimeMillis();
		float y = pager.getHeight() / 2f, x = pager.getWidth() * 0.9f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 8; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
					x - step * pager.getWidth() / 10f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP,
				x - 0.8f * pager.getWidth(), y, 0));
		// Sixty 16 ms frames, about 960 ms, let computeScroll run the pager's settling scroll.
		// settle then handles the page-change work the pager posted.
		for (int frame = 0; frame < 60; frame++) {
			SystemClock.sleep(16);
			pager.computeScroll();
		}
		GoManHost.settle();
	}

	/** The bar's favourite button (the pages' share counts carry the same id). */
	static TextView favourite(ProductInfoActivity detail) {
		// Searching from tvOpeninfo's parent confines the lookup to the bar, so it finds the
		// button and not a page's tvFavourite.
		return (TextView) ((View) detail.findViewById(R.id.tvOpeninfo).getParent()).findViewById(R.id.tvFavourite);
	}

	static int icon(TextView favourite) {
		// Robolectric's shadow reports the resource id the left compound drawable was created
		// from, which tells the collected icon from the plain one.
		return shadowOf(favourite.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/**
	 * Registers a user through autoRegister and saves the returned id as the login, so the screen
	 * treats it as logged in. Each test passes its own taobao id, which keeps its collections
	 * apart from other tests.
	 */
	static String loginAs(String taobaoId) {
		GoManApplication app = GoManHost.app();
		String login = app.getController().autoRegister(taobaoId, "detail");
		Controller.saveLoginInfo(app, login);
		return login;
	}

	@Test
	public void pagesShowProductsWithCommentsAndLoadTheNextPageInTheListsOrder() throws Exception {
		ProductInfoActivity detail = open(4, 1);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		Commodity shown = ProductInfoActivity.productList.get(1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(shown.getName(), text(detail, 1, R.id.tvInfo));
		assertEquals("价格：" + shown.getPrice(), text(detail, 1, R.id.tvPrice));
		assertEquals("分享" + shown.getShareCount() + "人", text(detail, 1, R.id.tvFavourite));
		assertEquals("收藏" + shown.getCollectCount() + "次", text(detail, 1, R.id.tvCollect));
		int comments = GoManHost.app().getController().getTaobaoCommodityComment(shown.getTaobaoCommodityId()).size();
		assertTrue(comments > 1);
		assertEquals("评论(" + comments + ")", text(detail, 1, R.id.tvCount));
		// The comment list's adapter holds one more row than there are comments.
		assertEquals(comments + 1, detail.viewMap.get(1).getAdapter().getCount());

		// Two swipes move from index 1 to 3. The third swipe, at the last of the 4 products, loads
		// the next page, and the fourth moves onto product 4 of the grown list.
		swipe(pager);
		swipe(pager);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(4, ProductInfoActivity.productList.size());
		swipe(pager); // past the end
		assertEquals(a1(8), ProductInfoActivity.productList);
		swipe(pager);
		assertEquals(4, pager.getCurrentItem());
		assertEquals(a1(8).get(4).getName(), text(detail, 4, R.id.tvInfo));
		// The loading dialog must be gone after the loads finish.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void swipingPastTheLastProductSaysThereIsNoMore() throws Exception {
		// a1 has 16 products in all, so a swipe from index 15 loads nothing, leaves the list at 16
		// and toasts no_data.
		ProductInfoActivity detail = open(16, 15);
		swipe((ViewPager) detail.findViewById(R.id.viewpager));
		assertEquals(16, ProductInfoActivity.productList.size());
		assertEquals(detail.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void swipingPastTheEndOfTheCollectionsDetailLeavesNoLoadingDialog() throws Exception {
		ProductInfoActivity.productList = new ArrayList<Commodity>(a1(2));
		// This intent carries only the index, with no page name or sort extras. The dialog may be
		// null if the swipe never showed one.
		Intent i = new Intent(GoManHost.app(), ProductInfoActivity.class); // as CollectionActivity builds it
		i.putExtra("index", 1);
		ProductInfoActivity detail = GoManHost.startVisibleFirst(ProductInfoActivity.class, i);
		swipe((ViewPager) detail.findViewById(R.id.viewpager));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog == null || !dialog.isShowing());
	}

	@Test
	public void theNextPageJoinsTheListOnTheUiThread() throws Exception {
		ProductInfoActivity detail = open(4, 3);
		// The loop waits up to 20 s for the background load to post its reply, message 0, to the
		// handler without handling it yet.
		detail.loadNext();
		for (long end = System.currentTimeMillis() + 20000; !detail.handler.hasMessages(0)
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// The list is still 4 long while the reply waits, so the list changes only when the
		// message is handled on the UI thread, keeping it in step with the pager's count.
		assertEquals(4, ProductInfoActivity.productList.size()); // the pager's count until the reply is handled
		GoManHost.settle();
		assertEquals(a1(8), ProductInfoActivity.productList);
	}

	@Test
	public void aScreenRecreatedAfterItsProcessDiedShowsTheListItSaved() throws Exception {
		ProductInfoActivity detail = open(2, 1);
		Bundle saved = new Bundle();
		// Saves the state, then nulls the static list to mimic a process restart that lost it. The
		// screen rebuilt from the same intent and bundle must stay open and show product 1, so it
		// restores the list from the bundle.
		detail.onSaveInstanceState(saved);
		ProductInfoActivity.productList = null;
		ProductInfoActivity again = Robolectric.buildActivity(ProductInfoActivity.class, detail.getIntent()).setup(saved).get();
		GoManHost.settle();
		assertFalse(again.isFinishing());
		assertEquals(a1(2).get(1).getName(), text(again, 1, R.id.tvInfo));
	}

	@Test
	public void bigPicturesCountAndStepThroughTheImages() throws Exception {
		ProductInfoActivity detail = open(2, 0);
		// btnLook on page 0 starts the image viewer. The counter shows that product has 2 images.
		GoManHost.click(detail.viewMap.get(0).findViewById(R.id.btnLook));
		ImageViewActivity images = GoManHost.start(ImageViewActivity.class, GoManHost.nextStarted(detail));
		TextView count = (TextView) images.findViewById(R.id.tvImagecount);
		ViewPager pager = (ViewPager) images.findViewById(R.id.viewpager);
		assertEquals("1/2", count.getText().toString());
		// The buttons stop at the ends: left on the first image and right on the last leave the
		// counter unchanged.
		GoManHost.click(images.findViewById(R.id.btn_left));
		assertEquals("1/2", count.getText().toString());
		GoManHost.click(images.findViewById(R.id.btn_right));
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", count.getText().toString());
		GoManHost.click(images.findViewById(R.id.btn_right));
		assertEquals("2/2", count.getText().toString());
		GoManHost.click(images.findViewById(R.id.btn_left));
		assertEquals(0, pager.getCurrentItem());
		assertEquals("1/2", count.getText().toString());
	}

	@Test
	public void bigPicturesKeepOnlyThePagesBesideTheOneShown() throws Exception {
		ArrayList<ImageInfo> three = new ArrayList<ImageInfo>(a1(1).get(0).getImageInfos());
		// Adding the first image again makes three pages. After moving right twice and back left
		// twice the pager is on index 0, and only 2 page views remain attached.
		three.add(three.get(0));
		ImageViewActivity images = GoManHost.start(ImageViewActivity.class,
				new Intent(GoManHost.app(), ImageViewActivity.class).putParcelableArrayListExtra("imagelist", three));
		for (int button : new int[] {R.id.btn_right, R.id.btn_right, R.id.btn_left, R.id.btn_left}) {
			GoManHost.click(images.findViewById(button));
		}
		assertEquals(2, ((ViewPager) images.findViewById(R.id.viewpager)).getChildCount());
	}

	@Test
	public void favouriteWithoutLoginOpensLogin() throws Exception {
		ProductInfoActivity detail = open(2, 0);
		GoManHost.click(favourite(detail));
		assertEquals(LoginActivity.class.getName(), GoManHost.nextStarted(detail).getComponent().getClassName());
	}

	@Test
	public void favouriteCollectsAndUncollectsWithToastsCountsAndTheDeleteList() throws Exception {
		String login = loginAs("tb-detail-toggle");
		Controller controller = GoManHost.app().getController();
		ProductInfoActivity detail = open(2, 1);
		Commodity shown = ProductInfoActivity.productList.get(1);
		int collects = Integer.parseInt(shown.getCollectCount());
		TextView favourite = favourite(detail);
		// The page view's tag is "0" while the product is not collected by this user.
		assertEquals("0", detail.viewMap.get(1).getTag());

		GoManHost.click(favourite);
		assertEquals(detail.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
		assertEquals("1", controller.queryIsCollect(shown.getId(), login));
		// The page's collect count goes up by one without reloading.
		assertEquals("收藏" + (collects + 1) + "次", text(detail, 1, R.id.tvCollect));
		assertEquals(R.drawable.shoucang_press, icon(favourite));

		GoManHost.click(favourite);
		assertEquals(detail.getString(R.string.discollect_success), ShadowToast.getTextOfLatestToast());
		assertEquals("0", controller.queryIsCollect(shown.getId(), login));
		assertEquals(R.drawable.shoucang, icon(favourite));

		// Back reports RESULT_OK, with the products uncollected while the screen was open listed
		// under deleteList.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		ArrayList<Commodity> deleted = shadowOf(detail).getResultIntent().getParcelableArrayListExtra("deleteList");
		assertEquals(List.of(shown), deleted);
	}

	@Test
	public void aCollectedProductShowsSoAndAFailedRemovalSaysSo() throws Exception {
		String login = loginAs("tb-detail-state");
		Controller controller = GoManHost.app().getController();
		Commodity first = a1(1).get(0);
		// Collected before the screen opens, so the page's tag is "1" and the icon is pressed from
		// the start.
		controller.addCommodityCollect(first.getId(), login);
		ProductInfoActivity detail = open(2, 0);
		TextView favourite = favourite(detail);
		assertEquals("1", detail.viewMap.get(0).getTag());
		assertEquals(R.drawable.shoucang_press, icon(favourite));

		// The collect is removed on the server behind the screen's back, so the screen's removal
		// fails. It toasts discollect_fail and keeps the pressed icon.
		controller.delCommodityCollect(first.getId(), login); // removed elsewhere meanwhile
		GoManHost.click(favourite);
		assertEquals(detail.getString(R.string.discollect_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.shoucang_press, icon(favourite));
	}

	/** Opens info and waits for the screen it starts. */
	static Intent buy(ProductInfoActivity detail) throws Exception {
		GoManHost.click(detail.findViewById(R.id.tvOpeninfo));
		final Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand the started intent out. No loading dialog may
		// remain afterwards.
		GoManHost.settleUntil(() -> (started[0] = GoManHost.nextStarted(detail)) != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		return started[0];
	}

	@Test
	public void openInfoShowsTheClickUrlOrElseTheProductsOwnPage() throws Exception {
		ProductInfoActivity detail = open(2, 1);
		Commodity shown = ProductInfoActivity.productList.get(1);
		Intent intent = buy(detail);
		assertEquals(BuyActivity.class.getName(), intent.getComponent().getClassName());
		// The url passed on is the server's click url for the product's taobao id.
		String clickUrl = GoManHost.server().url() + "click/" + shown.getTaobaoCommodityId();
		assertEquals(clickUrl, intent.getStringExtra("url"));
		BuyActivity page = GoManHost.start(BuyActivity.class, intent);
		assertEquals(clickUrl, shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

		String top = System.getProperty("top.server");
		System.setProperty("top.server", "http://127.0.0.1:1/top/router/rest");
		try {
			assertEquals(shown.getUrl(), buy(detail).getStringExtra("url"));
		} finally {
			System.setProperty("top.server", top);
		}
	}

	@Test
	public void openInfoOnAProductWithoutAnyLinkSaysSo() throws Exception {
		// A product built with no link of either kind: the screen toasts no_get_detail, starts
		// nothing and leaves no dialog.
		ProductInfoActivity detail = open(new ArrayList<Commodity>(List.of(new Commodity("9", "无链接", "1", "0", "0", "9", "",
				new ArrayList<ImageInfo>()))), 0);
		GoManHost.click(detail.findViewById(R.id.tvOpeninfo));
		GoManHost.settleUntil(() -> detail.getString(R.string.no_get_detail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(GoManHost.nextStarted(detail));
	}

	static int shares(Commodity c) throws Exception {
		// Re-reads all 16 a1 products from the server and finds c among them by indexOf, to get
		// its current share count.
		return Integer.parseInt(a1(16).get(a1(16).indexOf(c)).getShareCount());
	}

	/** Share on the platform at position which of the list, and wait until done() holds. */
	static void share(ProductInfoActivity detail, int which, java.util.concurrent.Callable<Boolean> done) throws Exception {
		GoManHost.click(detail.findViewById(R.id.tvShare));
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The share dialog offers four platforms, and which picks one by position.
		assertEquals(4, list.getItems().length);
		list.clickOnItem(which);
		GoManHost.settleUntil(done);
	}

	@Test
	public void sinaWeiboAuthorizesFirstThenPostsTheLinkAndPicture() throws Exception {
		ProductInfoActivity detail = open(2, 1);
		Commodity shown = ProductInfoActivity.productList.get(1);
		int before = shares(shown);
		int posts = StatusesAPI.POSTS.size();
		// The first Sina choice only authorizes, with a toast and no post. The second posts the
		// share text, click url, picture and token.
		share(detail, 0, () -> "认证成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(posts, StatusesAPI.POSTS.size());

		share(detail, 0, () -> StatusesAPI.POSTS.size() > posts);
		GoManHost.settleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		StatusesAPI.Post post = StatusesAPI.POSTS.get(posts);
		assertEquals(detail.getString(R.string.share_content, shown.getName()) + GoManHost.server().url() + "click/"
				+ shown.getTaobaoCommodityId(), post.content);
		assertEquals(detail.picPath, post.picPath);
		assertEquals("sina-access-token", post.token);
		// The count rose by 2 across the two choices, and the page's share text shows the new
		// count.
		assertEquals(before + 2, shares(shown));
		assertEquals("分享" + (before + 2) + "人", text(detail, 1, R.id.tvFavourite));
	}

	@Test
	public void tencentWeiboAsksForItsLoginFirstThenPosts() throws Exception {
		ProductInfoActivity detail = open(2, 1);
		Commodity shown = ProductInfoActivity.productList.get(1);
		int before = shares(shown);
		int posts = TAPI.POSTS.size();
		// The first Tencent Weibo choice starts OAuthV1AuthorizeActivity for result with request
		// code 1 and toasts please_login_tencent instead of posting.
		share(detail, 1, () -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(1, login.requestCode);
		assertEquals(OAuthV1AuthorizeActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(detail.getString(R.string.please_login_tencent), ShadowToast.getTextOfLatestToast());
		assertEquals(posts, TAPI.POSTS.size());
		OAuthV1AuthorizeActivity page = Robolectric.buildActivity(OAuthV1AuthorizeActivity.class, login.intent).create().get();
		// The authorize screen is built and its result fed back, so the second choice posts with
		// the access token it returned.
		shadowOf(detail).receiveResult(login.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

		share(detail, 1, () -> TAPI.POSTS.size() > posts);
		GoManHost.settle();
		TAPI.Post post = TAPI.POSTS.get(posts);
		assertTrue(post.content.startsWith(detail.getString(R.string.share_content, shown.getName())));
		assertEquals(detail.picPath, post.picPath);
		assertEquals("qqweibo-access-token", post.accessToken);
		assertEquals(detail.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
		// The two choices together raised the share count by 2.
		assertEquals(before + 2, shares(shown));
	}

	@Test
	public void weixinGetsTheTextAndLinkToSend() throws Exception {
		ProductInfoActivity detail = open(2, 1);
		Commodity shown = ProductInfoActivity.productList.get(1);
		int before = shares(shown);
		final Intent[] started = new Intent[1];
		// WeChat gets a single ACTION_SEND intent for package com.tencent.mm, so the share count
		// rises by only 1.
		share(detail, 2, () -> (started[0] = GoManHost.nextStarted(detail)) != null);
		Intent send = started[0];
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getPackage());
		assertEquals(detail.getString(R.string.share_content, shown.getName()) + GoManHost.server().url() + "click/"
				+ shown.getTaobaoCommodityId(), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(before + 1, shares(shown));
	}

	@Test
	public void qqZoneLogsInFirstThenPostsTheProductsPicture() throws Exception {
		ProductInfoActivity detail = open(2, 1);
		Commodity shown = ProductInfoActivity.productList.get(1);
		int before = shares(shown);
		int posts = Tencent.POSTS.size();
		// The done check is true at once. The first QQ Zone choice only logs in and posts nothing,
		// and the second posts add_topic with the picture, openid and token.
		share(detail, 3, () -> true);
		assertEquals(posts, Tencent.POSTS.size());

		share(detail, 3, () -> Tencent.POSTS.size() > posts);
		Tencent.Post post = Tencent.POSTS.get(posts);
		assertEquals("add_topic", post.graphPath);
		assertEquals(detail.picPath, post.params.getString("picture"));
		assertEquals("qq-openid", post.openId);
		assertEquals("qq-access-token", post.accessToken);
		assertEquals(before + 2, shares(shown));
	}
}
