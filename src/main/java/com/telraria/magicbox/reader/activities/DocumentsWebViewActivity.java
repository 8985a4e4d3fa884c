/*
 * Displays the document at the "docpath" extra in a JavaScript-enabled WebView. Callback keeps
 * link navigation inside the same view and logs each loaded resource. Pressing back clears
 * AppConstants.isInteractivityLink.
 */
package com.telraria.magicbox.reader.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;

public class DocumentsWebViewActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_content_notes_link);
        Bundle extras = getIntent().getExtras();

        String docUrl = "";

        if (extras != null) {
            // Throws ClassCastException if the extra is present but not a String.
            docUrl = (String) extras.get("docpath");
        }

        final WebView web = (WebView) findViewById(R.id.webView_contentNotes_link);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new Callback());
        web.loadUrl(docUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home){
            // After finish, the item is still passed on to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);


    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The flag is cleared only on the back path; finishing through the home item leaves it as
        // it was.
        AppConstants.isInteractivityLink = false;
    }
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false afterwards also lets the WebView load the URL itself.
            view.loadUrl(url);
            return(false);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            System.out.println("onLoadResource  " +url);
        }

	}
}
