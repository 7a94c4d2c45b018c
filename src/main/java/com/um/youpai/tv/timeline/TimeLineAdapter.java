/*
 * Feeds a list view with timeline rows and keeps one row flagged as selected. setData keeps the
 * caller's list by reference, so addData appends into that same list. Each row is built by a
 * ViewHolder, which inflates the item layout and tags it with itself for reuse. On each bind the
 * holder loads the thumbnail, writes a colored "time | content" line with #topic# highlights,
 * draws the platform icons, and picks the background and mark from the item's isSelect flag.
 * select moves that flag and asks the list to redraw.
 */
package com.um.youpai.tv.timeline;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.core.Config;
import com.um.youpai.tv.R;
import com.um.youpai.tv.data.TimeLineBean;
import com.um.youpai.tv.utils.BitmapUtil;
import com.um.youpai.tv.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeLineAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<TimeLineBean> mDatas;
    private Context mContext;
    /**
     * Index of the row whose isSelect is set, or -1 when none is.
     */
    private int mPosition = -1;
    public TimeLineAdapter(Context c) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and isEmpty relies on this.
        return mDatas == null? 0 : mDatas.size();
    }

    @Override
    public TimeLineBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the items' timeLineID, so the placeholder row from TimelineActivity gets
        // -99999.
        return mDatas.get(position).timeLineID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A non-null convertView was built by a ViewHolder, whose constructor tags the row's root
        // with that holder. A null one means a fresh row must be inflated.
        if(convertView == null) {
            holder = new ViewHolder();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(getItem(position));
        return holder.getView();
    }

    /**
     * A new list forgets the row flagged in the old one, so the next select clears nothing in it.
     */
    public void setData(List<TimeLineBean> mDatas) {
        if (this.mDatas != mDatas) {
            mPosition = -1;
        }
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * A null list on either side is ignored, and so is an empty addition. addAll writes into the
     * list given to setData, so that caller's list grows too.
     */
    public void addData(List<TimeLineBean> mDatas) {
        if(this.mDatas != null && mDatas != null) {
            if(mDatas.size() > 0) {
                this.mDatas.addAll(mDatas);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps one row flagged: the previous one is cleared before the new one is set. Out-of-range
     * positions and the current position are ignored; mPosition starts at -1, and again with each
     * new list, so the first call clears nothing.
     */
    public void select(int position) {
        if(mDatas != null && mDatas.size() > 0 && position != mPosition) {
            if(position >= 0 && position < mDatas.size()) {
                if(mPosition >= 0) {
                    mDatas.get(mPosition).isSelect = false;
                }
                mDatas.get(position).isSelect = true;
                notifyDataSetChanged();

                mPosition = position;
            }
        }
    }
    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    public class ViewHolder {
        /**
         * Inflation happens in the field initializer, before the constructor body runs, so parent
         * already exists when the constructor tags it and looks up the child views.
         */
        private View parent = mInflater.inflate(R.layout.timeline_item, null);
        private TextView shareOpenText;
        private ImageView thumImg;
        private ImageView openresultImg;

        private View content;
        private ImageView mMark;

        public View getView() {
            return parent;
        }

        private TimeLineBean tlb;

        public View getContentView() {
            return content;
        }

        private TextView dateView;

        public ViewHolder() {
            parent.setTag(this);
            content = parent.findViewById(R.id.content);

            shareOpenText = (TextView) parent.findViewById(R.id.weibo_timeline_list_content);

            thumImg = (ImageView) parent.findViewById(R.id.weibo_timeline_list_item_image);

            openresultImg = (ImageView) parent.findViewById(R.id.weibo_timeline_list_item_sina);

            mMark = (ImageView) parent.findViewById(R.id.mark);
        }

        public void setData(TimeLineBean data) {
            if(mDatas != null && mDatas.size() > 0) {
                // "r" is treated like a missing URL and gets the default picture; the placeholder
                // row built by TimelineActivity uses it. A real URL shows one drawable while
                // loading and another on error.
                if(!TextUtils.isEmpty(data.thumPicUrl)&&!data.thumPicUrl.equals("r")) {
                    Config.Instance().getImageLoader().loadImage(data.thumPicUrl,
                            thumImg,
                            mContext.getResources().getDrawable(R.drawable.img_timelin_down),
                            mContext.getResources().getDrawable(R.drawable.img_timeline_error));
                } else {
                    // A recycled row drops the previous item's picture and URL tag, so neither
                    // stays nor blocks that URL's reload later.
                    thumImg.setTag(null);
                    thumImg.setImageResource(R.drawable.timeline_item_default);
                }
                String time = "";
                // A createTime of zero or less leaves the time empty. The placeholder row's
                // negative value therefore makes its text start straight with the separator.
                if(data.createTime > 0) {
                    time = DateUtils.formatUnitTime(data.createTime).toString();
                }
                String timeSeparator = "  |  ";
                String shareContent =  data.shareContent;

                // Example: with an empty time and content "#a#b", totalText is "  |  #a#b" and the
                // topic scan starts at index 5.
                String totalText = time + timeSeparator + shareContent;

                SpannableStringBuilder styles = new SpannableStringBuilder(totalText);
                // The time and the separator get the same color. With an empty time the first span
                // covers nothing.
                styles.setSpan(new ForegroundColorSpan(0xff6d571d),0,time.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                styles.setSpan(new ForegroundColorSpan(0xff6d571d),time.length(),time.length() + timeSeparator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                setTopicColor(styles, totalText, time.length() + timeSeparator.length());
                shareOpenText.setText(styles);
                ArrayList<Integer> lists = new ArrayList<Integer>();

                parserOpenResult(lists,data.shareSnsPlatform);
                // The icon strip is only replaced when at least one known code is present.
                if(lists.size() > 0) {
                    openresultImg.setImageBitmap(BitmapUtil.createHorizontalIcon(mContext,lists));
                }
                // The placeholder's id forces the default thumbnail here as well, after any load
                // started above.
                if(data.timeLineID == -99999) {
                    thumImg.setImageResource(R.drawable.timeline_item_default);
                }
                // isSelect is set by the adapter's select, so this chooses between the highlighted
                // look and the normal one.
                if(data.isSelect){
                    content.setBackgroundResource(R.drawable.bg_timeline_left_content);
                    mMark.setImageResource(R.drawable.img_timeline_left);
                }else{
                    content.setBackgroundResource(R.drawable.weibo_share_history_bg);
                    mMark.setImageResource(R.drawable.weibo_share_history_timeline);
                }
                tlb = data;
            }
        }

        /**
         * Colors each #...# pair from firstLength on. The closing # is looked for from startIndex
         * + 2, so a topic needs at least one character between its marks and "##" is not one. An
         * unmatched # ends the scan.
         */
        private void setTopicColor(SpannableStringBuilder style,String str,int firstLength) {
            String Tag = "#";
            int startIndex = firstLength;
            int endIndex = firstLength;
            while(startIndex != -1 && endIndex != -1) {
                startIndex = str.indexOf(Tag,startIndex);
                endIndex = str.indexOf(Tag,startIndex + Tag.length() + 1 );
                if(startIndex == -1 || endIndex == -1) {
                    break;
                }
                // Example: in "  |  #ab#x" from index 5, start is 5 and the close is searched from
                // 7 and found at 8, so indexes 5 to 9 are colored. The next search from 9 finds no
                // # and the loop stops.
                style.setSpan(new ForegroundColorSpan(0xff6d571d), startIndex, endIndex + Tag.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndex = endIndex + Tag.length();
            }

        }
        /**
         * Codes come comma separated; "1", "2", "3" and "5" each add one icon id, while "4" and
         * any other token add nothing. A null or empty string adds nothing. Example: "1,2,5,3"
         * yields four ids, in the order 1, 2, 5, 3.
         */
        private void parserOpenResult (ArrayList<Integer> lists,String openstr) {
            if(!TextUtils.isEmpty(openstr)) {
                String[] strArray = openstr.split(",");
                for (int i =0; i < strArray.length; i ++) {
                    String s = strArray[i];
                    if("1".equals(s)){
                        lists.add(R.drawable.weibo_share_sina_sync_icon);
                    } else if("2".equals(s)) {
                        lists.add(R.drawable.weibo_share_tencent_sync_icon);
                    } else if("3".equals(s)) {
                        lists.add(R.drawable.weibo_share_qqzone_sync_icon);
                    } else if("4".equals(s)) {

                    } else if("5".equals(s)) {
                        lists.add(R.drawable.weibo_share_renren_sync_icon);
                    }
                }
            }
        }
    }
}
