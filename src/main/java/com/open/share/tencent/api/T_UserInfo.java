/*
 * Fetches the logged-in user's profile with a GET request whose query carries the saved token.
 * From the reply it keeps only the name inside the data object, in a TenUserInfo stored as resObj,
 * which callers get instead of an OpenResponse.
 */
package com.open.share.tencent.api;

import android.util.Log;

import com.open.share.OpenManager;
import com.open.share.interfaces.IResponse;
import com.open.share.net.NetRunnable;
import com.open.share.net.Parameter;
import com.open.share.tencent.TenTokenBean;
import com.open.share.tencent.TenUserInfo;
import com.open.share.utils.HttpEntityReadUtil;
import com.open.share.utils.IpUtils;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;

import org.json.JSONObject;

/**
 * @description 获取当前登录用户的信息
 */
public class T_UserInfo extends TenNetRunnable {
	
	public T_UserInfo(IResponse response)
	{
		this.listener=response;
	}
	
	/**
	 * @description 填充参数
	 */
	@Override
	public void loadData()
	{
		reqMethod=NetRunnable.Method.GET;
		reqUrl="https://open.t.qq.com/api/user/info";
		
		TenTokenBean mTencentWeiboTokenBean = new TenTokenBean();
		SharedPreferenceUtil.Fetch(App.getInstance(), OpenManager.getInstance().getSpName(2), mTencentWeiboTokenBean);
		// These go into reqGetParams rather than a form body, so no reqPostData is built for this
		// GET request.
		reqGetParams.add(new Parameter("oauth_consumer_key", "YOUR_APP_ID"));
		reqGetParams.add(new Parameter("access_token", mTencentWeiboTokenBean.access_token));
		reqGetParams.add(new Parameter("openid", mTencentWeiboTokenBean.openid));
        reqGetParams.add(new Parameter("clientip", IpUtils.getPsdnIp()));
        reqGetParams.add(new Parameter("oauth_version", "2.a"));
        reqGetParams.add(new Parameter("scope", "all"));
        reqGetParams.add(new Parameter("format", "json"));
	}
	
	/**
	 * @description 处理回调
	 */
	@Override
	public void handleData()
	{
		String result=HttpEntityReadUtil.getString(readObj);
		Log.v("T_UserInfoMsg handleData():", "---"+result);
		// Catching Exception means that a reply which fails to parse, or which has no data object,
		// leaves resObj unchanged.
		try {
			JSONObject obj = new JSONObject(result);
			if (obj != null) {
                TenUserInfo info=new TenUserInfo();
                JSONObject data=obj.getJSONObject("data");
                // A data object without name yields an empty name, the same as TenUserInfo's
                // default.
                info.name=data.optString("name","");
			    this.resObj=info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
