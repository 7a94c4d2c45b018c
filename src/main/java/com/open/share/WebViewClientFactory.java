/*
 * Maps the same type codes as OpenFactory to a new WebViewClient built with the given
 * AuthorizeActivity.
 */
package com.open.share;

import android.webkit.WebViewClient;

import com.open.share.qqzone.QQZoneWebViewClient;
import com.open.share.renren.RenrenWebViewClient;
import com.open.share.sina.SinaWebViewClient;
import com.open.share.tencent.TenWebViewClient;

/**
 * 精简的（对内）生产者工厂
 * 
 * @Description 根据类型生产，调用者必须已经知晓类型
 */
public class WebViewClientFactory {
	public static WebViewClient produce(int destType, AuthorizeActivity activity) {
		WebViewClient ret = null;
		switch (destType) {
		case 1:
			ret = new SinaWebViewClient(activity);
			break;
		case 2:
			ret = new TenWebViewClient(activity);
			break;
		case 3:
			ret = new QQZoneWebViewClient(activity);
			break;
		case 5:
			ret = new RenrenWebViewClient(activity);
			break;
		// Unlisted codes, such as 4, return null, so the caller must pass a supported code before
		// using the client.
		default:
			break;
		}
		return ret;
	}
}
