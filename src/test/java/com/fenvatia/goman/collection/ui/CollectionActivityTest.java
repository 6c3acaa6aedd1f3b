/*
 * Tests the collection tab and its avatar header against the controller and server from GoManHost.
 * Fixtures make fresh users with register or autoRegister and nanoTime-based names, so each test
 * gets its own collection. collectionTab saves the login before MainActivity starts. The list has
 * a header view, so the row helpers shift adapter positions and child views by one. Results of the
 * login, detail, camera, gallery and crop screens are fed back by hand through GoManHost.result,
 * using the request codes taken from getNextStartedActivityForResult, and writeCropOutput writes
 * the image files those screens would leave.
 */
package com.fenvatia.goman.collection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.GoManHost;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.login.ui.LoginActivity;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.productinfo.ui.BuyActivity;
import com.fenvatia.goman.productinfo.ui.ProductInfoActivity;
import com.fenvatia.goman.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 15 (the collection tab) and job 16 (changing the avatar from its header). */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	/** A new email user who collected 1001, 1002 and 1003 (newest first: 1003); returns the email. */
	private static String collector(String nick) {
		// register and each addCommodityCollect must answer "1"; the nanoTime email keeps
		// collections from mixing across tests.
		Controller c = GoManHost.app().getController();
		String email = "col" + System.nanoTime() + "@example.com";
		assertEquals("1", c.register(nick, "abcdef", email));
		for (String id : new String[] {"1001", "1002", "1003"}) {
			assertEquals("1", c.addCommodityCollect(id, email));
		}
		return email;
	}

	/** Starts the app logged in as loginId and opens the collection tab. */
	private static Activity collectionTab(MainActivity[] main, String loginId) {
		// The login is saved before MainActivity starts, so the tab finds it when it is created.
		Controller.saveLoginInfo(GoManHost.app(), loginId);
		main[0] = GoManHost.startMain();
		return GoManHost.tab(main[0], R.id.main_collection);
	}

	private static ListView list(Activity collection) {
		return (ListView) collection.findViewById(R.id.lvCollect);
	}

	/** The list's rows without the header. */
	private static int rows(Activity collection) {
		// Adapter count minus the header row.
		return list(collection).getAdapter().getCount() - 1;
	}

	private static Commodity row(Activity collection, int i) {
		return (Commodity) list(collection).getAdapter().getItem(i + 1);
	}

	private static View rowView(Activity collection, int i) {
		// getChildAt counts only views on screen, so this reaches just the first visible rows.
		return list(collection).getChildAt(i + 1);
	}

	/** Shows a downloaded picture, not a resource such as the loading placeholder. */
	private static boolean loaded(ImageView view) {
		// A BitmapDrawable not created from any resource id (-1) counts as downloaded.
		return view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	@Test
	public void withoutLoginTheTabAsksForItThenShowsTheCollection() throws Exception {
		String email = collector("收藏者");
		MainActivity main = GoManHost.startMain();
		Activity collection = GoManHost.tab(main, R.id.main_collection);
		// Without a login the tab starts LoginActivity for a result instead of listing.
		IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

		LoginActivity login = GoManHost.start(LoginActivity.class, toLogin.intent);
		((EditText) login.findViewById(R.id.et_account)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText("abcdef");
		GoManHost.click(login.findViewById(R.id.btn_login));
		// The login's result code is handed to the tab with the request code it used.
		GoManHost.result(collection, toLogin.requestCode, shadowOf(login).getResultCode(), null);

		// The rows must follow the server's collection order, compared by name.
		List<Commodity> collected = GoManHost.app().getController().queryCommodityCollect(email, 30, 0);
		assertEquals(3, rows(collection));
		for (int i = 0; i < 3; i++) {
			assertEquals(collected.get(i).getName(), row(collection, i).getName());
		}
		for (int i = 0; i < 2; i++) { // the rows on screen below the header
			ImageView icon = (ImageView) rowView(collection, i).findViewById(R.id.type);
			assertTrue("category icon of row " + i, loaded(icon));
		}
		// The header shows the nickname given to collector and a downloaded avatar.
		assertEquals("收藏者", ((TextView) collection.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(loaded((ImageView) collection.findViewById(R.id.iv_head)));
	}

	@Test
	public void aRowCanBeRemovedAndBought() throws Exception {
		String email = collector("买家");
		final MainActivity[] main = new MainActivity[1];
		Activity collection = collectionTab(main, email);
		String removed = row(collection, 0).getName();
		// Tapping ivCollect on the first row uncollects it: a toast, one row fewer with a new
		// first row, and two left on the server.
		GoManHost.click(rowView(collection, 0).findViewById(R.id.ivCollect));
		assertEquals(collection.getString(R.string.discollect_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(collection));
		assertTrue(!removed.equals(row(collection, 0).getName()));
		assertEquals(2, GoManHost.app().getController().queryCommodityCollect(email, 30, 0).size());

		// The expected buy URL is the server's click path plus the row's taobao id.
		String clickUrl = GoManHost.server().url() + "click/" + row(collection, 1).getTaobaoCommodityId();
		GoManHost.click(rowView(collection, 1).findViewById(R.id.ivBuy));
		// Settles until the buy Intent is queued on MainActivity.
		GoManHost.settleUntil(() -> shadowOf(main[0]).peekNextStartedActivity() != null);
		Intent buy = GoManHost.nextStarted(main[0]);
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals(clickUrl, buy.getStringExtra("url"));
	}

	@Test
	public void whatTheDetailScreenUncollectedLeavesTheList() throws Exception {
		String email = collector("看详情");
		MainActivity[] main = new MainActivity[1];
		Activity collection = collectionTab(main, email);
		Commodity second = row(collection, 1);
		ListView lv = list(collection);
		// Position 2 is the second product, since the header sits at position 0.
		lv.performItemClick(rowView(collection, 1), 2, 2);
		IntentForResult toDetail = shadowOf(main[0]).getNextStartedActivityForResult();
		ProductInfoActivity detail = GoManHost.startVisibleFirst(ProductInfoActivity.class, toDetail.intent);
		// the bar's favourite (the pages' share counts carry the same id)
		GoManHost.click(((View) detail.findViewById(R.id.tvOpeninfo).getParent()).findViewById(R.id.tvFavourite));
		assertEquals(detail.getString(R.string.discollect_success), ShadowToast.getTextOfLatestToast());
		// title_left closes the detail; its result code and Intent are then given to the tab,
		// which must drop the uncollected product.
		GoManHost.click(detail.findViewById(R.id.title_left));

		GoManHost.result(collection, toDetail.requestCode, shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		assertEquals(2, rows(collection));
		// The second product is in neither remaining row.
		assertTrue(!second.equals(row(collection, 0)) && !second.equals(row(collection, 1)));
	}

	@Test
	public void aResumeBringsInWhatWasCollectedMeanwhileWithThirtyHeld() throws Exception {
		Controller c = GoManHost.app().getController();
		String login = c.autoRegister("many" + System.nanoTime(), "多");
		// 31 products are collected, but the tab holds only the first 30.
		for (int id = 1001; id <= 1031; id++) {
			c.addCommodityCollect(String.valueOf(id), login);
		}
		MainActivity[] main = new MainActivity[1];
		Activity collection = collectionTab(main, login);
		assertEquals(30, rows(collection));
		c.addCommodityCollect("1032", login); // from a detail screen elsewhere
		// Leaving and coming back to the tab must put 1032 first and raise the rows to 31.
		GoManHost.tab(main[0], R.id.main_chose);
		GoManHost.tab(main[0], R.id.main_collection);
		assertEquals("1032", row(collection, 0).getId());
		assertEquals(31, rows(collection));
	}

	@Test
	public void theServersAvatarIsKeptForTheNextStart() throws Exception {
		collectionTab(new MainActivity[1], collector("存头像"));
		// The mypic preference must name a file that exists once the server's avatar has loaded.
		assertTrue(new File(Utils.getPreference(GoManHost.app(), "mypic")).isFile());
	}

	@Test
	public void aReusedRowKeepsThePictureOfItsNewProduct() throws Exception {
		Activity collection = collectionTab(new MainActivity[1], collector("滚动"));
		ListView lv = list(collection);
		Adapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// Position 2 is bound fresh, starting its load, then the same view is rebound to position
		// 0; row 2's late picture must not land on row 0.
		View row = adapter.getView(2, null, lv); // the third row's picture is still loading
		ImageView picture = (ImageView) adapter.getView(0, row, lv).findViewById(R.id.ivPic);
		Drawable first = picture.getDrawable();
		GoManHost.settle();
		// The drawable set for row 0 stays after settling and is a downloaded one.
		assertSame(first, picture.getDrawable());
		assertTrue(loaded(picture));
	}

	/** Writes a real 250x250 JPEG where an intent's EXTRA_OUTPUT points, as the crop does. */
	private static void writeCropOutput(Intent crop) throws Exception {
		// The path comes from the EXTRA_OUTPUT Uri and parent directories are made first;
		// ImageIO.write returns false if no jpg writer exists.
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		assertTrue(ImageIO.write(new BufferedImage(250, 250, BufferedImage.TYPE_INT_RGB), "jpg", out));
	}

	@Test
	public void aCameraPhotoIsCroppedSavedAndUploaded() throws Exception {
		// External storage is marked mounted before the photo is taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GoManApplication app = GoManHost.app();
		String loginId = app.getController().autoRegister("av" + System.nanoTime(), "头像");
		MainActivity[] main = new MainActivity[1];
		Activity collection = collectionTab(main, loginId);

		GoManHost.click(collection.findViewById(R.id.iv_head));
		Dialog dialog = ShadowDialog.getLatestDialog();
		GoManHost.click(dialog.findViewById(R.id.takePhoto));
		// The camera request must be ACTION_IMAGE_CAPTURE; its output file is written before
		// RESULT_OK is delivered, as a camera would.
		IntentForResult camera = shadowOf(main[0]).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		writeCropOutput(camera.intent);
		GoManHost.result(collection, camera.requestCode, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(main[0]).getNextStartedActivityForResult();
		// The crop request must read the camera's output Uri and ask for 250 by 250.
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		assertEquals(250, crop.intent.getIntExtra("outputX", 0));
		assertEquals(250, crop.intent.getIntExtra("outputY", 0));
		writeCropOutput(crop.intent);
		GoManHost.result(collection, crop.requestCode, Activity.RESULT_OK, null);

		// A successful upload shows this toast, keeps the file named by mypic, and stores an
		// avatar path under img/avatar/ on the server.
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Utils.getPreference(app, "mypic")).isFile());
		String avatar = app.getController().queryUserInfo(loginId).getAvatar();
		assertTrue(avatar, avatar.contains("img/avatar/"));
	}

	@Test
	public void aGalleryPickForAnUnknownUserReportsTheFailedUpload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity[] main = new MainActivity[1];
		// An unregistered login id, so the server has no user for the upload.
		Activity collection = collectionTab(main, "nobody" + System.nanoTime());

		GoManHost.click(collection.findViewById(R.id.iv_head));
		GoManHost.click(ShadowDialog.getLatestDialog().findViewById(R.id.localPic));
		IntentForResult chooser = shadowOf(main[0]).getNextStartedActivityForResult();
		// The chooser wraps the real GET_CONTENT Intent in EXTRA_INTENT, which already asks for a
		// 250 by 250 crop.
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals(250, pick.getIntExtra("outputX", 0));
		assertEquals(250, pick.getIntExtra("outputY", 0));
		// The picked image is written where the pick points before RESULT_OK; the upload then
		// fails and says so by toast.
		writeCropOutput(pick);
		GoManHost.result(collection, chooser.requestCode, Activity.RESULT_OK, null);
		assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
	}
}
