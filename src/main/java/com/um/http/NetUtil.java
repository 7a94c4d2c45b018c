/*
 * Reports connectivity from the ConnectivityManager's active network, either as a yes/no
 * availability check or as a coarse integer class of the connection type.
 */
package com.um.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态判断库
 */
public class NetUtil {
	
	public static boolean isNetConnected(Context context) {
		
		ConnectivityManager conManager =(ConnectivityManager) context.getSystemService(Context.
															CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		
		// A null active network counts as disconnected; otherwise the result is the network's own
		// availability flag.
		return networkInfo != null?networkInfo.isAvailable():false;
	}
	
	/**
	 * return 3:Wifi,2:mobile UMTS/CDMA,1:other mobile,0:NotConnected or other;
	 * @param context
	 * @return
	 */
	public static int getNetType(Context context) {
		
		ConnectivityManager conManager =(ConnectivityManager) context.getSystemService(Context.
				CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		
		int netType;
		if (networkInfo != null) {
			netType = networkInfo.getType();
			if ( netType == ConnectivityManager.TYPE_MOBILE) {
				// For mobile links the subtype decides the class: UMTS or CDMA map to 2 and every
				// other subtype maps to 1, so an LTE subtype gives 1.
				netType = networkInfo.getSubtype();
				if(netType == TelephonyManager.NETWORK_TYPE_UMTS  ||
				   netType == TelephonyManager.NETWORK_TYPE_CDMA){
					netType = 2;
				}else {
					netType = 1;
				}
			}else if ( netType == ConnectivityManager.TYPE_WIFI) {
				netType = 3;
			}else {
				netType = 0;
			}
		}else{
			return 0;
		}
		
		return netType;
	}
}
