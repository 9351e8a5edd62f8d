package com.mivivel.android.http;

/**
 * The app's response handler: loopj's handler under the app's own package name.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
