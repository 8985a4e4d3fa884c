/*
 * Shows the bundled help page. onCreate reads html/help.html from the assets, fills its
 * placeholders from the stored login details and the customer name, and passes the result to the
 * WebView with loadData. init has to run before the WebView settings because init is what assigns
 * helpWebView. The inner WebViewController keeps each link inside the same WebView and drives the
 * ProgressDialog held in loader: it shows the dialog when a page starts and clears it through the
 * outer hideProgressDialog when the page finishes. The hardware back key steps through the WebView
 * history before it closes the activity.
 */
package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.validation.ValidationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import me.anwarshahriar.calligrapher.Calligrapher;

public class MobiHelpActivity extends BaseActivity {

    public WebView helpWebView;
    /**
     * Shared by the outer hideProgressDialog and the controller's showProgressDialog. Null means
     * no dialog is tracked, and showProgressDialog relies on that so it does not create a second
     * dialog.
     */
    private ProgressDialog loader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(getResources().getString(R.string.title_activity_help), true);
        init();

        // Settings only affect loads made after them, so they are applied before loadData below.
        // The controller is attached here so that link taps stay in this view.
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.setWebViewClient(new WebViewController(this));

        StringBuilder buf = new StringBuilder();
        try {
            InputStream helpHtmlStream = this.getAssets().open("html/help.html");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(helpHtmlStream, StandardCharsets.UTF_8));
            String str;

            // readLine strips line terminators, so the lines are joined with nothing between them.
            // For example, "Help" ending one line and "Center" starting the next become
            // "HelpCenter".
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String modifiedHtml = buf.toString();

        // String.replace swaps every occurrence, not just the first, so each "<username>" marker
        // receives the stored user name.
        modifiedHtml = modifiedHtml.replace("<username>", PersistenceManager.getLoginDetails("userName"));

        // The fragment is removed only when the stored user name is not a valid email. For a plain
        // user ID, a link ending "?a=1&disable[requester]=true" becomes "?a=1"; an email-style
        // name leaves the link intact.
        if (!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName"))) {

            modifiedHtml = modifiedHtml.replace("&disable[requester]=true", "");

        }

        modifiedHtml = modifiedHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME);

        modifiedHtml = modifiedHtml.replace("<fullname>", PersistenceManager.getLoginDetails("firstName")+" "+PersistenceManager.getLoginDetails("lastName"));
        // loadData takes the page as a string with no base URL. The charset is declared both in
        // the MIME type and in the encoding argument.
        helpWebView.loadData(modifiedHtml, "text/html; charset=utf-8", "UTF-8");

        // Returning true consumes the long press, so the WebView's own long-press handling, such
        // as text selection, does not start.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

    }

    /**
     * Dismisses the dialog only if it is still showing, then drops the reference so the next page
     * start builds a new one. Exceptions during dismissal are printed, not thrown.
     */
    private void hideProgressDialog() {
        try {
            if (loader != null) {
                if (loader.isShowing()) {
                    loader.dismiss();
                }
                loader = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //Accessibility highlighting of toolbar controls
    public void init() {
        // The navigation button may be the first or the second toolbar child, so both positions
        // are checked. If neither is an AppCompatImageButton, no description is set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        helpWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
    }


    /**
     * Handling the back button using Hardware
     *
     * @param event Key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down action of the back key is consumed. Every other key event goes to the
        // base implementation.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (helpWebView.canGoBack()) {
                        helpWebView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /********Web view client************************/
    public class WebViewController extends WebViewClient {
        private Activity mActivity = null;

        public WebViewController(Activity activity) {
            mActivity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Loading in the same view and returning true keeps each navigation inside the help
            // screen instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every page start. showProgressDialog returns early while a dialog is
            // tracked, so only one dialog is shown at a time.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();
            if (PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("magic")) {
                StringBuilder buf = new StringBuilder();
                try {
                    InputStream helpHtmlStream = getAssets().open("html/help.html");
                    BufferedReader in =
                            new BufferedReader(new InputStreamReader(helpHtmlStream, StandardCharsets.UTF_8));
                    String str;

                    while ((str = in.readLine()) != null) {
                        buf.append(str);
                    }

                    in.close();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String modifiedHtml = buf.toString();

                modifiedHtml = modifiedHtml.replace("<username>", PersistenceManager.getLoginDetails("userName"));

                if (!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName"))) {

                    modifiedHtml = modifiedHtml.replace("&disable[requester]=true", "");

                }

                modifiedHtml = modifiedHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME);

                modifiedHtml = modifiedHtml.replace("<fullname>", PersistenceManager.getLoginDetails("firstName")+" "+PersistenceManager.getLoginDetails("lastName"));

                Log.e("modifiedHtml", modifiedHtml);
            }
            // Looks up the toolbar again on each page finish. After 500 ms it sends a focus
            // accessibility event to whichever of the first two children is the title view.
            try {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

                Runnable task = new Runnable() {
                    public void run() {
                        if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                            AppCompatTextView title = (AppCompatTextView) toolbar.getChildAt(0);
                            title.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        } else if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                            AppCompatTextView title = (AppCompatTextView) toolbar.getChildAt(1);
                            title.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                };
                toolbar.postDelayed(task, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Shows the progress dialog
         */
        private void showProgressDialog() {
            try {
                if (loader != null) {
                    return;
                }

                // The dialog is created even while the activity is finishing, but it is configured
                // and shown only otherwise. Either way loader stays non-null until
                // hideProgressDialog clears it.
                loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);

                if (!mActivity.isFinishing()) {
                    // The dialog is not cancelable, so the user cannot dismiss it; it stays until
                    // onPageFinished hides it.
                    loader.setCancelable(false);
                    loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    loader.show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

    }
    /******************************Ends here****************************/
}
