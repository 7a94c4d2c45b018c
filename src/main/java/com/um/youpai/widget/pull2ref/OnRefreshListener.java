package com.um.youpai.widget.pull2ref;

/**
 * Steps of one refresh of a VerticalPullToRefreshLayout, in call order.
 */
public interface OnRefreshListener {
	/** On the UI thread, before the work. */
	void onBeforeRefresh();

	/** On a worker thread that has a Looper. */
	void refreshInBackground();

	/** On the UI thread, after the work. */
	void onAfterRefresh();

	/** Does nothing at each step; override the ones needed. */
	class Standard implements OnRefreshListener {
		@Override
		public void onBeforeRefresh() {
		}

		@Override
		public void refreshInBackground() {
		}

		@Override
		public void onAfterRefresh() {
		}
	}
}
