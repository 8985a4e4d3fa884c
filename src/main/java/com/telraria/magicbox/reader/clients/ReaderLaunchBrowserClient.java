/*
 * Routes link navigation inside the reader's WebView to actions. A magicboxtext URL toggles the
 * toolbar and bottom bar. An http URL opens a media player, a document viewer, a web-link screen
 * or an external app. A file URL either jumps to a spine page of the book or launches a viewer for
 * the linked resource. The constructor takes the hosting ReaderLaunchActivity and its tin-can
 * handler from the fragment, so the fragment must already be attached. Several launches set
 * readerAct.isURLOpened, which then stops further document and web-link launches from this client.
 */
package com.telraria.magicbox.reader.clients;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.DocumentsWebViewActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.activities.WebViewPopUp;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;

public class ReaderLaunchBrowserClient extends WebViewClient {
    /**
     * When true, shouldOverrideUrlLoading skips all http and file routing and hands every
     * non-magicboxtext URL to the base WebViewClient. It is static, so every instance shares it,
     * and each new instance resets it.
     */
    public static boolean openFlagWindowPopup = false;
    /**
     * Refers to the same object as activity; both are set from the fragment's activity in the
     * constructor.
     */
    private ReaderLaunchActivity readerAct;

    private ReaderFragment readerFragment;
    private ReaderLaunchActivity activity;
    private NativeReaderTinCanHandler nativeReaderTinCanHandler;


