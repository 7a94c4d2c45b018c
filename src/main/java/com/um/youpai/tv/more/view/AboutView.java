/*
 * Builds a screen with one centred text block: the app's label, then "V" and the version, then the
 * build date, each on its own line. getParent makes a bare TextView, and onFinishInflate casts
 * getContentView back to TextView, so the two must keep returning the same kind of view.
 */
package com.um.youpai.tv.more.view;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.um.youpai.tv.utils.IConstants;
import com.um.youpai.widget.AbstractView;

/**
 * 关于: the app's name, its version and its build date.
 */
public class AboutView extends AbstractView {

    public AboutView(Activity activity) {
        super(activity);
    }

    @Override
    protected View getParent() {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(30f);
        return text;
    }

    @Override
    protected void onFinishInflate() {
        Activity a = getActivity();
        // Stays empty if the lookup fails, so the second line then reads just "V".
        String version = "";
        try {
            version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }
        ((TextView) getContentView()).setText(a.getApplicationInfo().loadLabel(a.getPackageManager())
                + "\nV" + version + "\n" + IConstants.APP_COMPILE_DATE);
    }
}
