/*
 * Shows a two-button dialog over the same quit_activity layout that ExitDialog uses, but the
 * caller also sets both button labels. The title, the message and the two labels are all string
 * resource ids. The constructor stores them with the callbacks and builds the view at once. OK
 * runs the enter callback and Cancel runs the back callback, each only if it is not null, and the
 * dialog closes after either one.
 */
package com.um.youpai.tv.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.um.youpai.tv.R;

public class SimpleDialog extends Dialog implements View.OnClickListener {

    private int titleId;
    private int msgId;
    private int backBtnDesId;
    private int enterBtnDesId;
    private OnEnterCallback onEnterCallback;
    private OnBackCallback onBackCallback;

    /**
     * Take care with the argument order: backDesId labels the Cancel button and comes before
     * enterDesId, which labels the OK button, while the callbacks come in the opposite order,
     * enter first and then back.
     */
    public SimpleDialog(Context context ,int title, int msg, int backDesId, int enterDesId,
                         OnEnterCallback callback, OnBackCallback onBackCallback) {
        super(context, R.style.common_dialog_no_transparent);
        titleId = title;
        msgId = msg;
        backBtnDesId = backDesId;
        enterBtnDesId = enterDesId;
        this.onEnterCallback = callback;
        this.onBackCallback = onBackCallback;
        initView();
    }

    public interface OnEnterCallback  {
       public void onEnter();
    }

    public interface OnBackCallback {
       public void onBack();
    }

    public void initView() {
        setContentView(R.layout.quit_activity);
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int hight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int min = Math.min(width, hight);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width is 70% of the shorter screen side; for 1920x1080 that is (int)(1080*0.7) = 756
        // pixels.
        p.width = (int) (min *0.7);
        getWindow().setAttributes(p);
        TextView textTitle = (TextView)findViewById(R.id.text_title);
        textTitle.setText(titleId);
        TextView textMsg = (TextView)findViewById(R.id.text_msg);
        textMsg.setText(msgId);
        Button btnOk = (Button)findViewById(R.id.btn_ok);
        // This replaces the label that the layout gives the OK button, so every caller must pass a
        // valid string id.
        btnOk.setText(enterBtnDesId);
        btnOk.setOnClickListener(this);
        Button btnCancle = (Button)findViewById(R.id.btn_cancel);
        btnCancle.setText(backBtnDesId);
        btnCancle.setOnClickListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The view id decides which callback runs, since both buttons use this one listener.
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
        // The dialog closes on either button, after that button's callback has run.
        dismiss();
    }
}
