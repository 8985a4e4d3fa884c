/*
 * Opens the MobyRead launch page. onCreate titles the toolbar from the "title" intent extra, then
 * runs init, settingWebView and callMobyReadService in that order, so the WebView exists and is
 * configured before a service response loads into it. The service call uses request code 60. The
 * listener callbacks show the ProgressDialog in loader when the call begins and hide it on success
 * or on either error. A successful response is checked before its launch URL is stored and loaded.
 * The inner WebViewController keeps links in the same view and shows the loader during each page
 * load.
 */
package com.telraria.magicbox.home.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetMobyReadResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;

import me.anwarshahriar.calligrapher.Calligrapher;

public class MobyReadActivity extends BaseActivity implements WebServiceListener {

    public WebView helpWebView;
    private ProgressDialog loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_link);

        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        Intent intent = getIntent();
        setupToolbar(intent.getStringExtra("title"), true);

        init();
        settingWebView();
        callMobyReadService();
    }


    /**
     * Common method used for setting webview
     */
    public void settingWebView() {
        // Wide viewport with overview mode lays the page out at its declared width, then zooms out
        // to fit the screen.
        helpWebView.getSettings().setBuiltInZoomControls(false);
        helpWebView.getSettings().setDefaultTextEncodingName("utf-8");
        helpWebView.getSettings().setLoadWithOverviewMode(true);
        helpWebView.getSettings().setUseWideViewPort(true);
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setDomStorageEnabled(true);
        helpWebView.getSettings().setAllowContentAccess(true);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Remote debugging of web contents is turned on only for debuggable builds on SDK versions
        // above 19.
        if (Build.VERSION.SDK_INT > 19
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // On SDK 21 and later, compatibility mode lets some insecure content load inside a secure
        // page; older versions keep their default.
        if (Build.VERSION.SDK_INT >= 21) {
            helpWebView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // File URLs may not read other file URLs or other origins, while plain file access,
        // enabled above, stays on.
        if (Build.VERSION.SDK_INT >= 16) {
            helpWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            helpWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        helpWebView.getSettings().setLoadsImagesAutomatically(true);

        helpWebView.setWebViewClient(new WebViewController());
        helpWebView.setWebChromeClient(new WebChromeClient());

        // Consuming the long click stops the WebView's default long-press behaviour.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    /**
     * Common method for service call
     */
    private void callMobyReadService() {
        // The request is sent only when the app holds its web constant instance. Otherwise nothing
        // is requested, no loader appears and nothing is loaded into the WebView.
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            // 60 is the request code passed back to the listener callbacks; onServiceSuccess
            // matches on the same value.
            WebManager.getService(60, this).getData();
        }
    }

    /**
     * Validating get MobyRead response
     * @param getMobyReadResponse
     */
    private void validateGetMobyReadResponse(GetMobyReadResponse getMobyReadResponse) {
        // Loads the page only when the response is non-empty, its code equals 200 and a launch URL
        // is present. Each other case shows the same alert_moby_read dialog with a single OK
        // button.
        if (!AppUtil.isObjectEmpty(getMobyReadResponse)) {
            if (AppUtil.isEqual(getMobyReadResponse.mobyRead.code, 200)) {
                if (getMobyReadResponse.mobyRead.mobyReadLaunchURL != null) {
                    // The URL is stored first and then read back through PersistenceManager, so
                    // the WebView loads whatever the persistence layer returns for it.
                    PersistenceManager.setMobyReadLaunchUrl(getMobyReadResponse.mobyRead.mobyReadLaunchURL);
                    helpWebView.loadUrl(PersistenceManager.getMobyReadLaunchUrl(this));
                } else {
                    UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_moby_read), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);

                }
            } else {
                UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_moby_read), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        } else {
            UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_moby_read), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);

        }
    }

    /**
     * Drops the reference after dismissing, so the next showProgressDialog builds a fresh dialog.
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
     * Display progressbar method
     */
    private void showProgressDialog() {
        // Returns early while a dialog is tracked, so repeated calls from the service start and
        // page starts share one dialog instead of stacking them.
        if (loader != null) {
            return;
        }

        loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);

        // The dialog is not cancelable, so it stays until a page-finish or service callback hides
        // it.
        loader.setCancelable(false);
        loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        loader.show();
    }

    @Override
    public void onServiceBegin(int requestCode) {
        showProgressDialog();
    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int requestCode) {
        // Only request code 60 is handled. The response is cast to GetMobyReadResponse and
        // validated before the dialog is dismissed.
        if (requestCode == 60) {
            validateGetMobyReadResponse((GetMobyReadResponse) masterResponse);
            hideProgressDialog();
        }
    }

    @Override
    public void onValidationError(ValidationError[] errors, int requestCode) {
        hideProgressDialog();
    }

    @Override
    public void onServiceError(String errMsg, int requestCode, int responseCode) {
        hideProgressDialog();
    }

    /**
     * MobyRead activity initialization
     */
    public void init() {
        helpWebView = (WebView) findViewById(R.id.webView_contentNotes_link);
    }


    /**
     * Handling the back button using Hardware
     *
     * @param event Key event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and closes the activity only when no
        // history is left. Other keys go to the base class.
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

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView and marked as handled.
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
            // Each page finish clears the loader that onPageStarted showed.
            hideProgressDialog();
        }
    }
   /******************************Ends here****************************/

}
