/*
 * Shows the page or file named by the "docpath" intent extra in a JavaScript-enabled WebView and
 * keeps followed links inside that WebView. The action bar gets a back arrow that closes the
 * activity.
 */
package com.telraria.magicbox.homework.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;

public class DocumentsWebViewActivity extends Activity {

    // WebView to display HTML content
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documents_webview);

        Bundle extras = getIntent().getExtras();
        String path = "";
        if (extras != null) {
            // A docpath value that is not a String throws ClassCastException; a missing key leaves
            // path null.
            path = (String) extras.get("docpath");
        }
        WebView webview = findViewById(R.id.document_webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new Callback());
        webview.loadUrl(path);
        // getActionBar returns null when the theme has no action bar, which would make the calls
        // below throw.
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.native_reader_actiobarbgcolor)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
    }

    // This callback will open HTML pages in our WebView instead of the browser
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here keeps link taps inside this WebView instead of handing them to
            // another app.
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            System.out.println("onLoadResource  " + url);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home arrow closes the activity; other items fall through to the default
            // handling.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
