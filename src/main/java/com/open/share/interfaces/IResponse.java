package com.open.share.interfaces;

/**
 * Callbacks of a queued request. Both run on NetPool's worker thread; token is the runnable's
 * getmTaskToken(). The returned boolean is not used.
 */
public interface IResponse {

	boolean start(int token, Object obj);

	boolean response(int token, Object obj);

	class SimpleResponse implements IResponse {

		@Override
		public boolean start(int token, Object obj) {
			return true;
		}

		@Override
		public boolean response(int token, Object obj) {
			return true;
		}
	}
}
