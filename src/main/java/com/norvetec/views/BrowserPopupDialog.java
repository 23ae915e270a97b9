package com.norvetec.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvetec.R;

/**
 * Shows the page of the "url" extra in a popup over the store; the close button ends it.
 */
public class BrowserPopupDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is chosen once, from the orientation at creation.
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(landscape ? R.layout.browser_popup_dialog_landscape : R.layout.browser_popup_dialog);

		WebView webView = (WebView) findViewById(R.id.browser_popup_web_view);
		// Links open inside the popup rather than in another browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing or empty extra leaves the web view blank; the close button still works.
		if (url != null && url.length() > 0) {
			webView.loadUrl(url);
		}
		findViewById(R.id.browser_popup_close_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
