/*
 * Hosts a five-tab settings screen. Each of five buttons highlights itself, resets the other
 * buttons' backgrounds and asks a shared ViewStrategy to show its tab inside the tabcontent frame.
 * The starting tab and the isFinish flag come from the launching intent's extras, read in onCreate
 * before init builds the strategy and shows that tab. getAbstractView creates tab views only when
 * the strategy reports that it holds none for that index yet. Activity results and key presses
 * then go to whichever view the strategy reports as current.
 */
package com.um.youpai.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.um.youpai.tv.more.view.AboutView;
import com.um.youpai.tv.more.view.AccountView;
import com.um.youpai.tv.more.view.IdeaView;
import com.um.youpai.tv.more.view.ShareManagerView;
import com.um.youpai.tv.more.view.UpdateView;
import com.um.youpai.tv.timeline.BaseActivity;
import com.um.youpai.widget.AbstractView;
import com.um.youpai.widget.ViewStrategy;

/**
 * 更多界面，包括账号管理、分屏管理、软件更新、意见反馈、关于操作酷视
 */
public class MoreActivity extends BaseActivity {
    public final static int TAB_ACCOUNT = 1;// 账号管理
    public final static int TAB_SHARE = 2; // 分屏设置
    public final static int TAB_UPDATE = 3; // 软件更新
    public final static int TAB_IDEA = 4; // 意见返回界面
    public final static int TAB_ABOUT = 5; // 关于
    /**
     * Intent extra key for the index of the tab to open first; when the extra is absent,
     * TAB_ACCOUNT is used.
     */
    public static final String SWITCH = "SWITCH_TAB";
    /**
     * Intent extra key for a boolean that is copied into isFinish; when the extra is absent, the
     * value is false.
     */
    public static final String ISVAL = "ISVAL";
    /**
     * Public and static, so it can be reached without a reference to this activity; every init
     * replaces it with a strategy bound to the newest instance's tabcontent frame.
     */
    public static ViewStrategy mStrategy; // ViewStrategy实例
    /**
     * Static and overwritten from the intent on every onCreate, so it holds the value from the
     * most recently created MoreActivity.
     */
    public static boolean isFinish = false;
    private Button accountMgr, shareMgr, updateCheck, ideaBack, about;
    private int switchTab = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Intent intent = getIntent();
        switchTab = intent.getIntExtra(SWITCH, TAB_ACCOUNT);
        isFinish = intent.getBooleanExtra(ISVAL, false);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_more, menu);
        return true;
    }

    private void init() {
        mStrategy = new ViewStrategy(this, (FrameLayout) findViewById(R.id.tabcontent));
        accountMgr = (Button) findViewById(R.id.account_mgr);
        shareMgr = (Button) findViewById(R.id.share_mgr);
        updateCheck = (Button) findViewById(R.id.update_check);
        ideaBack = (Button) findViewById(R.id.idea_back);
        about = (Button) findViewById(R.id.about);
        // All five indices are registered before the first switchToTab call, so every tab that a
        // button can request is known to the strategy.
        mStrategy.addTab(TAB_ACCOUNT);
        mStrategy.addTab(TAB_SHARE);
        mStrategy.addTab(TAB_UPDATE);
        mStrategy.addTab(TAB_IDEA);
        mStrategy.addTab(TAB_ABOUT);
        // Only the account start tab gets its highlight set here; any other start tab is shown
        // without changing the buttons' backgrounds from the layout.
        if (switchTab == TAB_ACCOUNT) {
            accountMgr.setBackgroundResource(R.drawable.bg_more_top_pressed);
            shareMgr.setBackgroundResource(R.drawable.bg_more_midd);
            updateCheck.setBackgroundResource(R.drawable.bg_more_midd);
            ideaBack.setBackgroundResource(R.drawable.bg_more_midd);
            about.setBackgroundResource(R.drawable.bg_more_bottom);
        }
        // Shows the requested start tab; an index outside 1..5 still gets an AboutView from
        // getAbstractView's default case.
        switchToTab(switchTab);
        // Each listener sets the same five backgrounds and differs only in which button gets the
        // pressed drawable. The top, middle and bottom drawables follow each button's place in the
        // column, so reordering the buttons means editing all five listeners and the start-up
        // block above.
        accountMgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMgr.setBackgroundResource(R.drawable.bg_more_top_pressed);
                shareMgr.setBackgroundResource(R.drawable.bg_more_midd);
                updateCheck.setBackgroundResource(R.drawable.bg_more_midd);
                ideaBack.setBackgroundResource(R.drawable.bg_more_midd);
                about.setBackgroundResource(R.drawable.bg_more_bottom);
                switchToTab(TAB_ACCOUNT);
            }
        });
        shareMgr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMgr.setBackgroundResource(R.drawable.bg_more_top);
                shareMgr.setBackgroundResource(R.drawable.bg_more_midd_pressed);
                updateCheck.setBackgroundResource(R.drawable.bg_more_midd);
                ideaBack.setBackgroundResource(R.drawable.bg_more_midd);
                about.setBackgroundResource(R.drawable.bg_more_bottom);
                switchToTab(TAB_SHARE);
            }
        });
        updateCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMgr.setBackgroundResource(R.drawable.bg_more_top);
                shareMgr.setBackgroundResource(R.drawable.bg_more_midd);
                updateCheck.setBackgroundResource(R.drawable.bg_more_midd_pressed);
                ideaBack.setBackgroundResource(R.drawable.bg_more_midd);
                about.setBackgroundResource(R.drawable.bg_more_bottom);
                switchToTab(TAB_UPDATE);
            }
        });
        ideaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMgr.setBackgroundResource(R.drawable.bg_more_top);
                shareMgr.setBackgroundResource(R.drawable.bg_more_midd);
                updateCheck.setBackgroundResource(R.drawable.bg_more_midd);
                ideaBack.setBackgroundResource(R.drawable.bg_more_midd_pressed);
                about.setBackgroundResource(R.drawable.bg_more_bottom);
                switchToTab(TAB_IDEA);
            }
        });
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMgr.setBackgroundResource(R.drawable.bg_more_top);
                shareMgr.setBackgroundResource(R.drawable.bg_more_midd);
                updateCheck.setBackgroundResource(R.drawable.bg_more_midd);
                ideaBack.setBackgroundResource(R.drawable.bg_more_midd);
                about.setBackgroundResource(R.drawable.bg_more_bottom_pressed);
                switchToTab(TAB_ABOUT);
            }
        });
    }

    /**
     * Passes false as the strategy's third argument on every switch; the view passed is null when
     * the strategy already counts a view for that tab.
     */
    private void switchToTab(int tab) {
        mStrategy.switchToTab(tab, getAbstractView(tab), false);
    }

    /**
     * 获得AbstractView抽象类的实例
     *
     * @param tab 索引
     * @return AbstractView
     */
    private AbstractView getAbstractView(int tab) {
        AbstractView view = null;
        // A count above zero means the strategy already holds a view for this tab, so null is
        // returned and no second instance is built. For example, the first click on TAB_IDEA
        // builds an IdeaView, and a later click returns null.
        int size = mStrategy.getTabViewCount(tab);
        if (size > 0) {
            return view;
        }
        switch (tab) {
            case TAB_ACCOUNT:
                view = new AccountView(this);
                break;
            case TAB_SHARE:
                view = new ShareManagerView(this);
                break;
            case TAB_UPDATE:
                view = new UpdateView(this);
                break;
            case TAB_IDEA:
                view = new IdeaView(this);
                break;
            case TAB_ABOUT:
                view = new AboutView(this);
                break;
            // Any unknown index falls back to the about page.
            default:
                view = new AboutView(this);
                break;
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is not called, so the current tab view is the only receiver of the result.
        AbstractView view = mStrategy.getCurrentView();
        view.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AbstractView view = mStrategy.getCurrentView();
        // The tab view sees the key first. The activity's default key handling runs only when the
        // view returns true; a false from the view is returned unchanged, so the key is reported
        // as not consumed.
        boolean val = view.onKeyDown(keyCode, event);
        if (val) {
            val = super.onKeyDown(keyCode, event);
        }
        return val;
    }
}
