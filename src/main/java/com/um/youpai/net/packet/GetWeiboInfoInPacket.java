/*
 * Parses the reply listing a user's stored social-platform tokens and saves each one locally.
 * After a header of version, response code and message comes a count of entries, each a platform
 * number and a token string. The platform number picks a token bean type, and that bean is stored
 * in shared preferences under the name OpenManager gives for the platform.
 */
package com.um.youpai.net.packet;

import android.util.Log;

import com.open.share.OpenManager;
import com.open.share.qqzone.QQZoneTokenBean;
import com.open.share.renren.RenrenTokenBean;
import com.open.share.sina.SinaTokenBean;
import com.open.share.tencent.TenTokenBean;
import com.open.share.utils.SharedPreferenceUtil;
import com.um.core.App;
import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GetWeiboInfoInPacket extends BaseInPacket {

    public GetWeiboInfoInPacket(YoupiUICallBack uiBack, int token) {
        super(uiBack, token);
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String encoding, boolean cryptographic,
            boolean responseFinish, int id, OutPacket out) {
        ByteBuffer buffer = responseBytes;
        ((Buffer) buffer).flip();
        mVersion = buffer.getInt();
        responseCode = buffer.getInt();
        responseMes = getString(buffer, encoding);
        // Entries must be read one after another. Each one holds a 4-byte platform int and a
        // length-prefixed token string, and both are consumed even when the platform is not
        // handled below.
        int WeiboCount = buffer.getInt();
        for (int i = 0; i < WeiboCount; i++) {
            SaveWeiboInfoOutPacket.OpenBean item = new SaveWeiboInfoOutPacket.OpenBean();
            item.SNSPlatform = buffer.getInt();
            String tmpToken = getString(buffer, encoding);
            // A null token becomes an empty string, so the length logged below and the bean parse
            // never see null.
            item.TokenData = (tmpToken == null ? "" : tmpToken);
            // token data is not logged
            Log.v("GetWeiboInfoInPacket SNSPlatform:" + item.SNSPlatform,
                    "TokenData length:" + item.TokenData.length());
            // Platforms 1, 2, 5 and 3 each map to their own token bean. Any other number is
            // skipped after its token has been read, which keeps the buffer aligned for the next
            // entry.
            if (item.SNSPlatform == 1) {
                SinaTokenBean bean = new SinaTokenBean();
                bean.parse(item.TokenData);
                SharedPreferenceUtil.store(App.getInstance(),
                        OpenManager.getInstance().getSpName(item.SNSPlatform), bean);
            } else if (item.SNSPlatform == 2) {
                TenTokenBean bean = new TenTokenBean();
                bean.parse(item.TokenData);
                SharedPreferenceUtil.store(App.getInstance(),
                        OpenManager.getInstance().getSpName(item.SNSPlatform), bean);
            } else if (item.SNSPlatform == 5) {
                RenrenTokenBean bean = new RenrenTokenBean();
                bean.parse(item.TokenData);
                SharedPreferenceUtil.store(App.getInstance(),
                        OpenManager.getInstance().getSpName(item.SNSPlatform), bean);
            } else if(item.SNSPlatform == 3){
                QQZoneTokenBean bean = new QQZoneTokenBean();
                bean.parse(item.TokenData);
                SharedPreferenceUtil.store(App.getInstance(),
                        OpenManager.getInstance().getSpName(item.SNSPlatform), bean);
            }
        }
    }

}
