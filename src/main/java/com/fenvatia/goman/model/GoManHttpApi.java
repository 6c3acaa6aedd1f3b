/*
 * Maps each public query to one relative path under the server root and turns the JSON reply into
 * model objects. Every request goes through getJson, which opens the connection, posts a body when
 * one is given and parses the reply. getItems then pulls the items array for list queries, and
 * result pulls the result value for string queries. The commodity and category helpers build model
 * objects from each item, reading absent fields as empty strings. Failures travel as exceptions
 * whose message is the failure code, and the POST helpers hand that code back as their return
 * value.
 */
package com.fenvatia.goman.model;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 购物服务端接口。每个请求都是 GoMan 服务端 api/ 下的一个地址，应答为 JSON：
 * 字符串结果放在 "result"，列表放在 "items"，出错时带 "error"。<br>
 * 失败码："-1" 无法连接服务器，"-2" 服务器返回错误，"-98" 应答无法解析；
 * 列表和对象查询把失败码作为异常信息抛出，返回字符串的方法直接返回失败码。
 */
public class GoManHttpApi {

    /**
     * Applied separately to the connect and to each blocking read; hitting either throws an
     * IOException that getJson reports as "-1".
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Sent as the User-Agent header on every request.
     */
    private String packageName;

    public GoManHttpApi(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 服务端根地址，取自系统属性 goman.server（以 "/" 结尾）；未设置时为 null，请求按无法连接处理。
     */
    public static String getServerUrl() {
        // The root is joined to each path by plain concatenation, so a root ending in / plus
        // api/ads gives root/api/ads; without the trailing slash the path would be glued onto the
        // last segment of the root.
        return System.getProperty("goman.server");
    }

    /** 首页特卖品牌 */
    public List<Advertisement> queryHeardRebate() throws Exception {
        JSONArray items = getItems("api/ads");
        List<Advertisement> list = new ArrayList<Advertisement>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            list.add(new Advertisement(o.optString("id"), o.optString("name"), image(o)));
        }
        return list;
    }

    /** 分类，最外层 fatherId 为 0 */
    public List<Category> queryCategory(String fatherId) throws Exception {
        return categories(getItems("api/categories?fatherId=" + enc(fatherId)));
    }

