package com.fenvatia.goman.controller;

import android.content.Context;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.model.Advertisement;
import com.fenvatia.goman.model.Category;
import com.fenvatia.goman.model.CategoryBoutique;
import com.fenvatia.goman.model.Commodity;
import com.fenvatia.goman.model.CommodityComment;
import com.fenvatia.goman.model.GoManHttpApi;
import com.fenvatia.goman.model.UserInfo;
import com.fenvatia.goman.util.SharedPreferencesUtil;
import com.fenvatia.goman.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * App 曾控制器
 * 
 */
public class Controller {

    private GoManHttpApi goManHttpApi;

    private GoManApplication goManApplication;

    /**
     * The HTTP API object is built once per controller from the application's package name and is
     * shared by every call below.
     */
    public Controller(GoManApplication goManApplication) {
        this.goManApplication = goManApplication;
        goManHttpApi = new GoManHttpApi(goManApplication.getPackageName());
    }

    /**
     * 获得首页的特卖品牌
     * 
     * @return
     * @throws Exception
     */
    public List<Advertisement> queryHeardRebate() throws Exception {
        return goManHttpApi.queryHeardRebate();
    }

    /**
     * 获得所有的分类<br>
     * 分类最外层的fatherId为0
     * 
     * @param fatherId 父分类的Id
     * @return
     * @throws Exception
     */
    public List<Category> queryCategory(String fatherId) throws Exception {
        // "-11" marks a rejected argument. List and object queries throw it as the exception
        // message, while String-returning methods return it as the result. Callers therefore see
        // it either as an exception or as a result string.
        if (StringUtil.isEmpty(fatherId)) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryCategory(fatherId);
    }

    /**
     * 获得分类精品限时特卖 的品牌分类
     * 
     * @return
     * @throws Exception
     */
    public List<CategoryBoutique> queryCategoryBoutique() throws Exception {
        return goManHttpApi.queryCategoryBoutique();
    }

