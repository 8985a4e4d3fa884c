/*
 * Shows the tenant's About Us page in a WebView with JavaScript and a page-callable interface
 * named "JS_INTERFACE". Links to the same host as the About Us URL stay in the WebView. mailto
 * links open an email intent, and other links go to an external app. A progress dialog covers each
 * page load, and the toolbar title gets accessibility focus after each load. init looks up the
 * WebView, sets basic settings and loads the URL. settingWebView then applies the full settings,
 * and onCreate loads the URL again.
 */
package com.telraria.magicbox.home.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.home.interfaces.PrivacyPolicyJSInterface;

import me.anwarshahriar.calligrapher.Calligrapher;

public class AboutUsActivity extends BaseActivity {

    /**
     * init assigns this field, and settingWebView needs it, so init must run first.
     */
    public WebView privacyPolicyWebView;
    /**
     * Holds the dialog currently tracked. It is replaced at each page start and set to null when
     * hidden, so at most one is tracked.
     */
    private ProgressDialog loader;
    private ImageButton toolbar_back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        setupToolbar(getResources().getString(R.string.title_activity_about_us), true);

        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        init();
        // The order matters: init finds the WebView, settingWebView then sets its full settings,
        // and only then is the page loaded.
        settingWebView();
        privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getAboutUsURL());
    }



    public void settingWebView() {
        privacyPolicyWebView.getSettings().setBuiltInZoomControls(false);
        privacyPolicyWebView.getSettings().setDefaultTextEncodingName("utf-8");
        privacyPolicyWebView.getSettings().setLoadWithOverviewMode(true);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.getSettings().setDomStorageEnabled(true);
        privacyPolicyWebView.getSettings().setAllowContentAccess(true);
        privacyPolicyWebView.getSettings().setAllowFileAccess(true);
        privacyPolicyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Web contents debugging is on only when the installed app carries the debuggable flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode exists only from API 21, hence the version check.
            privacyPolicyWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // File access stays on, but pages loaded from file URLs may not reach other file URLs or
        // other origins.
        privacyPolicyWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        privacyPolicyWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        privacyPolicyWebView.getSettings().setLoadsImagesAutomatically(true);

        // These two lines register a new interface and client, which take the place of the ones
        // set in init.
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
    }

    public void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The back button may be the first or second toolbar child, and whichever is an
        // AppCompatImageButton gets the accessibility hint. If neither is, nothing changes.
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton)
        {
            ((AppCompatImageButton) toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        privacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);

        privacyPolicyWebView.setWebViewClient(new WebViewController(this));

        privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getAboutUsURL());

        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");

        // Returning true consumes long presses, so the WebView's own long-click handling does not
        // run.
        privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }

        });
    }
    public class WebViewController extends WebViewClient {

        /**
         * The activity used to start intents, build the progress dialog and check for finishing.
         */
        private Activity mActivity;

        public WebViewController(Activity act) {
            this.mActivity = act;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A mailto link is split into to, subject, body and cc, and the page is reloaded after
            // the intent. If mActivity is null, the method returns true, so the link is neither
            // opened nor loaded.
            if (url.startsWith("mailto:")) {
                if (mActivity != null) {
                    MailTo mt = MailTo.parse(url);
                    newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    view.reload();
                    return true;
                }
            } else {
                // Hosts are compared ignoring case, so "A.b" and "a.B" match and the link loads in
                // place. A different host, or a URL with no host, goes to ACTION_VIEW, and a
                // missing handler is only logged.
                String aboutHost = Uri.parse(TenantUIManager.getInstance().getAboutUsURL()).getHost();
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(aboutHost)) {
                    view.loadUrl(url);
                } else if (mActivity != null) {
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Returning true in every case stops the WebView from loading the URL itself.
            // Same-host pages load only through the explicit loadUrl call.
            return true;
        }

        private void newEmailIntent(Activity activity, String address, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to email apps. The address and cc are
            // wrapped in one-element arrays, and a null cc leaves a null extra.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // With no app to handle the intent, a long toast shows the not-installed message.
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Each page start, including same-host loads and the reload after a mailto link, shows a
         * fresh dialog.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            /// show progress Dialogue...
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            /// hide progress Dialogue...
            hideProgressDialog();
            try {
                // The toolbar title may be child 0 or child 1, and after 500 ms whichever is an
                // AppCompatTextView gets a focus event. Any exception is printed.
                final Toolbar toolbar = findViewById(R.id.toolbar);
                Runnable accessibilityRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        } else if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                };
                toolbar.postDelayed(accessibilityRunnable, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /// hide progress dialogue...
        private void hideProgressDialog() {
            try {
                // The dialog is dismissed only while it is showing and the activity is not
                // finishing. The field is cleared in both cases, so the next show builds a new
                // dialog.
                if (loader != null) {
                    if (loader.isShowing() && !mActivity.isFinishing())
                        loader.dismiss();
                    loader = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /// show progress Dialogue...
        private void showProgressDialog() {
            // Hides any earlier dialog before replacing it. The new dialog cannot be cancelled,
            // and it is created but not shown if the activity is finishing.
            hideProgressDialog();
            loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);

            if (!mActivity.isFinishing()) {
                loader.setCancelable(false);
                loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                loader.show();
            }
        }

    }
}