    /**
     * The fragment must belong to a ReaderLaunchActivity, or the casts throw ClassCastException.
     * If the fragment is detached, the second line throws NullPointerException when it asks the
     * null activity for its handler.
     */
    public ReaderLaunchBrowserClient(ReaderFragment fragment) {
        this.readerFragment = fragment;
        // Resets the shared popup flag so a new client starts with link routing enabled.
        openFlagWindowPopup = false;
        activity = (ReaderLaunchActivity) fragment.getActivity();
        readerAct = activity;
        nativeReaderTinCanHandler = ((ReaderLaunchActivity)fragment.getActivity()).getNativeReaderTinCanHandler();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Requests garbage collection at the start of every page load; System.gc is only a hint to
        // the VM, so collection is not guaranteed.
        System.gc();
        System.gc();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        System.gc();
        System.gc();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The base result is discarded; only the return statements below decide the outcome.
        super.shouldOverrideUrlLoading(view, url);
        Log.e("shouldOverrideUrl", url);

        System.out.println("=========== url =============  " + url);

        // **************** String for click event raised for Full screen mode

        if (url.startsWith("magicboxtext")) {

            System.out.println("=========== magicboxText URL =============  " + url);
            // Each bar is toggled independently. If the toolbar is visible and the bottom bar is
            // gone, one tap swaps both states rather than bringing them into line.
            if (readerAct.toolbar != null) {
                if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
                    readerAct.toolbar.setVisibility(View.GONE);
                    // Keeps the fragment's page-bookmark display in step with the toolbar state.
                    readerAct.getCurrentFragment().inVisibleToolBarWithPageBookMark();
                } else {
                    readerAct.toolbar.setVisibility(View.VISIBLE);
                    readerAct.getCurrentFragment().visibleToolBarWithPageBookMark();
                }
            }

            if (readerAct.bottomBar != null) {
                if (readerAct.bottomBar.getVisibility() == View.VISIBLE) {
                    readerAct.bottomBar
                            .setVisibility(View.GONE);
                } else {
                    readerAct.bottomBar.setVisibility(View.VISIBLE);
                }
            }

            // Consumes the URL so the WebView never tries to load the magicboxtext scheme.
            return true;
        } else {

            //***************** Other Click Events (Start)

            System.out.println("=========== interactivity Link URL =============  " + url);

            // While the popup flag is set, every http and file URL falls through to the base
            // handler at the end.
            if (!openFlagWindowPopup) {

                //****************** When URL having http://

                if (url.startsWith("http")) {

                    //Check if URL having css or js then it should not be shown in separate WebView
                    if (url.endsWith("css") || url.endsWith("js")) {
                        // Stylesheet and script URLs are left to default handling. Only the
                        // literal suffix is tested, so a URL such as app.js?v=2 goes on to the
                        // later branches.
                        return super.shouldOverrideUrlLoading(view, url);
                    } else if (!AppUtil.isInternetAvailableOnDevice()) {

                        //Checks internet availability here
                        Toast toast = Toast.makeText(activity,
                                activity.getResources().getString(R.string.check_internet_message), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // An online link tapped while offline is consumed after a centered toast,
                        // and nothing is opened.
                        return true;
                    } else if (url.contains(".mp4") || url.contains(".mov")) {
                        // Marks that an interactivity link started an activity. It then records a
                        // video attempt with the tin-can handler before starting the player for a
                        // result.
                        AppConstants.isInteractivityLink = true;
                        Intent i = new Intent(activity, ProductVideoActivity.class);
                        i.putExtra("video_path", url);
                        // The URL doubles as the title, and the description is empty.
                        i.putExtra("title", url);
                        i.putExtra("discription", "");
                        nativeReaderTinCanHandler.setProductResourceAttempt("video", url);
                        activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_VIDEO);
                    } else if (url.contains(".mp3") || url.contains(".wav") || url.contains(".ogg")) {
                        AppConstants.isInteractivityLink = true;
                        Intent i = new Intent(activity, ProductVideoActivity.class);
                        i.putExtra("video_path", url);
                        // Online audio reuses the video player activity with only the path extra.
                        // The local audio branch below also passes isAudio.
                        nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);
                        activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_AUDIO);
                    } else if ((url.contains(".txt") || url.contains(".xls") || url.contains(".xlsx") || url.contains(".pdf")
                            || url.contains(".doc") || url.contains(".docx") || url.contains(".ppt") || url.contains(".pptx") || url.contains(".pot"))) {

                        // Only URLs ending exactly in .pdf go to openWebDocument. A URL that
                        // merely contains a document extension, such as a.pdf?x=1 or a.docx, goes
                        // to WebLinksActivity.
                        if (url.endsWith(".pdf")) {
                            openWebDocument(url);
                        } else if (readerFragment.readerAct.isURLOpened) {
                            return true;
                        } else {
                            AppConstants.isInteractivityLink = true;

                            Intent i = new Intent(activity, WebLinksActivity.class);
                            i.putExtra("LoadUrl", url);
                            nativeReaderTinCanHandler.setProductResourceAttempt("link", url);
                            readerFragment.readerAct.isURLOpened = true;
                            activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_PAGE);
                            activity.pageLoadedAfterFragment(readerFragment);
                        }
                    } else {

                        // Any other online URL is handed to an external app through ACTION_VIEW.
                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                        activity.startActivity(intent);
                    }
                    // Every online URL that reaches this point is consumed, so the reader WebView
                    // itself never navigates to it.
                    return true;

