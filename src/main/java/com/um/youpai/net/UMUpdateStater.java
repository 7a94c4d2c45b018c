/*
 * Sends one tracking GET that carries version parameters, the device IMEI and flag=1, and ignores
 * the response. UMDownTask calls startUpdateState from its worker thread after a completed
 * download, so the blocking request stays off the main thread. cancelUpdateState aborts a request
 * that is still in progress.
 */
package com.um.youpai.net;

import android.content.Context;

import com.um.http.UMVersion;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * UMUpdateStater：下载包统计上报
 */
class UMUpdateStater {
    HttpGet get;
    DefaultHttpClient client;

    void startUpdateState(Context context, String newVer, String newRbd) {
        String url = generateUrl(context, newVer, newRbd);
        if (url != null) {
            client = new DefaultHttpClient();
            get = new HttpGet(url);
            try {
                client.execute(get);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cancelUpdateState() {
        if (get != null && !get.isAborted()) {
            get.abort();
        }
        if (client != null) {
            client.clearRequestInterceptors();
        }
    }

    private String generateUrl(Context context, String newVer, String newRbd) {
        String urlStr = null;

        // A null context yields a null URL, and startUpdateState then sends nothing.
        if (context == null) {
            urlStr = null;

        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("http://download.track.example/track.aspx?")
                    .append(UMVersion.getInstance(context).getUrlParam())
                    .append("&nimei=")
                    .append(UMVersion.getIMEI(context)).append("&flag=1");
            urlStr = sb.toString();
        }

        return urlStr;
    }
}
