package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.validation.ValidationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import me.anwarshahriar.calligrapher.Calligrapher;

public class LocalHelpActivity extends BaseActivity {

    public WebView helpWebView;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(getResources().getString(R.string.title_activity_help), true);
        init();
        // Must follow init, which is where helpWebView is assigned.
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.setWebViewClient(new WebViewController(this));
        if (!TenantUIManager.getInstance().getLocalHelpURL().contains("file:///")) {
            helpWebView.loadUrl(TenantUIManager.getInstance().getLocalHelpURL());
        } else {

            String htmlString;
            StringBuilder buf = new StringBuilder();
            InputStream helpHtmlStream = null;
            try {
                helpHtmlStream = getAssets().open("html/help.html");
                BufferedReader in =
                        new BufferedReader(new InputStreamReader(helpHtmlStream, "UTF-8"));
                String str;
                // readLine strips line terminators, so the lines are joined with no separator.
                // Example: "<p>a</p>" and "<p>b</p>" on two lines become "<p>a</p><p>b</p>".
                while ((str = in.readLine()) != null) {
                    buf.append(str);
                }
                in.close();
            } catch (UnsupportedEncodingException ee) {
                ee.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If the asset could not be opened, buf stays empty and a blank page is loaded.
            htmlString = buf.toString();
            String modifiedHtml;
            modifiedHtml = htmlString.replace("<username>", PersistenceManager.getLoginDetails("userName"));

            // When the stored user name is not a valid email address, the
            // "&disable[requester]=true" text is removed from the template.
            if(!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName"))){
                modifiedHtml = modifiedHtml.replace("&disable[requester]=true","");
            }

            modifiedHtml = modifiedHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME);
            // First and last names are joined with one space. Example: Ana and Ruiz give "Ana
            // Ruiz".
            modifiedHtml = modifiedHtml.replace("<fullname>",PersistenceManager.getLoginDetails("firstName")+" "+PersistenceManager.getLoginDetails("lastName"));
            helpWebView.loadData(modifiedHtml, "text/html; charset=utf-8", "UTF-8");
            // The long-press block applies only to this template branch. A remote help URL keeps
            // the default long-press behavior.
            helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

    }

    public void init() {
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        // This layout reuses the privacyPolicyWebView id for its web view.
        helpWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
    }

    /**
     * Consumes the back key in both cases: it goes back in WebView history when possible and
     * otherwise finishes the activity. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    public class WebViewController extends WebViewClient {
        private Activity mActivity;

        WebViewController(Activity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every URL inside this WebView, including other hosts. Nothing is handed to an
            // external app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            hideProgressDialog();


            // For the tenant named "magic" (case-insensitive), the filled template is rebuilt
            // after every page load and written to the error log.
            if (PersistenceManager.getLoginDetails("tenantName").equalsIgnoreCase("magic")) {
                String htmlString;
                StringBuilder buf = new StringBuilder();
                InputStream helpHtmlStream = null;
                try {
                    helpHtmlStream = getAssets().open("html/help.html");
                    BufferedReader in =
                            new BufferedReader(new InputStreamReader(helpHtmlStream, "UTF-8"));
                    String str;
                    while ((str = in.readLine()) != null) {
                        buf.append(str);
                    }
                    in.close();
                } catch (UnsupportedEncodingException ee) {
                    ee.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                htmlString = buf.toString();
                String modifiedHtml;
                modifiedHtml = htmlString.replace("<username>", PersistenceManager.getLoginDetails("userName"));
                if(!ValidationUtil.isValidEmail(PersistenceManager.getLoginDetails("userName"))){
                    modifiedHtml = modifiedHtml.replace("&disable[requester]=true","");
                }
                modifiedHtml = modifiedHtml.replace("<customerName>", AppConstants.CUSTOMER_NAME);
                modifiedHtml = modifiedHtml.replace("<fullname>",PersistenceManager.getLoginDetails("firstName")+" "+PersistenceManager.getLoginDetails("lastName"));
                Log.e("modifiedHtml", modifiedHtml);
            }
            try {
                final Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));

                final Runnable r = new Runnable() {
                    public void run() {
                        if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        } else if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                };
                // Posted on the toolbar's queue with a 500 ms delay, so the focus event fires
                // after this callback returns. The first two children are checked, as in init.
                toolbar.postDelayed(r, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Always clears the loader field, so the next showProgressDialog creates a fresh dialog.
         * The dismiss call is skipped while the activity is finishing.
         */
        private void hideProgressDialog() {
            if (loader != null) {
                if (loader.isShowing()) {
                    if (!mActivity.isFinishing()) {
                        loader.dismiss();
                    }
                }
                loader = null;
            }
        }

        /**
         * Returns early while a loader already exists, so a redirect chain keeps one dialog until
         * onPageFinished clears it.
         */
        private void showProgressDialog() {
            if (loader != null) {
                return;
            }
            loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);
            if (!mActivity.isFinishing()) {
                loader.setCancelable(false);
                loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                loader.show();
            }
        }
    }

}
