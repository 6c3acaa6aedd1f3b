/*
 * Shows and edits the logged-in user's profile (nick, email, birthday, city, sex) and handles the
 * result of an account authorization. init binds views, seeds the date fields with today's date
 * and calls getData, which loads the profile on the application's thread pool and fills the views
 * on the UI thread. Clicks toggle the sex images, open a date picker or a city chooser, or call
 * send, which builds a UserInfo from the current view text and mSex and submits it the same
 * worker-then-UI-thread way. The listener from getAuthorizeListener reveals the save/skip row
 * through changeUiShow and hands the granted token to client.
 */
package com.fenvatia.goman.setting.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.top.android.TopAndroidClient;
import com.taobao.top.android.auth.AccessToken;
import com.taobao.top.android.auth.AuthActivity;
import com.taobao.top.android.auth.AuthError;
import com.taobao.top.android.auth.AuthException;
import com.taobao.top.android.auth.AuthorizeListener;
import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.model.UserInfo;
import com.fenvatia.goman.ui.view.GoManDialog;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Waitingdialog;

import java.util.Calendar;
import java.util.Date;

public class PersionInfoActivity extends AuthActivity implements View.OnClickListener
{    
	private final static String TAG = "PersionInfoActivity";

    TextView tvTitle;
	ImageView title_left;
	ImageView title_right;
	RelativeLayout rl_name,rl_email,rl_day,rl_zone;
	TextView tv_day,tv_zone;
	ImageView iv_man,iv_woman;
	TextView tv_email;
	EditText et_name;
	/**
	 * Handed to the base authorization activity through getTopAndroidClient; onComplete adds
	 * granted tokens to it.
	 */
	private TopAndroidClient client = TopAndroidClient.getAndroidClientByAppKey("YOUR_APP_KEY");
	