    /**
     * 获得首页特卖品牌的商品
     * 
     * @param rebateId 特卖品牌的Id
     * @param start 查询的位置
     * @param type 排序方式
     * @param limit 每页的数量
     * @return
     * @throws Exception
     */
    public List<Commodity> queryHeardRebateCommodity(String rebateId, String start,
            String type, int limit) throws Exception {
        // A limit of 0 is accepted; only negative values are rejected here.
        if (StringUtil.isEmpty(rebateId) || StringUtil.isEmpty(start)
                || StringUtil.isEmpty(type) || limit < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryHeardRebateCommodity(rebateId, start, type, limit);
    }

    /**
     * 获得分类精品限时特卖的热卖商品
     * 
     * @param boutiqueId 限时特卖的品牌Id
     * @param start 查询的位置
     * @param type 排序方式
     * @param limit 每页的数量
     * @return
     * @throws Exception
     */
    public List<Commodity> queryBoutiqueCommodity(String boutiqueId, String start, String type,
            int limit) throws Exception {
        if (StringUtil.isEmpty(boutiqueId) || StringUtil.isEmpty(type)
                || StringUtil.isEmpty(start) || limit < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryBoutiqueCommodity(boutiqueId, start, type, limit);
    }

    /**
     * 通过自定义分类获得商品
     * 
     * @param categoryId 品牌Id
     * @param start 查询的位置
     * @param type 排序方式
     * @param limit 每页的数量
     * @return
     * @throws Exception
     */
    public List<Commodity> queryCategoryCommodity(String categoryId, String start, String type,
            int limit) throws Exception {
        if (StringUtil.isEmpty(categoryId) || StringUtil.isEmpty(start)
                || StringUtil.isEmpty(type) || limit < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryCategoryCommodity(categoryId, start, type, limit);
    }

    /**
     * 通过关键字查询商品
     * 
     * @param key 关键字
     * @param start 查询的位置
     * @param type 排序方式
     * @param limit 每页的数量
     * @return
     * @throws Exception
     */
    public ArrayList<Commodity> querySearchCommodity(String key, String start, String type,
            int limit) throws Exception {
        // Unlike the paged overload further down, this one does not check the key, so an empty or
        // null key is passed on to the API.
        if (StringUtil.isEmpty(start) || StringUtil.isEmpty(type) || limit < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.querySearchCommodity(key, start, type, limit);
    }

    /**
     * 用户注册
     * 
     * @param nick 昵称
     * @param password 密码
     * @param email 邮箱
     * @return
     */
    public String register(String nick, String password, String email) {
        if (StringUtil.isEmpty(nick) || StringUtil.isEmpty(password) || StringUtil.isEmpty(email)) {
            // This returns the code instead of throwing, so callers compare the result string.
            // "-11" falls through to their generic branch.
            return "-11";
        }
        return goManHttpApi.registerUser(nick, password, email);
    }

    /**
     * 用户登陆
     * 
     * @param email -- 注册邮箱
     * @param password -- 密码
     * @return
     */
    public String login(String email, String password) {
        if (StringUtil.isEmpty(email) || StringUtil.isEmpty(password)) {
            return "-11";
        }
        return goManHttpApi.login(email, password);
    }

    /**
     * Rejects an empty id with the same "-11" exception as the other list queries.
     */
    public List<CommodityComment> getTaobaoCommodityComment(String taobaoId) throws Exception {
        if (StringUtil.isEmpty(taobaoId)) {
            throw new Exception("-11");
        }
        return goManHttpApi.getTaobaoCommodityComment(taobaoId);
    }

    /**
     * 自动注册登陆，不需要用户操作
     * 
     * @param account 默认为淘宝授权登陆成功后的唯一标示taobaoId
     * @param nick
     * @return
     */
    public String autoRegister(String account, String nick) {
        // Only the account is required; nick may be empty or null.
        if (StringUtil.isEmpty(account)) {
            return "-11";
        }
        return goManHttpApi.autoRegisterUser(account, nick);
    }

    /**
     * 获得首页特卖品牌的商品
     * 
     * @param rebateId 特卖品牌的Id
     * @return
     * @throws Exception
     */
    public List<Commodity> queryHeardRebateCommodity(String rebateId, int page, int pageNum,
            int start, boolean isGoRecommendHeard) throws Exception {
        // Only page and pageNum are range-checked, and zero is allowed for both. start is passed
        // through unchecked.
        if (StringUtil.isEmpty(rebateId) || page < 0 || pageNum < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryHeardRebateCommodity(rebateId, page, pageNum, start,
                isGoRecommendHeard);
    }

    /**
     * 获得分类精品限时特卖的热卖商品
     * 
     * @param boutiqueId 限时特卖的品牌Id
     * @return
     * @throws Exception
     */
    public List<Commodity> queryBoutiqueCommodity(String boutiqueId, int page, int pageNum,
            int start, boolean isGoRecommendBoutique) throws Exception {
        if (StringUtil.isEmpty(boutiqueId) || page < 0 || pageNum < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryBoutiqueCommodity(boutiqueId, page, pageNum, start,
                isGoRecommendBoutique);
    }

    /**
     * 通过自定义分类获得商品
     * 
     * @param categoryId 品牌Id
     * @return
     * @throws Exception
     */
    public List<Commodity> queryCategoryCommodity(String categoryId, int page, int pageNum,
            int start, boolean isCategoryGo) throws Exception {
        if (StringUtil.isEmpty(categoryId) || page < 0 || pageNum < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryCategoryCommodity(categoryId, page, pageNum, start, isCategoryGo);
    }

    /**
     * 通过关键字查询商品
     * 
     * @param key 关键字
     * @return
     * @throws Exception
     */
    public List<Commodity> querySearchCommodity(String key, int page, int pageNum, int start,
            boolean isSearch) throws Exception {
        if (StringUtil.isEmpty(key) || page < 0 || pageNum < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.querySearchCommodity(key, page, pageNum, start, isSearch);
    }

    /**
     * 找回密码
     * 
     * @param email 注册邮箱
     * @return
     */
    public String findPassword(String email) {
        if (StringUtil.isEmpty(email)) {
            return "-11";
        }
        return goManHttpApi.findPassword(email);
    }

    /**
     * 统计分享
     * 
     * @param taobaoId 淘宝id
     * @return
     */
    public String addCommodityShareCount(String taobaoId) {
        if (StringUtil.isEmpty(taobaoId)) {
            return "-11";
        }
        return goManHttpApi.addCommodityShareCount(taobaoId);
    }

    /**
     * 收藏商品
     * 
     * @param taobaoCommodityId
     * @return
     */
    public String addCommodityCollect(String taobaoCommodityId, String loginId) {
        if (StringUtil.isEmpty(taobaoCommodityId) || StringUtil.isEmpty(loginId)) {
            return "-11";
        }
        return goManHttpApi.addCommodityCollect(taobaoCommodityId, loginId);
    }

    /**
     * 取消收藏商品
     * 
     * @param taobaoCommodityId 淘宝id
     * @param loginId 唯一标示
     * @return
     */
    public String delCommodityCollect(String taobaoCommodityId, String loginId) {
        if (StringUtil.isEmpty(taobaoCommodityId) || StringUtil.isEmpty(loginId)) {
            return "-11";
        }
        return goManHttpApi.delCommodityCollect(taobaoCommodityId, loginId);
    }

    /**
     * 查询商品是否被收藏
     * 
     * @param taobaoCommodityId
     * @param loginId
     * @return
     */
    public String queryIsCollect(String taobaoCommodityId, String loginId) {
        if (StringUtil.isEmpty(taobaoCommodityId) || StringUtil.isEmpty(loginId)) {
            return "-11";
        }
        return goManHttpApi.queryIsCollect(taobaoCommodityId, loginId);
    }

    /**
     * 查询用户收藏的商品
     * 
     * @param loginId 唯一标示
     * @param page 页数
     * @param pageNum 每页数量
     * @return
     * @throws Exception
     */
    public List<Commodity> queryCommodityCollect(String loginId, int page, int pageNum)
            throws Exception {
        if (StringUtil.isEmpty(loginId) || page < 0 || pageNum < 0) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryCommodityCollect(loginId, page, pageNum);
    }

    /**
     * 保存登陆信息
     * 
     * @param context 应用信息
     * @param loginId 登陆ID
     */
    public static void saveLoginInfo(Context context, String loginId) {
        // This does nothing when the context is null or the id is empty. login_time stores
        // wall-clock milliseconds and is written together with login_id.
        if (context != null && !StringUtil.isEmpty(loginId)) {
            SharedPreferencesUtil.setStringValue(context,
                    SharedPreferencesUtil.LOGIN_ID, loginId);
            SharedPreferencesUtil.setLongValue(context,
                    SharedPreferencesUtil.LOGIN_TIME, System.currentTimeMillis());
        }
    }

    /**
     * 获得本地登陆信息
     * 
     * @param context 应用信息
     * @return
     */
    public static String getLoginId(Context context) {
        // After loginOut this returns "" rather than null, so callers must treat an empty string
        // as logged out.
        return SharedPreferencesUtil.getStringValue(context,
                SharedPreferencesUtil.LOGIN_ID);
    }

    /**
     * 登出操作
     * 
     * @param context 应用信息
     */
    public static void loginOut(Context context) {
        // This clears by overwriting with "" and 0 instead of removing the keys, which keeps
        // getLoginId's result a string.
        SharedPreferencesUtil.setStringValue(context,
                SharedPreferencesUtil.LOGIN_ID, "");
        SharedPreferencesUtil.setLongValue(context,
                SharedPreferencesUtil.LOGIN_TIME, 0L);
    }

    /**
     * 服务端推送消息查询
     * 
     * @return
     */
    public List<Category> queryPushNotification(Context context) throws Exception {
        // The stored last_push_time is passed unchanged, including when it is empty. Nothing in
        // this method updates it.
        String timeStamp = SharedPreferencesUtil.getStringValue(context,
                SharedPreferencesUtil.LAST_PUSH_TIME);
        return goManHttpApi.queryPushNotification(timeStamp, context);
    }

    /**
     * 编辑用户信息，提交到服务器
     * 
     * @param user 用户信息中，唯一标示不能为空
     * @return
     */
    public String updateUserInfo(UserInfo user) {
        // Email is the only field required here; the other UserInfo fields are not checked.
        if (user == null || StringUtil.isEmpty(user.getEmail())) {
            return "-11";
        }
        return goManHttpApi.updateUserInfo(user);
    }

    /**
     * 查询用户信息
     * 
     * @param loginId 用户唯一标示
     * @return
     * @throws Exception
     */
    public UserInfo queryUserInfo(String loginId) throws Exception {
        if (StringUtil.isEmpty(loginId)) {
            throw new Exception("-11");
        }
        return goManHttpApi.queryUserInfo(loginId);
    }

    /**
     * 用户意见反馈，上传服务器
     * 
     * @param email
     * @param suggest
     * @return
     */
    public String addSuggest(String email, String suggest) {
        if (StringUtil.isEmpty(email) || StringUtil.isEmpty(suggest)) {
            return "-11";
        }
        return goManHttpApi.addSuggest(email, suggest);
    }

    /**
     * 获得认为商品可能属于的分类图标，服务端查询
     * 
     * @param taobaoId
     * @return
     */
    public String queryCategoryCommodityIcon(String taobaoId) {
        // No argument check; the id goes straight to the API.
        return goManHttpApi.queryCategoryCommodityIcon(taobaoId);
    }

    /**
     * 上传头像
     * 
     * @param loginId 用户唯一标示
     * @param path 本地路径
     */
    public String uploadAvastar(String loginId, String path) {
        // No argument check; both values go straight to the API.
        return goManHttpApi.uploadAvastar(loginId, path);
    }
}
