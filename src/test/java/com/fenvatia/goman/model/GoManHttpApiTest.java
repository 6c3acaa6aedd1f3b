/*
 * Runs the app's network calls through Controller and GoManHttpApi against a local GoManServer
 * that is started once for the class. Before any test, the goman.server and top.server system
 * properties are pointed at that server, and they are restored afterwards. The app reads these
 * properties when it makes a call, which lets unreachableServerGivesMinusOne redirect it mid-run.
 * The tests cover catalogue queries in cursor and offset form, account result codes, collect,
 * share, profile, avatar and feedback calls, push notifications, the update check, and the "-1"
 * result when the server cannot be reached. The expected counts depend on the data the server
 * starts with.
 */
package com.fenvatia.goman.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.server.GoManServer;
import com.fenvatia.goman.softupdate.SoftUpdate;
import com.fenvatia.goman.util.StringUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's server calls, through Controller and GoManHttpApi, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class GoManHttpApiTest {

    /**
     * One server serves every test in the class, so accounts, collections and profile edits
     * written by one test remain for the tests that follow.
     */
    private static GoManServer server;
    /**
     * Hold the properties' previous values, or null when they were unset, so stopServer can put
     * them back.
     */
    private static String oldGoman;
    private static String oldTop;

    @BeforeClass
    public static void startServer() {
        oldGoman = System.getProperty("goman.server");
        oldTop = System.getProperty("top.server");
        server = GoManServer.start();
        System.setProperty("goman.server", server.url());
        // The top.server endpoint is the same server under the path top/router/rest.
        System.setProperty("top.server", server.url() + "top/router/rest");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        restore("goman.server", oldGoman);
        restore("top.server", oldTop);
    }

    /**
     * A null value means the property was unset. It is cleared rather than set, because
     * System.setProperty throws on a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Takes the Controller from the Robolectric application, the same object the screens use.
     */
    private static Controller controller() {
        return ((GoManApplication) RuntimeEnvironment.getApplication()).getController();
    }

    private static List<String> ids(List<Commodity> list) {
        List<String> ids = new ArrayList<String>();
        for (Commodity c : list) {
            ids.add(c.getId());
        }
        return ids;
    }

    /**
     * The numeric low end of a product's price string, used to check the price ordering.
     */
    private static double low(Commodity c) {
        return Double.parseDouble(StringUtil.getLowPrice(c.getPrice()));
    }

    @Test
    public void homeCategoriesAndProductPaging() throws Exception {
        Controller c = controller();
        assertEquals(4, c.queryHeardRebate().size());
        assertEquals(3, c.queryCategoryBoutique().size());
        List<Category> top = c.queryCategory("0");
        assertEquals(3, top.size());
        assertEquals(3, c.queryCategory(top.get(0).getId()).size());

        // Cursor paging: two pages of 5 continue without overlap and match one page of 10.
        List<Commodity> first = c.queryHeardRebateCommodity("a1", "0", "big", 5);
        // The second page continues from the id of the first page's fifth item. The pages are
        // checked only by their joined ids matching a single call for 10 products from "0".
        List<Commodity> second = c.queryHeardRebateCommodity("a1",
                first.get(4).getId(), "small", 5);
        List<String> both = ids(first);
        both.addAll(ids(second));
        assertEquals(ids(c.queryHeardRebateCommodity("a1", "0", "big", 10)), both);
        // With a page size of 30, the 8 boutique products and the 16 category products each come
        // back in one page.
        assertEquals(8, c.queryBoutiqueCommodity("b1", "0", "big", 30).size());
        assertEquals(16, c.queryCategoryCommodity("c1", "0", "big", 30).size());

        // Offset paging, as the screens pass it: page size, offset, order, descending.
        List<Commodity> byPrice = c.queryCategoryCommodity("c1", 30, 0, 1, false);
        for (int i = 1; i < byPrice.size(); i++) {
            assertTrue(low(byPrice.get(i - 1)) <= low(byPrice.get(i)));
        }
        List<Commodity> priceDown = c.queryCategoryCommodity("c1", 30, 0, 1, true);
        // Reversing the direction moves the cheapest product of the ascending list to the end of
        // the descending one.
        assertEquals(byPrice.get(0).getId(), priceDown.get(priceDown.size() - 1).getId());
        List<Commodity> popularUp = c.queryBoutiqueCommodity("b1", 30, 0, 2, false);
        List<Commodity> popularDown = c.queryBoutiqueCommodity("b1", 30, 0, 2, true);
        assertEquals(popularUp.get(0).getId(), popularDown.get(popularDown.size() - 1).getId());
        // Offset 3 with page size 3 must return items 3 to 5 of the full descending list, which is
        // subList(3, 6).
        assertEquals(ids(popularDown).subList(3, 6),
                ids(c.queryBoutiqueCommodity("b1", 3, 3, 2, true)));
        assertEquals(16, c.queryHeardRebateCommodity("a1", 30, 0, 0, false).size());

        // Search by keyword, both forms; product images are served with a size suffix.
        List<Commodity> found = c.querySearchCommodity("衬衫", "0", "small", 30);
        // More than one match, and every name contains the keyword.
        assertTrue(found.size() > 1);
        for (Commodity each : found) {
            assertTrue(each.getName().contains("衬衫"));
        }
        // The cursor and offset forms of search find the same number of products.
        assertEquals(found.size(), c.querySearchCommodity("衬衫", 30, 0, 0, false).size());
        // Appending ImageInfo.jpg_310x310 to the image url must yield an address the server
        // answers with a non-empty body.
        URL image = new URL(found.get(0).getImageInfos().get(0).getUrl() + ImageInfo.jpg_310x310);
        try (InputStream in = image.openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertEquals(3, c.getTaobaoCommodityComment("38001004").size());
        // The category icon url must point at this test's server.
        assertTrue(c.queryCategoryCommodityIcon("38001004").startsWith(server.url()));
    }

    @Test
    public void accountCodes() {
        Controller c = controller();
        // Registering the same email twice gives "-102". A wrong password and an unknown account
        // both give "-103". findPassword gives "103" for a known email and "102" for an unknown
        // one.
        assertEquals("1", c.register("新人", "pw1", "new@example.com"));
        assertEquals("-102", c.register("新人", "pw1", "new@example.com"));
        assertEquals("1", c.login("new@example.com", "pw1"));
        assertEquals("-103", c.login("new@example.com", "wrong"));
        assertEquals("-103", c.login("nobody@example.com", "pw1"));
        assertEquals("103", c.findPassword("new@example.com"));
        assertEquals("102", c.findPassword("nobody@example.com"));
        // StringUtil.getMessage returns false for this id, whereas it returns true for "-1" in
        // unreachableServerGivesMinusOne.
        String loginId = c.autoRegister("556677", "淘宝用户");
        assertFalse(StringUtil.getMessage(RuntimeEnvironment.getApplication(), loginId));
        // A second autoRegister with the same taobao id returns the same login id instead of
        // creating another account.
        assertEquals(loginId, c.autoRegister("556677", "淘宝用户"));
    }

    @Test
    public void collectShareProfileAvatarAndFeedback() throws Exception {
        Controller c = controller();
        String user = "demo@example.com";
        Commodity item = c.queryHeardRebateCommodity("a2", "0", "big", 1).get(0);
        // Starts with the product not collected by the demo user.
        assertEquals("0", c.queryIsCollect(item.getId(), user));
        assertEquals("1", c.addCommodityCollect(item.getId(), user));
        assertEquals("1", c.queryIsCollect(item.getId(), user));
        List<Commodity> collected = c.queryCommodityCollect(user, 30, 0);
        assertEquals(Arrays.asList(item.getId()), ids(collected));
        // The collected copy reports one more collect than the product read before collecting.
        assertEquals(Integer.parseInt(item.getCollectCount()) + 1,
                Integer.parseInt(collected.get(0).getCollectCount()));
        assertEquals("1", c.delCommodityCollect(item.getId(), user));
        assertTrue(c.queryCommodityCollect(user, 30, 0).isEmpty());

        assertEquals("1", c.addCommodityShareCount(item.getId()));
        // Re-queried because item still holds the share count read before the increment.
        Commodity again = c.queryHeardRebateCommodity("a2", "0", "big", 1).get(0);
        assertEquals(Integer.parseInt(item.getShareCount()) + 1,
                Integer.parseInt(again.getShareCount()));

        UserInfo info = c.queryUserInfo(user);
        info.setNick("改名");
        info.setCity("杭州");
        info.setSex(0);
        assertEquals("1", c.updateUserInfo(info));
        UserInfo read = c.queryUserInfo(user);
        assertEquals("改名", read.getNick());
        assertEquals("杭州", read.getCity());
        assertEquals(0, read.getSex());
        // An unknown user gives null, not an empty profile.
        assertNull(c.queryUserInfo("nobody@example.com"));

        File avatar = File.createTempFile("avatar", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        // Five arbitrary bytes are written to a temporary file and uploaded as the avatar.
        Files.write(avatar.toPath(), bytes);
        assertEquals("1", c.uploadAvastar(user, avatar.getPath()));
        String url = c.queryUserInfo(user).getAvatar();
        // Fetching the avatar url with ImageInfo.jpg_100x100 appended must return exactly the
        // bytes uploaded.
        try (InputStream in = new URL(url + ImageInfo.jpg_100x100).openStream()) {
            assertTrue(Arrays.equals(bytes, in.readAllBytes()));
        }

        assertEquals("1", c.addSuggest(user, "希望多一些鞋子"));
    }

    @Test
    public void pushMessagesAndUpdateCheck() throws Exception {
        // An empty id returns all 3 notifications. Passing an id returns only those after it:
        // after the first there are 2, ending with the third, and after the last there are none.
        List<Category> all = new GoManHttpApi("com.fenvatia.goman").queryPushNotification("", null);
        assertEquals(3, all.size());
        List<Category> newer = new GoManHttpApi("com.fenvatia.goman")
                .queryPushNotification(all.get(0).getId(), null);
        assertEquals(2, newer.size());
        assertEquals(all.get(2).getId(), newer.get(1).getId());
        assertTrue(new GoManHttpApi("com.fenvatia.goman")
                .queryPushNotification(all.get(2).getId(), null).isEmpty());

        // An update is reported for version 1.0 but not for 9.9, and the readme for 1.0 is not
        // empty.
        assertTrue(SoftUpdate.CheckSoftUpdate("1.0"));
        assertFalse(SoftUpdate.CheckSoftUpdate("9.9"));
        assertNotEquals("", SoftUpdate.downReadMe("1.0", 1));
    }

    @Test
    public void unreachableServerGivesMinusOne() throws Exception {
        String url = System.getProperty("goman.server");
        // Starting and then stopping a second server gives an address where nothing listens any
        // more.
        GoManServer down = GoManServer.start();
        System.setProperty("goman.server", down.url());
        down.stop();
        try {
            // login reports the failure as the code "-1", while queryHeardRebate throws an
            // exception whose message is "-1".
            assertEquals("-1", controller().login("demo@example.com", "123456"));
            String code = null;
            try {
                controller().queryHeardRebate();
            } catch (Exception e) {
                code = e.getMessage();
            }
            assertEquals("-1", code);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // getMessage returns true for "-1". It is given a real Activity, which is built here.
            assertTrue(StringUtil.getMessage(activity, code));
        } finally {
            // Restored in finally so the later tests, which share the property, reach the running
            // server again.
            System.setProperty("goman.server", url);
        }
    }
}
