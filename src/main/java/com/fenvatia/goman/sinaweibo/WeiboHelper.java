/*
 * Posts a text or image status to Sina Weibo, authorizing first when no token is stored.
 * sendTextWeibo reads the saved token through AccessTokenKeeper. Without a token it opens the
 * authorization dialog, whose AuthDialogListener saves a valid token but does not send, so the
 * caller must call sendTextWeibo again. With a token, the post runs on a new thread, and the
 * shared listener dismisses the waiting dialog and shows the outcome on the UI thread. The
 * runOnUiThread calls cast mContext to Activity, so the helper needs an Activity context.
 */
package com.fenvatia.goman.sinaweibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.fenvatia.goman.R;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Waitingdialog;

import java.io.IOException;

import org.json.JSONObject;

/**
 * The Weibo instance, the token and the helper instance() made last are static. mContext,
 * commodityId and the waiting dialog belong to each helper, so a helper made with new keeps no
 * Activity in a static field once it is gone.
 */
public class WeiboHelper {

	/**
	 * Shared by all helpers; it is null until instance() or sendTextWeibo assigns it, and getWeibo
	 * returns whatever was set last.
	 */
	public static Weibo mWeibo;
	public static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
	public static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * Set only by a completed authorization; posting reads its token from AccessTokenKeeper, not
	 * from this field.
	 */
	public static Oauth2AccessToken accessToken;
	public Context mContext;
	public static WeiboHelper helper;
	public String commodityId;
	public Waitingdialog dialog;

	/**
	 * Each call replaces the static helper, so only the most recent one stays reachable through
	 * it.
	 */
	public static WeiboHelper instance(Context mContext,String commodityId) {
		helper = new WeiboHelper(mContext,commodityId);
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		return helper;
	}

	public WeiboHelper(final Context mContext,final String commodityId) {
		this.mContext = mContext;
		this.commodityId = commodityId;
	}

	public static Weibo getWeibo() {
		return mWeibo;
	}

	public static boolean checkAuthentication() {

		return false;
	}

	public void sendTextWeibo(final String msg, final String path) {
	    
	    // The stored token decides the branch: an empty token string starts authorization instead
	    // of posting.
	    if (StringUtil.isEmpty((AccessTokenKeeper.readAccessToken(mContext).getToken()))) {
            mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
            if (mWeibo == null) {
                Toast.makeText(mContext, "微博出错啦", Toast.LENGTH_SHORT).show();
            }
            mWeibo.authorize(mContext, new AuthDialogListener());
	    } else {
	        // Kept in a field so the listener callbacks can reach it; they check for null and
	        // isShowing before dismissing it.
	        dialog = new Waitingdialog(mContext, R.style.myProgressDialog);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The token is read again on the worker thread to build the API object.
                    StatusesAPI api = new StatusesAPI(AccessTokenKeeper.readAccessToken(mContext));
                    if (api == null) {
                        dialog.dismiss();
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext, "授权发送失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                     
                        return;
                    }
                    // An empty path sends text only, and any other path uploads that file along
                    // with msg; path must not be null, since equals is called on it.
                    if (!path.equals("")) {
                      
                        api.upload(msg, path, "90.00", "90.00", listener);
                    } else {
                        api.update(msg, "90.00", "90.00", listener);
                    }
                }
            }).start();
	    
	    }
	    
	}

	/**
	 * Shared by upload and update. The request starts on a worker thread, so toasts are posted
	 * through runOnUiThread, and every callback dismisses the dialog first.
	 */
	RequestListener listener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {
		    if(dialog != null){
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
			Log.v("exception", "" + (e.getMessage()));
			((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
					
		}

		@Override
		public void onError(WeiboException e) {
		    if(dialog != null){
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
			Log.v("error", "" + (e.getMessage()));
			((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                }
            });
		}

		@Override
		public void onComplete(String response) {
            if(dialog != null){
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
			((Activity) mContext).runOnUiThread(new Runnable() {
	            public void run() {
	                Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
	            }
	        });
			
		}
	};

	/**
	 * An inner class, so it can use the helper's mContext; it stores the token and reports the
	 * outcome, but never sends the pending post.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The dialog returns the token and its lifetime as strings. The token is saved only if
			// isSessionValid accepts it; otherwise nothing is stored and no toast shows.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(mContext, accessToken);
				Toast.makeText(mContext, "认证成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(mContext,
					"认证失败 : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			try {
                // The error message is parsed as JSON; a message that is not JSON throws, is
                // caught below, and leaves only the toast above.
                JSONObject errorObj = new JSONObject(e.getMessage());
                if (!errorObj.isNull("error_code")) {
                    String error = null;
                    int error_code = errorObj.getInt("error_code");
                    switch (error_code) {
                        // Shows its own toast and returns without touching the stored token.
                        case 20019:
                            Toast.makeText(mContext, "发布内容重复", Toast.LENGTH_SHORT).show();
                            return;
                        case 21314:
                        case 21315:
                        case 21316:
                        case 21317:
                        case 21327:
                            // These codes clear the stored token and reopen authorization on the
                            // UI thread, so the next sendTextWeibo uses the new token once the
                            // user logs in again.
                            AccessTokenKeeper.clear(mContext);
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContext, "token过期", Toast.LENGTH_SHORT).show();
                                    mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
                                    if (mWeibo == null) {
                                        Toast.makeText(mContext, "微博出错啦", Toast.LENGTH_SHORT).show();
                                    }
                                    mWeibo.authorize(mContext, new AuthDialogListener());
                                }
                            });
                            break;
                            
                        default:
                            error = errorObj.isNull("error") ? null : errorObj.getString("error");
                            break;
                    }

                } else {
                    String error = errorObj.isNull("error") ? null : errorObj.getString("error");
                }
            } catch (Exception es) {
                es.printStackTrace();
            }
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext, "认证取消",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext,
					"认证异常 : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
}
