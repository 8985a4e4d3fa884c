/*
 * Opens content from the starting intent in one of three modes: an enlarged local image file when
 * the content-note-image flag is set, an image URI when "LoadUrl" ends in .jpg or .png, or
 * otherwise a MagicBoxWebView popup. In the web mode, width and height extras or the IsSmallSize
 * flag wrap the URL in a fixed-size iframe page (the quiz popup), while other URLs load directly.
 * Before an activity.html page loads, sourceReceived patches a print hook into a related
 * screen.html file. PopUpWebViewClient sends special URLs to an external app, to onClose or to
 * createWebPagePrint. The static ReaderLaunchBrowserClient.openFlagWindowPopup is set while the
 * popup is open and cleared on close, on destroy and on quiz rotation.
 */
package com.telraria.magicbox.reader.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderResourceViewUtility;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import me.anwarshahriar.calligrapher.Calligrapher;

public class WebViewPopUp extends BaseActivity {

    public LinearLayout webviewPopUpLayout;
    public MagicBoxWebView webView;
    /**
     * Read from the "LoadUrl" extra; the catch leaves it null when the intent carries no extras.
     */
    public String loadURL;
    private Button btnClose;
    /**
     * Wrapper HTML built only for quiz popups; it is loaded with loadDataWithBaseURL in place of
     * the URL itself.
     */
    private String GseData;
    private RelativeLayout webViewTopBarLayout;
    /**
     * Pixel sizes as strings from the intent; they are parsed with Double.parseDouble and
     * truncated, so "480.7" gives 480.
     */
    private String width, height;
    /**
     * True when either sized iframe wrapper is used; it picks the load path and makes a
     * configuration change close the popup.
     */
    private boolean isQuizPopUp;
    /**
     * Selects the bitmap layout; when true no WebView is ever found, so onDestroy skips its
     * teardown.
     */
    private boolean isContentNoteImage;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else. onClose, the close button, onDestroy and the quiz rotation
        // path reset it to false.
        ReaderLaunchBrowserClient.openFlagWindowPopup = true;
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        Intent startingIntent = getIntent();

        isContentNoteImage = startingIntent.getBooleanExtra(this.getString(R.string.is_contentnote_image), false);

