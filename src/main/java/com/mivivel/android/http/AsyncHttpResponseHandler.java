package com.mivivel.android.http;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.os.Message;

/**
 * The app's response handler: loopj's handler under the app's own package name.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/**
	 * loopj's Handler reaches its response handler by a weak reference only, so an answer could be
	 * dropped if the collector ran before it was handled: handlers with messages under way are held
	 * here until their finish has been handled.
	 */
	private static final Set<AsyncHttpResponseHandler> UNDER_WAY = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	@Override
	protected void sendMessage(Message msg) {
		// The handler is held before the message is sent, so it cannot be dropped before handling
		// begins.
		UNDER_WAY.add(this);
		super.sendMessage(msg);
	}

	@Override
	protected void handleMessage(Message msg) {
		try {
			super.handleMessage(msg);
		} finally {
			// Only the finish message releases it, and finally releases it even when a callback
			// throws.
			if (msg.what == FINISH_MESSAGE) {
				UNDER_WAY.remove(this);
			}
		}
	}
}
