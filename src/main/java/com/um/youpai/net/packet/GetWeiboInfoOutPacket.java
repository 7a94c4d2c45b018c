/*
 * Builds the request that fetches the social-platform token data stored for a user. The body holds
 * just the user id and the requested platform string, with no version field. serviceURL sends it
 * over https, prefixing the path with /youpai when the test service is on.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 获取微博信息
 */
public class GetWeiboInfoOutPacket extends BaseOutPacket {
    protected static final String HOST = IConstants.TEST_SERVICE ? "test.host.example"
            : "service.host.example";
    /**
     * A port of -1 makes java.net.URL use the protocol's default port, which is 443 for https. The
     * test service uses 9003.
     */
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;
    private String uid;
    private String requestSNSPlatform;

    public GetWeiboInfoOutPacket(String uid, String requestSNSPlatform) {
        this.uid = uid;
        this.requestSNSPlatform = requestSNSPlatform;
    }

    @Override
    public boolean fillData(OutputStream output, Context context) throws IOException {
        putString(uid);
        putString(requestSNSPlatform);
        writeInOutStream(output);
        return true;
    }

    @Override
    public String getFile(Context context) {
        return "/Share/GetWeiboInfo.aspx";
    }

    @Override
    public URL serviceURL(Context context) throws ProtocolException, IOException {
        // Spaces in the general query parameters become %20, because java.net.URL does not encode
        // them itself.
        String params = getGeneralParams(context).replaceAll(" ", "%20");
        // The URL takes its host and port from ShareGetCountOutPacket, not from this class's HOST
        // and PORT.
        return new URL("https", ShareGetCountOutPacket.HOST, ShareGetCountOutPacket.PORT, Util.appendString(
                IConstants.TEST_SERVICE ? "/youpai" : "", getFile(context), "?", params));
    }
}