        try {
            loadURL = this.getIntent().getExtras().getString("LoadUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The attempt is recorded with whatever loadURL holds; any exception from the handler
        // chain is logged so that display still continues.
        try {
            if (ReaderResourceViewUtility.mActivity != null) {
                if (ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler != null) {
                    ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("animation", loadURL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isContentNoteImage) {
            setContentView(R.layout.content_note_enlarge_image);
            ImageView imageView = (ImageView) findViewById(R.id.iv_content_note_enlarge);

            // An inSampleSize of 4 decodes at a quarter of each dimension, one sixteenth of the
            // pixels; these options are used only in the large-image branch.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;

            // The first, full decode is used to learn the dimensions; a null result from
            // decodeFile is treated as 0 by 0 and falls to the else branch.
            Bitmap bitmap = BitmapFactory.decodeFile(startingIntent.getStringExtra(this.getString(R.string.content_note_image_path)));
            int height = bitmap == null ? 0 : bitmap.getHeight();
            int width = bitmap == null ? 0 : bitmap.getWidth();
            // Both limits must be exceeded: a 2000 high by 1500 wide image is decoded again at 500
            // by 375, while 2000 by 900 is shown at full size.
            if (height > 1280 && width >960) {
                Bitmap bitmap2 = BitmapFactory.decodeFile(startingIntent.getStringExtra(this.getString(R.string.content_note_image_path)), options); // Downsampled decode of a large image.
                imageView.setImageBitmap(bitmap2);
                System.out.println("Need to resize");
            } else {
                imageView.setImageBitmap(bitmap);
                System.out.println("WORKS");
            }
        } else if (loadURL.endsWith(".jpg") || loadURL.endsWith(".png")) {
            setContentView(R.layout.content_note_enlarge_image);
            ImageView imageView = (ImageView) findViewById(R.id.iv_content_note_enlarge);
            imageView.setImageURI(Uri.parse(loadURL));
        } else {
            setContentView(R.layout.webview_popup);
            boolean isSmallSize;
            isSmallSize = this.getIntent().getExtras().getBoolean("IsSmallSize", false);
            try {
                width = this.getIntent().getExtras().getString("width");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                height = this.getIntent().getExtras().getString("height");
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.webViewTopBarLayout = (RelativeLayout) findViewById(R.id.webViewTopBarLayout);
            this.webviewPopUpLayout = (LinearLayout) findViewById(R.id.webview_pop_layout);
            webView = (MagicBoxWebView) findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebInterface(new AssessmentWebInterface(this));

            // Both sizes must be present and non-empty for the fixed-pixel layout, and this branch
            // takes precedence over IsSmallSize; it also hides the top bar.
            if ((this.width != null) && (height != null) && !height.equals("") && !width.equals("")) {
                isQuizPopUp = true;
                LinearLayout.LayoutParams layoutParams;
                this.webViewTopBarLayout.setVisibility(View.GONE);

                // loadURL is inserted unchanged as the iframe src. The page stretches the iframe
                // over the whole resized WebView and pulls FixedLayoutSupport.js from the app
                // assets.
                GseData = "<!DOCTYPE html><html><head><style>#iframeDiv{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;} iframe{width:100%; height:100%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}</style><script src='file:///android_asset/Support/FixedLayoutSupport.js'></script></head><body><div id =\"iframeDiv\"><iframe src=\"" + loadURL + "\" frameBorder=\"0\" scrolling=\"no\" border=\"5px\" border-color=\"red\"> </iframe></div></body></html>";

                layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
                // For example, width "640.5" and height "360" give a 640 by 360 pixel WebView.
                layoutParams.width = (int) Double.parseDouble(width);
                layoutParams.height = (int) Double.parseDouble(height);
                webView.setLayoutParams(layoutParams);
                this.webviewPopUpLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            } else if (isSmallSize) {
                LinearLayout.LayoutParams layoutParams;
                layoutParams = (LinearLayout.LayoutParams) webViewTopBarLayout.getLayoutParams();
                layoutParams.height = (int) AppUtil.convertDpToPixel(20.0F, this);
                layoutParams.width = (int) AppUtil.convertDpToPixel(500.0F, this);
                isQuizPopUp = true;

                GseData = "<!DOCTYPE html><html><head><style>iframe{width:98%; height:98%; }html{width:100%; height:100%;}body{width:100%; height:100%; margin:0px; padding:0px; overflow: hidden;}</style></head><body><iframe src=\"" + loadURL + "\" style=\"border: 3px solid grey; padding: 10px;\"> </iframe></body></html>";

                layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
                layoutParams.width = (int) AppUtil.convertDpToPixel(500.0F, this);
                layoutParams.height = (int) AppUtil.convertDpToPixel(500.0F, this);
                webView.setLayoutParams(layoutParams);
                this.webviewPopUpLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            btnClose = (Button) findViewById(R.id.btnClose);
            WebSettings webViewSettings;
            webViewSettings = webView.getSettings();
            // Pages loaded from file URLs are not allowed to read content from other origins.
            webViewSettings.setAllowUniversalAccessFromFileURLs(false);

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webViewSettings.setBuiltInZoomControls(true);
            webViewSettings.setUseWideViewPort(true);
            webViewSettings.setLoadWithOverviewMode(true);
            webViewSettings.setDatabaseEnabled(true);
            webViewSettings.setDomStorageEnabled(true); // html 5
            webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            webViewSettings.setDisplayZoomControls(false);
            // Every resource is fetched from its source, so edited local files such as the patched
            // screen.html are picked up on the next load.
            webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebViewClient(new PopUpWebViewClient());

            if (isQuizPopUp) {
                // With a null base URL the wrapper page has no folder of its own, so a relative
                // loadURL in the iframe has nothing to resolve against.
                webView.loadDataWithBaseURL(null, GseData, "text/html", "utf-8", null);
            } else {
                // The suffix test ignores case, so a URL ending in Activity.HTML also matches.
                if (loadURL.toLowerCase().endsWith("activity.html".toLowerCase())) {
                    // Takes the text between basePackagePath and activity.html. For example, base
                    // + "Unit%201/activity.html" gives "Unit%201/", which becomes base + "Unit
                    // 1/activities/vocabulary/screen/screen.html".
                    String[] pathParts = loadURL.split(AppConstants.basePackagePath)[1].split("activity.html");
                    String activitiesMainHtml = AppConstants.basePackagePath + pathParts[0].replace("%20", " ") + "activities/vocabulary/screen/screen.html";
                    File mainHtml = new File(activitiesMainHtml);
                    StringBuilder stringBuilder = new StringBuilder();
                    // Lines are joined again with newlines so the file can be rewritten whole; on
                    // a read failure, such as a missing screen.html, the original URL loads
                    // unpatched.
                    try (BufferedReader reader = new BufferedReader(new FileReader(mainHtml))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                            stringBuilder.append('\n');
                        }
                        sourceReceived(stringBuilder.toString(), activitiesMainHtml);
                    } catch (IOException e) {
                        webView.loadUrl(loadURL);
                    }
                } else {
                    if (loadURL.toLowerCase().endsWith("main.html".toLowerCase())) {
                        webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                        webView.setFitsSystemWindows(true);
                        webViewSettings.setDisplayZoomControls(true);
                        webView.loadUrl(loadURL);
                    } else {
                        webView.loadUrl(loadURL);
                    }
                }
            }
            webView.setInitialScale(100);
            // RESULT_OK with the URL under "path" is set only in web mode; the content-note block
            // below may replace it.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("path", loadURL);
            setResult(Activity.RESULT_OK, returnIntent);
        }

        // When a content-note path extra is present, result code 0 with that path overrides any
        // earlier result, in all three modes.
        final String activityPath = this.getIntent().getStringExtra(this.getString(R.string.key_content_note_path));
        if (activityPath != null) {
            Intent intent = new Intent();
            intent.putExtra(this.getString(R.string.key_content_note_path), activityPath);
            setResult(0, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Click handler that is also called with a null view from PopUpWebViewClient for launch.htm
     * links. It records time spent and clears both static flags before finishing.
     */
    public void onClose(View v) {

        try {
            ReaderLaunchBrowserClient.openFlagWindowPopup = false;
            if (ReaderResourceViewUtility.mActivity != null) {
                if (ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler != null) {
                    ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceTimeSpend("animation", loadURL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConstants.isInteractivityLink = false;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The close button only exists in the web view layout.
        if (btnClose == null) {
            return;
        }
        // Does the same as onClose, except that AppConstants.isInteractivityLink is left
        // unchanged.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ReaderLaunchBrowserClient.openFlagWindowPopup = false;
                    if (ReaderResourceViewUtility.mActivity != null) {
                        if (ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler != null) {
                            ReaderResourceViewUtility.mActivity.nativeReaderTinCanHandler.setProductResourceTimeSpend("animation", loadURL);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    /**
     * Click handlers that step through the WebView history and do nothing at either end of it.
     */
    public void movePrevious(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void moveNext(View v) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    protected void onDestroy() {
        ReaderLaunchBrowserClient.openFlagWindowPopup = false;
        // Only the web mode found a WebView, so teardown is limited to that case.
        if (!isContentNoteImage) {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A quiz popup is sized in fixed pixels, so a rotation or other configuration change
        // destroys and closes it rather than keeping the old size.
        if (isQuizPopUp) {
            if (webView != null) {
                webView.destroy();
                ReaderLaunchBrowserClient.openFlagWindowPopup = false;
                finish();
            }
        }
    }


    /**
     * Prints the current page at ISO A5 through the system print service. The job status is read
     * right after print() returns, so a toast shows only if the job has already completed or
     * failed by then.
     */
    public void createWebPagePrint() {
        PrintManager printManager = (PrintManager) this
                .getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = webView
                .createPrintDocumentAdapter();
        String jobName = getString(R.string.app_name) + " Document";
        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);

        PrintJob printJob = printManager.print(jobName, printAdapter,
                builder.build());

        if (printJob.isCompleted()) {
            Toast.makeText(this, R.string.print_complete, Toast.LENGTH_LONG).show();
        } else if (printJob.isFailed()) {
            Toast.makeText(this, R.string.print_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs only for activity.html pages, with screen.html's contents. If the page has no
     * printScreen marker yet, every "printbut" text gets an onclick that opens printScreen, which
     * PopUpWebViewClient turns into a print. The file is deleted and rewritten so the change
     * persists, and the marker prevents a second patch. loadURL loads afterwards in either case.
     */
    private void sourceReceived(String html, String activitiesMainHtml) {
        String modifiedHtml = html;
        if (!modifiedHtml.contains("printScreen")) {
            if (modifiedHtml != null) {
                AppUtil.deleteFile(activitiesMainHtml);
            }
            modifiedHtml = modifiedHtml.replace("printbut", "printbut\" onclick=\"window.open('printScreen');");
            AppUtil.createAndSaveFile(activitiesMainHtml, modifiedHtml);
        }
        AppLogs.e("modifiedHtml after :: ", modifiedHtml);
        webView.loadUrl(loadURL);
    }

    @Override
	public void onBackPressed() {
		Intent iData = new Intent();
		iData.putExtra("LoadUrl", loadURL);
		setResult(106, iData);
		super.onBackPressed();
		finish();
	}

    /**
     * The checks below run in order, so an http URL containing openBrowser is decided before the
     * launch.htm, printScreen or js-frame tests are reached.
     */
    private class PopUpWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only openBrowser=true hands the link to an external app; any other openBrowser value
            // gets the default handling.
            if (url.startsWith("http") && url.contains("openBrowser")) {
                if (url.contains("openBrowser=true")) {
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(launchIntent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // Any URL containing launch.htm closes the popup through onClose instead of loading.
            if (url.contains("launch.htm")) {
                onClose(null);
                return true;
            }

            // The print runs on the reader launch activity's UI thread, and returning true keeps
            // the WebView from navigating to the printScreen address.
            if (url.contains("printScreen")) {
                AppLogs.e("---print content---");
                ReaderLaunchActivity.readerLaunchActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createWebPagePrint();
                    }
                });
                return true;
            }
            else if (url.contains("js-frame")) {
                return true;
            } else {

                return super.shouldOverrideUrlLoading(view, url);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

        }
    }
}
