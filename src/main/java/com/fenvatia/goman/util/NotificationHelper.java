/*
 * Posts a sound-playing notification that opens the caller's Intent when tapped. The constructor
 * wraps that Intent in a PendingIntent and builds one Notification with the launcher icon; each
 * sengNotify call rewrites its text and fields and reposts it under the fixed ID, so a new message
 * replaces the previous one instead of adding another.
 */
package com.fenvatia.goman.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvatia.goman.R;

public class NotificationHelper {
	private NotificationManager nm;    //Notification管理  
	private PendingIntent pd;        //点击之后的Intent  
	int Notification_ID_BASE=110;  
	Notification baseNF;  
	Context mContext;
	public NotificationHelper(Context context,Intent in) {    
	    mContext = context;  
	    this.nm =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);    
	    this.pd = PendingIntent.getActivity(context, 0, in, 0);   
	    baseNF = new Notification();  
	    baseNF.icon = R.drawable.ic_launcher;  
	} 
	@SuppressWarnings("deprecation")
	public void sengNotify(String msg){
		baseNF.tickerText = msg;  
		baseNF.defaults = Notification.DEFAULT_SOUND;  
		baseNF.setLatestEventInfo(mContext, "折扣消息", msg, pd);  
		// Assigning rather than or-ing replaces any other flags; auto-cancel removes the
		// notification once it is tapped.
		baseNF.flags = Notification.FLAG_AUTO_CANCEL;  
		baseNF.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,"6");  
		nm.notify(Notification_ID_BASE,baseNF); 
	}
}
