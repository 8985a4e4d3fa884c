/*
 * Shows one resource from an intent in a pop-up screen: an enlarged note image, an image loaded by
 * URI, or a page in a web view. onCreate picks the branch from the note-image extra and the URL's
 * ending, then sets the layout. For web content it either wraps the URL in a generated iframe page
 * (sized from the width and height extras, or a fixed small frame) or loads the URL directly. The
 * static ReaderLaunchBrowserClient.openFlagWindowPopup flag is raised on create and lowered on
 * close, on destroy, or on a quiz configuration change.
 */
package com.telraria.magicbox.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderResourceViewUtility;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

import me.anwarshahriar.calligrapher.Calligrapher;

public class WebViewPopUp extends Activity {

    /**
     * Stays null in both image branches, which is why onClose and onConfigurationChanged check it
     * before use.
     */
    public MagicBoxWebView webView;
    private RelativeLayout webViewTopBarLayout;
    public LinearLayout webviewPopUpLayout;
    public String loadURL;
    /**
     * Raw width and height extras as strings. Both must be non-empty to get the sized iframe page,
     * where they are parsed as doubles and truncated to pixels.
     */
    private String width;
    private String height;
    private TextView textViewTitle;
    /**
     * Generated HTML that is loaded instead of the URL whenever isQuizPopUp is set.
     */
    private String GseData;
    /**
     * Set by either generated-page path. It chooses loadDataWithBaseURL over loadUrl and makes a
     * configuration change close the screen.
     */
    private boolean isQuizPopUp = false;
    private String resourceTitle;
    /**
     * When true no web view exists, so onClose skips the web view teardown.
     */
    private boolean isContentNoteImage = false;


    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raised first so it is already true while the pop-up shows. onClose, onDestroy and a quiz
        // configuration change each reset it.
        ReaderLaunchBrowserClient.openFlagWindowPopup = true;
        /*For enlarging the image in content note*/
        Intent intentImagePath = getIntent();
        isContentNoteImage = intentImagePath.getBooleanExtra(this.getString(R.string.is_contentnote_image), false);
        Boolean isSmallSize = false;

