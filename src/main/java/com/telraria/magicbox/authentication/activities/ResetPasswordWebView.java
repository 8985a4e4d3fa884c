package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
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

/**
 * Shows the tenant's reset-password page in a web view. Links on the same host stay in the view,
 * mailto links open an email app, and every other link opens in the browser.
 */
public class ResetPasswordWebView extends BaseActivity {


    public WebView privacyPolicyWebView;
    private ProgressDialog loader;
    private ImageButton toolbar_back;
    private TextView title;

    /**
     * Initializing the layout, toolbar, and web view
     *
     * @param savedInstanceState bundle object
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setupToolbar(getResources().getString(R.string.title_activity_forgot_password), true);
        init();
    }

    /**
     * This method is used to initialize view
     */
    public void init() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's back button may be child 0 or child 1, so both are checked. If neither is
        // an AppCompatImageButton, no content description is set.
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            ((AppCompatImageButton) toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        privacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        // This client decides where every navigation goes. It is set before loadUrl so the first
        // page already shows the loader.
        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
        privacyPolicyWebView.getSettings().setLoadWithOverviewMode(true);
        privacyPolicyWebView.getSettings().setUseWideViewPort(true);
        privacyPolicyWebView.getSettings().setBuiltInZoomControls(true);
        // The same URL is read again in isResetPasswordSite to decide which links stay inside this
        // view.
        privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getResetPasswordURL());
        privacyPolicyWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");
        // Returning true consumes every long press, so the web view never runs its own long-press
        // handling.
        privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Custom web view controller handling mailto links.
     */
    public class WebViewController extends WebViewClient {

        private Activity mActivity = null;

        //Constructor method
        public WebViewController(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * Opens an email intent for mailto links, loads pages of the reset password site in the
         * web view and opens any other url in the browser.
         *
         * @param web the web view
         * @param url the url being loaded
         * @return always true
         */

        public boolean shouldOverrideUrlLoading(final WebView web, String url) {
            // A mailto link is parsed and handed to an email app, then the page reloads. If no
            // activity is held, nothing happens, because the method still returns true.
            if (url.startsWith("mailto:")) {
                final Activity act = mActivity;
                if (act != null) {
                    MailTo mt = MailTo.parse(url);
                    newEmailIntent(act, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    web.reload();
                    return true;
                }
            } else if (isResetPasswordSite(url)) {
                web.loadUrl(url);
            } else {
                openInBrowser(web, url);
            }
            // Returning true means the web view never loads a URL by itself. Same-site pages load
            // only through the explicit loadUrl call above.
            return true;
        }

        /**
         * Only the host (case-insensitive) and an https scheme are compared. Path, port and query
         * are ignored, so any https page on that host counts.
         */
        private boolean isResetPasswordSite(String url) {
            String resetUrl = TenantUIManager.getInstance().getResetPasswordURL();
            if (url == null || resetUrl == null) {
                return false;
            }
            Uri base = Uri.parse(resetUrl);
            Uri target = Uri.parse(url);
            String scheme = target.getScheme();
            // If the reset URL has no host, every link is treated as external.
            return base.getHost() != null
                    && base.getHost().equalsIgnoreCase(target.getHost())
                    && "https".equalsIgnoreCase(scheme);
        }

        private void openInBrowser(WebView web, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component leaves the choice of handler to the system, limited to
            // browsable targets.
            intent.setComponent(null);
            try {
                web.getContext().startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
            }
        }

        /**
         * This method is used to new Email Intent for Android Platform.
         *
         * @param activity activity starting the intent
         * @param address  recipient address
         * @param subject  mail subject
         * @param body     mail body
         * @param cc       cc address
         */
        private void newEmailIntent(final Activity activity, final String address, final String subject, final String body, final String cc) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // This type narrows the chooser to apps that accept mail. EXTRA_EMAIL must be a String
            // array.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Show progress if details has to load from internet to UI
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start replaces the loader with a new non-cancelable dialog. onPageFinished
            // dismisses it.
            showProgressDialog();

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Hide progress after details loaded successfully
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgressDialog();
            try {
                final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                final Runnable r = new Runnable() {
                    public void run() {
                        if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        } else if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                            ((AppCompatTextView) toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        }
                    }
                };

                // After a 500 ms delay, a focus event is sent to the toolbar title at child 0 or
                // 1, so accessibility services announce it once the page has loaded.
                toolbar.postDelayed(r, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hide the progress dialog once data is loaded and displayed in UI
         */
        private void hideProgressDialog() {
            if (loader != null) {
                // The dialog is dismissed only while it is showing and the activity is not
                // finishing. The reference is cleared either way.
                if (loader.isShowing() && !mActivity.isFinishing()) {
                    loader.dismiss();
                }

                loader = null;
            }
        }

        /**
         * Show a progress dialog until data is loaded from internet to UI
         */
        private void showProgressDialog() {
            // The dialog is always created but only shown while the activity is not finishing.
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
