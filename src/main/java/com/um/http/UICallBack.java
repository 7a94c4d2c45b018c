/*
 * Receives a request's result (success, network error or cancellation), each tagged with its
 * request id.
 */
package com.um.http;

/**
 * 请求返回
 */
public interface UICallBack {
	public void onSuccessful(Inpacket stream, int requestID);
	public void onNetError(int code, String resionse, OutPacket packet, int requestID);
	public void onCancel(OutPacket packet, int requestID);
}
