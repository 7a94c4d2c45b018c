/*
 * Builds the request for the share count endpoint. The body holds only the user id, and the URL
 * uses plain http with the same host, port and test-path rules as the other share packets.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

public class ShareGetCountOutPacket extends BaseOutPacket {

    public ShareGetCountOutPacket(String userId) {
        super();
        this.uid = userId;
    }

    protected static final String HOST = IConstants.TEST_SERVICE ? "staging.photo-service.example"
            : "api.photo-service.example";
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;
    private String uid;

    @Override
    public URL serviceURL(Context applicationContext) throws ProtocolException,
            IOException {
        String param = getGeneralParams(applicationContext);
        param = param.replaceAll(" ", "%20");
        // In test mode the path gets a /youpai prefix, giving for example
        // /youpai/Share/GetCount.aspx?params on port 9003; in production the path starts at /Share
        // on the default port.
        return new URL("http", HOST, PORT, Util.appendString(IConstants.TEST_SERVICE?"/youpai":"",
                getFile(applicationContext), "?", param));
    }

    @Override
    public boolean fillData(OutputStream os, Context applicationContext)
            throws IOException {
        putString(this.uid);

        writeInOutStream(os);
        return true;
    }

    @Override
    public String getFile(Context applicationContext) {
        return "/Share/GetCount.aspx";
    }

}
