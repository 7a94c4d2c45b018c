/*
 * Decodes a page of shared items from the list reply into TimeLineBean objects collected in list.
 * It first reads the header of version, integer code and message, then a count and that many
 * records.
 */
package com.um.youpai.net.packet;

import android.util.Log;

import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.tv.data.TimeLineBean;
import com.um.youpai.tv.utils.DateUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ShareGetListInPacket extends BaseInPacket {
    public ShareGetListInPacket(YoupiUICallBack mBack, int mToken) {
        super(mBack, mToken);
        list=new ArrayList<TimeLineBean>();
    }
    public ArrayList<TimeLineBean> list;

    @Override
    public void httpResponse(ByteBuffer readBuffer, String encoding,
            boolean isCrpty, boolean responseFinish, int engineId, OutPacket out) {
        ByteBuffer acc = readBuffer;
        acc.flip();
        mVersion = acc.getInt();
        responseCode = acc.getInt();
        responseMes = getString(acc, encoding);
        // Each record carries, in order, the create time as text, the content, the platform, the
        // thumbnail url, the picture url and finally an integer id. The reply parsed in
        // TimelineByIDInPacket uses a different order, with the id first.
        int count=acc.getInt();
        for(int i=0;i<count;i++){
            TimeLineBean bean=new TimeLineBean();
            String tmpTimeString=getString(acc, encoding);
            bean.createTime=DateUtils.getLongTime(tmpTimeString, "yyyy-MM-dd HH:mm:ss");
            bean.shareContent=getString(acc, encoding);
            bean.shareSnsPlatform=getString(acc, encoding);
            bean.thumPicUrl=getString(acc, encoding);
            bean.picUrl=getString(acc, encoding);
            bean.timeLineID=acc.getInt();
            Log.i("ShareActivity", "thumbpic is "+bean.thumPicUrl+"  picurl="+bean.picUrl);
            list.add(bean);
        }
    }

    public ArrayList<TimeLineBean> getList() {
        return list;
    }

}
