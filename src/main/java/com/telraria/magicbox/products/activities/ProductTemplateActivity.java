/*
 * Shows the web page named by the "LoadUrl" intent extra in a WebView, with JavaScript, DOM
 * storage and file access turned on. For course content (isKeaCourse, which defaults to true) it
 * also shows previous and next arrows. These work through the CourseTocActivity reached by its
 * static context field. The arrows are placed by the position of indexHash in that activity's
 * product id list. The back key walks the WebView's history first. Leaving the screen sets result
 * 107 for .png, .jpg or .jpeg URLs and 104 for anything else, with the URL sent back as an extra.
 */
package com.telraria.magicbox.products.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.activities.CourseTocActivity;

public class ProductTemplateActivity extends BaseActivity {

    public WebView helpWebView;
    private ProgressDialog loader;
    Context mContext;
    /* If true then layout will show next and previous button*/
    boolean isKeaCourse, isNext;
    ConstraintLayout mClBottomLayout;
    ImageView mIvLeftNavigation, mIvRightNavigation;
    /**
     * Key of the shown item; it is looked up in CourseTocActivity's product id list and passed to
     * movePrev, moveNext and downloadNextOrPreviousContent.
     */
    String indexHash;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_notes_link);
        setupToolbar(getIntent().getStringExtra("title"), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing extra counts as true, so callers must pass false explicitly to hide the bottom
        // arrows.
        isKeaCourse = getIntent().getBooleanExtra("isKeaCourse", true);
        indexHash = getIntent().getStringExtra("indexHash");
        // init must run before the settings below because it assigns helpWebView. It needs
        // isKeaCourse and indexHash to be read first.
        init();
        mContext = this;

        helpWebView.getSettings().setBuiltInZoomControls(false);
        helpWebView.getSettings().setDefaultTextEncodingName("utf-8");
        helpWebView.getSettings().setLoadWithOverviewMode(true);
        helpWebView.getSettings().setUseWideViewPort(true);
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setDomStorageEnabled(true);
        helpWebView.getSettings().setAllowContentAccess(true);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Remote debugging of web contents is switched on only when the app is built debuggable
        // and the device is above KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helpWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may read other file URLs, but universal access from them
            // stays off.
            helpWebView.getSettings().setAllowFileAccessFromFileURLs(true);
            helpWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        helpWebView.getSettings().setLoadsImagesAutomatically(true);
        helpWebView.setWebViewClient(new WebViewController());
        helpWebView.setWebChromeClient(new WebChromeClient());

        // A missing or malformed URL does not load. Instead an alert appears, and its OK button
        // closes the dialog and then finishes this activity.
        if (URLUtil.isValidUrl(getIntent().getStringExtra("LoadUrl"))) {
            helpWebView.loadUrl(getIntent().getStringExtra("LoadUrl"));
        } else {
            UIUtil.showAlertDialog(mContext, 0, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.the_weblink_added_is_invalid), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.dismissDialog();
                            ((Activity)mContext).finish();
                        }
                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, true);
        }
        // Returning true consumes every long press, so the WebView never starts its own text
        // selection or context menu.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });

    }

    /**
     * To hide loading dialog
     */
    private void hideProgressDialog() {
        // Clearing the field after dismissing lets a later showProgressDialog build a fresh
        // dialog.
        if (this.loader != null) {
            if (this.loader.isShowing())
                this.loader.dismiss();
            this.loader = null;
        }
    }

    /**
     * To show loading dialog
     */
    private void showProgressDialog() {
        // While a dialog exists, further calls do nothing, so at most one loader is on screen.
        if (this.loader == null) {
            this.loader = new ProgressDialog(this, R.style.LoaderOnlyTheme);
            this.loader.setCancelable(false);
            this.loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            this.loader.show();
            return;
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading makes the WebView itself load every link the
     * page follows, instead of handing it to another app.
     */
    public class WebViewController extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken here. It steps back through page history and hands off to
        // onBackPressed once history is empty. Other keys go to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (helpWebView.canGoBack())
                helpWebView.goBack();
            else
                onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("LoadUrl", getIntent().getStringExtra("LoadUrl"));
        // Only the ending of the URL is checked. For example "…/chart.jpeg" yields 107, while
        // "…/chart.jpeg?x=1" yields 104.
        if (getIntent().getStringExtra("LoadUrl").endsWith(".png") || getIntent().getStringExtra("LoadUrl").endsWith(".jpg") || getIntent().getStringExtra("LoadUrl").endsWith(".jpeg")) {
            setResult(107, intent);
        } else {
            setResult(104, intent);
        }
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MagicBox","onConfigurationChanged ");
        try {
            // Rotation while CourseTocActivity shows its download dialog asks it again for the
            // neighbour in the direction last chosen (isNext). Any exception is only printed.
            if (CourseTocActivity.activityOpen && ((CourseTocActivity) CourseTocActivity.context).isShowingDownloadDialog()) {
                ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, this, isNext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same URL-based result as on back press is set here as well.
        Intent intent = new Intent();
        intent.putExtra("LoadUrl", getIntent().getStringExtra("LoadUrl"));
        if (getIntent().getStringExtra("LoadUrl").endsWith(".png") || getIntent().getStringExtra("LoadUrl").endsWith(".jpg") || getIntent().getStringExtra("LoadUrl").endsWith(".jpeg")) {
            setResult(107, intent);
        } else {
            setResult(104, intent);
        }
        try {
            // The WebView is destroyed inside a try, so an exception there is only printed and
            // finish still runs.
            helpWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    public void init() {

        helpWebView = (WebView) findViewById(R.id.webView_contentNotes_link);
        mClBottomLayout = (ConstraintLayout) findViewById(R.id.bottom_navigation_for_folder_hierarchy);
        mIvLeftNavigation = (ImageView) findViewById(R.id.left_navigation);
        mIvRightNavigation = (ImageView) findViewById(R.id.right_navigation);
        // Course mode shows the bottom bar. The arrows are hidden at the list ends: in a list of 3
        // ids, index 0 hides the left arrow and index 2 hides the right one. A single id hides
        // both, and an id not in the list leaves both visible.
        if (isKeaCourse) {
            mClBottomLayout.setVisibility(View.VISIBLE);
            if (((CourseTocActivity) CourseTocActivity.context).getProductIdList().contains(indexHash)) {
                int currentMediaPosition = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().indexOf(indexHash);
                int mediaListSize = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().size();
                if (currentMediaPosition == 0)
                    mIvLeftNavigation.setVisibility(View.INVISIBLE);
                if (currentMediaPosition == mediaListSize - 1) {
                    mIvRightNavigation.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mClBottomLayout.setVisibility(View.GONE);
        }


        /* Move on previous media of the course */
        mIvLeftNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // movePrev returning true records the backward direction and starts the
                    // download of the previous item. Returning false closes this page after a 500
                    // ms delay. Any exception is printed and ignored.
                    if (((CourseTocActivity) CourseTocActivity.context).movePrev(indexHash, ProductTemplateActivity.this)) {
                        isNext= false;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductTemplateActivity.this, false);
                    } else {
                        /*Closing the current page*/
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /* Move on next media of the course */
        mIvRightNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This mirrors the left arrow with moveNext, recording isNext as true so that
                    // a later configuration change repeats a forward download.
                    if (((CourseTocActivity) CourseTocActivity.context).moveNext(indexHash, ProductTemplateActivity.this)) {
                        isNext = true;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductTemplateActivity.this, true);
                    } else {
                        /*Closing the current page*/
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
