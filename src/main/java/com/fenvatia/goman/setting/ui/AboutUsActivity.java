/*
 * About screen that shows the installed version name, opens the vendor site in a browser and
 * checks for a newer release. The update check asks SoftUpdate off the UI thread. It then shows
 * either an upgrade dialog with release notes or a toast saying the app is current. Choosing to
 * upgrade starts a DownloadThread with this activity as its result listener.
 */
package com.fenvatia.goman.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.softupdate.DownloadThread;
import com.fenvatia.goman.softupdate.SoftUpdate;
import com.fenvatia.goman.ui.view.GoManDialog;
import com.fenvatia.goman.util.Waitingdialog;

public class AboutUsActivity extends Activity implements View.OnClickListener, DownloadThread.DownloadResultListener {
    private RelativeLayout rl_check;
    TextView tvTitle;
    ImageView title_left;
    private RelativeLayout rl_web;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);
        init();
    }

    public void init() {
        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setVisibility(View.VISIBLE);
        tv_version = (TextView) findViewById(R.id.tv_version);
        title_left.setOnClickListener(this);
        rl_check = (RelativeLayout) findViewById(R.id.rl_check);
        rl_web = (RelativeLayout) findViewById(R.id.rl_web);
        rl_web.setOnClickListener(this);
        rl_check.setOnClickListener(this);

        tvTitle.setText(getResources().getString(R.string.about));
        PackageInfo pkg = null;
        // Reads this app's own package info. If the lookup fails, the stack trace is printed and
        // the version label keeps its layout text.
        try {
            pkg = this.getPackageManager().getPackageInfo(this.getApplication().getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkg != null) {
            tv_version.setText("" + pkg.versionName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                // Closes with the slide-right animation; onKeyDown does the same for back, so both
                // exits look alike.
                overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
                break;
            case R.id.rl_web:
                try {
                    Uri uri = Uri.parse("http://www.vendor.example");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e1) {
                    Toast.makeText(this, R.string.in_web_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rl_check:
                checkUpdate();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press with no repeats finishes, which ignores auto-repeats from a held key.
        // The method returns false for every key and doesn't call super, so no key is reported as
        // handled here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
        }
        return false;
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        final Waitingdialog processingDialog = new Waitingdialog(AboutUsActivity.this,
                R.style.myProgressDialog);

        // If the version name can't be read, the check stops here without starting any work.
        String name;
        try {
            name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        final String version = name;
        // Only when SoftUpdate reports a newer version are the release notes fetched via
        // downReadMe and shown. Otherwise a toast says the app is current. Both asks run on a
        // worker thread; the answer is shown on the UI thread.
        ((GoManApplication) getApplication()).getFastThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final boolean needUpdate = SoftUpdate.CheckSoftUpdate(version);
                // Release notes are fetched only when an update exists; otherwise info stays null
                // and is not used.
                final String info = needUpdate ? SoftUpdate.downReadMe(version, 1) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processingDialog.dismiss();
                        if (needUpdate) {
                            updateDialog(info);
                        } else {
                            Toast.makeText(AboutUsActivity.this,
                                    getResources().getString(R.string.is_new), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the upgrade prompt with the release notes as its message. The button set through
     * setOnConfirmListener only closes the dialog. The one set through setOnCancleListener closes
     * it, shows a start-of-download toast and starts the DownloadThread.
     */
    public void updateDialog(String info) {
        final GoManDialog dialog = new GoManDialog(AboutUsActivity.this, R.style.dialog,
                1);
        dialog.setTitle("升级提示");
        dialog.setMessage(info);
        dialog.setOnConfirmListener("取消", new GoManDialog.ListenerCallBack() {

            @Override
            public void onclick() {
                dialog.dismiss();
            }
        });
        dialog.setOnCancleListener("升级", new GoManDialog.ListenerCallBack() {

            @Override
            public void onclick() {
                dialog.dismiss();
                Toast.makeText(AboutUsActivity.this,
                        getResources().getString(R.string.start_download), Toast.LENGTH_SHORT)
                        .show();
                // This activity fills both arguments: the context and the DownloadResultListener.
                new DownloadThread(AboutUsActivity.this, AboutUsActivity.this).start();

            }
        });
        dialog.show();
    }

    /**
     * Required by DownloadResultListener; this screen takes no action in it.
     */
    @Override
    public void downloadFinish() {

    }
}
