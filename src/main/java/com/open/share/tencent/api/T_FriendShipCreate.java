/*
 * Follows, as the logged-in Tencent Weibo user, the account named in the Bundle. loadData builds a
 * POST form from the saved token and the target name. execute in TenNetRunnable sends it and
 * stores the raw reply in readObj, and handleData then turns that reply into an OpenResponse in
 * resObj. loadData has to run before execute, because execute branches on the method set here.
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
 * @description 当前登录用户收听某个人
 */
public class T_FriendShipCreate extends TenNetRunnable {
	
	private Bundle mBundle = null;
	
	public T_FriendShipCreate(Bundle bundle,IResponse response)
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
		reqUrl="https://open.t.qq.com/api/friends/add";
		
		TenTokenBean mTencentWeiboTokenBean = new TenTokenBean();
		// Fills the token bean from the preference file that OpenManager names for index 2, the
		// same file T_StatusUploadUrl clears when a reply has ret 3.
		SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance().getSpName(2), mTencentWeiboTokenBean);
		String uid = mBundle.getString("bundle_key_uid");

		formMultParamList.add(new Parameter("oauth_consumer_key", "YOUR_APP_ID"));
		formMultParamList.add(new Parameter("access_token", mTencentWeiboTokenBean.access_token));
		formMultParamList.add(new Parameter("openid", mTencentWeiboTokenBean.openid));
        formMultParamList.add(new Parameter("clientip", IpUtils.getPsdnIp()));
        formMultParamList.add(new Parameter("oauth_version", "2.a"));
        formMultParamList.add(new Parameter("scope", "all"));
        formMultParamList.add(new Parameter("format", "json"));
		// An empty or missing uid falls back to the fixed literal, so the name field is never
		// blank.
		formMultParamList.add(new Parameter("name", TextUtils.isEmpty(uid)?"1234567890":uid));
		
		// Runs after every add, so the encoded body carries all the parameters.
		reqPostData= TFormBodyUtil.getPostData(reqHeaders, formMultParamList);
	}
	
	/**
	 * @description 处理回调
	 */
	@Override
	public void handleData()
	{
		String result=HttpEntityReadUtil.getString(readObj);
		LogUtil.v("T_FriendShipCreateMsg handleData():", "---"+result);
		// An empty reply leaves resObj as it was.
		if (!TextUtils.isEmpty(result)) {
			OpenResponse resObj=new OpenResponse();
			try {
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj != null) {
					// A reply without ret counts as a failure (1), and a missing errcode becomes
					// -1. A JSONException leaves resObj unset.
					resObj.ret=jsonObj.optInt("ret", 1);
					if( resObj.ret!=0 ){
						// This endpoint reports errors under errcode and msg.
						resObj.errcode=jsonObj.optInt("errcode", -1);
						resObj.errmsg=jsonObj.optString("msg", "");
					}
				}
				this.resObj=resObj;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


}
