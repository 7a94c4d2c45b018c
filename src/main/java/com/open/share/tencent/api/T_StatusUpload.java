package com.open.share.tencent.api;

import android.os.Bundle;

import com.open.share.interfaces.IResponse;
import com.open.share.net.OpenResponse;
import com.open.share.net.Parameter;
import com.open.share.utils.HttpEntityReadUtil;
import com.open.share.utils.NetUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * Posts a Tencent Weibo with the picture file bundle_key_imgpath: the parameters of
 * add_pic_url, sent as multipart with the file part "pic". backObj: the picture's URL.
 */
public class T_StatusUpload extends T_StatusUploadUrl {
	private final Bundle mBundle;

	public T_StatusUpload(Bundle bundle, IResponse response) {
		super(bundle, response);
		this.mBundle = bundle;
	}

	@Override
	public void loadData() {
		super.loadData();
		reqUrl = "https://open.t.qq.com/api/t/add_pic";
	}

	@Override
	public MultipartEntity getUploadEntity() {
		return NetUtil.multipart(formMultParamList, new Parameter("pic", mBundle.getString("bundle_key_imgpath")));
	}

	@Override
	public void handleData() {
		super.handleData();
		try {
			if (resObj != null && ((OpenResponse) resObj).ret == 0) {
				((OpenResponse) resObj).backObj = new JSONObject(HttpEntityReadUtil.getString(readObj))
						.getJSONObject("data").optString("imgurl", null);
			}
		} catch (Exception e) {
		}
	}
}
