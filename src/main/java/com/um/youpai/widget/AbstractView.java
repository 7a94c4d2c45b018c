package com.um.youpai.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

/**
 * A page shown inside a container by ViewStrategy. It is not a View: its root is built on first
 * use by getParent(), then onFinishInflate() runs once to wire it up.
 */
public abstract class AbstractView {
	private final Activity mActivity;
	private View mRoot;

	public AbstractView(Activity activity) {
		mActivity = activity;
	}

	/** Builds the root view, usually through inflate(layout). */
	protected abstract View getParent();

	/** Called once, right after the root has been built. */
	protected abstract void onFinishInflate();

	/** The root, built on the first call. */
	public View getContentView() {
		if (mRoot == null) {
			mRoot = getParent();
			onFinishInflate();
		}
		return mRoot;
	}

	/** Inflates a layout with no parent; the root is not changed. */
	protected View inflate(int layoutRes) {
		return mActivity.getLayoutInflater().inflate(layoutRes, null);
	}

	protected View findViewById(int id) {
		return getContentView().findViewById(id);
	}

	protected Activity getActivity() {
		return mActivity;
	}

	/** Called each time the page is shown. */
	public void onViewIn() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** True lets the activity handle the key as well. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}
}
