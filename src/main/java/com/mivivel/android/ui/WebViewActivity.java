/*
 * Shows one web page inside the activity: onCreate reads the title extra, builds the views, then
 * loads the url extra. The title bar shows the given title when it is non-empty, otherwise each
 * title the page reports. Back, from the bar icon or the key, steps back through page history
 * before closing.
 */
package com.mivivel.android.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivel.android.R;
import com.mivivel.android.ui.widget.TitleView;
import com.mivivel.android.util.StringUtils;

/**
 * Plain web page: loads extra "url", titled by extra "title" or else by the page's own title.
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private TitleView title_View;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		title = getIntent().getStringExtra("title");
		// initLayout has to run before loading, since it assigns webView, which is null until
		// then.
		initLayout();
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	private void initLayout() {
		title_View = (TitleView) findViewById(R.id.title_view);
		title_View.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_View.left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		if (StringUtils.isNotNullOrEmpty(title)) {
			title_View.setTitle(title);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				// Falls back to the page's title only when no title extra was given; a later page
				// title replaces an earlier one.
				if (!StringUtils.isNotNullOrEmpty(title)) {
					title_View.setTitle(pageTitle);
				}
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links with the app's own "ezhe" scheme are swallowed
				if (url.startsWith("ezhe")) {
					return true;
				}
				// Other addresses get the default answer, so the WebView loads them itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without page history the key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
