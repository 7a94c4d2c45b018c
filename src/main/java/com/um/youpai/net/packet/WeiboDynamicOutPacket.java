/*
 * Builds the GET URL for the share theme request, with the general parameters in the query string
 * and spaces encoded as %20.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URL;

public class WeiboDynamicOutPacket extends BaseOutPacket {
    /**
     * Test or production host for this class; on production PORT is -1, which java.net.URL treats
     * as the protocol's default port.
     */
    protected static final String HOST = IConstants.TEST_SERVICE ? "test.photoservice.example"
            : "photoservice.example";
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;
    @Override
    public URL serviceURL(Context context) throws ProtocolException, IOException {
        String parames = getGeneralParams(context);
        parames = parames.replaceAll(" ", "%20");
        // Host and port come from ShareUploadOutPacket; on the test service the path gains a
        // /youpai prefix, giving /youpai/Share/GetTheme.aspx?params.
        return new URL("http", ShareUploadOutPacket.HOST,
                ShareUploadOutPacket.PORT,
                Util.appendString(IConstants.TEST_SERVICE? "/youpai":"", getFile(context), "?",
                        parames));
    }
    @Override
    public String getFile(Context context) {
        return "/Share/GetTheme.aspx";
    }
    
    
}
