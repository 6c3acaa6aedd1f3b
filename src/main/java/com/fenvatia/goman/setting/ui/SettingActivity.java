/*
 * Settings menu that opens the profile, feedback and about screens, toggles a stored message
 * preference, clears downloaded pictures and logs out. The logout branch calls the static
 * ReloadListener and LoginListener without a null check, so both setters must have been called
 * before it runs. All clicks go through onClick, and the title arrow and the first Back press
 * close the screen with a slide-out animation.
 */
package com.fenvatia.goman.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.goman.R;
import com.fenvatia.goman.collection.adapter.LoginListener;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.util.FileUtils;
import com.fenvatia.goman.util.Utils;

import java.io.File;

public class SettingActivity extends Activity implements View.OnClickListener
{
	TextView tvTitle;
	ImageView title_left;
	RelativeLayout more_count,more_msg,more_feedback,more_about,more_clear,more_out;
	/**
	 * Static, so one registration serves every instance of this screen until the next setter call
	 * replaces it.
	 */
	static ReloadListener listener;
	static LoginListener mListener;
	ImageView msg;

	public static void setReloadListener(ReloadListener listeners){
		listener = listeners;
	}
	
	
	public static void setLoginListener(LoginListener mListeners){
		mListener = mListeners;
	}
	
	public interface ReloadListener{
		public void reload();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        init();
	}
	
	public void init()
	{
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		title_left = (ImageView)findViewById(R.id.title_left);
		tvTitle.setText(getResources().getString(R.string.setting));
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);
		
		more_count = (RelativeLayout)findViewById(R.id.more_count);
		more_msg = (RelativeLayout)findViewById(R.id.more_msg);
		more_feedback = (RelativeLayout)findViewById(R.id.more_feedback);
		more_about = (RelativeLayout)findViewById(R.id.more_about);
		more_clear = (RelativeLayout)findViewById(R.id.more_clear);
		more_out = (RelativeLayout)findViewById(R.id.more_out);
		
		more_count.setOnClickListener(this);
		more_msg.setOnClickListener(this);
		more_feedback.setOnClickListener(this);
		more_about.setOnClickListener(this);
		more_clear.setOnClickListener(this);
		more_out.setOnClickListener(this);
		
		msg = (ImageView)findViewById(R.id.msg);
		// A stored 0 shows the on icon and any other value the off icon.
		if(Utils.getIntPreference(this, "msg")==0){
			msg.setImageResource(R.drawable.on);
		}else{
			msg.setImageResource(R.drawable.off);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
			break;
		case R.id.more_about:
			Intent about=new Intent(SettingActivity.this,AboutUsActivity.class);
			startActivity(about);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_no);
			break;
		case R.id.more_feedback:
			Intent feedback=new Intent(SettingActivity.this,FeedbackActivity.class);
			startActivity(feedback);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_no);
			break;
		case R.id.more_msg:
			// Flips the stored value between 0 and 1 and sets the icon to match, so it agrees with
			// what init shows on the next visit.
			if(Utils.getIntPreference(this, "msg")==0){
				Utils.setPreference(this, "msg", 1);
				msg.setImageResource(R.drawable.off);
			}else{
				Utils.setPreference(this, "msg", 0);
				msg.setImageResource(R.drawable.on);
			}
			break;
		case R.id.more_count:
			Intent info=new Intent(SettingActivity.this,PersionInfoActivity.class);
			startActivity(info);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_up_no);
			break;
		case R.id.more_out:
			// The login is cleared and the screen finished before the stored picture value is
			// blanked and both listeners are told to refresh.
			Controller.loginOut(this);
			Toast.makeText(SettingActivity.this,getResources().getString(R.string.logout_ok), Toast.LENGTH_SHORT).show();
			finish();
			Utils.setPreference(getBaseContext(), "mypic", "");
			listener.reload();
			mListener.manageData();
			break;
		case R.id.more_clear:
			// 清除缓存: deletes the downloaded pictures; the folder itself stays.
			File[] pics = new File(FileUtils.getImagePath(this)).listFiles();
			// listFiles returns null when the path is not a readable directory, and then nothing
			// is deleted. Only direct entries are removed, and a failed delete is not reported.
			if(pics != null){
				for(File pic : pics){
					pic.delete();
				}
			}
			Toast.makeText(SettingActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press acts, so a held Back key does not finish twice; returning false
		// reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			overridePendingTransition(R.anim.slide_up_no, R.anim.slide_right_out);
		}
		return false;
	}
	
}