                    //****************** When URL having file://
                } else if (url.startsWith("file")) {

                    // index.html, about:blank and iframe URLs are left to the WebView through the
                    // final base call, unless they are simulation pages.
                    if (url.contains("index.html") || url.contains("about:blank") || url.contains("?iframe")) {

                        // Simulation pages open in a pop-up window
                        if (url.contains("index.html") && url.contains("?simulation=true")) {
                            // A simulation page opens in WebViewPopUp under REQUEST_LINK_PAGE and
                            // is recorded as an animation attempt.
                            AppConstants.isInteractivityLink = true;
                            Intent i = new Intent(activity, WebViewPopUp.class);
                            i.putExtra("LoadUrl", url);
                            if (nativeReaderTinCanHandler != null) {
                                nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
                            }
                            readerFragment.readerAct.isURLOpened = true;
                            activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_PAGE);
                            activity.pageLoadedAfterFragment(readerFragment);
                            return true;
                        }
                    } else {
                        try {

                            if (url.contains(".html") || url.contains(".htm") || url.contains(".xhtm") || url.contains(".xhtml")) {
                                try {

                                    boolean pageMoved = false;

                                    String[] splitArray = url.split("/");

                                    int urlArrLen = splitArray.length;
                                    String lastPartOfUrl;
                                    // A URL without any slash splits into one element and skips
                                    // the lookup, so pageMoved stays false.
                                    if (urlArrLen >= 2) {
                                        lastPartOfUrl = splitArray[urlArrLen - 1];
                                        pageMoved = moveToPage(lastPartOfUrl);
                                    }

                                    // When the page was found, control skips the rest of the chain
                                    // and reaches the final return true below.
                                    if (!pageMoved) {
                                        // A page outside the spine opens in the popup only if it
                                        // ends in activity.html or launch.html, compared
                                        // case-insensitively. Any other unknown HTML page returns
                                        // false, so the WebView loads it in place.
                                        if (url.toLowerCase().endsWith("activity.html".toLowerCase()) || url.toLowerCase().endsWith("launch.html".toLowerCase())) {
                                            AppConstants.isInteractivityLink = true;
                                            Intent i = new Intent(activity, WebViewPopUp.class);
                                            i.putExtra("LoadUrl", url);
                                            nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
                                            readerFragment.readerAct.isURLOpened = true;
                                            activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_ACTIVITY);
                                            activity.pageLoadedAfterFragment(readerFragment);
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                } catch (Exception e) {
                                    // After an exception, control still reaches the return true
                                    // below, so the link is consumed.
                                    e.printStackTrace();
                                }
                            } else if (url.contains(".pdf")) {
                                try {
                                    // A local document opens in an external viewer with an
                                    // explicit MIME type. The path is first rebuilt by
                                    // recorrectPath under the app's downloaded content folder.
                                    Intent intent = new Intent();
                                    intent.setAction(intent.ACTION_VIEW);
                                    String correctedPath = recorrectPath(url);
                                    intent.setDataAndType(Uri.parse(correctedPath), "application/pdf");
                                    nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedPath);
                                    // Among the local document branches, only the PDF branch sets
                                    // isURLOpened.
                                    readerFragment.readerAct.isURLOpened = true;
                                    activity.startActivity(intent);

                                } catch (ActivityNotFoundException e) {
                                    // If no app can show the file, the user is prompted to install
                                    // one. The flag is true for PDFs and false for the other
                                    // document types.
                                    AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, true);
                                }
                            } else if (url.contains(".doc") || url.contains(".docx")) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(intent.ACTION_VIEW);
                                    String correctedPath = recorrectPath(url);
                                    intent.setDataAndType(Uri.parse(correctedPath), "application/msword");
                                    nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedPath);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
                                }
                            } else if (url.contains(".ppt") || url.contains(".pptx") || url.contains(".pot")) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(intent.ACTION_VIEW);
                                    String correctedPath = recorrectPath(url);
                                    intent.setDataAndType(Uri.parse(correctedPath), "application/vnd.ms-powerpoint");
                                    nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedPath);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
                                }
                            } else if (url.contains(".xls") || url.contains(".xlsx")) {
                                try {

                                    Intent intent = new Intent();
                                    intent.setAction(intent.ACTION_VIEW);
                                    String correctedPath = recorrectPath(url);
                                    intent.setDataAndType(Uri.parse(correctedPath), "application/vnd.ms-excel");
                                    nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedPath);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);

                                }
                            } else if (url.contains(".txt")) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction(intent.ACTION_VIEW);
                                    String correctedPath = recorrectPath(url);
                                    intent.setDataAndType(Uri.parse(correctedPath), "text/plain");
                                    if (nativeReaderTinCanHandler != null) {
                                        nativeReaderTinCanHandler.setProductResourceAttempt("document", correctedPath);
                                    }
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    AppUtil.getAppUtilInstance(activity).askToDownloadApp(activity, false);
                                }
                            } else if (url.contains(".mp4") || url.contains(".mov")) {
                                // Local media opens the player for a result. The audio branch also
                                // passes isAudio as true.
                                Intent i = new Intent(activity, ProductVideoActivity.class);
                                i.putExtra("video_path", url);
                                if (nativeReaderTinCanHandler != null) {
                                    nativeReaderTinCanHandler.setProductResourceAttempt("video", url);
                                }
                                activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_VIDEO);

                            } else if (url.contains(".mp3") || url.contains(".wav") || url.contains(".ogg")) {
                                Intent i = new Intent(activity, ProductVideoActivity.class);
                                i.putExtra("video_path", url);
                                i.putExtra("isAudio", true);
                                if (nativeReaderTinCanHandler != null) {
                                    nativeReaderTinCanHandler.setProductResourceAttempt("audio", url);
                                }
                                activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_AUDIO);
                            } else if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg")) {
                                // Images open in WebLinksActivity with the rebuilt path. The
                                // attempt is recorded as an animation using the original URL.
                                Intent i = new Intent(activity, WebLinksActivity.class);
                                i.putExtra("LoadUrl", recorrectPath(url));
                                if (nativeReaderTinCanHandler != null) {
                                    nativeReaderTinCanHandler.setProductResourceAttempt("animation", url);
                                }
                                activity.startActivity(i);
                            } else if (url.startsWith("android://")) {

                            } else {
                                // Any other local file type only shows an unsupported-format
                                // toast.
                                Toast toast = Toast.makeText(activity, activity.getString(R.string.unsupported_file_format), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Non-HTML local links are consumed here, as are HTML links that moved to
                        // a page or raised an exception.
                        return true;
                    }
                }

            }

        }
        // Reached in popup mode, for non-simulation index.html, about:blank and iframe file URLs,
        // and for every other scheme. The base handler's result decides whether the WebView loads
        // the URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }


    /**
     * Opens an online PDF in DocumentsWebViewActivity by appending its URL to the Google Docs
     * gview address. It does nothing while isURLOpened is set, and it sets the flag before
     * launching, so a repeated tap does not launch a second viewer.
     */
    private void openWebDocument(String url) {
        if (readerFragment.readerAct.isURLOpened) {
            return;
        }
        AppConstants.isInteractivityLink = true;
        url = "http://docs.google.com/gview?url=" + url;
        Intent i = new Intent(activity, DocumentsWebViewActivity.class);
        i.putExtra("docpath", url);
        readerFragment.readerAct.isURLOpened = true;
        activity.startActivityForResult(i, ReaderLaunchActivity.REQUEST_LINK_DOCUMENT);
        activity.pageLoadedAfterFragment(readerFragment);
    }

    /**
     * Maps a content file name to a spine index through the activity and moves there. Returns
     * false when the activity reports a negative index, which lets the caller try the popup or
     * WebView path instead.
     */
    public boolean moveToPage(String pageName) {

        int pageIndex = activity.getContentInfoForFileName(pageName);

        if (pageIndex < 0) {
            return false;
        }

        int index;

        // In two-page view an even, non-zero index drops by one, so 4 becomes 3. Index 0 and odd
        // indices are kept.
        if (HTMLPageCreator.isTwoPageView(activity)) {

            if (pageIndex == 0) {

                index = pageIndex;

            } else if (pageIndex % 2 == 0) {
                index = pageIndex - 1;

            } else {
                index = pageIndex;
            }

        } else {
            index = pageIndex;
        }

        // Check for RTL
        if (activity.bookNavigationDirectionType.equals("rtl")) {
            // Right-to-left books mirror the index against the spine size. With 10 entries, index
            // 3 becomes 10 - 1 - 3 = 6.
            index = activity.spineArrayList.size() - 1 - index;
            activity.moveToPage(index);

        } else {
            activity.moveToPage(index);
        }

        return true;
    }

    private String recorrectPath(String url) {
        if (url.startsWith("http")) {
            return url;
        }
        String newPath = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/content/en/" + readerFragment.getArguments().getString("id");
        // If the marker is absent, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. The caller's outer catch absorbs it.
        String relPath = url.substring(url.indexOf(ReaderLaunchActivity.isOPSFolder ? "/OPS" : "/OEBPS"));
        newPath += relPath;
        return newPath;
    }
}
