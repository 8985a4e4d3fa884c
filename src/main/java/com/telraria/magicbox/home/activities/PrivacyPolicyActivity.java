/*
 * Shows the tenant's privacy policy page. init labels the toolbar back button, finds the WebView,
 * applies settingWebView and only then loads the URL from TenantUIManager, so the client and the
 * JS_INTERFACE bridge are in place for the first load. The inner WebViewController routes links
 * three ways: mailto links open an email composer, links on the policy URL's host stay in the
 * WebView, and any other link goes to the system as ACTION_VIEW. The controller also replaces the
 * loader dialog at each page start, clears it at each finish, and then sends an accessibility
 * focus event to the toolbar title.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.home.interfaces.PrivacyPolicyJSInterface;

import me.anwarshahriar.calligrapher.Calligrapher;

public class PrivacyPolicyActivity extends BaseActivity {

    public WebView privacyPolicyWebView;
    private ProgressDialog loader;
    /**
     * Stays null when the toolbar's second child is not an ImageButton, because the cast throws
     * before the assignment.
     */
    private ImageButton toolbar_back;
    /**
     * Set on each page finish to the toolbar's second child and read by the delayed accessibility
     * task.
     */
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        setupToolbar(getResources().getString(R.string.title_activity_privacy_policy), true);

        init();
    }

    //Accessibility highlighting of toolbar controls
    public void init() {

        // With the outer catch, a failure anywhere below is printed and the rest of the setup is
        // skipped, so the policy page is not loaded.
        try {


            Toolbar toolbar = findViewById(R.id.toolbar);

            try {
                // If the second child is not an ImageButton the cast throws. The inner catch lets
                // the WebView setup below continue without the label.
                toolbar_back = (ImageButton) toolbar.getChildAt(1);
                toolbar_back.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
            } catch (Exception e) {
                e.printStackTrace();
            }

            privacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);


            settingWebView();
            privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getPrivacyPolicyURL());

            privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void settingWebView() {
        privacyPolicyWebView.getSettings().setBuiltInZoomControls(false);
        privacyPolicyWebView.getSettings().setDefaultTextEncodingName("utf-8");
        privacyPolicyWebView.getSettings().setLoadWithOverviewMode(true);
        privacyPolicyWebView.getSettings().setUseWideViewPort(true);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.getSettings().setDomStorageEnabled(true);
        privacyPolicyWebView.getSettings().setAllowContentAccess(true);
        privacyPolicyWebView.getSettings().setAllowFileAccess(true);
        privacyPolicyWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of web contents is enabled only in debuggable builds.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            privacyPolicyWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        privacyPolicyWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        privacyPolicyWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        privacyPolicyWebView.getSettings().setLoadsImagesAutomatically(true);

        // Page scripts can call PrivacyPolicyJSInterface methods through the global name
        // JS_INTERFACE; this works because JavaScript was enabled above.
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");

        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
    }

    /********Web view client************************/
    public class WebViewController extends WebViewClient {


        private Activity mActivity = null;

        WebViewController(Activity activity) {

            mActivity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto links are split into recipient, subject, body and cc, handed to an email app,
            // and the page is reloaded. If mActivity is null, nothing happens but the link is
            // still reported as handled.
            if (url.startsWith("mailto:")) {
                Activity activity = mActivity;
                if (activity != null) {
                    MailTo mt = MailTo.parse(url);
                    newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(),
                            mt.getCc());
                    view.reload();
                    return true;
                }
            } else {
                String policyHost = Uri.parse(TenantUIManager.getInstance().getPrivacyPolicyURL()).getHost();
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(policyHost)) {
                    view.loadUrl(url);
                } else if (mActivity != null) {
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Always returns true, so the WebView never navigates by itself; each load comes from
            // the explicit calls above.
            return true;
        }

        /**
         * Opens an email application to send email
         *
         * @param context
         * @param to      to address
         * @param subject subject
         * @param body    email content
         * @param cc      cc address
         */
        private void newEmailIntent(Activity context, String to, String subject, String body, String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL and EXTRA_CC take string arrays, so single addresses are wrapped. A null
            // cc is stored as a null extra.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            intent.putExtra(Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app accepts the intent, a long toast shows gmail_not_install_message.
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start closes any earlier dialog before showing a new one.
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();

            Toolbar actionBarToolbar = findViewById(R.id.toolbar);
            // Treats the toolbar's second child as the title. The focus event is posted 1000 ms
            // later so it follows the page load.
            title = (TextView) actionBarToolbar.getChildAt(1);

            Runnable task = new Runnable() {
                public void run() {
                    title.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };

            actionBarToolbar.postDelayed(task, 1000);
        }

        /**
         * Dismiss the progress dialog
         */
        private void hideProgressDialog() {
            if (loader != null) {
                // Dismissal is skipped while the activity is finishing, but the reference is still
                // cleared.
                if (loader.isShowing() && !mActivity.isFinishing()) {
                    loader.dismiss();
                }
                loader = null;
            }
        }


        /**
         * Shows the progress dialog
         */
        private void showProgressDialog() {
            hideProgressDialog();
            // The dialog is created even while the activity is finishing but shown only otherwise.
            // It is not cancelable, so it stays until hideProgressDialog runs.
            loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);

            if (!mActivity.isFinishing()) {
                loader.setCancelable(false);
                loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                loader.show();
            }

        }

    }
    /******************************Ends here****************************/
}
