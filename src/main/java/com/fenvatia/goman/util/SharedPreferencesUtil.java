/*
 * Typed getters and setters over one private preferences file, plus key names for login and
 * last-push values. Every method first requires a non-null Context and a key that
 * StringUtil.isEmpty finds neither null nor empty; if that fails, getters return null, 0 or false
 * and setters do nothing. Setters commit synchronously, so the value is written when the call
 * returns.
 */
package com.fenvatia.goman.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil 
{
	/**
	 * A separate file from Utils ("mypreference") and StringUtil (PRE_NAME), so values written
	 * here are not visible through those helpers.
	 */
	public static final String SHAREDPREFERENCES_NAME = "Goman_SharedPreferences";
	
	//登录需要的参数
	public static final String LOGIN_ID = "login_id";
	public static final String LOGIN_TIME = "login_time";
	
	//push上次时间
	public static final String LAST_PUSH_TIME = "last_push_time";
	
	/**
	 * 获取String
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getStringValue(Context context ,String key)
	{
		String  values = null;
		if(context != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			// Null when the key is absent; a key stored under another type makes getString throw
			// ClassCastException.
			values = settings.getString(key, null);
			
		}
	   
		return values;
	}
	
	/**
	 * 获取Integer
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getIntValue(Context context ,String key)
	{
		int  values = 0;
		if(context != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			// With a default of 0, an absent key and a stored 0 read the same; the long and
			// boolean getters behave alike with 0 and false.
			values = settings.getInt(key, 0);
			
		}
	   
		return values;
	}
	
	/**
	 * 获取long类型 
	 * @param context
	 * @param key
	 * @return
	 */
	public static long getLongValue(Context context ,String key )
	{
		long  values = 0;
		if(context != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			values = settings.getLong(key, 0);
			
		}
	   
		return values;
	}
	
	/**
	 * 设置String
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void setStringValue(Context context ,String key , String values)
	{
		if(context != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Putting a null value removes the key, after which getStringValue returns null.
			editor.putString(key, values);
			// commit blocks until written; its success result is ignored.
			editor.commit();
		}
	}
	
	/**
	 * 设置Integer
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void setIntValue(Context context ,String key ,int values )
	{
		if(context != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, values);
			editor.commit();
		}
	}
	
	/**
	 * 设置long类型 
	 * @param context
	 * @param key
	 * @param values
	 */
	public static void setLongValue(Context context ,String key, long values  )
	{
		if(context != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Stored as a long, so it must be read back with getLongValue; getIntValue on the same
			// key throws ClassCastException.
			editor.putLong(key, values);
			editor.commit();
		}
	   
		return ;
	}
	/**
	 * boolean值
	 * @param c
	 * @param key
	 */
	public static boolean getBooleanValue(Context c , String key ){
		boolean bl = false;
		if(c != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = c.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			bl = settings.getBoolean(key, false);
		}
		return bl;
	}
	/**
	 * boolen值存放
	 * @param c
	 */
	public static void setBooleanValue(Context c , String key , boolean bl){
		if(c != null && !StringUtil.isEmpty(key))
		{
			SharedPreferences settings = c.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(key, bl);
			editor.commit();
		}
	}
}
