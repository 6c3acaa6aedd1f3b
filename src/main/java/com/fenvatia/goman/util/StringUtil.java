/*
 * Static helpers for checking and reshaping strings, turning numeric server error codes into logs
 * and toasts, labelling elapsed time, colouring text spans, and saving a search-history string
 * under PRE_SEARCHHISTORY_KEY in the preferences file named PRE_NAME.
 */
package com.fenvatia.goman.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	public static String PRE_NAME = "goman_preferences";
	public static String PRE_SEARCHHISTORY_KEY = "search_history";

	public static boolean isChinese(String data) {

		// Compares the byte count in the platform charset with the char count: "abc" gives 3 and
		// 3, so false, while "中" is 3 UTF-8 bytes against 1 char, so true; any non-ASCII character
		// makes the counts differ.
		if (data.getBytes().length != data.length()) {

			return true;
		}
		return false;
	}

	/**
	 * False for text that is not an integer or for an unlisted code, true for the seven listed
	 * codes. Codes -99, -98, -6, -2 and -1 also post a toast on the UI thread, so mContext must be
	 * an Activity; e.g. "-6" shows the user-info toast and returns true.
	 */
	public static boolean getMessage(final Context mContext, String msg) {
		int msgCode = -11;

		try {
			msgCode = Integer.parseInt(msg);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		boolean isFindErr = true;
		switch (msgCode) {
		case -11:
			Log.v("error", "参数错误");
			break;
		case -10:
			Log.v("error", "校验错误");
			break;
		case -99:
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "访问服务器失败", Toast.LENGTH_SHORT)
							.show();
				}
			});
			Log.v("error", "MD5校验错误");
			break;
		case -98:
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "访问服务器失败 ", Toast.LENGTH_SHORT)
							.show();
				}
			});

			Log.v("error", "服务器返回参数错误");
			break;
		case -6:
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "无法获取用户信息",
							Toast.LENGTH_SHORT).show();
				}
			});

			Log.v("error", "无法获取用户信息");
			break;
		case -2:
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "访问服务器失败  ", Toast.LENGTH_SHORT)
							.show();
				}
			});
			Log.v("error", "服务器返回错误");
			break;
		case -1:
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "访问服务器失败", Toast.LENGTH_SHORT)
							.show();
				}
			});
			Log.v("error", "访问服务器失败");
			break;
		default:
			isFindErr = false;
			break;
		}
		return isFindErr;
	}

	public static boolean isDigit(String data) {
		boolean isDigit = false;
		try {
			// Anything Long.valueOf accepts counts, so "-12" is true; null, empty text, decimals
			// and values beyond the long range are false.
			Long.valueOf(data);
			isDigit = true;
		} catch (Exception e) {
			isDigit = false;
		}

		return isDigit;
	}

	public static boolean isEmpty(String data) {

		return (data == null || "".equals(data)) ? true : false;
	}

	public static String numToValue(int num) {
		String value = "";
		// 1 to 26 become 'A' to 'Z' by adding 64 (3 gives 67, 'C'), 27 becomes "#", and anything
		// else gives an empty string.
		if (num > 0 && num < 28) {
			if (num == 27) {
				value = "#";
			} else {
				value = String.valueOf((char) (num + 64));
			}
		}
		return value;
	}

	public static boolean isNumeric(String str) {
		// The * allows zero digits, so an empty string counts as numeric; signs and decimal points
		// do not.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * time is taken in seconds, shifted by 28800 seconds and formatted in the default time zone;
	 * the fields are then read as elapsed amounts, and the first matching rule wins: years past
	 * 1970, months past January, one week from day 7, day minus 1 days for days 2 to 6, then
	 * hours, minutes, seconds. Fields 1970-01-03 give "2天前".
	 */
	public static String tranDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		Date d = new Date(1000 * (time - 28800));
		String[] array = sdf.format(d).split("-");
		int year = Integer.parseInt(array[0]);
		int month = Integer.parseInt(array[1]);
		int day = Integer.parseInt(array[2]);
		int hour = Integer.parseInt(array[3]);
		int min = Integer.parseInt(array[4]);
		int second = Integer.parseInt(array[5]);
		String result = null;
		if (year > 1970) {

			result = (year - 1970) + "年前";
		} else if (month > 1) {
			result = (month - 1) + "个月前";
		} else if (day > 6) {
			result = "一周前";
		} else if (day > 1 && day < 7) {
			result = (day - 1) + "天前";
		} else if (hour > 0) {
			result = hour + "小时前";
		} else if (min > 0) {
			result = min + "分钟前";
		} else {
			result = second + "秒前";
		}
		return result;

	}

	public static boolean checkLetter(char str) {

		if ((str >= 'a' && str <= 'z') || (str >= 'A' && str <= 'Z')) {
			return true;
		} else {
			return false;
		}

	}

	public static String getHistoryPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PRE_NAME,
				Context.MODE_PRIVATE);
		return preferences.getString(PRE_SEARCHHISTORY_KEY, "");
	}

	public static void setHistoryPreferences(Context context, String his) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PRE_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(PRE_SEARCHHISTORY_KEY, his)
				.commit();

	}
	
	/**
	 * 截取最低价
	 * @return
	 */
	public static String getLowPrice(String price){
		
		// Keeps the text before the first '-', so "12.5-30" becomes "12.5"; a price without '-' is
		// returned unchanged.
		if (price.contains("-")) {
			price = price.substring(0, price.indexOf("-"));
		}
		
		return price;
		
	}
	
	public static boolean isValidEmail(String email) {  
		String str = "^[a-zA-Z0-9_.-]*@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";  
		Pattern p = Pattern.compile(str);  
		Matcher m = p.matcher(email);  
		return m.matches();
	} 
	/**
	 * start is inclusive and end exclusive; SPAN_EXCLUSIVE_INCLUSIVE extends the colour to text
	 * later inserted at end but not at start, and indices outside the text make setSpan throw.
	 */
	public static SpannableStringBuilder colorTextStyle(String text,
			int start, int end, int color) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	public static SpannableStringBuilder colorTextStyle(String text, int start, int end) {
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		style.setSpan(new ForegroundColorSpan(Color.RED), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	
}
