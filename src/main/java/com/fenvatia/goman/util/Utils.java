/*
 * Static helpers: string, long and int preferences kept in a private file named "mypreference", an
 * HTML-to-text wrapper, a pull parser that builds provinces with their cities from an XML asset,
 * and a lookup of the default display's size in pixels. Absent preference keys read as "" or 0.
 */
package com.fenvatia.goman.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.WindowManager;

import com.fenvatia.goman.setting.ui.City;
import com.fenvatia.goman.setting.ui.Provice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 工具类
 * 例如：
 * 1，获取和设置preference的参数
 * 
 *
 */
public class Utils {

	/**
	 * 获取参数
	 * 
	 * @param key
	 * @return
	 */
	public static String getPreference(Context context, String key) {
		SharedPreferences p = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		// Returns "" rather than null for a missing key, unlike
		// SharedPreferencesUtil.getStringValue.
		return p.getString(key, "");
	}
	
	/**
	 * 设置参数
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setPreference(Context context, String key, String value) {
		SharedPreferences p = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		p.edit().putString(key, value).commit();
	}
	
	/**
	 * 获取参数
	 * 
	 * @param key
	 * @return
	 */
	public static long getLongPreference(Context context, String key) {
		SharedPreferences p = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		return p.getLong(key, 0);
	}
	
	/**
	 * 设置参数
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setPreference(Context context, String key, long value) {
		// The overload is picked by the argument's static type, so a value stored through the int
		// version must be read with getIntPreference and one stored here with getLongPreference;
		// the wrong getter throws ClassCastException.
		SharedPreferences p = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		p.edit().putLong(key, value).commit();
	}
	
	/**
	 * 获取参数
	 * 
	 * @param key
	 * @return
	 */
	public static int getIntPreference(Context context, String key) {
		SharedPreferences p = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		return p.getInt(key, 0);
	}
	
	/**
	 * 设置参数
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setPreference(Context context, String key, int value) {
		SharedPreferences p = context.getSharedPreferences("mypreference", Context.MODE_PRIVATE);
		p.edit().putInt(key, value).commit();
	}
	
	public static String showError(String msg){
		// Html.fromHtml drops the font tag and toString discards the styling, so the result is msg
		// as plain text with entities decoded and any markup removed, e.g. "a&amp;b" becomes
		// "a&b".
		return Html.fromHtml("<font  color='black'>"+msg+"</font>").toString();
	}
	
	/**
	 * 从assets中的xml文件解析省份及其城市
	 * @param context
	 * @param file
	 * @return
	 */
	public static List<Provice> getCityAndProvince(Context context,String file) {
		// Expects each province as an element tag holding name and value tags, plus a children tag
		// of child tags that each hold a name and value. Errors are printed and swallowed, so the
		// result is null if the file cannot be opened, and otherwise holds the provinces completed
		// before any failure.
		AssetManager am = context.getAssets();
		List<Provice> provices = null;
		InputStream inStream = null;
		try {
			inStream = am.open(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();// 产生第一个事件
			Provice currentProvice = null;
			List<City> citys  = null;
			City currentCity = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 判断当前事件是否文档开始事件
					// Because this is the first event, the list exists before any tag is handled.
					provices = new ArrayList<Provice>();// 初始化省份集合
					break;
				case XmlPullParser.START_TAG:// 判断当前事件是否标签元素开始事件
					android.util.Log.i("Log", parser.getName());
					String name = parser.getName();
					if (name.equalsIgnoreCase("element")) {// 判断开始标签元素是否是element
						currentProvice = new Provice();
					} else if (currentProvice != null) {
						// The currentCity == null checks keep a city's name and value tags from
						// overwriting the province's.
						if (name.equalsIgnoreCase("name")&&currentCity==null) {
							currentProvice.setName(parser.nextText());
						} else if (name.equalsIgnoreCase("value")&&currentCity==null) {
							currentProvice.setValue(parser.nextText());
						} else if (name.equalsIgnoreCase("children")) {
							citys = new ArrayList<City>();
						} else if (name.equalsIgnoreCase("child")) {
							currentCity = new City();
						} else if (currentCity != null) {
							if (name.equalsIgnoreCase("name")) {
								currentCity.setName(parser.nextText());
							} else if (name.equalsIgnoreCase("value")) {
								currentCity.setValue(parser.nextText());
							}
						} 
					}
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equalsIgnoreCase("element")&&currentProvice!=null){
						provices.add(currentProvice);
						// Clearing it makes tags outside an element ignored until the next element
						// opens.
						currentProvice=null;
					}else if(parser.getName().equalsIgnoreCase("child")&&currentProvice!=null){
						citys.add(currentCity);
						// Reset so a later name or value tag in the province is no longer routed
						// to this city.
						currentCity = null;
					}else if(parser.getName().equalsIgnoreCase("children")){
						currentProvice.setChild(citys);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return provices;
	}

	public static int getScreenPix(int type,Context context){
		
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(dm);
		
		// type 1 selects the width; any other value gives the height.
		return type==1?dm.widthPixels:dm.heightPixels;
		
	}
}
