package com.um.youpai.widget;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tab switcher: each tab keeps one AbstractView, and the current one's root fills the container.
 */
public class ViewStrategy {
	private final FrameLayout mContainer;
	private final Map<Integer, AbstractView> mTabs = new LinkedHashMap<Integer, AbstractView>();
	private AbstractView mCurrent;

	public ViewStrategy(Activity activity, FrameLayout container) {
		mContainer = container;
	}

	public void addTab(int tabId) {
		mTabs.put(tabId, null);
	}

	/**
	 * Shows the tab. A non-null view becomes the tab's view; null shows the view the tab already
	 * has. The last argument is not used.
	 */
	public void switchToTab(int tabId, AbstractView view, boolean flag) {
		if (view != null) {
			mTabs.put(tabId, view);
		} else {
			view = mTabs.get(tabId);
		}
		if (view == null) {
			return;
		}
		mContainer.removeAllViews();
		mContainer.addView(view.getContentView());
		mCurrent = view;
		view.onViewIn();
	}

	public int getTabViewCount(int tabId) {
		return mTabs.get(tabId) == null ? 0 : 1;
	}

	public AbstractView getCurrentView() {
		return mCurrent;
	}

	/** The first held view that is an instance of c, in the order the tabs were added. */
	public AbstractView getView(Class<?> c) {
		for (AbstractView v : mTabs.values()) {
			if (c.isInstance(v)) {
				return v;
			}
		}
		return null;
	}

	/** Removes the shown view and forgets every tab's view; the tabs stay. */
	public void reset() {
		mContainer.removeAllViews();
		for (Map.Entry<Integer, AbstractView> e : mTabs.entrySet()) {
			e.setValue(null);
		}
		mCurrent = null;
	}
}