        // If the intent has no extras, the exception is only logged and both fields stay null.
        try {
            loadURL = getIntent().getExtras().getString(
                    "LoadURL");
            resourceTitle = getIntent().getExtras().getString(
                    "resourceTitle");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Records the URL as an "animation" resource attempt when the reader activity and its
        // handler both exist. Any exception is logged so the pop-up still opens.
        try {
            if (ReaderResourceViewUtility.mActivity != null) {

                if (ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler != null) {
                    ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceAttempt(
                            "animation", loadURL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When Image is clicked from note making
        if (isContentNoteImage) {
            setContentView(R.layout.content_note_enlarge_image);
            ImageView ivImageViewEnlarge;
            ivImageViewEnlarge = (ImageView) findViewById(R.id.iv_content_note_enlarge);

            // These options are used only for the second, downsampled decode. An inSampleSize of 4
            // keeps every fourth pixel per side, so a 1200x1600 file becomes 300x400.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap loadImage = BitmapFactory.decodeFile(intentImagePath.getStringExtra(this.getString(R.string.content_note_image_path)));

            // A file that fails to decode gives sizes of 0, which sends it to the else branch with
            // a null bitmap.
            int height = loadImage == null ? 0 : loadImage.getHeight();
            int width = loadImage == null ? 0 : loadImage.getWidth();

            // Both sides must exceed the limits. A file 1200 wide by 1600 high is decoded again at
            // quarter size, while 900 wide by 2000 high is shown at full size.
            if (height > 1280 && width > 960) {
                Bitmap loadImageResize = BitmapFactory.decodeFile(intentImagePath.getStringExtra(this.getString(R.string.content_note_image_path)), options);
                ivImageViewEnlarge.setImageBitmap(loadImageResize);
                System.out.println("Need to resize");

            } else {
                ivImageViewEnlarge.setImageBitmap(loadImage);
                System.out.println("WORKS");
            }

        } else if (!loadURL.endsWith(".jpg") && !loadURL.endsWith(".png")) {
            setContentView(R.layout.webview_popup);
            // Consulted only when width or height is missing.
            isSmallSize = getIntent().getExtras().getBoolean("IsSmallSize",
                    false);

            try {
                width = getIntent().getExtras().getString("width");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                height = getIntent().getExtras().getString("height");
            } catch (Exception e) {
                e.printStackTrace();
            }

            webViewTopBarLayout = (RelativeLayout) findViewById(R.id.webViewTopBarLayout);
            webviewPopUpLayout = (LinearLayout) findViewById(R.id.webview_pop_layout);
            webView = (MagicBoxWebView) findViewById(R.id.webView);

            textViewTitle = (TextView) findViewById(R.id.resource_textviewId);
            textViewTitle.setText(resourceTitle);

            // Routes navigations through PopUpWebViewClient for the external-browser, close and
            // js-frame cases.
            webView.setWebViewClient(new PopUpWebViewClient());

            webView.getSettings().setJavaScriptEnabled(true);

            // Exposes AssessmentWebInterface to pages shown in this web view.
            webView.setWebInterface(new AssessmentWebInterface(this));

            // With both dimensions present, the screen shows a full-size iframe page with no top
            // bar and a web view sized to the given pixel values.
            if (width != null && height != null && !height.equals("")
                    && !width.equals("")) {
                isQuizPopUp = true;
                webViewTopBarLayout.setVisibility(View.GONE);
                // The URL is HTML-escaped before it goes into the src attribute, so quotes or
                // ampersands in it cannot end the attribute.
                GseData = "<!DOCTYPE html>" + "<html>" + "<head>"
                        + "<style>#iframeDiv{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}"
                        + " iframe{width:100%; height:100%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}"
                        + "</style>" + "<script src='file:///android_asset/Support/FixedLayoutSupport.js'></script>"
                        + "</head>" + "<body>"
                        + "<div id =\"iframeDiv\">" + "<iframe src=\""
                        + TextUtils.htmlEncode(loadURL)
                        + "\""
                        + " frameBorder=\"0\" scrolling=\"no\" border=\"5px\" border-color=\"red\"> </iframe>"
                        + "</div>" + "</body>" + "</html>";
                LinearLayout.LayoutParams mWebviewLayoutParams = (LinearLayout.LayoutParams) webView
                        .getLayoutParams();
                // Values are parsed as doubles and truncated, so "480.7" becomes 480. A
                // non-numeric value throws NumberFormatException here.
                mWebviewLayoutParams.width = (int) Double.parseDouble(width);
                mWebviewLayoutParams.height = (int) Double.parseDouble(height);
                webView.setLayoutParams(mWebviewLayoutParams);
                webviewPopUpLayout.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
            } else {
                // Without dimensions, the small-size flag gives a bordered iframe in a 500 by 500
                // dp web view with a 20 dp top bar. With neither, the URL is loaded directly at
                // the layout's own size.
                if (isSmallSize) {
                    LinearLayout.LayoutParams mWebViewTopBarLayoutParams = (LinearLayout.LayoutParams) webViewTopBarLayout
                            .getLayoutParams();
                    // AppUtil converts dp to pixels for this screen, so the sizes scale with the
                    // device's density.
                    mWebViewTopBarLayoutParams.height = (int) AppUtil
                            .convertDpToPixel(20, this);
                    mWebViewTopBarLayoutParams.width = (int) AppUtil
                            .convertDpToPixel(500, this);
                    isQuizPopUp = true;
                    GseData = "<!DOCTYPE html>"
                            + "<html>"
                            + "<head>"
                            + "<style>"
                            + "iframe{width:98%; height:98%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}"
                            + "</style>"
                            + "</head>"
                            + "<body>"
                            + "<iframe src=\""
                            + TextUtils.htmlEncode(loadURL)
                            + "\""
                            + " style=\"border: 3px solid grey; padding: 10px;\"> </iframe>"
                            + "</body>" + "</html>";
                    LinearLayout.LayoutParams mWebviewLayoutParams = (LinearLayout.LayoutParams) webView
                            .getLayoutParams();
                    mWebviewLayoutParams.width = (int) AppUtil
                            .convertDpToPixel(500, this);
                    mWebviewLayoutParams.height = (int) AppUtil
                            .convertDpToPixel(500, this);
                    webView.setLayoutParams(mWebviewLayoutParams);
                    webviewPopUpLayout.setBackgroundColor(getResources()
                            .getColor(android.R.color.transparent));
                }
            }

            // These settings apply to every web branch and are set before the load call below, so
            // the first load already uses them.
            WebSettings webSettings = webView.getSettings();
            webSettings.setAllowUniversalAccessFromFileURLs(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webSettings.setDisplayZoomControls(false);
            // Pages are fetched fresh on every open rather than taken from the web view's cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // With a null base URL the generated page loads as about:blank, and its iframe then
            // loads the real URL.
            if (isQuizPopUp) {
                webView.loadDataWithBaseURL(null, GseData, "text/html",
                        "utf-8", null);
            } else {
                webView.loadUrl(loadURL);
            }

            webView.setInitialScale(100);
            // Result code 106 with the URL as "path" is set here so it is returned even if the
            // user leaves with the back key. onClose sets the same result again.
            Intent i = new Intent();
            i.putExtra("path", loadURL);
            setResult(106, i);
        } else {
            setContentView(R.layout.content_note_enlarge_image);
            ImageView ivImageViewEnlarge;

            ivImageViewEnlarge = (ImageView) findViewById(R.id.iv_content_note_enlarge);

            /*just uses Uri to load the image and imageView*/
            ivImageViewEnlarge.setImageURI(Uri.parse(loadURL));
        }
        // When a note path extra is present, the result is replaced with RESULT_CANCELED carrying
        // that path, because a later setResult overrides an earlier one. onClose still sets 106
        // before finishing.
        final String contentNotePath = getIntent().getStringExtra(this.getString(R.string.key_content_note_path));
        if (contentNotePath != null) {
            Intent intent = new Intent();
            intent.putExtra(this.getString(R.string.key_content_note_path), contentNotePath);
            setResult(Activity.RESULT_CANCELED, intent);
        }
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
    }

    /**
     * Decides which navigations the web view handles itself. Returning true stops the web view
     * from loading that URL.
     */
    private class PopUpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http") && url.contains("openBrowser")) {
                if (url.contains("openBrowser=true")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else if (url.contains("launch.htm")) {
                onClose(null);
                return true;
            } else if (url.contains("js-frame")) {
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ReaderLaunchBrowserClient.openFlagWindowPopup = false;
        super.onDestroy();
    }

    /**
     * Serves the close button and the launch.htm path. It returns code 106 with the URL, tears
     * down the web view when one exists, lowers the pop-up flag, and then finishes.
     */
    public void onClose(View v) {
        Intent i = new Intent();
        i.putExtra("path", loadURL);
        setResult(106, i);
        if (!isContentNoteImage) {
            if (webView != null) {
                webView.removeAllViews();
                ReaderLaunchBrowserClient.openFlagWindowPopup = false;
                webView.destroy();
            }
        }
        finish();
    }

    /**
     * Steps back or forward through the web view's history only when such a step exists.
     */
    public void movePrevious(View v) {
        if (webView.canGoBack())
            webView.goBack();
    }

    public void moveNext(View v) {
        if (webView.canGoForward())
            webView.goForward();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isQuizPopUp) {
            if (webView != null) {
                webView.destroy();
                ReaderLaunchBrowserClient.openFlagWindowPopup = false;
                finish();
            }
        }
    }
}
