/*
 * Maps an integer type code to a new IShare implementation; each call creates a fresh instance.
 */
package com.open.share;

import com.open.share.interfaces.IShare;
import com.open.share.qqzone.QQZoneShareImpl;
import com.open.share.renren.RenrenShareImpl;
import com.open.share.sina.SinaShareImpl;
import com.open.share.tencent.TenShareImpl;

/**
 * 精简的（对外）生产者工厂
 * 
 * @Description 根据类型生产，调用者必须已经知晓类型
 */
public class OpenFactory {
	public static IShare produce(int destType) {
		IShare ret = null;
		switch (destType) {
		case 1:
			ret = new SinaShareImpl();
			break;
		case 2:
			ret = new TenShareImpl();
			break;
		case 3:
			ret = new QQZoneShareImpl();
			break;
		case 5:
			ret = new RenrenShareImpl();
			break;
		// Any other code, 4 included, leaves ret null, so callers must check the result.
		default:
			break;
		}
		return ret;
	}
}
