package com.open.share.tencent;

import com.open.share.net.Parameter;
import com.open.share.tencent.api.TenNetRunnable;
import com.open.share.utils.NetUtil;

import org.apache.http.entity.mime.MultipartEntity;

import java.util.ArrayList;

/**
 * Sends a TenNetRunnable's request; the reply body as byte[], null without a reply.
 */
public class TenHttpUtil {

	public static Object handleGet(TenNetRunnable r) {
		return NetUtil.request(r.reqUrl + "?" + NetUtil.encode(r.reqGetParams), r.reqHeaders, null, false);
	}

	/** Posts getUploadEntity() when there is one, otherwise reqPostData. */
	public static Object handlePost(TenNetRunnable r) {
		MultipartEntity e = r.getUploadEntity();
		if (e == null) {
			return NetUtil.request(r.reqUrl, r.reqHeaders, r.reqPostData, true);
		}
		ArrayList<Parameter> heads = new ArrayList<Parameter>();
		return NetUtil.request(r.reqUrl, heads, NetUtil.toBytes(e, heads), true);
	}
}
