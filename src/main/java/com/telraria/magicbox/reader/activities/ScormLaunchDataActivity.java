/*
 * Shows a SCORM launch page in a WebView. onCreate reads the HTML file named by the "path" extra
 * and injects a script after each "<body>" tag that sets window.productId and window.scormData. It
 * then loads the result with a file base URL built from "product_path", so relative assets resolve
 * against the course folder. The chrome client lays page popups and fullscreen custom views over
 * the window, and onKeyDown closes those before it walks page history on back. For courses flagged
 * "isKeaCourse", a bottom bar steps through the product list held by CourseTocActivity.context and
 * asks it to fetch the previous or next item.
 */
package com.telraria.magicbox.reader.activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.activities.CourseTocActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONObject;

public class ScormLaunchDataActivity extends BaseActivity {
    /**
     * Kept as a field so onKeyDown can call its onHideCustomView when back is pressed during
     * fullscreen.
     */
    WebChromeClient webChromeClient;
    ConstraintLayout mClBottomLayout;
    ImageView mIvLeftNavigation, mIvRightNavigation;
    protected FrameLayout mFullscreenContainer;
    /**
     * Non-null only while a fullscreen view is attached to the decor view; onShowCustomView sets
     * it, onHideCustomView clears it, and onKeyDown checks it first.
     */
    private View mCustomView;
    /**
     * Holds the single popup window, if any; closePopupWindow detaches it, destroys it and resets
     * this to null.
     */
    private WebView mPopupWebView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Both values are captured in onShowCustomView before fullscreen changes them and written back
     * in onHideCustomView.
     */
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;

