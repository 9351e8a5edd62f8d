package com.mivivel.android.http;

/**
 * The app's HTTP client: loopj's client under the app's own package name.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
