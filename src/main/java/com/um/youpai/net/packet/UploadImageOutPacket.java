/*
 * Serializes one image upload into the packet body and reports upload progress to the
 * ProgressCallBack on the main thread. fillData writes the metadata fields, then streams the file
 * in 7 KB chunks, mapping bytes read onto 0 to 50 percent. Once the body is written, a message
 * that re-posts itself moves the value from 50 up to 95, until stopVirtualUpdate clears the queue.
 * The image's current position is shared state: fillData advances it, and in a later getFile and
 * setRequestProperty pass a non-zero position is treated as a resumed upload, which builds a
 * length query from the general parameters.
 */
package com.um.youpai.net.packet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.um.youpai.net.ProgressCallBack;
import com.um.youpai.tv.data.UMImage;
import com.um.youpai.tv.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UploadImageOutPacket extends BaseOutPacket implements Handler.Callback {
    
    private UMImage mImage;
    /**
     * Taken from the calling thread's CPU time in milliseconds, cast to int, and sent as the
     * second integer of the body.
     */
    private int clientTag;
    private String mUserID;
    private ProgressCallBack mCallBack;
    private int mEngineId;
    /**
     * Bound to the main looper with this object as callback, so handleMessage and the
     * ProgressCallBack run on the main thread, whichever thread calls fillData.
     */
    private final Handler mainHandler;

    public UploadImageOutPacket(UMImage image, String userId, ProgressCallBack callBack) {
        this.mImage = image;
        clientTag = (int) SystemClock.currentThreadTimeMillis();
        mUserID = userId;
        mCallBack = callBack;
        mainHandler = new Handler(Looper.getMainLooper(), this);
    }

    public void setEngineId(int engineId) {
        mEngineId = engineId;
    }

    /**
     * Set by getFile only when a resume is detected; setRequestProperty reads it as the query
     * string.
     */
    private String generalPar = null;
    /**
     * Percentage for the simulated phase; it starts at 50, where real read progress ends.
     */
    private int progress = 50;
    @Override
    public boolean fillData(OutputStream output, Context context) throws IOException {
        putInteger(VERSION);
        putInteger(clientTag);
        putInteger(0);
        putString(mUserID);
        putLong(mImage.getParentId());
        putInteger(1);
        putString(mImage.getName());
        putString(mImage.getType());
        putString(mImage.getDescription());
        String path = mImage.getPath();
        File file = new File(path);
        byte[] temp = new byte[7*1024];
        
        long size = file.length();
        mImage.setSize(size);
        putInteger((int) (size));
        FileInputStream fis = new FileInputStream(file);
        int total = 0;
        // For an empty file the first read returns -1, so the loop ends before the division by
        // size is ever reached.
        while (true) {
            int readIndex = fis.read(temp);
            if (readIndex <= 0) {
                break;
            } else {
                putByteArrayNoLength(temp, 0, readIndex);
                total += readIndex;
                mImage.setCurrentPos(total);
                // Reading fills the first half of the bar: a 14336-byte file read in two 7168-byte
                // chunks posts 25 and then 50.
                mainHandler.obtainMessage(PROGRESS_READ_DATA, (int)(total * 50 / size), 0).sendToTarget();
            }
        }
        fis.close();
        Log.i("Time", Util.transforTime(mImage.getShootingTime(),"yyyy-MM-dd HH:mm:ss"));
        putString(Util.transforTime(mImage.getShootingTime(), "yyyy-MM-dd HH:mm:ss"));
        writeInOutStream(output);
        // Starts the simulated phase only after the whole body has been handed to
        // writeInOutStream.
        mainHandler.obtainMessage(PROGRESS_VIRTUAL).sendToTarget();
        return true;
    }

    @Override
    public String getFile(Context context) {
        // A non-zero current position means fillData already streamed bytes for this image, so the
        // general parameters are kept for the length query.
        if (mImage != null && mImage.getCurrentPos() > 0) {
            generalPar = getGeneralParams(context);
        }
        return "/Photos/Upload.aspx";
    }
    private static final int PROGRESS_READ_DATA = 1;
    private static final int PROGRESS_VIRTUAL = 2;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == PROGRESS_READ_DATA) {
            mCallBack.onProgressUp(msg.arg1, mImage, mEngineId);
            mImage.setProgress(msg.arg1);
        } else {
            // Each step adds 1 and posts itself again 3000 ms later. Going from 51 to 95 therefore
            // takes 44 more steps, about 132 seconds, unless stopVirtualUpdate runs first.
            if (progress < 95) {
                progress++;
                mImage.setProgress(progress);
                mCallBack.onProgressUp(progress, mImage, mEngineId);
                mainHandler.sendEmptyMessageDelayed(PROGRESS_VIRTUAL, 3000);
            }
        }
        return false;
    }

    /**
     * 发送完成后去掉后续任务
     */
    protected void stopVirtualUpdate() {
        // A null token removes every pending message, including any queued read-progress messages.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setRequestProperty(HttpURLConnection httpConn)
            throws SocketTimeoutException, IOException {
        long currentPos = mImage.getCurrentPos();
        // Only on a resumed upload: the length-query connection is configured here, before the
        // base class sets up the main connection.
        if (currentPos > 0) {
            try {
                URL url = new URL("http",
                        HOST, PORT, "/Photo/QueryUploadLength.aspx?" + generalPar);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
                conn.setRequestProperty("Charset", "UTF-8");
            } catch (Exception e) {
            }
        }
        super.setRequestProperty(httpConn);
    }

}
