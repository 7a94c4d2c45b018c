package com.open.share.tencent;

import com.open.share.net.Parameter;
import com.open.share.utils.NetUtil;

import java.util.List;

public class TFormBodyUtil {
	/** The parameters as a form-urlencoded POST body; its Content-Type goes into reqHeaders. */
	public static byte[] getPostData(List<Parameter> reqHeaders, List<Parameter> params) {
		return NetUtil.formBody(reqHeaders, params);
	}
}
