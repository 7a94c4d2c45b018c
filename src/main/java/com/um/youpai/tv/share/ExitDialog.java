/*
 * Shows a confirmation dialog with OK and Cancel buttons, whose title and message come from string
 * resource ids passed to the constructor. The constructor stores the ids and callbacks and then
 * builds the view at once, so the layout, the width and the button listeners are all set before
 * the caller calls show(). A click on either button runs its callback, if one was given, and then
 * closes the dialog.
 */
package com.um.youpai.tv.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.um.youpai.tv.R;

public class ExitDialog extends Dialog implements View.OnClickListener {

    private int titleId;
    private int msgId;
    private OnEnterCallback onEnterCallback;
    private OnBackCallback onBackCallback;

    public ExitDialog(Context context ,int title, int msg,
                         OnEnterCallback callback, OnBackCallback onBackCallback) {
        super(context, R.style.common_dialog_no_transparent);
        titleId = title;
        msgId = msg;
        this.onEnterCallback = callback;
        this.onBackCallback = onBackCallback;
        initView();
    }

    public interface OnEnterCallback  {
        void onEnter();
    }

    public interface OnBackCallback {
        void onBack();
    }

    public void initView() {
        setContentView(R.layout.quit_activity);
        // The width is 70% of the shorter screen side, so the dialog fits in either orientation;
        // for a 1920x1080 display, min is 1080 and p.width becomes (int)(1080*0.7) = 756 pixels.
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int hight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int min = Math.min(width, hight);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = (int) (min *0.7);
        getWindow().setAttributes(p);
        TextView textTitle = (TextView)findViewById(R.id.text_title);
        // The fields hold resource ids, so setText(int) looks the strings up; an id with no
        // matching string resource throws when the dialog is built.
        textTitle.setText(titleId);
        TextView textMsg = (TextView)findViewById(R.id.text_msg);
        textMsg.setText(msgId);
        Button btnOk = (Button)findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        Button btnCancle = (Button)findViewById(R.id.btn_cancel);
        btnCancle.setOnClickListener(this);
        onStart();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id decides which callback runs.
        switch (v.getId()) {
            case R.id.btn_ok:
                if(onEnterCallback != null)
                    onEnterCallback.onEnter();
                break;
            case R.id.btn_cancel:
                if(onBackCallback != null)
                    onBackCallback.onBack();
                break;
        }
        // This runs after every click, and after the callback, so a callback still sees the dialog
        // open.
        dismiss();
    }
}
