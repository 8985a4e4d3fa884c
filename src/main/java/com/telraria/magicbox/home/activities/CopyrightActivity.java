package com.telraria.magicbox.home.activities;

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

public class CopyrightActivity extends BaseActivity {

    public WebView privacyPolicyWebView;
    private ProgressDialog loader;
    private ImageButton toolbar_back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf",true);
        setupToolbar(getResources().getString(R.string.title_activity_copyright),true);
        init();

    }

    public void init(){
        Toolbar toolbar = ((Toolbar)findViewById(R.id.toolbar));
        // The navigation button's position among the toolbar's children is not fixed, so both of
        // the first two children are checked.
        if(toolbar.getChildAt(0) instanceof AppCompatImageButton)
        {
            ((AppCompatImageButton) toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }else if(toolbar.getChildAt(1) instanceof AppCompatImageButton)
        {
            ((AppCompatImageButton) toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        privacyPolicyWebView = (WebView) findViewById(R.id.privacyPolicyWebView);
        privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
        privacyPolicyWebView.getSettings().setLoadWithOverviewMode(true);
        privacyPolicyWebView.getSettings().setUseWideViewPort(true);
        privacyPolicyWebView.getSettings().setBuiltInZoomControls(true);

        privacyPolicyWebView.setWebViewClient(new WebViewController(this));
        privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getCopyRightURL());
        privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this),"JS_INTERFACE");
        // Returning true consumes the long press, so the WebView's default long-press handling
        // does not run.
        privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    public class WebViewController extends WebViewClient {

        private Activity mActivity;

        public WebViewController(Activity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // mailto links open an email composer instead of loading. If mActivity is null, the
            // method falls through and returns true without doing anything.
            if (url.startsWith("mailto:")) {
                if (mActivity != null) {
                    MailTo mt = MailTo.parse(url);
                    newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    view.reload();
                    return true;
                }
            } else {
                Uri target = Uri.parse(url);
                String ownHost = Uri.parse(TenantUIManager.getInstance().getCopyRightURL()).getHost();
                if (ownHost != null && ownHost.equalsIgnoreCase(target.getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Always returns true, so the WebView never loads a link by itself. Same-host pages
            // load only through the explicit loadUrl above.
            return true;
        }


        /**
         * The message/rfc822 type limits the chooser to apps that handle email. If none is
         * installed, a toast is shown instead.
         */
        private void newEmailIntent(Activity activity, String address, String subject,
                                    String body, String cc) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            // CC is added only when the mailto link had one, so no empty CC entry is sent.
            if (cc != null) {
                intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity,
                        mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgressDialog();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            hideProgressDialog();

            try{
                final Toolbar toolbar = ((Toolbar)findViewById(R.id.toolbar));

                    // Checks the first two toolbar children for the title view, as init does for
                    // the back button.
                    final Runnable r = new Runnable() {
                        public void run() {
                            if(toolbar.getChildAt(0) instanceof AppCompatTextView) {
                                ((AppCompatTextView)toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }else if(toolbar.getChildAt(1) instanceof AppCompatTextView){
                                ((AppCompatTextView)toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                            }
                        }
                    };
                    // Posted on the toolbar's message queue with a 500 ms delay, so the focus
                    // event fires after this callback returns.
                    toolbar.postDelayed(r, 500);
                }catch (Exception e){
                    e.printStackTrace();
                }

        }



        /**
         * Always clears the loader field. The dismiss call is skipped while the activity is
         * finishing.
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
         * Dismisses any earlier dialog first, so a redirect chain replaces the dialog instead of
         * stacking dialogs. The loader is assigned even when the activity is finishing, so the
         * next hide only clears the field.
         */
        private void showProgressDialog() {
            hideProgressDialog();
            loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);
            if (!mActivity.isFinishing()) {
                loader.setCancelable(false);
                loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                loader.show();
            }
            return;
        }
    }
}
