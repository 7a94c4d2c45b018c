/*
 * Broadcast receiver that, whenever it receives any intent, creates a WeChat API handle without an
 * app ID and then registers this app with WeChat.
 */
package com.open.share.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
			
		// 将该app注册到微信
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context,null);
		
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	
	}
}
