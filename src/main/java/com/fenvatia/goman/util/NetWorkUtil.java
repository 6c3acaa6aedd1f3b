/*
 * Answers questions about the device's current network through the ConnectivityManager,
 * WifiManager and TelephonyManager obtained from the caller's Context. Most is* checks read the
 * active NetworkInfo, require its type name to be MOBILE (WIFI for isWifi) and compare its extra
 * info, which on mobile networks carries the access point name, against one of the string
 * constants. isSupportNetWork combines the four WAP checks, queryNetWork wraps
 * getNetworkConnectionStatus with a null check and logging, and getNetWorkName reports that same
 * extra info or "wifi". The class keeps no state, and its private constructor prevents instances.
 */
package com.fenvatia.goman.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetWorkUtil {

	/**
	 * These access point names are compared case-sensitively with equals, so an upper-case "CMWAP"
	 * would not match CMWAP; CTC is accepted alongside CTNET by isCTNet.
	 */
	public final static String CMWAP = "cmwap";
	public final static String CMNET = "cmnet";
	public final static String UNINET = "uninet";
	public final static String UNIWAP = "uniwap";
	public final static String CTNET = "ctnet";
	public final static String CTC = "CTC";
	public final static String CTWAP = "ctwap";
	public final static String GWAP_3 = "3gwap";
	public final static String GNET_3 = "3gnet";
	private static final String TAG = "NetWorkUtil";

	private NetWorkUtil() {
	}

	/**
	 * Returns false when the ConnectivityManager or the active network is missing; otherwise true
	 * if the Wi-Fi radio is switched on (not necessarily associated) or the telephony data state
	 * is DATA_CONNECTED, and false in every other case.
	 */
	public static boolean getNetworkConnectionStatus(Context context) {
		boolean bRet = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w(TAG, "getNetworkConnectionStatus,1,false");
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			Log.w(TAG, "getNetworkConnectionStatus,2,false");
			return false;
		}

		WifiManager mw = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Checked before telephony, so while Wi-Fi is enabled the mobile data state is never
		// consulted.
		if (mw != null && mw.isWifiEnabled()) {
			return true;
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getDataState() == TelephonyManager.DATA_CONNECTED) {
			return true;
		}

		Log.v(TAG, "tm.getDataState() = " + tm.getDataState());
		return bRet;
	}

	/**
	 * Example: on a mobile network whose extra info is "uninet" this returns true; a Wi-Fi
	 * network, no active network or a null extra info all give false. The sibling checks below
	 * follow the same pattern with a different constant.
	 */
	public static boolean isUNINet(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();

		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (null != proxy && proxy.equals(UNINET)) ? true : false;
		}

		return retVal;
	}

	public static boolean isUNIWap(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();

		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (null != proxy && proxy.equals(UNIWAP)) ? true : false;
		}

		return retVal;
	}

	public static boolean isCMWap(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (null != proxy && proxy.equals(CMWAP)) ? true : false;
		}
		return retVal;
	}

	public static boolean is3GWAP(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (proxy != null && proxy.equals(GWAP_3)) ? true : false;
		}
		return retVal;
	}

	public static boolean is3GNet(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();

		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (proxy != null && proxy.equals(GNET_3)) ? true : false;
		}
		return retVal;
	}

	public static boolean isCMNet(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();

		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (proxy != null && proxy.equals(CMNET)) ? true : false;
		}
		return retVal;
	}

	/**
	 * The only check that accepts two names: extra info equal to CTNET or to CTC.
	 */
	public static boolean isCTNet(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();

		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (proxy != null && (proxy.equals(CTNET) || proxy
					.equals(CTC))) ? true : false;
		}
		return retVal;
	}

	public static boolean isCTWap(Context c) {
		ConnectivityManager conManager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("MOBILE") == 0) {
			String proxy = netInfo.getExtraInfo();
			retVal = (proxy != null && proxy.equals(CTWAP)) ? true : false;
		}
		return retVal;
	}

	/**
	 * 是否Wifi
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isWifi(Context ctx) {
		// Decides by the active network's type name alone, without looking at its connection
		// state.
		ConnectivityManager conManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();

		boolean retVal = false;
		if (netInfo != null
				&& netInfo.getTypeName().compareToIgnoreCase("WIFI") == 0) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * 是否Umts
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isUmts(Context ctx) {
		// Reads the mobile radio's current network type directly, so the result does not depend on
		// which network is active, and Wi-Fi being in use does not change it.
		boolean res = false;
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		int netType = tm.getNetworkType();

		// The comparison is numeric, so every network type code at or above NETWORK_TYPE_UMTS
		// counts, including later ones such as HSDPA and LTE, except the 2G ones numbered above it.
		res = (netType >= TelephonyManager.NETWORK_TYPE_UMTS
				&& netType != TelephonyManager.NETWORK_TYPE_CDMA
				&& netType != TelephonyManager.NETWORK_TYPE_1xRTT
				&& netType != TelephonyManager.NETWORK_TYPE_IDEN
				&& netType != TelephonyManager.NETWORK_TYPE_GSM);
		return res;
	}

	/**
	 * 是否Edge
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean isEdge(Context ctx) {
		// True only for an exact match with NETWORK_TYPE_EDGE, read from the mobile radio as in
		// isUmts.
		boolean res = false;
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		int netType = tm.getNetworkType();

		res = (TelephonyManager.NETWORK_TYPE_EDGE == netType);
		return res;
	}

	/**
	 * 查询网络连接
	 * 
	 * @param ctx
	 * @return
	 * @throws NullPointerException
	 */
	public static boolean queryNetWork(Context ctx)
			throws NullPointerException {
		// Rejects a null Context up front with an explicit message instead of letting
		// getSystemService fail inside the status check.
		if (null == ctx) {
			throw new NullPointerException("Context == null");
		}
		boolean bConnection = getNetworkConnectionStatus(ctx);

		Log.v(TAG, "NetworkConnectionStatus = " + bConnection);

		return bConnection;

	}
	/**
	 * 判断网络是否支持
	 */
	public static boolean isSupportNetWork(Context ctx){
		
		// Any exception from the four checks, for example while reading the active network, makes
		// the result false, the same as a WAP match.
		try {
			
			boolean isCMWap = isCMWap(ctx);
			boolean is3GWAP = is3GWAP(ctx);
			boolean isCTWap = isCTWap(ctx);
			boolean isUNIWap = isUNIWap(ctx);
			if (is3GWAP || isCMWap || isCTWap || isUNIWap){
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}
		
		// Reached when none of the WAP names match, which includes Wi-Fi, no active network, and
		// mobile networks with other or null extra info.
		return true;
	}
	
	/**
	 * Returns "wifi" for a Wi-Fi network, the raw extra info for anything else (which may itself
	 * be null), and null when there is no active network.
	 */
	public static String getNetWorkName(Context context){
		
		ConnectivityManager conManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conManager.getActiveNetworkInfo();
		if (netInfo != null){
			if (netInfo.getTypeName().compareToIgnoreCase("WIFI") == 0){
				return "wifi";
			}else{
				return netInfo.getExtraInfo();
			}
		}else{
			return null;
		}
		
	}
	
}
