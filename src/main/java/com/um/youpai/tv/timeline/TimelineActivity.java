/*
 * Shows the signed-in user's share timeline in a list with pull-to-refresh and paging. Without an
 * account, a dialog leads to MoreActivity, and a successful return from it starts loading. A
 * refresh fetches page one through the synchronous request, whose callback stores the result in
 * mTimeList before onAfterRefresh hands that list to the adapter. Scrolling near the end fetches
 * the next page through the asynchronous request, using the last row's createTime as the cursor.
 * mLoading, mHasMore and mPage are shared by these paths and decide whether another page is
 * requested and whether results replace or extend the rows.
 */
package com.um.youpai.tv.timeline;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.um.core.Config;
import com.um.http.NetUtil;
import com.um.http.OutPacket;
import com.um.youpai.net.YouPaiManager;
import com.um.youpai.net.YoupiUICallBack;
import com.um.youpai.net.packet.BaseInPacket;
import com.um.youpai.net.packet.ShareGetListInPacket;
import com.um.youpai.tv.MoreActivity;
import com.um.youpai.tv.R;
import com.um.youpai.tv.data.TimeLineBean;
import com.um.youpai.tv.share.SimpleDialog;
import com.um.youpai.widget.pull2ref.OnRefreshListener;
import com.um.youpai.widget.pull2ref.VerticalPullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TimelineActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private VerticalPullToRefreshLayout mPullToRefreshLayout;
    private static final int REQUEST_LOGIN = 2000;
    private ListView mTimeListView;
    private TimeLineAdapter mAdapter;
    private List<TimeLineBean> mTimeList;
    private TextView mContent;
    //更多
    private View mFooterMore;
    //无数据
    private View mFooterNoData;
    /**
     * Set from the size of the last page received; scroll paging only runs while this is true.
     */
    private boolean mHasMore = false;
    /**
     * True from beforeDataLoad until afterDataLoad or the asynchronous error handler clears it,
     * which blocks a second page request in the meantime.
     */
    private boolean mLoading;
    /**
     * Last row index chosen by focus. The key listener scrolls one row past it.
     */
    private int mPosition;
    /**
     * At 1, the next afterDataLoad replaces the rows. The asynchronous success raises it first, so
     * later pages are appended.
     */
    private int mPage = 1;
    private YouPaiManager mApiMgr = new YouPaiManager(null, this);

    private final int TOKEN_QUERY_DB_UP_BEFORE = 100;
    private final int TOKEN_QUERY_DB_UP_AFTER = 101;
    private final int TOKEN_QUERY_DB_DOWN = 103;
    private final int TOKEN_QUERY_NET_UP_BEFORE = 200;
    private final int TOKEN_QUERY_NET_UP_AFTER = 201;
    private final int TOKEN_QUERY_NET_DOWN = 203;
    /**
     * A page of exactly this size sets mHasMore, and a shorter one ends paging. For example, 15
     * rows allow another request, while 9 rows do not.
     */
    private final int PER_PAGESIZE = 15;
    private SimpleDialog mSimpleDialog;
    private ImageView mFragImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        // With no account, the dialog's enter action opens MoreActivity with ISVAL set and waits
        // for REQUEST_LOGIN in onActivityResult.
        if (Config.getUser().getAccount() == null) {
            mSimpleDialog = new SimpleDialog(this, R.string.about, R.string.share_login_content,
                    R.string.timeline_next_tip, R.string.share_login_info, new SimpleDialog.OnEnterCallback() {
                @Override
                public void onEnter() {
                    Intent intent = new Intent(TimelineActivity.this, MoreActivity.class);
                    intent.putExtra(MoreActivity.ISVAL,true);
                    startActivityForResult(intent,REQUEST_LOGIN);
                }
            }, null);
            mSimpleDialog.show();
        }

        mFragImage = (ImageView)findViewById(R.id.fragmentImage);
        mTimeListView = (ListView) findViewById(R.id.list);
        mTimeListView.setScrollingCacheEnabled(false);
        mTimeListView.setSelected(true);
        mTimeListView.setCacheColorHint(0);
        mTimeListView.setFadingEdgeLength(0);
        mTimeListView.setHeaderDividersEnabled(false);
        mTimeListView.setOnScrollListener(this);
        mTimeListView.setDivider(null);
        //加载更多
        mFooterMore = inflate(R.layout.footer_view_more);
        mFooterMore.setVisibility(View.GONE);
        // Two footers are always added, so getFooterViewsCount is 2 in the scroll check.
        mTimeListView.addFooterView(mFooterMore);

        //无数据
        mFooterNoData = inflate(R.layout.footer_view_no_data);
        mFooterNoData.setVisibility(View.GONE);
        mTimeListView.addFooterView(mFooterNoData);
        mTimeListView.setHeaderDividersEnabled(false);
        mTimeListView.setFooterDividersEnabled(false);
        mTimeListView.setFastScrollEnabled(true);
        mAdapter = new TimeLineAdapter(this);
        mTimeListView.setAdapter(mAdapter);
        // The list starts with one placeholder row, shown until a refresh returns rows. mHasMore
        // is still false, so scrolling does not page from it.
        mTimeList = new ArrayList<>();
        mTimeList.add(createPlaceholderRow());
        mAdapter.setData(mTimeList);
        mPullToRefreshLayout = (VerticalPullToRefreshLayout) this.findViewById(R.id.p2r_layout);
        mPullToRefreshLayout.setOnPullDownRefreshListener(new OnRefreshListener.Standard() {
            @Override
            public void onBeforeRefresh() {
                beforeDataLoad();
            }

            @Override
            public void refreshInBackground() {
                if (!NetUtil.isNetConnected(TimelineActivity.this)) {
                    Toast.makeText(TimelineActivity.this, getString(R.string.detect_internet),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Resetting the page makes afterDataLoad replace the rows instead of
                    // appending. The current time is sent as the cursor for the newest rows.
                    mPage = 1;
                    mApiMgr.shareGetListBySyn(getUmID(), PER_PAGESIZE, System.currentTimeMillis(), 0, TOKEN_QUERY_NET_UP_BEFORE,
                            youpaiListenerBySyn);
                }
            }

            @Override
            public void onAfterRefresh() {
                // mTimeList now holds the fetched page if it was non-empty, and otherwise whatever
                // it held before.
                afterDataLoad(mTimeList);
            }
        });
        mTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are subtracted first. An index past the adapter's rows means a
                // footer was clicked, which starts a reload unless one is already running.
                position = position - mTimeListView.getHeaderViewsCount();
                Log.e("position","------>"+position);
                if(position >= 0){
                    if (position > mAdapter.getCount() - 1) {
                        if (!mLoading) {
                            View footerProgressBar = view.findViewById(R.id.progress);
                            if (footerProgressBar != null) {
                                footerProgressBar.setVisibility(View.VISIBLE);
                            }
                            mPullToRefreshLayout.startLoading();
                        }
                    } else {
                        TimeLineBean tl = mAdapter.getItem(position);
                        if(tl != null){
                            if(Config.getUser().getAccount() != null){
                                Animation a = AnimationUtils.loadAnimation(TimelineActivity.this, R.anim.timeline_fragment_anim);
                                // The placeholder's picUrl "r" skips loading, so the animation
                                // plays on whatever the image view already shows. Nothing happens
                                // without an account.
                                if(!tl.picUrl.equals("r")){
                                    Config.Instance().getImageLoader().loadImage(tl.picUrl,
                                            mFragImage,
                                            getResources().getDrawable(R.drawable.one),
                                            getResources().getDrawable(R.drawable.img_timeline_error));
                                }
                                mFragImage.startAnimation(a);
                            }

                        }
                    }
                }
            }
        });

        mTimeListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs for every key event that reaches the list, both down and up. Returning
                // false lets the list still handle the key as usual.
                if(mPosition > 0 && (mPosition + 1 < mAdapter.getCount())) {
                    mTimeListView.smoothScrollToPosition(mPosition + 1);
                }
                return false;
            }
        });
        mTimeListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Log.e("position","position" + (position - mTimeListView.getHeaderViewsCount())+ "------>"+position);
                position = position - mTimeListView.getHeaderViewsCount();
                // With an account and a row in range, the index is remembered and that row is
                // flagged. Focus landing on a footer scrolls back to the last row chosen.
                if (Config.getUser().getAccount() != null&& position < mAdapter.getCount()) {
                    mPosition = position;
                    mAdapter.select(position);
                } else {
                    if (position >= mAdapter.getCount()) {
                        mTimeListView.smoothScrollToPosition(mPosition);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The first load only starts with an account. Without one it waits for onActivityResult.
        if (Config.getUser().getAccount() != null) {
            if (!NetUtil.isNetConnected(this)) {
                Toast.makeText(this, getString(R.string.detect_internet),Toast.LENGTH_LONG).show();
            } else {
                mPullToRefreshLayout.startLoading();
            }
        }

    }
    private TimeLineBean createPlaceholderRow () {
        TimeLineBean tl = new TimeLineBean();
        tl.timeLineID = -99999;
        // The value is below zero, so the adapter shows no time for this row.
        tl.createTime = -2209017600000L;
        tl.shareContent = "#摩卡时光#分享时光的记忆，开启时光之旅";
        tl.shareSnsPlatform = "1,2,5,3";
        tl.picUrl = "r";
        tl.thumPicUrl = "r";
        return tl;
    }

    private void setTopicColor(SpannableStringBuilder style,String str,int firstLength) {
        String Tag = "#";
        int startIndex = firstLength;
        int endIndex = firstLength;
        while(startIndex != -1 && endIndex != -1) {
            startIndex = str.indexOf(Tag,startIndex);
            endIndex = str.indexOf(Tag,startIndex + Tag.length() + 1);
            if(startIndex == -1 || endIndex == -1) {
                break;
            }
            style.setSpan(new ForegroundColorSpan(0xff87786d), startIndex, endIndex + Tag.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = endIndex + Tag.length();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_timeline, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the dialog when one was created, and otherwise finishes. super still
        // receives the key in either case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSimpleDialog != null) {
                mSimpleDialog.cancel();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private void beforeDataLoad() {
        mLoading = true;

        // The progress footer is only shown when the adapter already has rows.
        if (mAdapter.getCount() > 0) {
            mFooterMore.setVisibility(View.VISIBLE);
            mFooterMore.findViewById(R.id.progress).setVisibility(
                    View.VISIBLE);
        }
    }

    /**
     * Page 1 replaces the rows and later pages are appended. A null list changes nothing, mLoading
     * included. Afterwards, the no-data container is shown only when the adapter is empty, the
     * more container is shown while mHasMore is true, and the progress is hidden.
     */
    private void afterDataLoad(List<TimeLineBean> list) {
        if (list != null) {
            if (mPage == 1) {
                mAdapter.setData(list);
            } else {
                mAdapter.addData(list);
            }
            mLoading = false;
            mFooterNoData.findViewById(R.id.container).setVisibility(
                    mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            mFooterMore.findViewById(R.id.container).setVisibility(
                    mHasMore ? View.VISIBLE : View.GONE);
            mFooterMore.findViewById(R.id.progress).setVisibility(
                    View.INVISIBLE);
        }
    }

    /**
     * Callback for the refresh request. Its success path does not touch views or mPage. It only
     * stores the page and sets mHasMore, leaving the display to onAfterRefresh.
     */
    private YoupiUICallBack.SimpleYouPaiUICallBack youpaiListenerBySyn = new YoupiUICallBack.SimpleYouPaiUICallBack() {
        @Override
        public void onNetError(int responseCode, String errorDesc, OutPacket out, int token) {
            super.onNetError(responseCode, errorDesc, out, token);
            Log.i("netError"," responseCode "+responseCode + " errorDesc "+errorDesc+"  OutPacket "+out.toString() + " token "+ token);
            // Posted with runOnUiThread because a view is changed here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFooterMore.findViewById(R.id.progress).setVisibility(
                            View.GONE);
                }
            });
        }

        @Override
        public void onSuccessful(BaseInPacket in, int token) {
            if (in instanceof ShareGetListInPacket) {
                ShareGetListInPacket ret = (ShareGetListInPacket) in;
                ArrayList<TimeLineBean> tempList = ret.getList();
                // A missing or empty list falls through to the default handler and leaves
                // mTimeList as it was.
                if (tempList != null && (tempList.size() > 0)) {
                    if (tempList.size() != PER_PAGESIZE) {
                        mHasMore = false;
                    } else {
                        mHasMore = true;
                    }
                    mTimeList = tempList;
                    return;
                }
            }
            super.onSuccessful(in,token);
        }

    };

    private YoupiUICallBack.SimpleYouPaiUICallBack youpaiListener = new YoupiUICallBack.SimpleYouPaiUICallBack() {
        @Override
        public void onNetError(int responseCode, String errorDesc,
                               OutPacket out, int token) {
            super.onNetError(responseCode, errorDesc, out, token);
            // Runs on the UI thread (asynchronous request). The next scroll to the end asks again.
            // INVISIBLE, as in afterDataLoad, leaves the footer's layout alone: a new layout would
            // call onScroll, which would ask again at once.
            mLoading = false;
            mFooterMore.findViewById(R.id.progress).setVisibility(
                    View.INVISIBLE);
        }

        @Override
        public void onSuccessful(BaseInPacket in, int token) {
            if (in instanceof ShareGetListInPacket) {
                ShareGetListInPacket ret = (ShareGetListInPacket) in;
                // Declared final so the posted Runnable can read it.
                final ArrayList<TimeLineBean> tempList = ret.getList();
                if (tempList != null && (tempList.size() > 0)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Raised before afterDataLoad so this page is appended rather than
                            // replacing the rows. mHasMore follows the same page-size rule as the
                            // refresh.
                            mPage++;
                            if (tempList.size() != PER_PAGESIZE) {
                                mHasMore = false;
                            } else {
                                mHasMore = true;
                            }
                            afterDataLoad(tempList);
                        }
                    });
                    return;
                }
            }
            super.onSuccessful(in,token);
        }
    };

    @Override
    public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // While offline, every scroll callback shows the toast and requests nothing.
        if (!NetUtil.isNetConnected(this)) {
            Toast.makeText(this, getString(R.string.detect_internet),
                    Toast.LENGTH_LONG).show();
        } else {
            // Needs data rows besides headers and footers, and the last visible position within
            // two of the end. Example: 15 rows plus 2 footers make 17 items, and first visible 10
            // with 6 shown gives 18 > 17, so a page is requested.
            if ((totalItemCount - mTimeListView.getHeaderViewsCount() - mTimeListView.getFooterViewsCount()) > 0 && (firstVisibleItem + visibleItemCount + 2 > totalItemCount)) {
                //如果不在加载中，并且有更多页，才可以分页
                if (!mLoading && mHasMore) {
                    beforeDataLoad();
                    // After a refresh, mTimeList is the adapter's own list, so appended rows
                    // extend it and the cursor moves to the oldest loaded row. An empty list falls
                    // back to the current time.
                    long time = mTimeList.size() <=0 ? System.currentTimeMillis() : mTimeList.get(mTimeList.size() - 1).createTime;
                    mApiMgr.shareGetList(getUmID(), PER_PAGESIZE, time, 0, TOKEN_QUERY_NET_DOWN, youpaiListener);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    private String getUmID(){
        // "000000" is sent when no account is signed in.
        return Config.getUser().getAccount() != null ? Config.getUser().getAccount().getUMNO() : "000000";
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the login screen, with an account now present, starts a load.
        if(requestCode == REQUEST_LOGIN && resultCode == RESULT_OK){
            if(Config.getUser().getAccount() != null)
            {
                mPullToRefreshLayout.startLoading();
            }
        }
    }


}
