/*
 * Shows the web page named by the "LoadUrl" intent extra in a WebView, under a toolbar titled from
 * the "title" extra. The inner WebViewController keeps every link inside the same view and
 * brackets each page load with a progress dialog. It shows the dialog when a page starts and
 * dismisses it when the page finishes. The Back key walks the page history first and closes the
 * activity only when no history is left.
 */
package com.telraria.magicbox.library.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

import me.anwarshahriar.calligrapher.Calligrapher;

public class LTIActivity extends BaseActivity {

	/**
	 * Non-null only while a dialog made by showProgressDialog is open; hideProgressDialog resets
	 * it to null so the next page start builds a new one.
	 */
	private ProgressDialog loader;
	public WebView helpWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lti_tool);
		new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
		setupToolbar(getIntent().getStringExtra("title"), true);
		// init assigns helpWebView, so it must run before any settings call below.
		init();
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		helpWebView.getSettings().setAllowFileAccess(false);
		helpWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		helpWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		helpWebView.setWebViewClient(new WebViewController());
		// The client is set before loading so that the first page also triggers onPageStarted and
		// shows the loader.
		helpWebView.loadUrl(getIntent().getStringExtra("LoadUrl"));


		// Returning true consumes the long press, so the WebView's default long-press handling
		// does not run.
		helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
	}

	public class WebViewController extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Loading the URL here and returning true keeps navigation inside this activity rather
			// than handing it to another app.
			view.loadUrl(url);

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgressDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgressDialog();
		}
	}

	private void hideProgressDialog() {
		if (loader != null) {

			if (loader.isShowing())
				loader.dismiss();
			loader = null;

		}
	}

	private void showProgressDialog() {
		// Several page starts before a finish, such as a redirect chain, reuse the open dialog
		// instead of stacking new ones.
		if (loader != null) {
			return;
		}
		loader = new ProgressDialog(LTIActivity.this, R.style.LoaderOnlyTheme);
		loader.setCancelable(false);
		loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
		loader.show();

	}
	public void init() {
		helpWebView = (WebView) findViewById(R.id.webView_lti_tool);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (helpWebView.canGoBack()) {
				helpWebView.goBack();
			} else {
				// No web page history: exit the activity
				finish();
			}
			// The Back key is consumed in both branches, so the default Back handling never runs
			// for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
