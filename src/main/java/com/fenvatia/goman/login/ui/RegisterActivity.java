/*
 * Registration screen that collects a nickname, email, password and confirmation. register shows
 * the waiting dialog, checks the input with checkParamenter and checks the network. It then calls
 * Controller.register on the application's fast thread pool and reads the result code on the UI
 * thread. On code "1" it sets RESULT_OK and saves the email as the login id through
 * Controller.saveLoginInfo, and LoginActivity closes itself on that RESULT_OK.
 */
package com.fenvatia.goman.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.util.NetWorkUtil;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Waitingdialog;

/**
 * 用户注册界面
 * 
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    /** 密码最小长度 */
    public static final int PASSWORD_MIN_LENGTH = 6;

    /** 密码最大长度 */
    public static final int PASSWORD_MAX_LENGTH = 20;

    /**
     * Nickname field. Its layout id is et_account, but its text is sent as the nick argument.
     */
    private EditText edtNick;

    private EditText edtEmail;

    private EditText edtPassword;

    private EditText edtPasswordSure;

    private Waitingdialog waitingdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        findViewById(R.id.btn_register).setOnClickListener(this);
        edtNick = (EditText) findViewById(R.id.et_account);
        edtEmail = (EditText) findViewById(R.id.et_email);
        edtPassword = (EditText) findViewById(R.id.et_password);
        edtPasswordSure = (EditText) findViewById(R.id.et_password_sure);
        ((TextView) findViewById(R.id.tvTitle)).setText("新用户注册");
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.title_left).setVisibility(View.VISIBLE);

        // Built once and hidden at once, so register only shows and dismisses this instance.
        waitingdialog = new Waitingdialog(this, R.style.myProgressDialog);
        waitingdialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_register:
            register();
            break;
        case R.id.title_left:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 注册用户
     */
    private void register() {
        // The dialog is shown before validation, so each early return below must dismiss it or it
        // stays on screen.
        waitingdialog.show();
        final String nick = edtNick.getText().toString();
        final String email = edtEmail.getText().toString();
        final String password = edtPassword.getText().toString();
        final String passwordSure = edtPasswordSure.getText().toString();
        // checkParamenter shows its own toast on failure, so only the dialog needs handling here.
        if (!checkParamenter(nick, password, passwordSure, email)) {
            waitingdialog.dismiss();
            return;
        }
        if (!NetWorkUtil.queryNetWork(this)) {
            showMsg(getResources().getString(R.string.no_network));
            waitingdialog.dismiss();
            return;
        }
        GoManApplication ga = (GoManApplication) getApplication();
        ga.getFastThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the pool thread. The returned code string is handled on the UI thread
                // below.
                final String result = ((GoManApplication) getApplication()).getController()
                        .register(nick, password, email);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (waitingdialog != null && waitingdialog.isShowing()) {
                            waitingdialog.dismiss();
                        }
                        // An empty result counts as a failed server call and stops before the code
                        // checks.
                        if (StringUtil.isEmpty(result)) {
                            showMsg("访问服务器失败");
                            return;
                        }
                        // Only "1" is success. "-102" means the email is already registered, and
                        // every other code shows a generic failure.
                        if ("-102".equals(result)) {
                            showMsg("该邮箱已注册,请重新输入");
                        } else if("1".equals(result)) {
                            showMsg("注册并登录成功");
                            // 注册成功，保存登陆信息到本地
                            setResult(RESULT_OK);
                            // The email, not the nickname, is stored as the login id, together
                            // with the current time.
                            Controller.saveLoginInfo(RegisterActivity.this, email);
                            finish();
                        } else {
                            showMsg("注册失败");
                        }
                    }
                });

            }
        });
    }

    /**
     * 检查输入格式的合法性
     * 
     * @param nick
     * @param password
     * @param email
     * @return
     */
    private boolean checkParamenter(String nick, String password, String passwordSure, String email) {
        // Checks run in order and stop at the first failure with one toast: nickname, email
        // present, email format, password, confirmation, match, then length. Example: a
        // 5-character password typed twice passes every check but the last and gets the 6-20
        // message.
        if (StringUtil.isEmpty(nick)) {
            showMsg("请输入昵称");
            return false;
        }
        if (StringUtil.isEmpty(email)) {
            showMsg("请输入邮箱帐号");
            return false;
        }
        if (!StringUtil.isValidEmail(email)) {
            showMsg("请输入有效的邮箱地址");
            return false;
        }
        if (StringUtil.isEmpty(password)) {
            showMsg("请输入密码");
            return false;
        }
        if (StringUtil.isEmpty(passwordSure)) {
            showMsg("请再次输入密码");
            return false;
        }
        // Equality is checked before length, so mismatched entries never reach the length message.
        if (!password.equals(passwordSure)) {
            showMsg("两次输入的密码不一致,请重新输入");
            return false;
        }
        // Both bounds are inclusive: lengths 6 and 20 pass, while 5 and 21 fail.
        if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
            showMsg("密码必须" + PASSWORD_MIN_LENGTH + "-" + PASSWORD_MAX_LENGTH + "位之间");
            return false;
        }
        return true;
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
