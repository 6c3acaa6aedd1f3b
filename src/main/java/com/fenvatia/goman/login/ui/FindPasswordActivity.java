/*
 * Screen that asks for an email address and requests a password-recovery mail from the server. A
 * click on the commit button runs findPwd, which checks the address and the network, shows the
 * waiting dialog and calls Controller.findPassword on the application's fast thread pool. It then
 * returns to the UI thread to hide the dialog and turn the server's code into a message. Only code
 * "103" closes the screen.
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
import com.fenvatia.goman.util.NetWorkUtil;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Waitingdialog;

/**
 * 找回密码界面
 * 
 */
public class FindPasswordActivity extends Activity implements View.OnClickListener {

    private EditText editEmail;

    private Waitingdialog waitingdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        init();
    }

    private void init() {
        findViewById(R.id.btn_commit).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText("忘记密码");
        findViewById(R.id.title_left).setVisibility(View.VISIBLE);
        findViewById(R.id.title_left).setOnClickListener(this);
        editEmail = (EditText) findViewById(R.id.ed_email);

        // The dialog is built once here and hidden at once, so findPwd only has to show and
        // dismiss this same instance.
        waitingdialog = new Waitingdialog(this, R.style.myProgressDialog);
        waitingdialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_commit:
            findPwd();
            break;
        case R.id.title_left:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 发送邮件到服务端邮箱找回密码
     */
    private void findPwd() {
        // Read on the UI thread and held in a final local, so the background Runnable uses this
        // fixed value and never touches the EditText.
        final String email = editEmail.getText().toString();
        if (StringUtil.isEmpty(email) || !StringUtil.isValidEmail(email)) {
            showMsg("请输入有效的邮箱地址");
            return;
        }
        // Both checks run before the dialog is shown, so an early return never leaves the dialog
        // open.
        if (!NetWorkUtil.queryNetWork(this)) {
            showMsg(getResources().getString(R.string.no_network));
            return;
        }
        waitingdialog.show();
        ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                final String result = ((GoManApplication) getApplication()).getController()
                        .findPassword(email);
                // Toasts, dialog changes and finish must run on the UI thread, so the result is
                // handed back through runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The null and isShowing checks keep the dismiss harmless if the dialog is
                        // already gone.
                        if (waitingdialog != null && waitingdialog.isShowing()) {
                            waitingdialog.dismiss();
                        }
                        if ("101".equals(result)) {
                            showMsg("邮箱不能为空");
                        } else if ("102".equals(result)) {
                            showMsg("邮箱输入有误");
                        } else if ("103".equals(result)) {
                            showMsg("发送成功,请查收邮件");
                            finish();
                        } else if ("104".equals(result)) {
                            showMsg("发送失败");
                        } else {
                            // Any other code is handed to StringUtil.getMessage. This includes
                            // "-11", which Controller.findPassword returns for an empty email.
                            StringUtil.getMessage(FindPasswordActivity.this, result);
                        }
                    }
                });
            }
        });

    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
