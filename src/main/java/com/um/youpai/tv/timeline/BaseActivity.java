/*
 * Base for the timeline screens. It adds a layout inflation helper and one reused toast to
 * SearchDisabledActivity, and leaves key and creation handling to it.
 */
package com.um.youpai.tv.timeline;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.um.youpai.tv.SearchDisabledActivity;

/**
 * @description: Activity基类
 */
public class BaseActivity extends SearchDisabledActivity {

    /**
     * Passing no parent means the layout root's own layout params are not applied, so callers
     * attach the view themselves, as the list footers do.
     */
    protected View inflate(int resId) {
        return this.getLayoutInflater().inflate(resId, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 提供给子类重写
     */
    protected void afterCreate(Bundle savedInstanceState) {

    }

    /**
     * Made from the application context on the first showToast call, then reused. Each later call
     * updates its text and duration and shows it again instead of creating another toast.
     */
    private Toast mToast;

    protected void showToast(int resId, boolean isLongTime) {
        if (mToast == null) {
            mToast = Toast.makeText(this.getApplicationContext(), resId, !isLongTime ? Toast.LENGTH_SHORT
                    : Toast.LENGTH_LONG);
        } else {
            mToast.setDuration(!isLongTime ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            mToast.setText(resId);
        }
        mToast.show();
    }
}
