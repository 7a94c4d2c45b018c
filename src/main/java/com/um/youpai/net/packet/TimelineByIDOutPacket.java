/*
 * Asks GetShareByID.aspx for the shares named in shareidList, a single string sent as the whole
 * body. Unlike the other share packets, HOST and PORT here are instance fields, but they follow
 * the same test and production choice and the URL is built the same way.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

public class TimelineByIDOutPacket extends BaseOutPacket {
    protected final String HOST = IConstants.TEST_SERVICE?"staging.photo-service.example":"api.photo-service.example";
    protected final int PORT = IConstants.TEST_SERVICE?9003:-1;
    
    private String shareidList;
    public TimelineByIDOutPacket(String shareidlist) {
        this.shareidList=shareidlist;
    } 

    @Override
    public boolean fillData(OutputStream os, Context applicationContext)
            throws IOException {
        putString(shareidList);
        writeInOutStream(os);
        return true;
    }

    @Override
    public String getFile(Context applicationContext) {
        return "/Share/GetShareByID.aspx";
    }
    @Override
    public URL serviceURL(Context applicationContext) throws ProtocolException,
            IOException {
        String param = getGeneralParams(applicationContext);
        param = param.replaceAll(" ", "%20");
        // A PORT of -1 leaves java.net.URL on the default http port in production.
        return new URL("http", HOST, PORT,
                Util.appendString(IConstants.TEST_SERVICE?"/youpai":"", getFile(applicationContext), "?", param));
    }


}
