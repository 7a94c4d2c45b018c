/*
 * Requests one page of a user's shares from GetList.aspx. The constructor turns the local time in
 * milliseconds into a string through DateUtils.getStringTimeSS. fillData then writes uid, page
 * size, that time string, the flag and a constant 1 as the body.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.utils.DateUtils;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

public class ShareGetListOutPacket extends BaseOutPacket {

    public ShareGetListOutPacket(String uid, int pageSize, long localDate,
            int flag) {
        this.uid = uid;
        this.pageSize = pageSize;
        // The formatted string, not the raw long, goes on the wire, so the server gets the time in
        // whatever text form that helper produces.
        this.dateTime = DateUtils.getStringTimeSS(localDate);
        this.flag = flag;
    }

    protected static final String HOST = IConstants.TEST_SERVICE ? "staging.photo-service.example"
            : "api.photo-service.example";
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;
    private String uid;
    private int pageSize;
    private String dateTime;
    private int flag;

    @Override
    public URL serviceURL(Context applicationContext) throws ProtocolException,
            IOException {
        String param = getGeneralParams(applicationContext);
        param = param.replaceAll(" ", "%20");
        return new URL("http", HOST, PORT, Util.appendString(IConstants.TEST_SERVICE?"/youpai":"",
                getFile(applicationContext), "?", param));
    }

    @Override
    public boolean fillData(OutputStream os, Context applicationContext)
            throws IOException {
        putString(this.uid);
        putInteger(this.pageSize);
        putString(this.dateTime);
        putInteger(this.flag);
        // A fixed trailing integer that is always 1, whatever the constructor arguments.
        putInteger(1);
        writeInOutStream(os);
        return true;
    }

    @Override
    public String getFile(Context applicationContext) {
        return "/Share/GetList.aspx";
    }

}
