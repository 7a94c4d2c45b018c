package com.open.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.um.core.App;

/**
 * Shows platform bundle_key_type's login page. Its WebViewClient ends the activity with
 * RESULT_OK and the boolean extra "authResult"; BACK gives RESULT_CANCELED.
 */
public class AuthorizeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewClient client = WebViewClientFactory.produce(getIntent().getIntExtra("bundle_key_type", 0), this);
		if (client == null) {
			setResult(RESULT_OK, new Intent().putExtra("authResult", false));
			finish();
			return;
		}
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(client);
		setContentView(web);
		getWindow().setLayout(App.AUTHORIZE_WIDTH_SIZE, App.AUTHORIZE_HEIGHT_SIZE);
		web.loadUrl(((OpenWebViewClient) client).getAuthorizeUrl());
	}
}
