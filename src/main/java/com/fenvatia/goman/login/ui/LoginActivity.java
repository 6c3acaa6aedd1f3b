/*
 * Login screen that signs a user in with account and password, or starts Taobao authorization, and
 * links to the register and find-password screens. login checks the input and the network, shows
 * the waiting dialog and calls Controller.login on the application's fast thread pool. It handles
 * the returned code on the UI thread, where code "1" stores the account with
 * Controller.saveLoginInfo, sets RESULT_OK and closes. onActivityResult closes this screen when
 * registration returns RESULT_OK or the web-view request returns, and handles a Tencent Weibo
 * result under request code 1.
 */
package com.fenvatia.goman.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.top.android.TopAndroidClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.productinfo.ui.BuyActivity;
import com.fenvatia.goman.tencent.TencentWeiboUtil;
import com.fenvatia.goman.tencent.TencentZoneUtil;
import com.fenvatia.goman.util.NetWorkUtil;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Waitingdialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆页面
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Taobao TOP client, fetched by app key in init. The Taobao button and icon use it to start
     * authorization.
     */
    private TopAndroidClient client;

    private EditText edtAccount;

    private EditText edtPassword;

    private Waitingdialog waitingdialog;

    /** 跳转到注册页面后注册陈功 */
    private static final int REQUEST_CODE_REGISTER = 2;

    /**
     * Request code for the BuyActivity page started by authorizeByWebView. Any result with this
     * code finishes the screen, whatever the resultCode.
     */
    private static final int REQUEST_CODE_WEBVIEW = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.find_password).setOnClickListener(this);
        findViewById(R.id.btn_taobao).setOnClickListener(this);
        findViewById(R.id.iv_taobao_icon).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("欢迎使用");
        findViewById(R.id.title_left).setVisibility(View.VISIBLE);
        findViewById(R.id.title_left).setOnClickListener(this);

        edtAccount = (EditText) findViewById(R.id.et_account);
        edtPassword = (EditText) findViewById(R.id.et_password);
        client = TopAndroidClient.getAndroidClientByAppKey("YOUR_TAOBAO_APP_KEY");

        waitingdialog = new Waitingdialog(this, R.style.myProgressDialog);
        waitingdialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_register:
            Intent rIntent = new Intent(this, RegisterActivity.class);
            // Started for a result so that onActivityResult can close this screen once
            // registration returns RESULT_OK.
            startActivityForResult(rIntent, REQUEST_CODE_REGISTER);
            break;
        case R.id.btn_login:
            login();
            break;
        case R.id.btn_taobao:
        // The button and the icon share one authorization path.
        case R.id.iv_taobao_icon:
            try {
                client.authorize(LoginActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.start_taobao_authorize_fail, Toast.LENGTH_SHORT)
                        .show();
            }
            // finish runs after the authorize call whether it returned or threw, so this screen is
            // gone once the Taobao step is reached.
            finish();
            break;
        case R.id.find_password:
            Intent fIntent = new Intent(this, FindPasswordActivity.class);
            startActivity(fIntent);
            break;
        case R.id.title_left:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    private void authorizeByWebView() {
        // Opens the token-type authorize page in BuyActivity. It is started for a result so that
        // the REQUEST_CODE_WEBVIEW branch closes this screen on return.
        Intent wIntent = new Intent(this, BuyActivity.class);
        String url = "https://oauth.taobao.com/authorize?response_type=token&view=wap&redirect_uri=goman://app.example&client_id=YOUR_TAOBAO_APP_KEY";
        wIntent.putExtra("url", url);
        // flag为1时，加载的网页需要淘宝登陆 ;
        wIntent.putExtra("flag", 1);
        startActivityForResult(wIntent, REQUEST_CODE_WEBVIEW);
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Tencent UI callback. Only onComplete acts, storing openid, access_token and expires_in
     * through TencentZoneUtil; cancel, error and doComplete do nothing.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(JSONObject response) {
            try {
                // getString throws JSONException for a missing key, so a response lacking any of
                // the three fields stores nothing.
                String openId = response.getString("openid");
                String accessToken = response.getString("access_token");
                String expiresIn = response.getString("expires_in");
                TencentZoneUtil.setTencenzonePreToken(LoginActivity.this,
                        accessToken, openId, expiresIn);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        }
    }

    /**
     * Tencent Weibo OAuth state, taken from the result extras and then replaced by the
     * access-token exchange.
     */
    private OAuthV1 oAuth;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // 腾讯微博授权返回
        if (requestCode == 1) {
            // Only resultCode 1 is handled; any other result for request 1 is ignored.
            if (resultCode == 1) {
                oAuth = (OAuthV1) dataIntent.getExtras().getSerializable("oauth");
                // 得到用户AccessToken
                oAuth = TencentWeiboUtil.getAccessToken(oAuth);
                // The user JSON is read for data.openid. If parsing fails, loginId stays null and
                // the toast below shows null.
                String user = TencentWeiboUtil.getTencentUser(oAuth);
                Log.i("tencent", "user = " + user);
                String loginId = null;
                try {
                    loginId = new JSONObject(user).getJSONObject("data").getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The token is saved whether or not the openid was found.
                TencentWeiboUtil
                        .setTencentToken(oAuth, getBaseContext());

                Toast.makeText(getBaseContext(), "唯一标示 " + loginId, Toast.LENGTH_SHORT).show();
            }

        }
        // 注册成功直接finish；
        else if ((RESULT_OK == resultCode && REQUEST_CODE_REGISTER == requestCode)
                || REQUEST_CODE_WEBVIEW == requestCode) {
            // RegisterActivity has already saved the login info on success, so this screen only
            // closes. The web-view request closes on any result code.
            finish();
        }
    }

    /**
     * 登陆
     */
    private void login() {
        // Captured as finals before the background task, so the Runnable reads fixed values.
        final String account = edtAccount.getText().toString();
        final String password = edtPassword.getText().toString();
        if (StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
            showMsg("请输入帐号和密码");
            return;
        }
        if (!NetWorkUtil.queryNetWork(this)) {
            showMsg(getResources().getString(R.string.no_network));
            return;
        }
        waitingdialog.show();
        ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. Controller.login returns "-11" for empty input, and that
                // code falls through to StringUtil.getMessage.
                final String result = ((GoManApplication) getApplication()).getController().login(
                        account, password);
                LoginActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Codes handled: "-101" empty credentials, "-103" wrong account or
                        // password, "1" success. Any other code goes to StringUtil.getMessage.
                        if ("-101".equals(result)) {
                            showMsg("用户名密码不能为空");
                        } else if ("-103".equals(result)) {
                            showMsg("用户名或密码错误");
                        } else if ("1".equals(result)) {
                            // RESULT_OK tells the caller that login succeeded. The typed account
                            // is saved as the login id together with the current time.
                            setResult(RESULT_OK);
                            showMsg("登录成功");
                            // 登陆成功，保存登陆信息到本地
                            Controller.saveLoginInfo(LoginActivity.this, account);
                            finish();
                        } else {
                            StringUtil.getMessage(LoginActivity.this, result);
                        }
                        // Dismissed after the result is handled, on every branch.
                        if (waitingdialog != null && waitingdialog.isShowing()) {
                            waitingdialog.dismiss();
                        }
                    }
                });

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The Tencent Weibo connection is stopped on every back press, including the title-bar
        // back button, which routes here.
        TencentWeiboUtil.stopTencentConnect();
    }
}
