/*
 * Shows the page named by the starting intent's "LoadUrl" extra in a full-screen WebView, under a
 * themed toolbar titled from the "title" extra. onCreate binds the view through init, sets the
 * WebView options and installs WebViewController. That client keeps every link inside the same
 * WebView and shows a modal spinner from onPageStarted until onPageFinished. The back key first
 * walks the WebView history and leaves through onBackPressed only when none is left. onBackPressed
 * and onDestroy both return the starting URL with result code 107 for .png, .jpg or .jpeg
 * addresses and 104 otherwise.
 */
package com.telraria.magicbox.reader.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import me.anwarshahriar.calligrapher.Calligrapher;

public class WebLinksActivity extends BaseActivity {

    /**
     * Assigned only by init, so every settings call below must come after init runs.
     */
    public WebView helpWebView;
    /**
     * Spinner shown while a page loads; it is null whenever no dialog is up, which is what lets
     * showProgressDialog skip creating a second one.
     */
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_link);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        String title = getIntent().getStringExtra("title");
        setupToolbar(title, true);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // If the Header entry is missing, or its colour is absent or not accepted by
        // Color.parseColor, the catch falls back to the temporarytheme colour resource.
        ThemeItem headerThemeItem = ReaderThemeParser.themeDict.get("Header");
        try {
            String backgroundColor = headerThemeItem.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(backgroundColor)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        init();
        helpWebView.getSettings().setBuiltInZoomControls(false);
        helpWebView.getSettings().setDefaultTextEncodingName("utf-8");
        helpWebView.getSettings().setLoadWithOverviewMode(true);
        helpWebView.getSettings().setUseWideViewPort(true);
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setDomStorageEnabled(true);
        helpWebView.getSettings().setAllowContentAccess(true);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Remote debugging of page contents is switched on only for debuggable builds running
        // above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        	WebView.setWebContentsDebuggingEnabled(true);
        	}

        // Compatibility mode lets an https page load some http subresources, such as images, under
        // WebView's own rules.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helpWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helpWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            helpWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        helpWebView.getSettings().setLoadsImagesAutomatically(true);
        helpWebView.setWebViewClient(new WebViewController());
        helpWebView.setWebChromeClient(new WebChromeClient());
        // Navigation starts only after the client is set, so the first page's onPageStarted
        // already shows the spinner.
        helpWebView.loadUrl(getIntent().getStringExtra("LoadUrl"));
        // Consuming every long press suppresses the WebView's default long-press handling, such as
        // text selection.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Resets loader to null after dismissing it, so the next page start can build a fresh dialog;
     * does nothing when no dialog exists.
     */
    private void hideProgressDialog() {
        if (loader != null) {
            if (loader.isShowing()) {
                loader.dismiss();
            }
            loader = null;
        }
    }

    /**
     * The early return keeps a single dialog when onPageStarted fires several times before
     * onPageFinished. The dialog cannot be cancelled, so only hideProgressDialog removes it.
     */
    private void showProgressDialog() {
        if (loader != null) {
            return;
        }
        loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);
        loader.setCancelable(false);
        loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        loader.show();

    }
    
    public void init() {
        helpWebView = (WebView)findViewById(R.id.webView_contentNotes_link);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After following two links, two back presses step back through the history and the third
        // calls onBackPressed; returning true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (helpWebView.canGoBack()) {
                helpWebView.goBack();
    
            } else {
                onBackPressed();
            }
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }
    
        /**
         * Loading the URL here and returning true keeps clicked links inside this WebView instead
         * of handing them to another app.
         */
        public class WebViewController extends WebViewClient {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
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

    /**
     * The code depends only on the starting URL's suffix, so a .jpeg start URL yields 107 even
     * after the user has navigated elsewhere. The static interactivity flag is cleared only on
     * this path.
     */
    @Override
	public void onBackPressed() {
		Intent iData = new Intent();
		iData.putExtra("LoadUrl", this.getIntent().getStringExtra("LoadUrl"));
		if (getIntent().getStringExtra("LoadUrl").endsWith(".png")
				|| getIntent().getStringExtra("LoadUrl").endsWith(".jpg") || getIntent().getStringExtra("LoadUrl").endsWith(".jpeg")) {
			setResult(107, iData);
		} else {
			setResult(104, iData);
		}
		AppConstants.isInteractivityLink = false;
		super.onBackPressed();
		finish();
	}

	/**
	 * Repeats the suffix-based result selection of onBackPressed, here after the superclass
	 * teardown has run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent iData = new Intent();
		iData.putExtra("LoadUrl", this.getIntent().getStringExtra("LoadUrl"));
		if (getIntent().getStringExtra("LoadUrl").endsWith(".png")
				|| getIntent().getStringExtra("LoadUrl").endsWith(".jpg")
				|| getIntent().getStringExtra("LoadUrl").endsWith(".jpeg")){
			setResult(107, iData);
		}
		else{
			setResult(104, iData);
		}
		finish();
	}
}
