/*
 * Builds a loading dialog entirely in code: a horizontal row holding a large spinner and a
 * one-line white text label, drawn over a background drawable. The constructor builds the view at
 * once. setTextMsg swaps the label for another string resource and returns the dialog, so a caller
 * can write new LoadingDialog(c).setTextMsg(id).show().
 */
package com.um.youpai.tv.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.um.youpai.tv.R;

public class LoadingDialog extends Dialog{

    /**
     * Kept as a field so that setTextMsg can change the label after the view is built.
     */
    private TextView textView;
    private Context mContext;

    public LoadingDialog(Context context) {
        super(context, R.style.common_dialog_no_transparent);
        mContext = context;
        initView();
    }

    private void initView() {
        // A LinearLayout is horizontal by default, so the spinner and the label sit side by side.
        LinearLayout contentView = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        contentView.setLayoutParams(params);
        ProgressBar pb = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        LinearLayout.LayoutParams paramsBar = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The 30 left and 50 right margins pad the spinner and leave a gap before the label.
        paramsBar.setMargins(30,10,50,10);
        pb.setLayoutParams(paramsBar);
        contentView.addView(pb);
        textView = new TextView(mContext);
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        paramsText.gravity = Gravity.CENTER_VERTICAL;
        // The 60 right margin keeps the text off the background's right edge.
        paramsText.setMargins(0,0,60,0);
        textView.setLayoutParams(paramsText );
        textView.setText(R.string.loading_info);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(1);
        // With setTextSize(float) the size is read in scaled pixels, and one line at this size can
        // cut off a long message.
        textView.setTextSize(35f);
        contentView.addView(textView);
        contentView.setBackgroundResource(R.drawable.bg_storage_select);
        setContentView(contentView);
    }

    /**
     * The argument is a string resource id, not a literal, and the label is always set because the
     * constructor has already built the view.
     */
    public LoadingDialog setTextMsg(int resTextView) {
        textView.setText(resTextView);
        return this;
    }
}
