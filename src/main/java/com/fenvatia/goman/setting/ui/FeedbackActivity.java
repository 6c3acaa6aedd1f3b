/*
 * Collects a feedback text and submits it for the logged-in user. init binds the title bar and
 * text box and routes clicks to onClick. The right title button checks that the text and the
 * stored login id are non-empty, runs addSuggest on the application's thread pool and posts the
 * result back to the UI thread as a toast. The left button and the first Back press both close the
 * screen with the same slide-out animation.
 */
package com.fenvatia.goman.setting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.goman.GoManApplication;
import com.fenvatia.goman.R;
import com.fenvatia.goman.controller.Controller;
import com.fenvatia.goman.util.StringUtil;
import com.fenvatia.goman.util.Waitingdialog;

public class FeedbackActivity extends Activity implements View.OnClickListener
{
	TextView tvTitle;
	ImageView title_left;
	ImageView title_right;
	EditText editContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        init();
	}
	
	public void init()
	{
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		title_left = (ImageView)findViewById(R.id.title_left);
		title_right = (ImageView)findViewById(R.id.title_Right);
		tvTitle.setText(getResources().getString(R.string.feedback));
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(this);
		
		title_right.setImageResource(R.drawable.btn_send);
		title_right.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		
		editContent = (EditText)findViewById(R.id.edit_content);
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
		case R.id.title_Right:
		{
			// Appending an empty string turns the Editable into a String; an empty body shows a
			// toast, and the break leaves the switch without sending.
			if(StringUtil.isEmpty(editContent.getText()+""))
			{
				Toast.makeText(this, getResources().getString(R.string.no_feed), Toast.LENGTH_SHORT).show();
				break;
			}
			// Final so the worker Runnable can capture it; an empty id stops here with a login
			// prompt.
			final String loginId = Controller.getLoginId(this);
			if(StringUtil.isEmpty(loginId))
			{
				Toast.makeText(this, getResources().getString(R.string.login_first), Toast.LENGTH_SHORT).show();
				break;
			}
			final Waitingdialog mWaitingdialog = new Waitingdialog(FeedbackActivity.this,R.style.myProgressDialog);
			((GoManApplication)getApplication()).getFastThreadPool().execute(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs off the UI thread; a reply of "1" shows the success toast and any other
					// value the failure toast.
					final String back = ((GoManApplication)getApplication()).getController().addSuggest(loginId, editContent.getText()+"");
					// Dismissing the dialog and showing toasts touch views, so that work is posted
					// back to the UI thread.
					FeedbackActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mWaitingdialog.dismiss();
							if(back.equals("1"))
							{
								Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feed_ok), Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feed_no), Toast.LENGTH_SHORT).show();
							}
							
						}
					});
				}
			});
			break;
		}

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
