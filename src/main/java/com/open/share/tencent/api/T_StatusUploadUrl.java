/*
 * Posts a Tencent Weibo status that points to a picture by URL, with text and coordinates taken
 * from the Bundle. loadData builds the POST form from the saved token and the Bundle values. After
 * execute in TenNetRunnable stores the reply in readObj, handleData maps it to an OpenResponse in
 * resObj. Along the way it marks duplicate posts and clears the stored login on ret 3.
 */
package com.open.share.tencent.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.open.share.OpenManager;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetRunnable;
import com.open.share.net.OpenResponse;
import com.open.share.net.Parameter;
import com.open.share.tencent.TFormBodyUtil;
import com.open.share.tencent.TenTokenBean;
import com.open.share.utils.HttpEntityReadUtil;
import com.open.share.utils.IpUtils;
import com.open.share.utils.LogUtil;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 发表一条带网络图片地址的腾讯微博
 */
public class T_StatusUploadUrl extends TenNetRunnable {
	
	private Bundle mBundle = null;
	
	public T_StatusUploadUrl(Bundle bundle,IResponse response)
	{
		this.mBundle=bundle;
		this.listener=response;
	}
	
	/**
	 * @description 填充参数
	 */
	@Override
	public void loadData()
	{
		reqMethod=NetRunnable.Method.POST;
		reqUrl="https://open.t.qq.com/api/t/add_pic_url";
		TenTokenBean mTencentWeiboTokenBean = new TenTokenBean();
		// Reads the token saved in the file OpenManager names for index 2, which is the same file
		// cleared below on ret 3.
		SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance().getSpName(2), mTencentWeiboTokenBean);
		formMultParamList.add(new Parameter("oauth_consumer_key", "YOUR_APP_ID"));
		formMultParamList.add(new Parameter("access_token", mTencentWeiboTokenBean.access_token));
		formMultParamList.add(new Parameter("openid", mTencentWeiboTokenBean.openid));
        formMultParamList.add(new Parameter("clientip", IpUtils.getPsdnIp()));
        formMultParamList.add(new Parameter("oauth_version", "2.a"));
        formMultParamList.add(new Parameter("scope", "all"));
        formMultParamList.add(new Parameter("format", "json"));

        // Content, coordinates and the picture URL come straight from the Bundle keys, and a
        // missing key yields a null value.
        formMultParamList.add(new Parameter("content", mBundle.getString("bundle_key_text")));
        formMultParamList.add(new Parameter("clientip", IpUtils.getPsdnIp()));
        formMultParamList.add(new Parameter("jing", mBundle.getString("bundle_key_longitude")));
        formMultParamList.add(new Parameter("wei", mBundle.getString("bundle_key_latitude")));
        formMultParamList.add(new Parameter("pic_url", mBundle.getString("bundle_key_picurl")));
        // syncflag is always sent as the fixed string "0".
        formMultParamList.add(new Parameter("syncflag", "0"));

		reqPostData= TFormBodyUtil.getPostData(reqHeaders, formMultParamList);
	}
	
	/**
	 * @description 处理回调
	 */
	@Override
	public void handleData()
	{
		String result=HttpEntityReadUtil.getString(readObj);
		
		LogUtil.v("T_StatusUploadUrlMsg handleData():", "---"+result);
		if (!TextUtils.isEmpty(result)) {
			OpenResponse resObj=new OpenResponse();
			try {
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj != null) {
					// A reply without ret counts as a failure (1), and a missing errcode or msg
					// becomes -1 or an empty string.
					resObj.ret=(jsonObj.optInt("ret", 1));
					if( resObj.ret!=0){
						resObj.errcode=jsonObj.optInt("errcode", -1);
						resObj.errmsg=jsonObj.optString("msg", "");

                        // Any error message that contains "repeat" is rewritten to ret 2, which
                        // gives duplicate posts a code of their own.
                        if (!TextUtils.isEmpty(resObj.errmsg) && resObj.errmsg.indexOf("repeat") != -1){
                            resObj.ret=2;
                        }
					}
                    //登录过期清除SP
                    if(resObj.ret==3){
                        SharedPreferenceUtil.clear(App.getInstance(), OpenManager.getInstance().getSpName(2));
                    }
					// resObj is set only after a successful parse, so an empty reply or a
					// JSONException leaves it unchanged.
					this.resObj=resObj;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
