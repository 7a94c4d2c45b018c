/*
 * Sends a user id and the stored access token of one sharing platform to the SaveWeiboInfo
 * endpoint. The constructor resolves the token right away through OpenBean.getInfo, which reads it
 * from shared preferences. fillData later writes the uid, the platform number and the token text,
 * in that order. serviceURL builds an https address from HOST, PORT and the general query
 * parameters.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.open.share.OpenManager;
import com.open.share.qqzone.QQZoneTokenBean;
import com.open.share.renren.RenrenTokenBean;
import com.open.share.sina.SinaTokenBean;
import com.open.share.tencent.TenTokenBean;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

public class SaveWeiboInfoOutPacket extends BaseOutPacket {

    protected static final String HOST = IConstants.TEST_SERVICE ? "staging.photo-service.example"
            : "api.photo-service.example";
    /**
     * A port of -1 makes java.net.URL use the protocol's default port, so the production address
     * has no explicit port while the test service uses 9003.
     */
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;
    private String uid;
    private OpenBean mOpenBean=new OpenBean();

    public SaveWeiboInfoOutPacket(String uid,int openPlatform) {
        super();
        this.uid = uid;
        // The token is read here rather than in fillData, so a token saved after the packet is
        // built is not sent.
        mOpenBean.getInfo(openPlatform);
    }


    @Override
    public boolean fillData(OutputStream os, Context applicationContext) throws IOException {
        putString(this.uid);
        putInteger(mOpenBean.SNSPlatform);
        putString(mOpenBean.TokenData);
        writeInOutStream(os);
        return true;
    }

    @Override
    public String getFile(Context applicationContext) {
        return "/Share/SaveWeiboInfo.aspx";
    }
    @Override
    public URL serviceURL(Context applicationContext) throws ProtocolException,
            IOException {
        String param = getGeneralParams(applicationContext);
        // Spaces in the general parameters are escaped by hand as %20 before they go into the
        // query string; other characters pass through unchanged.
        param = param.replaceAll(" ", "%20");
        return new URL("https", HOST, PORT, Util.appendString(IConstants.TEST_SERVICE?"/youpai":"",
                getFile(applicationContext), "?", param));
    }

    public static class OpenBean{
        public int SNSPlatform;
        /**
         * Starts empty, so a platform number other than the four handled in getInfo sends an empty
         * token string.
         */
        public String TokenData="";
        // Loads the stored token of the given platform: 1 Sina, 2 Tencent, 5 Renren, 3 QQ Zone
        public void getInfo(int openType){
            this.SNSPlatform=openType;
            if(openType==1){
                SinaTokenBean sinaTokenBean=new SinaTokenBean();
                SharedPreferenceUtil.Fetch(App.getInstance(),OpenManager.getInstance().getSpName(openType), sinaTokenBean);
                TokenData=sinaTokenBean.toString();
            }else if(openType==2){
                TenTokenBean tenTokenBean=new TenTokenBean();
                SharedPreferenceUtil.Fetch(App.getInstance(),OpenManager.getInstance().getSpName(openType), tenTokenBean);
                TokenData=tenTokenBean.toString();
            }else if(openType==5){
                RenrenTokenBean bean=new RenrenTokenBean();
                SharedPreferenceUtil.Fetch(App.getInstance(),OpenManager.getInstance().getSpName(openType), bean);
                TokenData=bean.toString();
            }else if(openType==3){
                QQZoneTokenBean bean=new QQZoneTokenBean();
                SharedPreferenceUtil.Fetch(App.getInstance(),OpenManager.getInstance().getSpName(openType), bean);
                TokenData=bean.toString();
            }
        }
    }
}
