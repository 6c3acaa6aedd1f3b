/*
 * Receives the result of Taobao authorization and turns it into a login for this app. On success
 * the listener brings MainActivity forward, reads the account id and nick, and registers the token
 * with the shared TopAndroidClient. It then calls autoRegister, which runs the controller's
 * registration on the application's thread pool and handles the answer back on the UI thread. The
 * activity finishes itself as soon as it stops, so it does not stay behind MainActivity.
 */
package com.fenvatia.goman.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthActivity;
import com.taobao.top.android.auth.AuthError;
import com.taobao.top.android.auth.AuthException;
import com.taobao.top.android.auth.AuthorizeListener;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.MainActivity;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.util.StringUtil;

/**
 * 接收淘宝授权后的返回结果
 */
public class TaobaoCallBackActivity extends AuthActivity {
    
    private static final String TAG = "TaobaoCallBackActivity";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }
    
    @Override
    protected AuthorizeListener getAuthorizeListener() {
        // The base AuthActivity reports the outcome through this listener; only onComplete does
        // any work here.
        return new AuthorizeListener() {
            
            /**
             * 正常的返回结果
             */
            @Override
            public void onComplete(AccessToken accessToken) {
                Log.v(TAG, "onComplete");
                
                Intent intent =new Intent(TaobaoCallBackActivity.this, MainActivity.class);
                // REORDER_TO_FRONT moves an existing MainActivity to the top instead of stacking a
                // new one, and SINGLE_TOP keeps a top instance from being recreated.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                
                // A sub-account's id wins; the main account id is read only when the sub-account
                // key is absent. The nick below follows the same rule.
                String userId = (String)accessToken.getAdditionalInformation().get("sub_taobao_user_id");
                if (userId == null) {
                    userId = (String)accessToken.getAdditionalInformation().get("taobao_user_id");
                }
                String userNick = (String)accessToken.getAdditionalInformation().get("sub_taobao_user_nick");
                if (userNick == null) {
                    userNick = (String)accessToken.getAdditionalInformation().get("taobao_user_nick");
                }
                
                // A failure to store the token is only logged; registration below still runs.
                try {
                    TopAndroidClient.getAndroidClientByAppKey("YOUR_TAOBAO_APP_KEY").addAccessToken(accessToken);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                
                // Passing true allows exactly one retry of the registration.
                autoRegister(userId, userNick, true);
            }
            
            /**
             * 授权失败返回的错误消息
             */
            @Override
            public void onError(AuthError error) {
                
            }
            
            /**
             * 其它异常
             */
            @Override
            public void onAuthException(AuthException exception) {
                
            }
        };
    }
    
    /**
     * Does nothing for an id that StringUtil.isEmpty rejects. The first call passes true and every
     * retry passes false, so one login makes at most two registration calls; for example, a -101
     * answer followed by a -102 answer stops after the second call.
     */
    private void autoRegister(final String buyer_id, final String userNick, final boolean retry) {
        if (StringUtil.isEmpty(buyer_id)) {
            return;
        }
        
        ((GoManApplication)getApplication()).getFastThreadPool().execute(new Runnable() {
            
            @Override
            public void run() {
                // Runs off the UI thread; the result is then examined on the UI thread because
                // showMsg and saveLoginInfo use the activity.
                final String result = ((GoManApplication)getApplication()).getController().autoRegister(buyer_id, userNick);
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Either code leads to a single retry; a second such answer is dropped
                        // without any message.
                        if ("-101".equals(result) || "-102".equals(result)) {
                            if (retry) {
                                Log.w(TAG, "autoRegister code = -101 || -102 err");
                                autoRegister(buyer_id, userNick, false);
                            }
                        } else {
                            // A true return from getMessage counts as a failure and gets the same
                            // single retry; otherwise the result string is passed to saveLoginInfo
                            // after the success toast.
                            if (StringUtil.getMessage(TaobaoCallBackActivity.this,result)) {
                                if (retry) {
                                    Log.w(TAG, "autoRegister have exception");
                                    autoRegister(buyer_id, userNick, false);
                                }
                            } else {
                                showMsg("登录成功");
                                Controller.saveLoginInfo(TaobaoCallBackActivity.this, result);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        // Finishing on stop removes this callback screen once MainActivity covers it, so Back does
        // not return here.
        finish();
        super.onStop();
    }

    @Override
    protected TopAndroidClient getTopAndroidClient() {
        // Uses the same app key as the addAccessToken call in onComplete, so both refer to one
        // client.
        return TopAndroidClient.getAndroidClientByAppKey("YOUR_TAOBAO_APP_KEY");
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
