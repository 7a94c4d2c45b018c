/*
 * Static helpers that turn a count of seconds into hours, minutes and seconds text, epoch
 * milliseconds into date or date-time text in the default time zone, a compact date string into
 * dashed form, and the current moment into a compact fourteen-digit stamp.
 */
package com.um.youpai.tv.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {
	/**
	* 转换时间如00:00:00
	* @param times long类型
	* @return String类型
	*/
	public static String s2hms(long times){
		long h,m,s;
        // Example: 3725 gives h=1, then the remainder 125 gives m=2, then s=5, so "01:02:05";
        // hours are not capped at 24.
        h = times/(60*60); 	//只需要得到小时，直接除3600.
        
        times = times%(60*60);
        m = times/60;		//只需要得到分钟，直接除60.
        
        times = times%60;
        s = times;			//只需要得到秒，直接取余得到.
        
        if (h==0&&m==0&&s==0) {
			return "00:00:00";
		}else {
			return String.format("%02d:%02d:%02d",h,m,s);
		}
	}
	
	public static String s2ymdhms(long sysTime){	
		SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		return smf.format(new Date(sysTime));
	}
	
	public static String s2ymd(long sysTime){
		SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
		
		return smf.format(new Date(sysTime));
	}
	
	public static String s2ymd(String date){
		// The input needs at least six characters or substring throws; characters 0-3, 4-5 and
		// everything after index 6 become year, month and day.
		return date.substring(0, 4)+"-"+date.substring(4, 6)+"-"+date.substring(6);
	}
	
	public static String getNow(){
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
