/*
 * Fetches shares by id, stores the server rows in the timeline database, then merges them with
 * localData and sorts the combined list newest first. After the usual header and count, each
 * record is read as id, time text, content, platform, thumbnail url and picture url.
 */
package com.um.youpai.net.packet;

import com.um.core.Config;
import com.um.http.OutPacket;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.tv.data.TimeLineBean;
import com.um.youpai.tv.utils.DateUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TimelineByIDInPacket extends BaseInPacket {
    private ArrayList<TimeLineBean> localData;
    public TimelineByIDInPacket(ArrayList<TimeLineBean> localData, YoupiUICallBack mBack, int mToken) {
        super(mBack, mToken);
        list=new ArrayList<TimeLineBean>();
        this.localData=localData;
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
        int count = acc.getInt();
        for (int i = 0; i < count; i++) {
            TimeLineBean bean = new TimeLineBean();
            bean.timeLineID = acc.getInt();
            String timeString = getString(acc, encoding);
            bean.createTime = DateUtils.getLongTime(timeString,
                    "yyyy-MM-dd HH:mm:ss");
            bean.shareContent = getString(acc, encoding);
            bean.shareSnsPlatform = getString(acc, encoding);
            bean.thumPicUrl = getString(acc, encoding);
            bean.picUrl = getString(acc, encoding);
            list.add(bean);
        }
        // Only server rows are inserted, and only when at least one came back and a database
        // helper exists. The local rows are appended afterwards, so they are not inserted again.
        if (list.size()>0&&Config.getDatabaseHelper()!=null) {
            Config.getDatabaseHelper().getTimeLineDB().insert(list);
        }
        list.addAll(localData);
        Collections.sort(list, new TimeLineBeanComparator());
    }

    public static class DaoTimeLineResponse {
        public ArrayList<TimeLineBean> daoResult = new ArrayList<TimeLineBean>();
    }
    public static class TimeLineBeanComparator implements Comparator<TimeLineBean> {
        public int compare(TimeLineBean p1, TimeLineBean p2) {
            // Sorts in descending order of createTime: a bean created at 200 comes before one at
            // 100, and equal times compare as 0.
            return p1.createTime>p2.createTime?-1:(p1.createTime<p2.createTime?1:0);
        }
    }
}
