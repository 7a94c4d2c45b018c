/*
 * Contract through which the UI learns the outcome of an account request; each call carries the
 * caller's token so it can be matched to its request.
 */
package com.um.account.packet;

import com.um.http.OutPacket;

public interface UICallBack {

    // 网络连接异常，提示用户查看网络连接
	void onNetError(int errorCode, String msg, OutPacket outPacket, int token) ;

	// 操作成功
	void onSuccessful(UMAccountInPacket inPacket, int token) ;

	// 用户取消操作
	void onCancel(OutPacket out, int token);
}