	/**
	 * 1 means the man image is selected and 0 the woman image; onClick and changgeSex write it and
	 * send submits it.
	 */
	int  mSex = 1;
	/**
	 * Year, zero-based month and day used as the date picker's starting value; set to today in
	 * init and to the picked date in mDateSetListener.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private RelativeLayout rlSaveOrIntoGoman;
	
	/**
	 * Stays 0 unless onComplete parses a user id from the authorization data.
	 */
	private long userId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set, the views are bound and changeUiShow has run before the base class
		// onCreate is called.
		setContentView(R.layout.persion_info);
		init();
		changeUiShow(false);
		super.onCreate(savedInstanceState);
	}

	public void init()
	{
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		title_left = (ImageView)findViewById(R.id.title_left);
		title_right = (ImageView)findViewById(R.id.title_Right);
		tvTitle.setText(getResources().getString(R.string.info));
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);
		
		title_right.setImageResource(R.drawable.btn_send);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		
		rl_name = (RelativeLayout)findViewById(R.id.rl_name);
		rl_email = (RelativeLayout)findViewById(R.id.rl_email);
		rl_day = (RelativeLayout)findViewById(R.id.rl_day);
		rl_zone = (RelativeLayout)findViewById(R.id.rl_zone);
		tv_day = (TextView)findViewById(R.id.tv_day);
		tv_zone = (TextView)findViewById(R.id.tv_zone);
		iv_man = (ImageView)findViewById(R.id.iv_man);
		iv_woman = (ImageView)findViewById(R.id.iv_woman);
		tv_email = (TextView)findViewById(R.id.tv_email);
		et_name = (EditText)findViewById(R.id.et_name);
		
		rl_name.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_day.setOnClickListener(this);
		rl_zone.setOnClickListener(this);
		iv_man.setOnClickListener(this);
		iv_woman.setOnClickListener(this);
		
		  /* 取得现在的年、月、日 */
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
		rlSaveOrIntoGoman = (RelativeLayout)findViewById(R.id.rl_save_or_skip);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_into_goman).setOnClickListener(this);

		// Starts loading the profile only after every view it fills has been bound.
		getData();
		
	}
	
	public void getData()
	{
		final Waitingdialog dialog = new Waitingdialog(PersionInfoActivity.this, R.style.myProgressDialog);
		final String loginId = Controller.getLoginId(this);
		// Without a login id nothing is fetched: the dialog is dismissed and a toast asks the user
		// to log in.
		if(StringUtil.isEmpty(loginId))
		{
			dialog.dismiss();
			Toast.makeText(this, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
			return ;
		}
		((GoManApplication)getApplication()).getFastThreadPool().execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Blocking call made on a pool thread; both the result and any exception are
					// handed to the UI thread, and each path dismisses the dialog there.
					final UserInfo userInfo = ((GoManApplication)getApplication()).getController().queryUserInfo(loginId);
					runOnUiThread(new Runnable()
					{
						
						@Override
						public void run()
						{
							dialog.dismiss();
							// A null profile only shows a data error toast, and the views keep
							// their layout text.
							if(userInfo == null)
							{
								Toast.makeText(PersionInfoActivity.this, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT).show();
							}else
							{
								et_name.setText(userInfo.getNick());
								tv_email.setText(userInfo.getEmail());
								tv_day.setText(userInfo.getBirthday());
								tv_zone.setText(userInfo.getCity());
								// Sets both sex images and mSex from the loaded value.
								changgeSex(userInfo.getSex());
							}
						}
					});
				} catch (final Exception e)
				{
					e.printStackTrace();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							dialog.dismiss();
							StringUtil.getMessage(PersionInfoActivity.this, e.getMessage()+"");
						}
					});
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.iv_man:
			// Tapping the image that is already selected does nothing; only a change of mSex swaps
			// the images.
			if(mSex == 0)
			{
				iv_man.setImageResource(R.drawable.boy);
				iv_woman.setImageResource(R.drawable.sexnormal);
				mSex = 1;
			}
			break;
		case R.id.iv_woman:
			if(mSex == 1)
			{
				iv_man.setImageResource(R.drawable.sexnormal);
				iv_woman.setImageResource(R.drawable.girl);
				mSex = 0;
			}
			break;
		case R.id.rl_day:
			updateDayDialog();
			break;
		case R.id.rl_zone:
			Intent i = new Intent(this, CityChoseActivity.class);
			// Request code 3 is the one matched in onActivityResult.
			startActivityForResult(i, 3);
			break;
		case R.id.title_left:
			finish();

			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
			break;
		case R.id.title_Right:
			send();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
		}
		return false;
	}
	
	
	public void send()
	{
		final Waitingdialog dialog = new Waitingdialog(PersionInfoActivity.this, R.style.myProgressDialog);
		((GoManApplication)getApplication()).getFastThreadPool().execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The profile is rebuilt from what the views currently show, so any field that was
				// never loaded or edited is sent as its displayed text.
				UserInfo userInfo = new UserInfo();
				userInfo.setNick(et_name.getText().toString().trim());
				userInfo.setEmail(tv_email.getText().toString());
				userInfo.setBirthday(tv_day.getText().toString().trim());
				userInfo.setCity(tv_zone.getText().toString().trim());
				userInfo.setSex(mSex);
				final String res = ((GoManApplication)getApplication()).getController().updateUserInfo(userInfo);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						dialog.dismiss();
						// A reply of "1" shows the success toast, and any other value shows the
						// failure toast.
						if(res.equals("1"))
						{
							Toast.makeText(PersionInfoActivity.this, getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
						}else
						{
							Toast.makeText(PersionInfoActivity.this, getResources().getString(R.string.update_no), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}
	
	
	public void changgeSex(int sex)
	{
		// Any value other than 1, for example 0 or 2, selects the woman image and stores 0 in
		// mSex.
		if(sex == 1)
		{
			iv_man.setImageResource(R.drawable.boy);
			iv_woman.setImageResource(R.drawable.sexnormal);
			mSex = 1;
		}else
		{
			iv_man.setImageResource(R.drawable.sexnormal);
			iv_woman.setImageResource(R.drawable.girl);
			mSex = 0;
		}
	}
	
	/**
	 * 性别选择
	 */
	public void updateSexDialog()
	{
		String[] sex =
		{ "女", "男" };
		final GoManDialog dialog = new GoManDialog(this, R.style.mydialog, 0);
		dialog.setTitle(getResources().getString(R.string.changgesex));
		dialog.setCurrentStatus(mSex);
		dialog.setDialogStyle(1, sex);
		dialog.setOnConfirmListener("确定", new GoManDialog.ListenerCallBack() 
		{
			@Override
			public void onclick()
			{
				// Confirming the same value that mSex already holds dismisses the dialog and shows
				// a no-change toast.
				if(mSex==dialog.getCurrentStatus())
				{
					dialog.dismiss();
					Toast.makeText(PersionInfoActivity.this.getBaseContext(), "您未对性别进行修改", Toast.LENGTH_SHORT).show();
					return ;
				}
				new Waitingdialog(PersionInfoActivity.this, R.style.myProgressDialog);
				String s = dialog.getCurrentStatus()+"";
				dialog.dismiss();
			}
		});
		dialog.setOnCancleListener("取消", new GoManDialog.ListenerCallBack()
		{
			@Override
			public void onclick()
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Opens a date picker that starts at mYear, mMonth and mDay; the chosen date comes back
	 * through mDateSetListener.
	 */
	public void updateDayDialog()
	{
		  /* 调出DatePickerDialog对话框显示日期 */
        Dialog dialog = new DatePickerDialog(
            this, mDateSetListener, mYear, mMonth, mDay);
        dialog.show();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Storing the pick makes the next picker open on it.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			TextView tv_day = (TextView)findViewById(R.id.tv_day);
			tv_day.setText(getDate());
		}
	};
	
	private String getDate()
	{
		// The month is zero-based in Calendar and DatePicker, so 1 is added, and there is no zero
		// padding: month index 2 and day 5 end the text as "-3-5".
		return new StringBuilder().append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay).toString();
	}
	
	
	public boolean validate(String email)
	{
		return StringUtil.isValidEmail(email);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case 3:
			Log.v("code", requestCode+"");
			// Only result code 100 from the city chooser has its "address" extra shown; any other
			// result leaves the zone text unchanged.
			if(resultCode==100){
				tv_zone.setText(data.getStringExtra("address"));
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected AuthorizeListener getAuthorizeListener() {
	    return new AuthorizeListener() {
	        @Override
	        public void onComplete(AccessToken accessToken) {
	        	changeUiShow(true);
	            // Prefers the sub-account id and falls back to the main account id when the sub
	            // entry is absent.
	            String userIdStr = (String) (accessToken.getAdditionalInformation()
	                    .get("sub_taobao_user_id")==null?accessToken.getAdditionalInformation().get("taobao_user_id"):accessToken.getAdditionalInformation().get("sub_taobao_user_id"));
	            try
	            {
					// A missing or non-numeric id is caught and logged, and userId keeps its
					// previous value.
					userId = Long.valueOf(userIdStr);
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}
	            String nick = (String) (accessToken.getAdditionalInformation().get("sub_taobao_user_nick")==null?accessToken.getAdditionalInformation().get("taobao_user_nick"):accessToken.getAdditionalInformation().get("sub_taobao_user_nick"));
	            StringUtil.isEmpty(nick);
	            
	            // Uses the token from the additional information when it is present, otherwise the
	            // token's own value.
	            String token = (String) accessToken.getAdditionalInformation().get("access_token");
	            if (StringUtil.isEmpty(token))
	            {
	                token = accessToken.getValue();
	            }

	            String refreshToken = accessToken.getRefreshToken();
	            String expire = (String) accessToken.getAdditionalInformation().get("r2_expires_in");
	            Date expiredTime = accessToken.getStartDate();
	            new Date(expiredTime.getTime() + Long.parseLong(expire) * 1000);
	            try {
					// Registers the token with the client that getTopAndroidClient returns; a
					// failure is only logged.
					client.addAccessToken(accessToken);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
	            Log.d(TAG, "SettingPersonInfoActivity-->onComplete2");
	        }

	        @Override
	        public void onError(AuthError e) {
	            Log.d(TAG, "SettingPersonInfoActivity-->onError2");
	            Log.e(TAG, e.getErrorDescription());
	        }

	        @Override
	        public void onAuthException(AuthException e) {
	            Log.d(TAG, "SettingPersonInfoActivity-->onAuthException2");
	            Log.e(TAG, e.getMessage());
	        }
	    };
	}

	@Override
	protected TopAndroidClient getTopAndroidClient() {
	    return this.client;
	}
	
	private void changeUiShow(boolean isShowButton)
	{
		Intent intent = getIntent();
		String nick = intent.getStringExtra("nick");
		// isNickOk and isEmailOk are true when the matching extra is empty.
		boolean isNickOk = StringUtil.isEmpty(nick);
		String email = intent.getStringExtra("email");
		boolean isEmailOk = StringUtil.isEmpty(email);
		// The row is shown after authorization completes, or when the intent carried both a nick
		// and an email. Otherwise its visibility stays as the layout set it, and the title and
		// back arrow change only in this branch.
		if(isShowButton || (!isNickOk && !isEmailOk))
		{
			rlSaveOrIntoGoman.setVisibility(View.VISIBLE);
			tvTitle.setText("个人资料设置");
			title_left.setVisibility(View.GONE);
			
		}
		
		
	}
	
}
