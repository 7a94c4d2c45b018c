package com.um.youpai.widget;

import android.content.Context;

/**
 * Spinner dialog with one line of text.
 */
public class ProgressDialog extends android.app.ProgressDialog {

	private ProgressDialog(Context context) {
		super(context);
	}

	/** Creates the dialog with the message and shows it. */
	public static ProgressDialog show(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
		return dialog;
	}
}
