/*
 * Builds the data-report upload as tagged byte arrays. It first writes common tags for the
 * account, the version parameters, the current time and a signature. DataReport.writeData then
 * appends the report data to the same packet before the bytes go to the stream. The request goes
 * over plain http, with the path chosen by test mode.
 */
package com.um.youpai.net.packet;

import android.content.Context;

import com.um.account.packet.UMAccountOutPacket;
import com.um.http.UMVersion;
import com.um.youpai.tv.utils.DataReport;
import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.tv.utils.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;

public class ReportDataOutPacket extends UMAccountOutPacket {
    private String mAccounter;

    protected static final String HOST = IConstants.TEST_SERVICE ? "test.host.example" : "service.host.example";
    protected static final int PORT = IConstants.TEST_SERVICE ? 9003 : -1;

    protected ReportDataOutPacket() {
        // Passes 2048 to the UMAccountOutPacket constructor, which takes a size value here.
        super(2048);
        mAccounter = "0";
    }

    public ReportDataOutPacket(String accounter) {
        super(2048);
        // A null or empty account falls back to "0". For example, "" and null both send tag 1 as
        // "0".
        mAccounter = accounter == null || accounter.length() <= 0 ? "0" : accounter;
    }

    private void putCommonParam(Context context) {
        // getBytes() uses the platform default charset.
        byte[] mByte = mAccounter.getBytes();
        putByteArray(1, mByte);
        mByte = "0".getBytes();
        putByteArray(2, mByte);
        // Tag 3 carries the version's URL parameter string from UMVersion for this context.
        UMVersion version = UMVersion.getInstance(context);
        mByte = version.getUrlParam().getBytes();
        putByteArray(3, mByte);
        String now = Util.transforCurTime("yyyy-MM-dd HH:mm:ss"); // one time for tags 4, 5 and 256
        mByte = now.getBytes();
        putByteArray(4, mByte);
        // signature: double upper-case MD5 of product id + current time
        String tempString = String.format("%s%s", "<PRODUCT_ID>",
                now);
        // The inner digest is upper-cased before it is hashed again, and the outer one is
        // upper-cased too, so both stages produce upper-case hex.
        mByte = Util.MD5String(Util.MD5String(tempString).toUpperCase()).toUpperCase().getBytes();
        putByteArray(5, mByte);
        mByte = "<PRODUCT_ID>".getBytes();
        putByteArray(6, mByte);
        mByte = now.getBytes();
        putByteArray(256, mByte);
    }

    @Override
    public boolean fillData(OutputStream output, Context context) throws IOException {
        // The common tags must be written before DataReport adds the report data, so they come
        // first in the body.
        putCommonParam(context);
        DataReport.writeData(context, mAccounter, this);
        writeInOutStream(output);
        return true;
    }

    @Override
    protected String getFile() {
      // The test service uses a path under /DynamicAction, while production uses /Report.axd at
      // the root.
      return IConstants.TEST_SERVICE?"/DynamicAction/Report.axd":"/Report.axd";
    }

    @Override
    public URL serviceURL(Context context) throws ProtocolException, IOException {
        String params = getGeneralParams(context).replaceAll(" ", "%20");
        // Uses plain http with no /youpai prefix. A production port of -1 means java.net.URL uses
        // the http default, port 80.
        return new URL("http", HOST, PORT, Util.appendString(
                getFile(), "?",
                params));
    }
}
