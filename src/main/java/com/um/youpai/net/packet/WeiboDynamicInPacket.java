/*
 * Parses the theme response in this order: version, response code, message, the theme text, then a
 * counted list of per-platform switches, each read as an int platform type and a single flag byte.
 */
package com.um.youpai.net.packet;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class WeiboDynamicInPacket extends BaseInPacket {
    private String weiboThemeText = "";
    private ArrayList<WeiboSwitchBean> list = new ArrayList<WeiboSwitchBean>();
    public WeiboDynamicInPacket(YoupiUICallBack uiBack, int token) {
        super(uiBack, token);
    }

    @Override
    public void httpResponse(ByteBuffer responseBytes, String encoding, boolean cryptographic,
            boolean responseFinish, int id, OutPacket out) {
        // Switches the buffer from writing to reading, so the fields are read from its start.
        responseBytes.flip();
        mVersion = responseBytes.getInt();
        responseCode = responseBytes.getInt();
        responseMes = getString(responseBytes, encoding);
        weiboThemeText = getString(responseBytes, encoding);
        int followConfigLen = responseBytes.getInt();
        // A count of zero leaves the list empty; entries are appended to the same list on each
        // call.
        for(int i = 0; i < followConfigLen; i++) {
            WeiboSwitchBean item = new WeiboSwitchBean();
            item.SNSPlatformType = responseBytes.getInt();
            // A zero byte means the switch is open; any other value means closed.
            item.isOpen = responseBytes.get() == 0;
            list.add(item);
        }
    }

    public String getWeiboThemeText() {
        return weiboThemeText;
    }

    public ArrayList<WeiboSwitchBean> getList() {
        return list;
    }
    
    public static class WeiboSwitchBean {
        public int SNSPlatformType;
        public boolean isOpen;
    }
}
