/*
 * Shows a dialog with Save and Share buttons over the puzzle_share_dialog layout. The constructor
 * stores the two optional callbacks and builds the view at once, setting its width and button
 * listeners. A click on either button runs the matching callback, if one is set, and then closes
 * the dialog.
 */
package com.um.youpai.tv.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.um.youpai.tv.R;

public class PuzzleShareDialog extends Dialog implements View.OnClickListener {

    private OnSaveCallback onSaveCallback;
    private OnShareCallback onShareCallback;

    public PuzzleShareDialog(Context context,
                         OnSaveCallback onSaveCallback, OnShareCallback onShareCallback) {
        super(context, R.style.common_dialog_no_transparent);
        this.onSaveCallback = onSaveCallback;
        this.onShareCallback = onShareCallback;
        initView();
    }

    public interface OnSaveCallback  {
        void onSave();
    }

    public interface OnShareCallback {
        void onShare();
    }

    public void initView() {
        setContentView(R.layout.puzzle_share_dialog);
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int hight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        int min = Math.min(width, hight);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The width is 60% of the shorter screen side; for a 1920x1080 display, (int)(1080*0.6)
        // gives 648 pixels.
        p.width = (int) (min *0.6);
        getWindow().setAttributes(p);
        Button btnSave = (Button)findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        Button btnShare = (Button)findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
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
        // Both buttons share this listener, so the view id chooses which callback runs.
        switch (v.getId()) {
            case R.id.btn_save:
                if(onSaveCallback != null)
                    onSaveCallback.onSave();
                break;
            case R.id.btn_share:
                if(onShareCallback != null)
                    onShareCallback.onShare();
                break;
        }
        // The dialog closes after either button and after its callback, whether or not a callback
        // was given.
        dismiss();
    }
}