    /** 分类精品限时特卖的品牌 */
    public List<CategoryBoutique> queryCategoryBoutique() throws Exception {
        JSONArray items = getItems("api/boutiques");
        List<CategoryBoutique> list = new ArrayList<CategoryBoutique>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            list.add(new CategoryBoutique(o.optString("id"), o.optString("name"), image(o)));
        }
        return list;
    }

    /**
     * 特卖品牌的商品，按游标分页：start 为 "0" 时从头取，否则为上一页最后一个商品的 id；
     * type 为 "small" 时取其后的商品；limit 为每页数量。
     */
    public List<Commodity> queryHeardRebateCommodity(String rebateId, String start, String type,
            int limit) throws Exception {
        // A string start selects this cursor overload; the overloads taking an int pageSize use
        // offset paging on the same products endpoint.
        return cursor("ad", rebateId, start, type, limit);
    }

    /** 限时特卖品牌的商品，游标分页同上 */
    public List<Commodity> queryBoutiqueCommodity(String boutiqueId, String start, String type,
            int limit) throws Exception {
        return cursor("boutique", boutiqueId, start, type, limit);
    }

    /** 分类的商品，游标分页同上 */
    public List<Commodity> queryCategoryCommodity(String categoryId, String start, String type,
            int limit) throws Exception {
        return cursor("category", categoryId, start, type, limit);
    }

    /** 关键字搜索商品，游标分页同上 */
    public ArrayList<Commodity> querySearchCommodity(String key, String start, String type,
            int limit) throws Exception {
        return cursor("search", key, start, type, limit);
    }

    /**
     * 特卖品牌的商品，按偏移分页：pageSize 每页数量，offset 跳过的商品数，
     * order 0 默认、1 价格、2 人气，descending 为 true 时降序。
     */
    public List<Commodity> queryHeardRebateCommodity(String rebateId, int pageSize, int offset,
            int order, boolean descending) throws Exception {
        return offset("ad", rebateId, pageSize, offset, order, descending);
    }

    /** 限时特卖品牌的商品，偏移分页同上 */
    public List<Commodity> queryBoutiqueCommodity(String boutiqueId, int pageSize, int offset,
            int order, boolean descending) throws Exception {
        return offset("boutique", boutiqueId, pageSize, offset, order, descending);
    }

    /** 分类的商品，偏移分页同上 */
    public List<Commodity> queryCategoryCommodity(String categoryId, int pageSize, int offset,
            int order, boolean descending) throws Exception {
        return offset("category", categoryId, pageSize, offset, order, descending);
    }

    /** 关键字搜索商品，偏移分页同上 */
    public List<Commodity> querySearchCommodity(String key, int pageSize, int offset, int order,
            boolean descending) throws Exception {
        return offset("search", key, pageSize, offset, order, descending);
    }

    /** 注册："1" 成功，"-102" 邮箱已注册 */
    public String registerUser(String nick, String password, String email) {
        return postResult("api/register", "nick", nick, "password", password, "email", email);
    }

    /** 登录："1" 成功，"-101" 帐号或密码为空，"-103" 帐号或密码错误 */
    public String login(String email, String password) {
        return postResult("api/login", "email", email, "password", password);
    }

    /** 淘宝商品评论 */
    public List<CommodityComment> getTaobaoCommodityComment(String taobaoId) throws Exception {
        JSONArray items = getItems("api/comments?taobaoId=" + enc(taobaoId));
        List<CommodityComment> list = new ArrayList<CommodityComment>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            list.add(new CommodityComment(o.optString("nick"), o.optString("time"),
                    o.optString("content")));
        }
        return list;
    }

    /** 淘宝帐号自动注册并登录：成功返回登录 id，否则返回失败码 */
    public String autoRegisterUser(String account, String nick) {
        return postResult("api/autoRegister", "account", account, "nick", nick);
    }

    /** 找回密码："101" 邮箱为空，"102" 邮箱有误（未注册），"103" 已发送，"104" 发送失败 */
    public String findPassword(String email) {
        return postResult("api/findPassword", "email", email);
    }

    /** 分享次数加一："1" 成功，"0" 失败 */
    public String addCommodityShareCount(String taobaoId) {
        return postResult("api/share", "taobaoId", taobaoId);
    }

    /** 收藏商品："1" 成功，"0" 失败 */
    public String addCommodityCollect(String taobaoCommodityId, String loginId) {
        return postResult("api/collect/add", "taobaoId", taobaoCommodityId, "loginId", loginId);
    }

    /** 取消收藏："1" 成功，"0" 失败 */
    public String delCommodityCollect(String taobaoCommodityId, String loginId) {
        return postResult("api/collect/del", "taobaoId", taobaoCommodityId, "loginId", loginId);
    }

    /** 是否已收藏："1" 已收藏，"0" 未收藏 */
    public String queryIsCollect(String taobaoCommodityId, String loginId) {
        return postResult("api/collect/is", "taobaoId", taobaoCommodityId, "loginId", loginId);
    }

    /** 用户收藏的商品，size 每页数量，pageIndex 页号（从 0 起） */
    public List<Commodity> queryCommodityCollect(String loginId, int size, int pageIndex)
            throws Exception {
        return commodities(getItems("api/collect/list?loginId=" + enc(loginId) + "&size=" + size
                + "&page=" + pageIndex));
    }

    /**
     * 推送消息，只取 timeStamp 之后的，按时间先后排列。每条消息为一个 Category：
     * name 为消息文本，id 为消息时间，最后一条的 id 即最新时间。
     */
    public List<Category> queryPushNotification(String timeStamp, Context context)
            throws Exception {
        // A null timeStamp is sent as an empty time parameter.
        return categories(getItems("api/push?time=" + enc(timeStamp == null ? "" : timeStamp)));
    }

    /** 修改用户信息（以邮箱标示用户）："1" 成功，"0" 失败 */
    public String updateUserInfo(UserInfo user) {
        return postResult("api/user/update", "email", user.getEmail(), "nick", user.getNick(),
                "birthday", user.getBirthday(), "city", user.getCity(),
                "sex", String.valueOf(user.getSex()));
    }

    /** 用户信息，用户不存在时为 null */
    public UserInfo queryUserInfo(String loginId) throws Exception {
        // A reply with no user object, and no error key, gives null rather than an exception.
        JSONObject json = getJson("api/user?loginId=" + enc(loginId), null, null);
        JSONObject o = json.optJSONObject("user");
        if (o == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        user.setNick(o.optString("nick"));
        user.setEmail(o.optString("email"));
        user.setBirthday(o.optString("birthday"));
        user.setCity(o.optString("city"));
        // optInt gives 0 when sex is missing, which reads as female under UserInfo's convention;
        // the string fields come back empty, not null, when absent.
        user.setSex(o.optInt("sex"));
        user.setAvatar(o.optString("avatar"));
        return user;
    }

    /** 意见反馈："1" 成功，"0" 失败 */
    public String addSuggest(String email, String suggest) {
        return postResult("api/suggest", "email", email, "suggest", suggest);
    }

    /** 商品可能属于的分类的图标地址 */
    public String queryCategoryCommodityIcon(String taobaoId) {
        return postResult("api/categoryIcon", "taobaoId", taobaoId);
    }

    /** 上传头像，请求体为 path 处文件的内容："1" 成功，"0" 失败 */
    public String uploadAvastar(String loginId, String path) {
        byte[] data;
        try {
            // readAll closes the file stream in both outcomes; a read failure returns "0", the
            // server's own failure code, rather than "-1".
            data = readAll(new FileInputStream(path));
        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        }
        try {
            // The whole file goes as the POST body, labelled image/jpeg whatever its real type;
            // failure codes come back as the exception message.
            return getJson("api/avatar?loginId=" + enc(loginId), data, "image/jpeg")
                    .optString("result");
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private ArrayList<Commodity> cursor(String by, String ref, String start, String type,
            int limit) throws Exception {
        // A null ref becomes empty. For example, by "category", ref "12", start "0", type "small"
        // and limit 20 give api/products?by=category&ref=12&start=0&type=small&limit=20.
        return commodities(getItems("api/products?by=" + by + "&ref=" + enc(ref == null ? "" : ref)
                + "&start=" + enc(start) + "&type=" + enc(type) + "&limit=" + limit));
    }

    private ArrayList<Commodity> offset(String by, String ref, int pageSize, int offset,
            int order, boolean descending) throws Exception {
        // The boolean prints as true or false, so page two of 20 in descending price order ends in
        // &pageSize=20&offset=20&order=1&desc=true.
        return commodities(getItems("api/products?by=" + by + "&ref=" + enc(ref) + "&pageSize="
                + pageSize + "&offset=" + offset + "&order=" + order + "&desc=" + descending));
    }

    private static ArrayList<Commodity> commodities(JSONArray items) throws JSONException {
        ArrayList<Commodity> list = new ArrayList<Commodity>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
            // A missing images array leaves an empty list, never null; each URL gets its index as
            // id, so the first picture has id "0".
            JSONArray urls = o.optJSONArray("images");
            for (int j = 0; urls != null && j < urls.length(); j++) {
                images.add(new ImageInfo(String.valueOf(j), urls.getString(j), ""));
            }
            list.add(new Commodity(o.optString("id"), o.optString("name"), o.optString("price"),
                    o.optString("shareCount"), o.optString("collectCount"),
                    o.optString("taobaoId"), o.optString("url"), images));
        }
        return list;
    }

    private static List<Category> categories(JSONArray items) throws JSONException {
        List<Category> list = new ArrayList<Category>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            list.add(new Category(o.optString("id"), o.optString("name"), image(o)));
        }
        return list;
    }

    private static ImageInfo image(JSONObject o) {
        String url = o.optString("image");
        // optString yields an empty string for a missing image key, so such items get a null
        // ImageInfo; otherwise the image reuses the item's own id.
        return url.length() == 0 ? null : new ImageInfo(o.optString("id"), url, "");
    }

    private JSONArray getItems(String path) throws Exception {
        // A well-formed reply without an items array counts as unparseable, "-98", even when it
        // carries a result.
        JSONArray items = getJson(path, null, null).optJSONArray("items");
        if (items == null) {
            throw new Exception("-98");
        }
        return items;
    }

    /** GET path（参数键值成对给出），返回应答的 result；失败时抛出带失败码的异常 */
    public String getResult(String path, String... pairs) throws Exception {
        // The pairs become a query string, so with no pairs the path ends in a bare question mark.
        return result(getJson(path + "?" + form(pairs), null, null));
    }

    /** POST 表单（键值成对给出），返回应答的 result；失败时返回失败码 */
    private String postResult(String path, String... pairs) {
        try {
            // Any exception from the request becomes its message as the return value, so callers
            // compare the string against success and failure codes alike.
            return result(getJson(path, form(pairs).getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=UTF-8"));
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    private static String form(String... pairs) {
        StringBuilder form = new StringBuilder();
        // Stepping by two and requiring i + 1 to exist drops a trailing key that has no value; for
        // example ("a", "1", "b") gives a=1. Values are URL-encoded with null treated as empty,
        // and keys are used as given.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(pairs[i]).append('=').append(enc(pairs[i + 1] == null ? "" : pairs[i + 1]));
        }
        return form.toString();
    }

    private static String result(JSONObject json) throws Exception {
        // A reply without result counts as unparseable rather than as an empty result.
        if (!json.has("result")) {
            throw new Exception("-98");
        }
        return json.getString("result");
    }

    /**
     * 请求 path（相对服务端根地址）；body 不为 null 时 POST。失败时抛出带失败码的异常。
     */
    private JSONObject getJson(String path, byte[] body, String contentType) throws Exception {
        String server = getServerUrl();
        if (server == null) {
            throw new Exception("-1");
        }
        HttpURLConnection conn = null;
        String text;
        try {
            // Timeouts and headers are set before any output is written, because HttpURLConnection
            // only accepts them before it connects.
            conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("User-Agent", packageName);
            // Only a non-null body switches the request to POST; GET requests send no
            // Content-Type.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // The "-2" thrown here is not an IOException, so it passes the catch below unchanged,
            // while the finally still disconnects.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("-2");
            }
            text = new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            throw new Exception("-1");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            throw new Exception("-98");
        }
        // An error key makes even a 200 reply fail with "-2"; it is checked after parsing, so a
        // malformed body reports "-98" first.
        if (json.has("error")) {
            throw new Exception("-2");
        }
        return json;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; the stream is closed
            // in every case, so callers must not reuse it.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String enc(String value) {
        try {
            // UTF-8 is always supported by the platform, so the wrapped RuntimeException is not
            // expected in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