    /**
     * Null whenever no dialog exists; showProgressDialog uses that as its guard, so repeated calls
     * never stack dialogs.
     */
    private ProgressDialog loader;
    public WebView helpWebView;
    public myWebClient myWebClient;
    /**
     * Key of this item in CourseTocActivity's product list; it decides which arrows show and is
     * passed to every previous/next request.
     */
    String indexHash;
    /**
     * Direction of the last successful arrow step (false until the right arrow succeeds);
     * onConfigurationChanged replays it.
     */
    boolean isNext;
    boolean isKeaCourse;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrom_launch);

        isKeaCourse = getIntent().getBooleanExtra("isKeaCourse", false);
        indexHash = getIntent().getStringExtra("indexHash");

        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupToolbar(getIntent().getStringExtra("title"), true);

        // Must run before the settings below, since they dereference helpWebView, which init
        // assigns.
        init();
        helpWebView.getSettings().setJavaScriptEnabled(true);
        helpWebView.getSettings().setAllowFileAccess(true);
        helpWebView.getSettings().setDomStorageEnabled(true);
        helpWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        helpWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        helpWebView.getSettings().setLoadWithOverviewMode(true);
        helpWebView.getSettings().setSupportMultipleWindows(true);
        helpWebView.getSettings().setUseWideViewPort(true);
        helpWebView.getSettings().setBuiltInZoomControls(true);
        helpWebView.getSettings().setAllowContentAccess(true);
        helpWebView.getSettings().setDatabaseEnabled(true);
        helpWebView.getSettings().setAppCacheEnabled(true);
        helpWebView.getSettings().setDisplayZoomControls(true);

        // Chrome client for windows management and favicon.
        webChromeClient = new WebChromeClient() {

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                Log.e("MagicBox", "onReceivedIcon :" + view.getUrl());
            }

            @Override
            public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
                super.onReceivedTouchIconUrl(view, url, precomposed);
                Log.e("MagicBox", "onReceivedTouchIconUrl " + url);
            }

            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            // Builds a second WebView for window.open and similar requests, lays it over the whole
            // window, and hands it back through the message's WebViewTransport. Returning true
            // tells the WebView that a window was supplied.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(ScormLaunchDataActivity.this);
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setDomStorageEnabled(true);
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The result of myWebClient.shouldOverrideUrlLoading is discarded here (it
                        // returns false anyway), so the popup still loads the URL. myWebClient is
                        // created before any page loads, so it is set by the time this runs.
                        myWebClient.shouldOverrideUrlLoading(view, url);
                        super.onPageStarted(view, url, favicon);
                    }
                });
                // The new window is shown over the course until its page closes it or back is pressed.
                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        closePopupWindow();
                    }
                });
                // Dropping any earlier popup before storing the new one keeps at most one popup
                // attached.
                closePopupWindow();
                mPopupWebView = newWebView;
                ((FrameLayout) getWindow().getDecorView()).addView(newWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // The page only receives the new window once it is placed in the transport and the
                // message is sent.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            // Reverses onShowCustomView. It detaches the view, restores the saved system UI flags
            // and orientation, then tells the callback so the page leaves fullscreen. The callback
            // is dereferenced without a check, so this expects a matching show to have run.
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                ((FrameLayout) getWindow().getDecorView()).removeView(mCustomView);
                mCustomView = null;
                getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                setRequestedOrientation(mOriginalOrientation);
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                System.out.println("---><><" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);

            }

            // Returns no poster unless a custom view is showing; otherwise it decodes a bitmap
            // from a fixed resource id.
            @Override
            public Bitmap getDefaultVideoPoster() {
                if (mCustomView == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // if a view is already shown, hide it instead
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                mCustomView = view;
                // Saved before anything changes, so that hiding returns the window exactly to this
                // state.
                mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                mOriginalOrientation = getRequestedOrientation();
                mCustomViewCallback = callback;
                ((FrameLayout) getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                // Applies a fixed set of system UI flags for the fullscreen view; the value saved
                // above undoes it on hide.
                getWindow().getDecorView().setSystemUiVisibility(3846);
            }
        };

        helpWebView.setWebChromeClient(webChromeClient);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helpWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        helpWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // The constructor shows the progress dialog; onPageFinished dismisses it after the
        // injected page loads.
        myWebClient = new myWebClient();
        helpWebView.setWebViewClient(myWebClient);

        // The "path" extra must be set: a null path makes the File constructor throw before the
        // try block below.
        File file = new File(getIntent().getStringExtra("path"));
        // Read text from file

        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // FileReader uses the platform default charset. Each line is re-terminated with '\n',
            // so the text always ends in a newline even when the file does not.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            AppLogs.e("ScormLaunchDataActivity", "Unable to read launch file: " + e.getMessage());
            // The progress dialog was already shown when myWebClient was built, so it is dismissed
            // before the activity finishes.
            hideProgressDialog();
            Toast.makeText(this, "Unable to open this content", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        String modifiedHtml = text.toString();

        AppLogs.e("modifiedHtml :: ", modifiedHtml);

        // String.valueOf turns a missing "bookId" into the text null. JSONObject.quote then wraps
        // and escapes the value, so a missing id yields window.productId = "null", and an id ab"c
        // yields "ab\"c".
        String productIdLiteral = JSONObject.quote(String.valueOf(getIntent().getStringExtra("bookId")));

        // String.replace swaps every literal "<body>", so each one gets the script. A tag with
        // attributes such as <body class="x"> does not match, and nothing is injected. The
        // scormData value is pasted in as raw script text, unquoted, from the store that matches
        // the course type.
        if (!isKeaCourse) {
            modifiedHtml = text.toString().replace("<body>", "<body>" + "<script type = \"text/javascript\">" +
                    "window.productId = " + productIdLiteral + "; " +
                    "window.scormData =" + PersistenceManager.getScormLaunchData() + "</script>");
        } else {
            modifiedHtml = text.toString().replace("<body>", "<body>" + "<script type = \"text/javascript\">" +
                    "window.productId = " + productIdLiteral + "; " +
                    "window.scormData =" + PersistenceManager.getScormLaunchDataKea() + "</script>");
        }

        AppLogs.e("modifiedHtml after :: ", modifiedHtml);
        // Relative URLs inside the injected HTML resolve against this file base, and the content
        // is treated as UTF-8.
        helpWebView.loadDataWithBaseURL("file:///" + getIntent().getStringExtra("product_path"), modifiedHtml, "text/html; charset=utf-8", "UTF-8", null);

        // Returning true marks every long press as handled, so the WebView's own long-press
        // handling does not run.
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        if (isKeaCourse) {
            mClBottomLayout.setVisibility(View.VISIBLE);
            // Arrows hide at the list ends. With three ids and indexHash at index 2, only the
            // right arrow hides; with a single id, both hide. If indexHash is not in the list,
            // both stay visible.
            if (((CourseTocActivity) CourseTocActivity.context).getProductIdList().contains(indexHash)) {
                int i = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().indexOf(indexHash);
                if (i == 0) {
                    mIvLeftNavigation.setVisibility(View.INVISIBLE);
                }
                if (i == ((CourseTocActivity) CourseTocActivity.context).getProductIdList().size() - 1) {
                    mIvRightNavigation.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mClBottomLayout.setVisibility(View.GONE);
        }

        mIvLeftNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When CourseTocActivity can step back, it is asked to fetch the previous
                    // item; otherwise this screen closes after 500 ms. Any exception is only
                    // printed, leaving the activity open.
                    if (((CourseTocActivity) CourseTocActivity.context).movePrev(indexHash, ScormLaunchDataActivity.this)) {
                        isNext = false;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ScormLaunchDataActivity.this, false);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScormLaunchDataActivity.this.finish();
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mIvRightNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Mirrors the left arrow, but records isNext = true and requests the next
                    // item.
                    if (((CourseTocActivity) CourseTocActivity.context).moveNext(indexHash, ScormLaunchDataActivity.this)) {
                        isNext = true;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ScormLaunchDataActivity.this, true);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScormLaunchDataActivity.this.finish();
                            }
                        }, 500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Before JELLY_BEAN_MR2 the view is cleared with clearView; newer versions load
        // about:blank instead. The keep-screen-on flag set in onCreate is then removed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            helpWebView.clearView();
        } else {
            helpWebView.loadUrl("about:blank");
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * No-op when no popup exists, so both onCreateWindow and the back key can call it freely.
     */
    private void closePopupWindow() {
        if (mPopupWebView != null) {
            ((FrameLayout) getWindow().getDecorView()).removeView(mPopupWebView);
            mPopupWebView.destroy();
            mPopupWebView = null;
        }
    }

    private void hideProgressDialog() {
        if (loader != null) {
            if (loader.isShowing()) {
                loader.dismiss();
            }
            // Nulling the field lets a later showProgressDialog create a fresh dialog.
            loader = null;
        }
    }

    private void showProgressDialog() {
        if (loader != null) {
            return;
        }

        loader = new ProgressDialog(ScormLaunchDataActivity.this, R.style.LoaderOnlyTheme);
        loader.setCancelable(false);
        loader.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        loader.show();
    }

    /**
     * Drives the loading dialog: it is shown at construction and hidden when a page finishes.
     * Returning false from shouldOverrideUrlLoading lets every navigation load in the same
     * WebView.
     */
    public class myWebClient extends WebViewClient {
        public myWebClient() {
            showProgressDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgressDialog();
        }
    }

    public void init() {
        helpWebView = findViewById(R.id.privacyPolicyWebView);
        mClBottomLayout = findViewById(R.id.bottom_navigation_for_folder_hierarchy);
        mIvLeftNavigation = findViewById(R.id.left_navigation);
        mIvRightNavigation = findViewById(R.id.right_navigation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back unwinds in a fixed order: fullscreen view, then popup, then page history, then the
        // activity.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mCustomView != null) {
                        webChromeClient.onHideCustomView();
                    } else if (mPopupWebView != null) {
                        closePopupWindow();
                    } else if (helpWebView.canGoBack()) {
                        // With the history index at 1, back finishes the activity instead of
                        // returning to entry 0; from index 2 or more it goes back one page.
                        if (helpWebView.copyBackForwardList().getCurrentIndex() < 2) {
                            finish();
                        } else {
                            helpWebView.goBack();
                        }
                    } else {
                        finish();
                    }
                    return true;

                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the action bar and portrait shows it; other orientation values leave it
        // unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
        }

        try {
            // If CourseTocActivity is open and its download dialog is showing, the last
            // previous/next request is re-issued with the stored direction. Errors are printed and
            // ignored.
            if (CourseTocActivity.activityOpen && ((CourseTocActivity) CourseTocActivity.context).isShowingDownloadDialog()) {
                ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ScormLaunchDataActivity.this, isNext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
