/*
 * Connects the reader's WebView page script to the native reader screen. Each @JavascriptInterface
 * method can be called from page script. It either hands reader state back as strings or ints
 * (annotations, drawings, page sizes, colours, flags) or acts on the hosting ReaderLaunchActivity
 * and ReaderFragment: page swiping, bars, text-to-speech, assessments, content notes and resource
 * reports. Most shared state lives in public fields of those two objects, which this class reads
 * and changes directly. Highlights and notes finish in saveHighlight and saveNote: each fills the
 * pending object the activity prepared, writes it to the offline database and reloads the
 * fragment's per-page arrays. pageLoadedSuccessfully is the load-finished path; it syncs page
 * number, SMIL playback, search highlights, drawings and hotspots, partly after timed delays.
 */
package com.telraria.magicbox.reader.interfaces;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.DBUtils;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesImageActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesLinkActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesRecordingActivity;
import com.telraria.magicbox.reader.contentNotes.activities.ContentNotesTextActivity;
import com.telraria.magicbox.reader.contentNotes.constants.ContentNoteContants;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.contentNotes.utils.OnTapNoteUtils;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.smil.SMILController;
import com.telraria.magicbox.reader.smil.SMILXMLParser;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.utils.ReaderLaunchWebViewActivity;
import com.telraria.magicbox.reader.utils.ReaderSearchUtility;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ReaderWebInterface {
    /**
     * Hosting activity, taken from the fragment when this object is built. Almost every method
     * reads or writes its public fields. The constructor casts getActivity() to
     * ReaderLaunchActivity, so the fragment must be attached to that activity or the cast throws
     * ClassCastException.
     */
    public ReaderLaunchActivity readerAct;
    private ReaderFragment readerFragment;
    /**
     * Helper that shows or hides on-tap note hotspots. Several methods replace it with a fresh
     * instance built from the same fragment and activity before using it.
     * enablePageSwipeForScrollBar reuses whatever instance is current.
     */
    public OnTapNoteUtils onTapUtils;
    public boolean autoBookmarkValue = false;
    /**
     * Both flags are static, so every instance shares them, and the constructor resets both.
     * openFlag makes attachNuclei ignore calls while a file chooser it started is pending; within
     * this class it is cleared only by the constructor and when no chooser app can be found.
     * isVideoPlayFlag is set by videoPlayed and cleared by videoPaused. enablePageSwipe and
     * enablePageSwipeForScrollBar read it to keep hotspots hidden during playback.
     */
    public static boolean openFlag = false, isVideoPlayFlag = false;
    private Runnable runnable;
    /**
     * One-element arrays holding the replacement highlight or note. They are kept in fields
     * because the UI-thread runnable in saveHighlight and saveNote reads them when it builds the
     * replaceAnnotationsWithNew script. That read happens when the runnable runs, not when it is
     * posted.
     */
    public JSONArray annoArrayHighlight,annoArrayNotes;
    /**
     * The 1-based iframe number of the page where the replacement was made, as text. It is taken
     * from the fifth cfi item or from the fragment's page index plus one, and is inserted into the
     * same script call.
     */
    public String pageIndexForHighlight,pageIndexForNote;
    /**
     * Content note currently being opened. launchContentNote sets it and launchDocument reads its
     * path, so launchDocument depends on launchContentNote having set it first. Being static, it
     * is shared by all instances.
     */
    public static ContentNoteDataBean contentNoteDataBean;

    /**
     * Absolute folder of the open product's content: the app's external downloads folder, then
     * .MagicFolder/content/en/, the product id, and OPS/ or OEBPS/ chosen by
     * ReaderLaunchActivity.isOPSFolder. launchContentNote rebuilds it on each call, and note paths
     * are appended to it directly.
     */
    public String opsFolderPath;

    /**
     * The fragment must already be attached, since the activity comes from its getActivity().
     * Resetting the static flags here means a new reader starts with no chooser pending and no
     * video marked as playing, whatever an earlier instance left behind.
     */
    public ReaderWebInterface(ReaderFragment readerFragment) {
        super();
        this.readerAct = (ReaderLaunchActivity) readerFragment.getActivity();
        this.readerFragment = readerFragment;
        openFlag = false;
        isVideoPlayFlag = false;
        this.onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
    }

    /**
     * Runs when an embedded video starts. disablePageSwipe locks paging, hides hotspots and hides
     * the toolbar and bottom bar. Setting isVideoPlayFlag makes later enablePageSwipe calls keep
     * hotspots hidden until videoPaused clears it. Then a 'video' resource attempt is reported for
     * the element id through the activity's handler.
     */
    @JavascriptInterface
    public void videoPlayed(String id) {
        disablePageSwipe();
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        onTapUtils.hideAllOnTapNotes();
        isVideoPlayFlag = true;
        readerAct.getNativeReaderTinCanHandler().setProductResourceAttempt("video", id);
    }

    /**
     * Reports an 'audio' resource attempt for the element id. audioPaused is its counterpart and
     * reports time spent for an id.
     */
    @JavascriptInterface
    public void audioPlayed(String id) {
        readerAct.getNativeReaderTinCanHandler().setProductResourceAttempt("audio", id);
    }

    /**
     * Although named like a getter, this receives the CFI the page script computed for the current
     * reading position. It stores the CFI on the activity's getReflowableAutoBookmarkCFI field and
     * returns nothing.
     */
    @JavascriptInterface
    public void getReflowableAutoBookmarkCFI(String currentCFI) {
        readerAct.getReflowableAutoBookmarkCFI = currentCFI;
        AppLogs.e("cfi returned " + currentCFI);
    }

    /**
     * Opens an assessment for the given id and url, checking in order. On builds whose
     * portrait_only resource is true, the tenant must allow assessments on phones, or an alert is
     * shown. If no assessment is showing, the device needs a connection and a stored player
     * version that is neither null nor empty; only then is the assessment view shown. Each failure
     * shows an alert naming what is lacking. A call while one is already showing only toasts the
     * close message.
     */
    @JavascriptInterface
    public void getAssessmentValue(final String id, String url) {
        String playerVersion = null;
        // The version is read once here and passed to showAssessmentView. The check further down
        // reads the stored value again for its null and empty tests.
        playerVersion = PersistenceManager.getAssessmentPlayerVersion();
        System.out.println("getAssessmentValue id : " + id);
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            if (!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()) {
                UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                return;
            }
        }
        // isAssessmentShowing guards against opening a second assessment. It is set before
        // showAssessmentView, so a repeated tap goes to the toast branch instead of stacking
        // another view.
        if (!readerAct.isAssessmentShowing) {

            boolean isInternet = AppUtil.isInternetAvailableOnDevice();
            if (isInternet) {
                if (PersistenceManager.getAssessmentPlayerVersion() != null && !PersistenceManager.getAssessmentPlayerVersion().equals("")) {
                    readerAct.isAssessmentShowing = true;
                    readerAct.showAssessmentView(id, url, playerVersion);
                } else {
                    // Cleared explicitly so that a missing player leaves no assessment marked as
                    // open, and a later call can try again.
                    readerAct.isAssessmentShowing = false;
                    UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                    return;
                }
            } else {
                UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
            }
        } else {
            Toast toast = Toast.makeText(readerAct, readerAct.getResources().getString(R.string.assessment_close_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER | Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Starts picking an attachment. The id 'camera' hands off to the activity's runtime
     * camera-permission flow. The id 'file' opens the system chooser for any openable file type.
     * Both ids are matched ignoring case. Any other id, or any call while openFlag is set, does
     * nothing.
     */
    @JavascriptInterface
    public void attachNuclei(final String id) {
        if (!openFlag) {
            if (id.equalsIgnoreCase("camera")) {
                readerAct.runTimeCameraPermissions();
            } else if (id.equalsIgnoreCase("file")) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    // Set before launching, so calls that arrive while the chooser is up are
                    // ignored. The result returns to the activity under REQUEST_ATTACH_NUCLEI. If
                    // no app can handle the intent, the catch below clears the flag again and asks
                    // the user for a file manager.
                    openFlag = true;
                    readerAct.startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), ReaderLaunchActivity.REQUEST_ATTACH_NUCLEI);
                } catch (android.content.ActivityNotFoundException ex) {
                    openFlag = false;
                    Toast.makeText(readerAct, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Reads the selected text aloud with the activity's TextToSpeech engine. Without an engine it
     * only toasts that TTS is unsupported. Null, empty text and the string 'undefined', which is
     * what JavaScript produces when an unset value is turned into text, are rejected with the
     * invalid-selection toast.
     */
    @JavascriptInterface
    public void speakOutSelectedText(final String text) {
        if (readerAct.textToSpeech != null) {
            // stop runs before the text is validated, so even a rejected selection silences any
            // speech already in progress.
            readerAct.textToSpeech.stop();
            if (text != null && text.length() > 0 && !text.equalsIgnoreCase("undefined")) {
                // QUEUE_FLUSH drops anything queued, so only this selection is spoken. If the
                // engine does not report speaking right after the call, the page TTS theme state
                // is set to 1.
                readerAct.textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                if (!readerAct.textToSpeech.isSpeaking()) {
                    readerAct.readerThemeParser.setPageTTSThemeState(1);
                }
            } else {
                Toast.makeText(readerAct, readerAct.getResources().getString(R.string.ID_INVALID_TEXT_SELECTION), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(readerAct, readerAct.getResources().getString(R.string.ID_TTS_NOT_SUPPORTED), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when text-to-speech was asked for a page without text. For 'one' it resets the
     * second-page TTS theme state and isTwoPageTtsPlaying. For 'two' and for any other value it
     * resets the first-page state and isPageTtsPlaying. The no-text alert is shown in every case.
     */
    @JavascriptInterface
    public void imageBasedPage(final String type) {
        if (type.equals("one")) {
            readerAct.readerThemeParser.setPageTTSThemeStatePage2(1);
            readerAct.isTwoPageTtsPlaying = false;
        } else if (type.equals("two")) {
            readerAct.readerThemeParser.setPageTTSThemeState(1);
            readerAct.isPageTtsPlaying = false;
        } else {
            readerAct.readerThemeParser.setPageTTSThemeState(1);
            readerAct.isPageTtsPlaying = false;
        }
        UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.NO_TEXT_PAGE), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
    }

    @JavascriptInterface
    public void invalidTextSelection() {
        Toast.makeText(readerAct, readerAct.getResources().getString(R.string.ID_INVALID_TEXT_SELECTION), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the url in ReaderLaunchWebViewActivity, passed under the 'URL' extra, but only while a
     * connection is available. Otherwise it shows the check-network alert and nothing is launched.
     */
    @JavascriptInterface
    public void launchWebview(String Url) {
        AppLogs.e("Launch URL :" + Url);
        if (AppUtil.isInternetAvailableOnDevice()) {
            Intent intent = new Intent(readerAct, ReaderLaunchWebViewActivity.class);
            intent.putExtra("URL", Url);
            readerAct.startActivity(intent);
        } else {
            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
        }

    }

    /**
     * Reports time spent on the audio element with this id, as the counterpart of audioPlayed.
     */
    @JavascriptInterface
    public void audioPaused(String id) {
        readerAct.getNativeReaderTinCanHandler().setProductResourceTimeSpend("audio", id);
    }

    /**
     * Undoes videoPlayed. The playback flag is cleared before enablePageSwipe runs, so that call
     * shows hotspots instead of hiding them. Swapping the order would leave hotspots hidden after
     * the video pauses. Hotspots are then shown again on a fresh helper and time spent is
     * reported.
     */
    @JavascriptInterface
    public void videoPaused(String id) {
        isVideoPlayFlag = false;
        enablePageSwipe();
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        onTapUtils.showAllOnTapNotes();
        readerAct.getNativeReaderTinCanHandler().setProductResourceTimeSpend("video", id);
    }

    /**
     * Builds the JSON text {"Info": {...}} from the product id, tenant details, user name, login
     * token, server path, protocol, tenant, device type, mode 'native' and the given page
     * reference. The inner object is attached to the outer one only as the last step. If any put
     * throws, the exception is swallowed and the result is "{}".
     */
    @JavascriptInterface
    public String getNucleiUserInfo(String id) {
        JSONObject jsObject = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("productId", "" + readerAct.productID);
            info.put("breadcrumb", PersistenceManager.getTenantDetails("nucleiPass"));
            info.put("realm", PersistenceManager.getTenantDetails("nucleiRealm"));
            info.put("username", PersistenceManager.getLoginDetails("userName"));
            info.put("domain", TenantManager.getInstance().getServerPath());
            // The protocol field follows the stored httpsEnabled flag: true gives 'https' and
            // false gives 'http'. The domain itself is taken from TenantManager without a scheme
            // being added.
            if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
                info.put("domainProtocol", "https");
            } else {
                info.put("domainProtocol", "http");
            }

            info.put("tenant", TenantManager.getInstance().getTenant());
            info.put("token", PersistenceManager.getLoginDetails("token"));
            info.put("deviceType", TenantManager.getInstance().getDeviceType());
            info.put("mode", "native");
            info.put("pageRef", "" + id);
            jsObject.put("Info", info);
        } catch (Exception e) {
        }
        return jsObject.toString();
    }

    @JavascriptInterface
    public void disableBars() {
        Log.v("disableBars", "disableBars");
        readerAct.runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Re-enables page swiping. Hotspots are shown unless a video is marked as playing, in which
     * case they are hidden again. Paging stays disabled while the activity's drawing tool is on,
     * so touch input in that mode is not passed on as a page swipe.
     */
    @JavascriptInterface
    public void enablePageSwipe() {
        Log.v("enablePageSwipe", "enablePageSwipe");
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        if (!isVideoPlayFlag) {
            onTapUtils.showAllOnTapNotes();
        } else {
            onTapUtils.hideAllOnTapNotes();
        }
        if (readerAct.isDrawingToolOn) {
            readerAct.pager.setPagingEnabled(false);
        } else {
            readerAct.pager.setPagingEnabled(true);
        }
    }

    /**
     * Locks the pager and hides hotspots at once. Hiding the toolbar and bottom bar is posted to
     * the UI thread. Each bar is checked for null and is hidden only if it is currently VISIBLE.
     */
    @JavascriptInterface
    public void disablePageSwipe() {
        Log.v("disablePageSwipe", "disablePageSwipe");
        onTapUtils = new OnTapNoteUtils(readerFragment, readerAct);
        onTapUtils.hideAllOnTapNotes();
        readerAct.pager.setPagingEnabled(false);
        // Bar visibility is changed inside runOnUiThread because bridge methods are invoked by
        // WebView on a background thread, and views may only be changed on the UI thread.
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readerAct.toolbar != null && readerAct.toolbar.getVisibility() == View.VISIBLE) {
                    readerAct.toolbar.setVisibility(View.GONE);
                }
                if (readerAct.bottomBar != null && readerAct.bottomBar.getVisibility() == View.VISIBLE) {
                    readerAct.bottomBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Works like enablePageSwipe, with two differences. It keeps the current onTapUtils instead of
     * building a new one, and it enables paging even while the drawing tool is on.
     */
    @JavascriptInterface
    public void enablePageSwipeForScrollBar() {
        AppLogs.e("enablePageSwipeForScrollBar");
        if (!isVideoPlayFlag) {
            onTapUtils.showAllOnTapNotes();
        } else {
            onTapUtils.hideAllOnTapNotes();
        }
        readerAct.pager.setPagingEnabled(true);
    }

    /**
     * Returns the first page's highlights as JSON text so page script can redraw them. getNotes
     * below does the same for notes. A null array here makes toString throw.
     */
    @JavascriptInterface
    public String getHighlights() {
        return readerFragment.highlightsArray.toString();
    }

    @JavascriptInterface
    public String getNotes() {
        return readerFragment.notesArray.toString();
    }

    /**
     * Returns the serialised auto-bookmark annotation of the activity's root page.
     * getAutoBookmarkIndex returns the activity's stored auto-bookmark index.
     */
    @JavascriptInterface
    public String getAutoBookmark() {
        return readerAct.rootPageAnno.toString();
    }

    @JavascriptInterface
    public int getAutoBookmarkIndex() {
        return readerAct.autoBookmarkIndex;
    }

    /**
     * The search index makes a round trip. Page script stores which match is current here. The
     * reflowable branch of pageLoadedSuccessfully later passes it back through
     * scrollToSearchElement and then clears isSearchedInReflowable.
     */
    @JavascriptInterface
    public void setSearchIndex(int index) {
        readerAct.searchIndex = index;
    }

    @JavascriptInterface
    public int getSearchIndex() {
        AppLogs.e("got tag " + readerAct.searchIndex);
        return readerAct.searchIndex;
    }

    /**
     * Returns the left (first) page's drawing record as JSON text, and getDrawing2 returns the
     * right page's. getDrawingData creates and updates both objects, and pageLoadedSuccessfully
     * uses whether they are null to decide the drawing-tool state.
     */
    @JavascriptInterface
    public String getDrawing() {
        return readerFragment.leftPageDrawObj.toString();
    }

    @JavascriptInterface
    public String getDrawing2() {
        return readerFragment.rightPageDrawObj.toString();
    }

    /**
     * Merges the first page's annotations into a new array: all highlights first, then all notes,
     * each in stored order. With two highlights and one note the result is [h0, h1, n0]. opt reads
     * elements without throwing, and the fragment's own arrays are left unchanged.
     */
    @JavascriptInterface
    public String getAnnotations() {
        JSONArray annoArray = new JSONArray();
        int highlightsCount = readerFragment.highlightsArray.length();
        for (int i = 0; i < highlightsCount; i++) {
            annoArray.put(readerFragment.highlightsArray.opt(i));
        }
        int notesCount = readerFragment.notesArray.length();
        for (int i = 0; i < notesCount; i++) {
            annoArray.put(readerFragment.notesArray.opt(i));
        }
        return annoArray.toString();
    }

    /**
     * The same merge for the second page of a two-page spread, reading highlights2Array and
     * notes2Array.
     */
    @JavascriptInterface
    public String getAnnotations2() {
        JSONArray annoArray = new JSONArray();
        int highlightsCount = readerFragment.highlights2Array.length();
        for (int i = 0; i < highlightsCount; i++) {
            annoArray.put(readerFragment.highlights2Array.opt(i));
        }
        int notesCount = readerFragment.notes2Array.length();
        for (int i = 0; i < notesCount; i++) {
            annoArray.put(readerFragment.notes2Array.opt(i));
        }
        return annoArray.toString();
    }

    /**
     * Second-page highlights, and in getNotes2 second-page notes, as JSON text for the right-hand
     * iframe.
     */
    @JavascriptInterface
    public String getHighlights2() {
        return readerFragment.highlights2Array.toString();
    }

    @JavascriptInterface
    public String getNotes2() {
        return readerFragment.notes2Array.toString();
    }

    /**
     * The page index arrives from script as text and is parsed here. A non-numeric value throws
     * NumberFormatException out of the bridge call. getPage2HTML does the same for the second
     * page.
     */
    @JavascriptInterface
    public String getPage1HTML(String pageIndex) {
        return HTMLPageCreator.getPage1HTML(readerAct, Integer.parseInt(pageIndex));
    }

    @JavascriptInterface
    public String getPage2HTML(String pageIndex) {
        return HTMLPageCreator.getPage2HTML(readerAct, Integer.parseInt(pageIndex));
    }

    /**
     * This flag getter and the three that follow return the strings 'true' or 'false' instead of a
     * Java boolean.
     */
    @JavascriptInterface
    public String isProductReflowable() {
        return readerAct.isReflowable ? "true" : "false";
    }

    @JavascriptInterface
    public String isCollaborationVisible() {
        return TenantSettingsManager.getInstance().isCollaborationVisible() ? "true" : "false";
    }

    @JavascriptInterface
    public String isChromeBookEnvironment() {
        return AppUtil.isChromebookEnvironment() ? "true" : "false";
    }

    @JavascriptInterface
    public String isTwoPageView() {
        return HTMLPageCreator.isTwoPageView(readerAct) ? "true" : "false";
    }

    /**
     * Returns the activity's current chapter font size. setFontSize stores a new size there and
     * returns the value it was given.
     */
    @JavascriptInterface
    public int getResizeTextMultiplier() {
        return readerAct.chapterFontSize;
    }

    @JavascriptInterface
    public int setFontSize(int fontSize) {
        readerAct.chapterFontSize = fontSize;
        return fontSize;
    }

    @JavascriptInterface
    public void setBgAndTextColor() {
        readerAct.setBgAndTextColor(readerAct.bg_text_color);
    }

    /**
     * The WebView's current width in pixels. Like the height below, it is 0 if the view has not
     * been laid out yet.
     */
    @JavascriptInterface
    public int getPageRenderWidth() {
        return readerFragment.readerWebView.getWidth();
    }

    @JavascriptInterface
    public int getPageRenderHeight() {
        // In two-page view the reported height is doubled. For example, a WebView 900 pixels high
        // gives 1800. In single view the actual height is returned.
        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            return 2 * readerFragment.readerWebView.getHeight();
        } else {
            return readerFragment.readerWebView.getHeight();
        }
    }

    /**
     * Picks the fragment's stored landscape or portrait width from the orientation the activity
     * recorded, not from the live view. The cast to int drops the fraction.
     */
    @JavascriptInterface
    public int getWebWidth() {
        return readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ? (int) readerFragment.landscapeWidth : (int) readerFragment.portraitWidth;
    }

    /**
     * Uses the same orientation choice for height, then subtracts a fixed 100. For example, a
     * stored portrait height of 1024.7 becomes 1024 after the cast and 924 after the subtraction.
     */
    @JavascriptInterface
    public int getWebHeight() {
        int height = readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE ? (int) readerFragment.landscapeHeight : (int) readerFragment.portraitHeight;
        height = height - 100;
        return height;
    }

    /**
     * Returns the data multiplier from the first page's ContentInfo, so contentInfo must be set
     * when this is called.
     */
    @JavascriptInterface
    public int getDataScaleMultiplier() {
        return readerFragment.contentInfo.getDataMultiplier();
    }

    /**
     * Turns the SMIL highlight colour resource into hex digits. Integer.toHexString of an ARGB
     * colour gives up to eight digits with no leading zeros. When there are more than six digits
     * and they start with 'ff', the first 'ff' (the opaque alpha) is removed. For example,
     * 0xFFFFCC00 gives 'ffffcc00' and then 'ffcc00'. Any other alpha keeps all eight digits.
     */
    @JavascriptInterface
    public String getSMILColor() {
        String smilColor = Integer.toHexString(readerAct.getResources().getColor(R.color.reader_smil_color));
        if (smilColor.length() > 6) {
            if (smilColor.startsWith("00")) {
                smilColor = smilColor.replaceFirst("00", "");
            } else if (smilColor.startsWith("ff")) {
                smilColor = smilColor.replaceFirst("ff", "");
            }
        }
        return smilColor;
    }

    @JavascriptInterface
    public String getContentNoteTeacherRecordingSubmittedImage() {
        String imagepath = "";
        try {
            String imagename = ReaderThemeParser.themeDict.get("Page_ContentNoteRecordingSubmitted_Icon").getElementImage().getNormalImage();
            imagepath = "file://" + readerAct.readerThemeParser.imagesPath + imagename;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagepath;
    }

    /**
     * The same lookup for the recording icon. The bundled asset URL is assigned first, so if the
     * theme lookup throws, that asset path is returned instead of an empty string.
     */
    @JavascriptInterface
    public String getContentNoteTeacherRecordingImages() {
        String imagepath = null;
        try {
            imagepath = "file:///android_asset/content_notes_img/audio_icon_page.png";
            String imagename = ReaderThemeParser.themeDict.get("Page_ContentNoteRecording_Icon").getElementImage().getNormalImage();
            imagepath = "file://" + readerAct.readerThemeParser.imagesPath + imagename;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagepath;
    }


    /**
     * Uses the same colour resource as getSMILColor but always takes characters 2 to 7 of its hex
     * form, which drops the first two digits. For 'ffffcc00' it returns 'ffcc00'. A hex string
     * shorter than eight characters makes substring throw.
     */
    @JavascriptInterface
    public String getSearchColor() {
        return Integer.toHexString(readerAct.getResources().getColor(R.color.reader_smil_color)).substring(2, 8);
    }

    @JavascriptInterface
    public String getSMILOpacity() {
        return readerAct.getResources().getString(R.string.SMIL_OPACITY);
    }

    @JavascriptInterface
    public int getDeviceOrientation() {
        return readerAct.deviceOrientation;
    }

    @JavascriptInterface
    public int getPageIndex() {
        return readerFragment.pageIndex;
    }

    @JavascriptInterface
    public int getPageViewMode() {
        return ReaderLaunchActivity.pageViewMode;
    }

    /**
     * Pending annotation jump stored on the activity. goToAnnotation clears it, and the reflowable
     * load path consumes it once the matching page has loaded.
     */
    @JavascriptInterface
    public JSONObject getMoveToAnno() {
        return readerAct.moveToAnnoObj;
    }

    /**
     * Opens the path in the common WebViewPopUp under the 'LoadURL' extra. launchQuiz uses the
     * WebViewPopUp class from the reader package with the extra key 'LoadUrl', so the two calls
     * cannot swap keys.
     */
    @JavascriptInterface
    public void showImage(String path) {
        Intent intent = new Intent(readerAct, WebViewPopUp.class);
        intent.putExtra("LoadURL", path);
        readerAct.startActivity(intent);
    }


    /**
     * Although named like a getter, this stores the CFI of the topmost element as the fragment's
     * textToBookmark and returns nothing.
     */
    @JavascriptInterface
    public void getTopElement(String cfi) {
        AppLogs.e("getTopElement ", cfi);
        readerFragment.textToBookmark = cfi;
    }

    /**
     * Parses the chapter page count sent by script. Null or non-numeric text sets the count to 0
     * instead of throwing back into the page.
     */
    @JavascriptInterface
    public void setTotalNoOfPagesForChapter(String totalPagesCount, String url) {
        try {
            readerAct.chapterPageCount = Integer.parseInt(totalPagesCount);
        } catch (Exception e) {
            readerAct.chapterPageCount = 0;
        }
    }

    /**
     * Once the page HTML has loaded, asks the page to display the fragment's page index. For
     * example, single view at index 4 runs displayPageView(false,4). loadUrl is posted to the UI
     * thread because WebView methods must not be called from the bridge thread.
     */
    @JavascriptInterface
    public void pageLoaded() {
        readerAct.runOnUiThread(new Runnable() {
            public void run() {
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    try {
                        readerFragment.readerWebView.loadUrl("javascript:displayPageView(true," + readerFragment.pageIndex + ");");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        readerFragment.readerWebView.loadUrl("javascript:displayPageView(false," + readerFragment.pageIndex + ");");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Load-finished handler; all its work is posted to the UI thread. It first syncs the page
     * number (following a cross-product link if one is pending), hides the loader and shows the
     * WebView. It applies or removes hotspots and highlights straight away, parses the SMIL files
     * and tells script the page number. The one-shot timer 900 ms later refreshes bookmarks,
     * decides SMIL playback, consumes any pending jump and hides screenshots. A second delay of
     * 1000 ms restores search highlights and drawing state.
     */
    @JavascriptInterface
    public void pageLoadedSuccessfully(final String tag) {
        if (readerAct != null) {
            readerAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When another reader opened this one through a product link,
                        // AppConstants.pageIndex holds the linked page label. The spine map is
                        // searched for the entry whose value matches the label, ignoring case, and
                        // that entry's key becomes the page index. For example, an entry '7' →
                        // 'xii' with label 'xii' gives page index 7. Parsing failures are logged
                        // and leave the index unchanged.
                        if (AppConstants.isProductLinking) {
                            try {
                                for (Map.Entry<String, String> entry : readerAct.annotationsSpineHashMap.entrySet()) {
                                    if (AppConstants.pageIndex.equalsIgnoreCase(entry.getValue())) {
                                        readerFragment.pageIndex = Integer.parseInt(entry.getKey());
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        readerAct.setPageNumber(readerFragment.pageIndex);
                        System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value of actual page " + readerAct.actualPageNumber);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // The loader is made INVISIBLE, not GONE, so it keeps its space in the layout.
                    // The WebView is shown just after.
                    readerFragment.pageLoader.setVisibility(View.INVISIBLE);


                    // Fixed-layout pages close the drawing tool on each load. Reflowable pages
                    // leave it as it is.
                    if (!readerAct.isReflowable) {
                        readerFragment.drawingUtils.closeDrawingTool();
                    }
                    readerFragment.readerWebView.setVisibility(View.VISIBLE);
                    System.out.println("----<>----pageLoadedSuccessfully" + readerFragment.pageIndex);
                    // The Timer runs its task once, 900 ms later, on its own background thread.
                    // The task cancels the timer so the thread ends, then moves back to the UI
                    // thread because everything it does touches views or WebViews.
                    final Timer pageLoadTimer = new Timer();
                    pageLoadTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            pageLoadTimer.cancel();
                            readerAct.runOnUiThread(new Runnable() {
                                public void run() {
                                    readerFragment.setBookMarksVisibilityOptions();
                                    readerFragment.setBookMarkStatusForPage();
                                    readerAct.setSMILEnabled(true);
                                    SMILController smilController = readerAct.getSmilAudioPlayer();
                                    // Auto mode counts only when a SMIL controller exists. If the
                                    // controller is null, the checks below treat SMIL as not in
                                    // auto mode and never call into it.
                                    boolean isSMILInAutoMode = (smilController != null && smilController.isInAutoMode()) ? true : false;
                                    boolean isPageHaveSMIL = readerFragment.isPageHavingSmil();
                                    System.out.println(readerFragment.pageIndex + " Reader web interface----<>----in readerweb interface isSMILInAutoMode isPageHaveSMIL isPageSweptManually "
                                            + isSMILInAutoMode + isPageHaveSMIL + readerAct.isPageSweptManually());
                                    // True only in auto mode, when the controller is playing SMIL
                                    // for a page index other than this fragment's. This means
                                    // playback has not yet reached the page that just loaded.
                                    boolean isPageIndexDifferent = false;
                                    if (isSMILInAutoMode) {
                                        if (smilController.getPageIndexForPlayingSmil() != readerFragment.pageIndex) {
                                            isPageIndexDifferent = true;
                                        }
                                    }
                                    boolean isSweped = readerAct.isPageSweptManually();
                                    System.out.println("<-->smil pageloadsuccessfully" + isSMILInAutoMode);
                                    // Outcomes, by case. If the page was swiped by hand, SMIL is
                                    // reset. If it is the book's last page, has no SMIL, and
                                    // auto-mode audio belongs to another page, SMIL is also reset.
                                    // Otherwise, a page without SMIL in that auto-mode situation
                                    // is skipped forward. A page with SMIL in that situation
                                    // starts its media player. All remaining cases leave playback
                                    // alone here.
                                    if (!isSweped && (!(readerAct.isLastPageOfBook() && !isPageHaveSMIL && isSMILInAutoMode && isPageIndexDifferent))) {
                                        if (!isPageHaveSMIL && isSMILInAutoMode && isPageIndexDifferent) {
                                            // Skipping a page with no SMIL moves by a whole spread
                                            // in two-page view. For example, index 6 goes to 8 in
                                            // two-page view and to 7 in single view.
                                            readerAct.moveToPage((HTMLPageCreator.isTwoPageView(readerAct)) ? (readerFragment.pageIndex + 2) : (readerFragment.pageIndex + 1));
                                        } else if (isSMILInAutoMode && isPageIndexDifferent) {
                                            System.out.println(">>>>>>isSMILInAutoMode>");
                                            int smilPlayerState = smilController.getCURRENT_STATE();
                                            // This branch runs only when isSweped is false, so the
                                            // argument reduces to
                                            // smilController.isSMILCompletedForPage().
                                            smilController.startCreatingMediaPlayer((isSweped && smilPlayerState == SMILController.CURRENT_STATE_PLAYING) || (smilController.isSMILCompletedForPage()));
                                        }
                                    } else {
                                        readerAct.resetSMIL();
                                    }
                                    // A pending jump applies only to the page it names. object_id
                                    // is 1-based, so object_id 5 matches page index 4. When it
                                    // matches, script is asked for the offset and the jump is
                                    // cleared so it fires only once. When there is no pending
                                    // reflowable jump and SMIL is not in auto mode, SMIL state is
                                    // reset instead.
                                    if (readerAct.isReflowable && readerAct.moveToAnnoObj != null) {
                                        int pageIndex = readerAct.moveToAnnoObj
                                                .optInt("object_id") - 1;
                                        if (pageIndex == readerFragment.pageIndex) {
                                            readerFragment.readerWebView
                                                    .loadUrl("javascript:getOffsetForAnnotation("
                                                            + readerAct.moveToAnnoObj
                                                            + ");");
                                            readerAct.moveToAnnoObj = null;
                                        }
                                    } else if (!isSMILInAutoMode) {
                                        readerAct.resetSMIL();
                                    }

                                    // The screenshot image views are hidden for each page that has
                                    // content, first and, in a spread, second.
                                    if (readerFragment.contentInfo != null) {
                                        readerFragment.screenshotImageView.setVisibility(View.GONE);
                                    }
                                    if (readerFragment.contentInfo2 != null) {
                                        readerFragment.screenshotImageView2.setVisibility(View.GONE);
                                    }
                                    // Clears the manual-swipe flag, so the next load counts as not
                                    // swiped unless a new swipe sets the flag again.
                                    readerAct.setOnTapNoteEnabled(true);
                                    readerAct.setPageSweptManually(false);
                                    // Fixed-layout pages only. The ReaderFabric.js script is
                                    // injected into the page's iframe, or into both iframes in
                                    // two-page view. Failures are logged and the rest of the
                                    // method still runs.
                                    if (!readerAct.isReflowable) {
                                        try {
                                            if (null != readerFragment && null != readerFragment.readerWebView) {
                                                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                                                    readerFragment.readerWebView.loadUrl("javascript:addFabricJS('file:///android_asset/Support/ReaderFabric.js','" + readerFragment.iFrameid + "');");
                                                    readerFragment.readerWebView.loadUrl("javascript:addFabricJS('file:///android_asset/Support/ReaderFabric.js','" + readerFragment.iFrameid2 + "');");
                                                } else {
                                                    readerFragment.readerWebView.loadUrl("javascript:addFabricJS('file:///android_asset/Support/ReaderFabric.js','" + readerFragment.iFrameid + "');");
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The Handler is created inside the UI-thread runnable, so
                                        // it is bound to the main looper and the runnable posted
                                        // 1000 ms later also runs on the UI thread.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                // Starts from every fragment the activity's adapter
                                                // holds. When readerFragment is non-null, the same
                                                // map is read again through the fragment's own
                                                // activity reference.
                                                Collection<ReaderFragment> fragment = readerAct != null ? readerAct.adapter.pageReferenceMap
                                                        .values() : null;
                                                if (readerFragment != null) {
                                                    fragment = readerFragment.readerAct.adapter.pageReferenceMap
                                                            .values();
                                                }

                                                AppLogs.e("HighLights text");
                                                // Search terms of three or more characters are
                                                // highlighted again in every cached page, each with
                                                // its 1-based page number. The term is passed
                                                // through ReaderSearchUtility.toJsStringContent
                                                // before being placed between single quotes. For
                                                // example, the term 'cat' on the fragment at index 2
                                                // runs highlightAllOccurencesOfString('cat',3).
                                                if (AppConstants.readerSearchString.length() > 2) {
                                                    for (ReaderFragment f : fragment) {
                                                        f.readerWebView
                                                                .loadUrl("javascript:highlightAllOccurencesOfString('"
                                                                        + ReaderSearchUtility.toJsStringContent(AppConstants.readerSearchString)
                                                                        + "',"
                                                                        + (f.pageIndex + 1)
                                                                        + ");");
                                                    }
                                                }
                                                try {
                                                    // Refreshes the audio play button only for student
                                                    // logins when the tenant shows audio recording. Any
                                                    // failure, such as absent login details, is only
                                                    // logged.
                                                    if (TenantReaderManager.getInstance().isAudioRecordingVisible() && MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT) {
                                                        readerAct.checkAudioPlayButtonVisibility();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Two-page drawing state. If neither page has a
                                                // drawing object, the action bar is enabled and the
                                                // drawing tool is marked absent. Otherwise the bars
                                                // are disabled, the default drawing tool is set up,
                                                // and both presence flags are set true.
                                                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                                                    if (readerFragment.leftPageDrawObj == null
                                                            && readerFragment.rightPageDrawObj == null) {
                                                        readerFragment.isDrawingPresent = false;
                                                        readerAct.isDrawingToolVisible = false;
                                                        readerAct.enableActionBarItems();
                                                    } else {
                                                        readerAct.disableBars();
                                                        try {
                                                            readerFragment.drawingUtils.setDefaultDrawingTool();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        readerFragment.isDrawingPresent = true;
                                                        readerAct.isDrawingToolVisible = true;
                                                    }
                                                } else {
                                                    // Single page with no drawing: the action bar is
                                                    // enabled, both flags are cleared and the tool is
                                                    // closed. With a drawing, the bars are disabled and
                                                    // the default tool is set in either case. The
                                                    // presence flags are set true only when the tenant
                                                    // setting hides the drawing tool.
                                                    if (readerFragment.leftPageDrawObj == null) {
                                                        readerAct.enableActionBarItems();
                                                        readerFragment.isDrawingPresent = false;
                                                        readerAct.isDrawingToolVisible = false;
                                                        readerFragment.drawingUtils.closeDrawingTool();
                                                    } else {
                                                        if (!TenantReaderManager.getInstance().isDrawingToolVisible()) {
                                                            readerAct.disableBars();
                                                            try {
                                                                readerFragment.drawingUtils.setDefaultDrawingTool();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            readerFragment.isDrawingPresent = true;
                                                            readerAct.isDrawingToolVisible = true;
                                                        } else {
                                                            try {
                                                                readerAct.disableBars();
                                                                readerFragment.drawingUtils.setDefaultDrawingTool();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }, 1000);
                                    } else {
                                        // Reflowable pages get the same search highlighting. If
                                        // the search was started in reflowable content, the
                                        // WebView also scrolls once to the stored match index, and
                                        // the static flag is then cleared so later loads do not
                                        // scroll again.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                Collection<ReaderFragment> fragment = readerAct != null ? readerAct.adapter.pageReferenceMap
                                                        .values() : null;
                                                if (readerFragment != null) {
                                                    fragment = readerFragment.readerAct.adapter.pageReferenceMap
                                                            .values();
                                                }

                                                AppLogs.e("HighLights text");
                                                if (AppConstants.readerSearchString.length() > 2) {
                                                    for (ReaderFragment f : fragment) {
                                                        f.readerWebView
                                                                .loadUrl("javascript:highlightAllOccurencesOfString('"
                                                                        + ReaderSearchUtility.toJsStringContent(AppConstants.readerSearchString)
                                                                        + "',"
                                                                        + (f.pageIndex + 1)
                                                                        + ");");
                                                    }
                                                }
                                                if (ReaderLaunchActivity.isSearchedInReflowable) {
                                                    AppLogs.e("index received "
                                                            + readerAct.searchIndex);
                                                    readerFragment.readerWebView
                                                            .loadUrl("javascript:scrollToSearchElement('"
                                                                    + readerAct.searchIndex
                                                                    + "');");
                                                    ReaderLaunchActivity.isSearchedInReflowable = false;
                                                }
                                            }
                                        }, 1000);
                                    }
                                    readerFragment.resetScaleFactor();
                                }
                            });
                        }
                    }, 900);
                    // Runs at once, before the 900 ms timer fires. While hotspots are on, on-tap
                    // notes are populated and each saved highlight of both pages is drawn again.
                    if (ReaderConstants.isShowHotspots) {
                        readerFragment.onTapUtils.populateOntapNotes();
                        try {
                            for (int h = 0; h < readerFragment.highlightsArray.length(); h++) {
                                JSONObject hlObj = readerFragment.highlightsArray
                                        .getJSONObject(h);
                                readerFragment.readerWebView.updateTextHighlight(hlObj);
                            }
                            if (readerFragment.highlights2Array != null) {
                                for (int h2 = 0; h2 < readerFragment.highlights2Array
                                        .length(); h2++) {
                                    JSONObject hlObj = readerFragment.highlights2Array
                                            .getJSONObject(h2);
                                    readerFragment.readerWebView
                                            .updateTextHighlight(hlObj);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With hotspots off, on-tap notes are hidden and every highlight and note
                        // of both pages is removed from the view. Highlights and notes are in
                        // separate try blocks, so a JSON error in one does not stop the other.
                        readerFragment.onTapUtils.hideAllOnTapNotes();
                        try {
                            for (int h = 0; h < readerFragment.highlightsArray.length(); h++) {
                                JSONObject hlObj = readerFragment.highlightsArray
                                        .getJSONObject(h);
                                readerFragment.readerWebView
                                        .removeHighlightFor(hlObj);
                            }
                            for (int h2 = 0; h2 < readerFragment.highlights2Array
                                    .length(); h2++) {
                                JSONObject hlObj = readerFragment.highlights2Array
                                        .getJSONObject(h2);
                                readerFragment.readerWebView
                                        .removeHighlightFor(hlObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            int notesCount = readerFragment.notesArray.length();
                            for (int i = 0; i < notesCount; i++) {
                                JSONObject hlObj = readerFragment.notesArray
                                        .getJSONObject(i);
                                readerFragment.readerWebView
                                        .removeHighlightFor(hlObj);
                            }
                            notesCount = readerFragment.notes2Array.length();
                            for (int i = 0; i < notesCount; i++) {
                                JSONObject hlObj = readerFragment.notes2Array
                                        .getJSONObject(i);
                                readerFragment.readerWebView
                                        .removeHighlightFor(hlObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Parses the SMIL files for the loaded pages, resets the parser's stop flag,
                    // updates the SMIL menu item for this fragment and marks the WebView as
                    // loaded, in that order.
                    parseSMILXML();
                    readerFragment.smilxmlParser.setStopAudioVariable();
                    readerAct.enableDisableSMILMenuItem(readerFragment);
                    readerFragment.readerWebView.setPageLoaded(true);

                    // Tells script the 1-based page number as text; page index 0 sends '1'.
                    String pageNumForScroll = String.valueOf(readerFragment.pageIndex + 1);
                    readerFragment.readerWebView.loadUrl("javascript:pageLoadedSuccessfullyforScroll('" + pageNumForScroll + "')");

                }
            });
        }
    }

    // Creates the SMIL parser if needed and parses the SMIL files of the loaded pages
    private void parseSMILXML() {
        System.out.println("<<--smil-->> readerwebinterfaceparseSMILXML" + "  " + readerFragment.pageIndex);
        // The parser is stored on the fragment and created only once, so later loads of the same
        // fragment reuse it.
        if (readerFragment.smilxmlParser == null) {
            System.out.println("<<--smil-->>2  " + readerFragment.pageIndex);
            readerFragment.smilxmlParser = new SMILXMLParser();
        }
        if (readerFragment.contentInfo != null) {
            String SMILXMLPath = readerFragment.contentInfo.getBaseURL().replaceFirst("^file:/+", "/") + readerFragment.contentInfo.getSmilFileName();
            File smilXMLFile = new File(SMILXMLPath);
            readerFragment.smilxmlParser.parseSMILXMl(smilXMLFile, true);
        }
        // The second page of a spread is parsed into the same parser with false.
        if (readerFragment.contentInfo2 != null) {
            String SMILXMLPath = readerFragment.contentInfo2.getBaseURL().replaceFirst("^file:/+", "/") + readerFragment.contentInfo2.getSmilFileName();
            File smilXMLFile = new File(SMILXMLPath);
            readerFragment.smilxmlParser.parseSMILXMl(smilXMLFile, false);
        }
    }

    /**
     * Clears any pending annotation jump, then scrolls horizontally to a 1-based column page. Page
     * n starts at (n − 1) times the stored page width for the current orientation, and 0 or
     * negative values count as page 1. For example, page 3 with a portrait width of 600 scrolls to
     * x = 1200, y = 0.
     */
    @JavascriptInterface
    public void goToAnnotation(final int pageNo) {
        readerAct.moveToAnnoObj = null;
        int page = pageNo;
        if (pageNo <= 0) {
            page = 1;
        }

        if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            readerFragment.readerWebView.scrollTo((int) ((page - 1) * readerFragment.landscapeWidth), 0);
        } else {
            readerFragment.readerWebView.scrollTo((int) ((page - 1) * readerFragment.portraitWidth), 0);
        }
    }

    /**
     * Scrolls the WebView to the given vertical offset and sets the horizontal scroll to 0.
     */
    @JavascriptInterface
    public void setOffsetForAnnotation(final int top) {
        readerFragment.readerWebView.scrollTo(0, top);
    }

    @JavascriptInterface
    public void showHTML(String html) {
        System.out.println("-----><><>< HTML of Webview" + html);
    }

    /**
     * The same column scroll as goToAnnotation, except that any pending annotation jump is left in
     * place.
     */
    @JavascriptInterface
    public void goToPage(final int pageNo) {
        int page = pageNo;
        if (pageNo <= 0) {
            page = 1;
        }

        if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            readerFragment.readerWebView.scrollTo((int) ((page - 1) * readerFragment.landscapeWidth), 0);
        } else {
            readerFragment.readerWebView.scrollTo((int) ((page - 1) * readerFragment.portraitWidth), 0);
        }
    }

    /**
     * Asks whether a new highlight should replace the annotations it overlaps. Cancel drops the
     * pending toUpdateHighlightObj, so nothing is saved. Replace calls saveHighlight with the same
     * cfi, content and keys, and its failures are only logged.
     */
    @JavascriptInterface
    public void highlightCrossUpdate(final String cfi, final String content, final String deletionAnnoKeys) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(readerAct);
        alertDialogBuilder
                .setTitle(R.string.app_name);
        alertDialogBuilder
                .setMessage(readerAct.getResources().getString(R.string.native_reader_replace_existing_annotation));
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                readerAct.toUpdateHighlightObj = null;
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.replace_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                try {
                    saveHighlight(cfi, content, deletionAnnoKeys);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // The buttons are recoloured after show() because AlertDialog.getButton returns null until
        // the dialog has been shown.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * Stores drawing data sent by script. A pageIndex equal to the fragment's page selects the
     * left object; any other index selects the right. With no object yet, a new insert record is
     * built and inserted if jsonArr is non-null. With an existing object, the literal text 'null'
     * marks it deleted and anything else updates it. Afterwards the drawing tool is closed if the
     * drawing button was clicked; otherwise the default tool is set up again.
     */
    @JavascriptInterface
    public void getDrawingData(String jsonArr, String pageIndex, String screenWidth, String screenheight) {


        // pageIndex arrives as text; a non-numeric value throws NumberFormatException before
        // anything is stored.
        if (Integer.parseInt(pageIndex) == readerFragment.pageIndex) {
            if (readerFragment.leftPageDrawObj == null) {
                Log.i("check", "json...." + jsonArr);
                if (jsonArr != null) {
                    // getNewDrawObjFor builds a fresh record with a new transaction id. The
                    // database insert must follow so that later calls for this page take the
                    // update or delete paths.
                    readerFragment.leftPageDrawObj = getNewDrawObjFor(readerFragment.leftPageDrawObj, pageIndex, jsonArr, "768,android", "1024");

                    try {
                        readerAct.mreadOfflineDBHandler.insertDrawingsForProductAndUser(readerFragment.leftPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The stored record is reused, so its id and transactionId stay the same. Only
                // action, modifyDate, data and the fixed screen size fields are overwritten before
                // the update is written.
                if (!jsonArr.equals("null")) {
                    Log.i("check", "json in update...," + jsonArr);
                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2,
                            Locale.getDefault());
                    Date date = new Date();
                    try {
                        readerFragment.leftPageDrawObj.putOpt("action", "update");
                        readerFragment.leftPageDrawObj.putOpt("modifyDate", sdf.format(date));
                        readerFragment.leftPageDrawObj.putOpt("data", jsonArr);
                        readerFragment.leftPageDrawObj.putOpt("screenWidth", "768,android");
                        readerFragment.leftPageDrawObj.putOpt("screenHeight", "1024");
                        readerAct.mreadOfflineDBHandler.updateDrawingForProductAndUser(readerFragment.leftPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("check", "json in delete...," + jsonArr);
                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2,
                            Locale.getDefault());
                    Date date = new Date();
                    try {
                        // Deletion keeps the object in the fragment but marks its action 'delete'
                        // and sets data to the string 'null'. The object stays non-null, so later
                        // data for this page goes down the update or delete paths again, not the
                        // insert path.
                        readerFragment.leftPageDrawObj.putOpt("action", "delete");
                        readerFragment.leftPageDrawObj.putOpt("modifyDate", sdf.format(date));
                        readerFragment.leftPageDrawObj.putOpt("data", jsonArr);
                        readerAct.mreadOfflineDBHandler.deleteDrawingForProductAndUser(readerFragment.leftPageDrawObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        } else {
            if (readerFragment.rightPageDrawObj == null) {
                if (jsonArr != null) {
                    readerFragment.rightPageDrawObj = getNewDrawObjFor(readerFragment.rightPageDrawObj, pageIndex, jsonArr, "768,android", "1024");

                    try {
                        readerAct.mreadOfflineDBHandler.insertDrawingsForProductAndUser(readerFragment.rightPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (!jsonArr.equals("null")) {
                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2,
                            Locale.getDefault());
                    Date date = new Date();
                    try {
                        readerFragment.rightPageDrawObj.putOpt("action", "update");
                        readerFragment.rightPageDrawObj.putOpt("modifyDate", sdf.format(date));
                        readerFragment.rightPageDrawObj.putOpt("data", jsonArr);
                        readerFragment.rightPageDrawObj.putOpt("screenWidth", "768,android");
                        readerFragment.rightPageDrawObj.putOpt("screenHeight", "1024");
                        readerAct.mreadOfflineDBHandler.updateDrawingForProductAndUser(readerFragment.rightPageDrawObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2,
                            Locale.getDefault());
                    Date date = new Date();
                    try {
                        readerFragment.rightPageDrawObj.putOpt("action", "delete");
                        readerFragment.rightPageDrawObj.putOpt("modifyDate", sdf.format(date));
                        readerFragment.rightPageDrawObj.putOpt("data", jsonArr);
                        readerAct.mreadOfflineDBHandler.deleteDrawingForProductAndUser(readerFragment.rightPageDrawObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // The tool change is posted to the UI thread because it changes views.
        // mIsDrawingButtonClicked decides whether this save ends drawing or leaves the default
        // tool ready.
        readerAct.runOnUiThread(new Runnable() {
            public void run() {
                if (readerFragment.mIsDrawingButtonClicked) {
                    readerFragment.drawingUtils.closeDrawingTool();
                } else {

                    try {
                        readerFragment.drawingUtils.setDefaultDrawingTool();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Script reports whether the drawing was edited, and the flag is stored on the activity. From
     * the drawing action button, an edit opens the close-and-save prompt with true; no edit closes
     * the tool. From elsewhere, an edit opens the same prompt. With no edit, the tool is closed
     * once if isCloseTool is set, and the flag is then cleared; otherwise the prompt opens with
     * false.
     */
    @JavascriptInterface
    public void callBackDrawingStatus(boolean isDrawingEdited) {
        readerAct.drawingEdit = isDrawingEdited;

        readerAct.runOnUiThread(new Runnable() {
            public void run() {
                if (readerAct.isActionDrawingButton) {
                    if (readerAct.drawingEdit) {
                        readerFragment.drawingUtils.showCloseAndSaveDialog(true);
                    } else {
                        readerFragment.drawingUtils.closeExistingDrawingTool(true);
                    }
                } else {
                    if (readerAct.drawingEdit) {
                        readerFragment.drawingUtils.showCloseAndSaveDialog(true);
                    } else {
                        if (readerAct.isCloseTool) {
                            readerFragment.drawingUtils.closeExistingDrawingTool(true);
                            readerAct.isCloseTool = false;
                        } else {
                            readerFragment.drawingUtils.showCloseAndSaveDialog(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a new drawing record for a spine position. The index is parsed from text, and its
     * spine entry gives the page title and, through contentDict, the href. object_id is the
     * 1-based index, so pageIndex '3' gives index 3 and object_id 4. On JSONException the partly
     * filled object is returned.
     */
    public JSONObject getNewDrawObjFor(JSONObject drawObj, String pageIndex,
                                       String data, String width, String height) {
        String page = readerAct.spineArrayList.get(Integer.parseInt(pageIndex));
        int index = Integer.parseInt(pageIndex);
        JSONObject commentObj = new JSONObject();
        try {
            // One transaction id, derived from the user's guid, serves as both id and
            // transactionId. getIntersectingAnnotations* match keys against transactionId.
            String transactionId = AppUtil.getTransactionId(MagicBoxApp.loginDetails.getGuid());
            SimpleDateFormat sdf = new SimpleDateFormat(
                    AppConstants.DATE_FORMAT_2, Locale.getDefault());
            Date date = new Date();
            commentObj.putOpt("id", transactionId);
            commentObj.putOpt("type", "drawings");
            // The date, creationDate and modifyDate fields all use one formatted timestamp, so a
            // new record starts with equal creation and modification times.
            commentObj.putOpt("date", sdf.format(date));
            commentObj.putOpt("index", index);
            commentObj.putOpt("pageTitle", page);
            commentObj.putOpt("screenWidth", width);
            commentObj.putOpt("screenHeight", height);
            commentObj.putOpt("href", readerAct.contentDict.get(readerAct.spineArrayList.get(index))
                    .getHref());
            commentObj.putOpt("transactionId", transactionId);
            commentObj.putOpt("content_id",
                    readerAct.mbProductID);
            commentObj.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
            commentObj.putOpt("object_id", index + 1);
            commentObj.putOpt("data", data);
            commentObj.putOpt("action", "insert");
            commentObj.putOpt("userName",
                    MagicBoxApp.loginDetails.getUserName());
            commentObj.putOpt("type_id", "15");
            commentObj.putOpt("creationDate", sdf.format(date));
            commentObj.putOpt("modifyDate", sdf.format(date));
            return commentObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentObj;
    }

    @JavascriptInterface
    public void CallToStoreBookmarkForReflowableContent(String pgNumber, String idref,
                                                        String cfi, String startContainer, String endContainer, String startOffset, String endOffset) {
        Log.i("check", "CallToStoreBookmarkForReflowableContent() values are" + pgNumber + "," + idref + "," + cfi + "," + startContainer + "," + endContainer + "," + startOffset + "," + endOffset);
    }

    /**
     * Note counterpart of highlightCrossUpdate. Replace calls saveNote with the same arguments,
     * and Cancel drops toUpdateNoteObj.
     */
    @JavascriptInterface
    public void noteCrossUpdate(String cfi, final String content, final String deletionAnnoKeys) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(readerAct);
        alertDialogBuilder
                .setTitle(R.string.app_name);
        alertDialogBuilder
                .setMessage(readerAct.getResources().getString(R.string.native_reader_replace_existing_annotation));
        // Button text is coloured with a font tag in the label itself, so no getButton call is
        // needed after show().
        alertDialogBuilder.setPositiveButton(Html
                        .fromHtml("<font color='#000000'>"
                                + readerAct.getResources().getString(
                                R.string.replace_btn) + "</font>"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        saveNote(cfi, content, deletionAnnoKeys);
                    }
                });
        alertDialogBuilder.setNegativeButton(Html
                        .fromHtml("<font color='#000000'>"
                                + readerAct.getResources().getString(R.string.cancel) + "</font>"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        readerAct.toUpdateNoteObj = null;
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Completes the highlight the activity prepared in toUpdateHighlightObj, and returns at once
     * if none is pending. The object is filled, then stored together with any overlapped
     * annotations to delete. The pending field is then cleared and the fragment's per-page arrays
     * are reloaded from the database. Any exception inside the try is logged and stops the
     * remaining steps.
     */
    @JavascriptInterface
    public void saveHighlight(String cfi, String content,
                              String deletionAnnoKeys) {
        if (readerAct.toUpdateHighlightObj == null) {
            return;
        }
        // Defaults to the fragment's own page as a 1-based iframe number. It is replaced when cfi
        // carries a fifth item.
        String iframeIndex = (readerFragment.pageIndex + 1) + "";
        String[] cfiItems = cfi.split(",");
        // cfi is a comma list: start offset, end offset, start CFI, end CFI and an optional fifth
        // iframe number. For example, '12,40,/4/2/6,/4/2/8,2' gives iframe 2, page title
        // spineArrayList[1] and offsets 12 and 40. A list shorter than four items makes the
        // cfiItems[2] and cfiItems[3] reads throw.
        if (cfiItems.length == 5) {
            iframeIndex = cfiItems[4];
        }
        String pageTitle = readerAct.spineArrayList.get((Integer.parseInt(iframeIndex) - 1));
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
            Date date = new Date();
            readerAct.toUpdateHighlightObj.putOpt("type", "highlights");
            readerAct.toUpdateHighlightObj.putOpt("date", sdf.format(date));
            readerAct.toUpdateHighlightObj.putOpt("index", (Integer.parseInt(iframeIndex) - 1));
            readerAct.toUpdateHighlightObj.putOpt("pageTitle", pageTitle);
            // data holds only the plain text of the selected HTML, because Jsoup's text() drops
            // tags. body_text further down keeps the raw HTML. Both go through
            // DBUtils.getDBOptimizedString.
            readerAct.toUpdateHighlightObj.putOpt("data", DBUtils.getDBOptimizedString(Jsoup.parse(content).text()));
            ContentInfo currentPageContentInfo = readerAct.contentDict.get(pageTitle);
            readerAct.toUpdateHighlightObj.putOpt("href", currentPageContentInfo.getHref());
            // The stored cfi is the shared parent path plus the two differing tails, built by
            // getCommonCFIFor from the third and fourth items.
            String cfiCommon = getCommonCFIFor(cfiItems[2], cfiItems[3]);
            readerAct.toUpdateHighlightObj.putOpt("cfi", cfiCommon);
            readerAct.toUpdateHighlightObj.putOpt("content_id", readerAct.mbProductID);
            readerAct.toUpdateHighlightObj.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
            // The start and end containers both name PageContainer_<iframe>, with the character
            // offsets from the first two cfi items.
            String path = "<Container><startContainer>PageContainer_" + iframeIndex + "</startContainer><endContainer>PageContainer_" + iframeIndex + "</endContainer><startOffset>" + cfiItems[0] + "</startOffset><endOffset>" + cfiItems[1] + "</endOffset></Container>";
            readerAct.toUpdateHighlightObj.putOpt("object_id", iframeIndex);
            readerAct.toUpdateHighlightObj.putOpt("path", path);
            readerAct.toUpdateHighlightObj.putOpt("action", "insert");
            readerAct.toUpdateHighlightObj.putOpt("userName", PersistenceManager.getLoginDetails("userName"));
            readerAct.toUpdateHighlightObj.putOpt("type_id", "2");
            readerAct.toUpdateHighlightObj.putOpt("creationDate", sdf.format(date));
            readerAct.toUpdateHighlightObj.putOpt("modifyDate", sdf.format(date));
            readerAct.toUpdateHighlightObj.putOpt("body_text", DBUtils.getDBOptimizedString(content));
            readerAct.toUpdateHighlightObj.put("visibility_id", 1);
            readerAct.toUpdateHighlightObj.put("coord_y", 50);
            JSONArray annoToDelete = new JSONArray();
            // With overlapped keys, fixed layout looks in the first page's arrays when the iframe
            // equals pageIndex + 1, and otherwise in the second page's. Reflowable content has
            // only the first. The replacement script is then posted to the UI thread.
            if (!deletionAnnoKeys.equals("")) {
                if (!readerAct.isReflowable) {
                    if (Integer.parseInt(iframeIndex) == (readerFragment.pageIndex + 1)) {
                        annoToDelete = getIntersectingAnnotationsOnFirstPage(deletionAnnoKeys);
                    } else {
                        annoToDelete = getIntersectingAnnotationsOnSecondPage(deletionAnnoKeys);
                    }
                } else {
                    annoToDelete = getIntersectingAnnotationsOnFirstPage(deletionAnnoKeys);
                }

                JSONArray annoArrayIndex = new JSONArray();
                annoArrayIndex.put(readerAct.toUpdateHighlightObj);
                annoArrayHighlight = new JSONArray();
                annoArrayHighlight.put(readerAct.toUpdateHighlightObj);
                pageIndexForHighlight = iframeIndex;
                // Runs later on the UI thread and reads deletionAnnoKeys and the two fields at
                // that moment. For example, keys 'a,b' and iframe 2 give
                // replaceAnnotationsWithNew('a,b',2,[{...}]).
                readerAct.runOnUiThread(new Runnable() {
                    public void run() {


                        readerFragment.readerWebView.loadUrl("javascript:replaceAnnotationsWithNew('" + deletionAnnoKeys + "'," + pageIndexForHighlight + "," + annoArrayHighlight + ");");

                    }
                });
            }

            // The insert and the deletions are passed to the database together. Clearing
            // toUpdateHighlightObj afterwards means a later call without a new pending selection
            // returns early.
            readerAct.mreadOfflineDBHandler.insertHighlightForProductAndUser(readerAct.toUpdateHighlightObj, annoToDelete);
            readerAct.toUpdateHighlightObj = null;

            // Arrays are reloaded only for pages that have content. The second page is read at
            // pageIndex + 1, so the in-memory arrays match what was just written.
            if (readerFragment.contentInfo != null) {
                readerFragment.highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), readerFragment.pageIndex, false);
                readerFragment.notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), readerFragment.pageIndex, false);
            }
            if (readerFragment.contentInfo2 != null) {
                readerFragment.highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), readerFragment.pageIndex + 1, false);
                readerFragment.notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"), readerFragment.pageIndex + 1, false);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * For each comma-separated transaction id, collects the first matching highlight and then the
     * first matching note of the first page. A key that matches nothing adds nothing, and a
     * repeated key adds its objects again. For example, keys 'a,b' with highlight a and note b
     * give [highlight a, note b].
     */
    public JSONArray getIntersectingAnnotationsOnFirstPage(
            String deletionAnnoKeys) {
        JSONArray annoToDelete = new JSONArray();
        try {
            String[] uniqueKeys = deletionAnnoKeys.split(",");
            for (int i = 0; i < uniqueKeys.length; i++) {
                String key = uniqueKeys[i];
                for (int h = 0; h < readerFragment.highlightsArray.length(); h++) {
                    JSONObject hlObj = readerFragment.highlightsArray
                            .getJSONObject(h);
                    // get throws JSONException when a record lacks transactionId. The outer catch
                    // then ends the whole search quietly and returns what was collected so far.
                    if (key.equals(hlObj.get("transactionId"))) {
                        annoToDelete.put(hlObj);
                        break;
                    }
                }

                for (int h = 0; h < readerFragment.notesArray.length(); h++) {
                    JSONObject hlObj = readerFragment.notesArray
                            .getJSONObject(h);
                    if (key.equals(hlObj.get("transactionId"))) {
                        annoToDelete.put(hlObj);
                        break;
                    }
                }

            }
        } catch (Exception e) {

        }
        return annoToDelete;
    }

    /**
     * The same lookup over the second page's highlights2Array and notes2Array, with the same order
     * and error behaviour.
     */
    public JSONArray getIntersectingAnnotationsOnSecondPage(
            String deletionAnnoKeys) {
        JSONArray annoToDelete = new JSONArray();
        try {
            String[] uniqueKeys = deletionAnnoKeys.split(",");
            for (int i = 0; i < uniqueKeys.length; i++) {
                String key = uniqueKeys[i];
                for (int h = 0; h < readerFragment.highlights2Array.length(); h++) {
                    JSONObject hlObj = readerFragment.highlights2Array
                            .getJSONObject(h);
                    if (key.equals(hlObj.get("transactionId"))) {
                        annoToDelete.put(hlObj);
                        break;
                    }
                }

                for (int h = 0; h < readerFragment.notes2Array.length(); h++) {
                    JSONObject hlObj = readerFragment.notes2Array
                            .getJSONObject(h);
                    if (key.equals(hlObj.get("transactionId"))) {
                        annoToDelete.put(hlObj);
                        break;
                    }
                }

            }
        } catch (Exception e) {

        }
        return annoToDelete;
    }

    /**
     * Splits both CFIs on '/' and keeps the leading steps that are equal, ignoring case, as the
     * shared parent. It returns 'parent,startRest,endRest', skipping empty steps. For example,
     * '/4/2/6:3' and '/4/2/8:1' split into ['', '4', '2', '6:3'] and ['', '4', '2', '8:1'], giving
     * '/4/2,/6:3,/8:1'.
     */
    public String getCommonCFIFor(String startCFI, String endCFI) {
        String[] startCFIItems = startCFI.split("/");
        String[] endCFIItems = endCFI.split("/");
        int noOfCFITems = 0;
        String commonStartCFI = "";
        String cfiCommon = "";
        // Only the shorter list's length is compared, so one CFI can be a prefix of the other. For
        // example, '/4/2' and '/4/2/6' give '/4/2,,/6', with an empty start tail.
        if (startCFIItems.length < endCFIItems.length) {
            noOfCFITems = startCFIItems.length;
        } else {
            noOfCFITems = endCFIItems.length;
        }
        // Starts at -1 and is raised once per matching step, including the leading empty one, so
        // it ends at the last shared position.
        int commonSearchIndex = -1;
        for (int i = 0; i < noOfCFITems; i++) {
            if (startCFIItems[i].equalsIgnoreCase(endCFIItems[i])) {
                if (!startCFIItems[i].equalsIgnoreCase("")) {
                    commonStartCFI = commonStartCFI + "/" + startCFIItems[i];
                }
                commonSearchIndex = commonSearchIndex + 1;
            } else {
                break;
            }
        }
        // If no non-empty step is shared, even when both begin with '/', the empty string is
        // returned and no tails are built.
        if (commonStartCFI.equalsIgnoreCase("")) {
            return commonStartCFI;
        }

        String remainingStartCFI = "";
        // One past the last shared step, which is the first position where the two lists differ or
        // one of them ends.
        commonSearchIndex = commonSearchIndex + 1;
        for (int j = commonSearchIndex; j < startCFIItems.length; j++) {
            if (!startCFIItems[j].equalsIgnoreCase("")) {
                remainingStartCFI = remainingStartCFI + "/" + startCFIItems[j];
            }
        }
        String remainingEndCFI = "";
        for (int j = commonSearchIndex; j < endCFIItems.length; j++) {
            if (!endCFIItems[j].equalsIgnoreCase("")) {
                remainingEndCFI = remainingEndCFI + "/" + endCFIItems[j];
            }
        }

        cfiCommon = commonStartCFI + ",";
        cfiCommon = cfiCommon + remainingStartCFI + ",";
        cfiCommon = cfiCommon + remainingEndCFI;

        return cfiCommon;
    }

    /**
     * Note counterpart of saveHighlight, with the same cfi parsing, deletion lookup and array
     * reload. Here the container path goes into data instead of a separate path field, title is
     * empty and fixed coord_x and coord_y values are set. Only JSONException is caught, so other
     * failures inside the try reach the caller.
     */
    @JavascriptInterface
    public void saveNote(String cfi, String content, String deletionAnnoKeys) {

        if (readerAct.toUpdateNoteObj == null) {
            return;
        }
        String iframeIndex = (readerFragment.pageIndex + 1) + "";
        String[] cfiItems = cfi.split(",");
        if (cfiItems.length == 5) {
            iframeIndex = cfiItems[4];
        }

        // The page title index is the 1-based iframe minus one. A non-numeric iframe item throws
        // here, before the try block.
        String pageTitle = readerAct.spineArrayList.get((Integer.parseInt(iframeIndex) - 1));
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                    AppConstants.DATE_FORMAT_2, Locale.getDefault());
            Date date = new Date();
            readerAct.toUpdateNoteObj.putOpt("type", "notes");
            readerAct.toUpdateNoteObj.putOpt("date", sdf.format(date));
            readerAct.toUpdateNoteObj.putOpt("index", (Integer.parseInt(iframeIndex) - 1));
            readerAct.toUpdateNoteObj.putOpt("pageTitle", pageTitle);

            ContentInfo currentPageContentInfo = readerAct.contentDict.get(pageTitle);
            readerAct.toUpdateNoteObj.putOpt("href", currentPageContentInfo
                    .getHref());
            String cfiCommon = getCommonCFIFor(cfiItems[2], cfiItems[3]);
            readerAct.toUpdateNoteObj.putOpt("cfi", cfiCommon);
            readerAct.toUpdateNoteObj.putOpt("content_id",
                    readerAct.mbProductID);
            readerAct.toUpdateNoteObj.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
            String path = "<Container><startContainer>PageContainer_" + iframeIndex + "</startContainer><endContainer>PageContainer_" + iframeIndex + "</endContainer><startOffset>" + cfiItems[0] + "</startOffset><endOffset>" + cfiItems[1] + "</endOffset></Container>";
            readerAct.toUpdateNoteObj.putOpt("object_id", iframeIndex);
            readerAct.toUpdateNoteObj.putOpt("data", path);
            readerAct.toUpdateNoteObj.putOpt("action", "insert");
            readerAct.toUpdateNoteObj.putOpt("userName",
                    PersistenceManager.getLoginDetails("userName"));
            readerAct.toUpdateNoteObj.putOpt("type_id", "3");
            readerAct.toUpdateNoteObj.putOpt("creationDate", sdf.format(date));
            readerAct.toUpdateNoteObj.putOpt("modifyDate", sdf.format(date));
            // body_text is URL-decoded before storage, so '+' and %XX sequences become characters;
            // 'a%20b' becomes 'a b'.
            readerAct.toUpdateNoteObj.putOpt("body_text", DBUtils.getDBOptimizedString(URLDecoder.decode(content)));
            readerAct.toUpdateNoteObj.putOpt("title", "");
            readerAct.toUpdateNoteObj.put("visibility_id", 1);
            readerAct.toUpdateNoteObj.put("coord_x", 950);
            readerAct.toUpdateNoteObj.put("coord_y", 173);
            JSONArray annoToDelete = new JSONArray();
            if (!deletionAnnoKeys.equals("")) {
                if (!readerAct.isReflowable) {
                    if (Integer.parseInt(iframeIndex) == (readerFragment.pageIndex + 1)) {
                        annoToDelete = getIntersectingAnnotationsOnFirstPage(deletionAnnoKeys);
                    } else {
                        annoToDelete = getIntersectingAnnotationsOnSecondPage(deletionAnnoKeys);
                    }
                } else {
                    annoToDelete = getIntersectingAnnotationsOnFirstPage(deletionAnnoKeys);
                }
                // The replacement array and page number are kept in fields for the UI-thread
                // runnable below, the same way saveHighlight does it.
                annoArrayNotes = new JSONArray();
                annoArrayNotes.put(readerAct.toUpdateNoteObj);
                pageIndexForNote = iframeIndex;
                readerAct.runOnUiThread(new Runnable() {
                    public void run() {

                        readerFragment.readerWebView.loadUrl("javascript:replaceAnnotationsWithNew('" + deletionAnnoKeys + "'," + pageIndexForNote + "," + annoArrayNotes + ");");

                    }
                });
            }
            readerAct.mreadOfflineDBHandler.insertNoteForProductAndUser(readerAct.toUpdateNoteObj, annoToDelete, "3");
            readerAct.toUpdateNoteObj = null;

            if (readerFragment.contentInfo != null) {
                readerFragment.highlightsArray = readerAct.mreadOfflineDBHandler
                        .getHighlightsDataForProductAndPageIndex(
                                readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),
                                readerFragment.pageIndex, false);
                readerFragment.notesArray = readerAct.mreadOfflineDBHandler
                        .getNotesDataForProductAndPageIndex(
                                readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),
                                readerFragment.pageIndex, false);
            }

            if (readerFragment.contentInfo2 != null) {
                readerFragment.highlights2Array = readerAct.mreadOfflineDBHandler
                        .getHighlightsDataForProductAndPageIndex(
                                readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),
                                readerFragment.pageIndex + 1, false);
                readerFragment.notes2Array = readerAct.mreadOfflineDBHandler
                        .getNotesDataForProductAndPageIndex(
                                readerAct.mbProductID, PersistenceManager.getLoginDetails("userName"),
                                readerFragment.pageIndex + 1, false);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the editor for an existing note found by transaction id, but only when no note edit is
     * already pending. The first page is searched, then the second, and a match on the second page
     * replaces one from the first. An empty id or no match means updateNoteEditor is not called.
     */
    @JavascriptInterface
    public void showNote(String transactionId) {
        if (readerAct.toUpdateNoteObj == null) {
            if (!transactionId.equals("")) {
                if (readerFragment.contentInfo != null) {
                    for (int h = 0; h < readerFragment.notesArray.length(); h++) {
                        try {
                            JSONObject hlObj = readerFragment.notesArray.getJSONObject(h);
                            // getString throws for a record without transactionId. The catch is
                            // inside the loop, so that record is skipped and the search continues.
                            if (hlObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateNoteObj = hlObj;
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (readerFragment.contentInfo2 != null) {
                    for (int h = 0; h < readerFragment.notes2Array.length(); h++) {
                        try {
                            JSONObject hlObj = readerFragment.notes2Array.getJSONObject(h);
                            if (hlObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateNoteObj = hlObj;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (readerAct.toUpdateNoteObj != null) {
                readerAct.updateNoteEditor();
            }
        }
    }

    /**
     * Printing is posted to the UI thread and runs on the activity's current fragment, which may
     * differ from this interface's own fragment.
     */
    @JavascriptInterface
    public void printReadingContent() {
        AppLogs.e("---print content---");
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerAct.getCurrentFragment().createWebPagePrint();
            }
        });
    }

    /**
     * Highlight counterpart of showNote. It searches the highlight arrays of both pages and ends
     * in updateHighlight.
     */
    @JavascriptInterface
    public void showHighlight(String transactionId) {

        if (readerAct.toUpdateHighlightObj == null) {
            if (!transactionId.equals("")) {
                if (readerFragment.contentInfo != null) {
                    for (int h = 0; h < readerFragment.highlightsArray.length(); h++) {
                        try {
                            JSONObject hlObj = readerFragment.highlightsArray.getJSONObject(h);
                            if (hlObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateHighlightObj = hlObj;
                                break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (readerFragment.contentInfo2 != null) {
                    for (int h = 0; h < readerFragment.highlights2Array.length(); h++) {
                        try {
                            JSONObject hlObj = readerFragment.highlights2Array.getJSONObject(h);
                            if (hlObj.getString("transactionId").equals(transactionId)) {
                                readerAct.toUpdateHighlightObj = hlObj;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (readerAct.toUpdateHighlightObj != null) {
                readerAct.updateHighlight();
            }
        }
    }

    private String recorrectPath(String url) {
        if (url.startsWith("http")) {
            return url;
        }
        return "file://"
                + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                + "/.MagicFolder/content/en/"
                + readerFragment.getArguments().getString("id")
                + url.substring(url.indexOf(ReaderLaunchActivity.isOPSFolder ? "/OPS" : "/OEBPS"));
    }

    /**
     * Handles a tap on a content note. A null id, a failed lookup or an unknown note does nothing.
     * Document notes without a caption open directly by file extension (Word, PDF, PowerPoint,
     * Excel), and each reports a 'document' attempt; other extensions show an unsupported-document
     * alert. Every other note, including captioned documents, goes to launchContentNote.
     */
    @JavascriptInterface
    public void contentNoteEventHandler(String contentNoteID) {
        if (contentNoteID == null) {
            return;
        }
        ContentNoteDataBean noteBean = null;
        try {
            noteBean = readerAct.getCurrentFragment().getContentNotesDataBean(contentNoteID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (noteBean == null) {
            return;
        }
        if (!noteBean.isHavingCaption() && noteBean.getContentNoteType() == ContentNoteContants.CONTENT_NOTE_TYPE_DOCUMENT) {
            String[] contentNoteParts = noteBean.getContentNotePath().split("/");
            String contentNoteName = contentNoteParts[contentNoteParts.length - 1];
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type is guessed from the path's extension. MimeTypeMap returns null for
            // extensions it does not know.
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(noteBean.getContentNotePath()));
            if (contentNoteName.endsWith(".doc") || contentNoteName.endsWith("docx")) {
                AppUtil.openDocWithIntentFilters(readerAct, Uri.parse(MagicBoxApp.appContext
                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                        + "/.MagicFolder/content/en/"
                        + readerAct.productID + "/"
                        + (ReaderLaunchActivity.isOPSFolder ? "OPS/" : "OEBPS/")
                        + noteBean.getContentNotePath()), mimeType);
                readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", noteBean.getContentNotePath());
            } else if (contentNoteName.endsWith(".pdf")) {
                String path = recorrectPath(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                        + "/.MagicFolder/content/en/"
                        + readerAct.productID + "/"
                        + (!ReaderLaunchActivity.isOPSFolder ? "OEBPS/" : "OPS/")
                        + noteBean.getContentNotePath());
                AppUtil.openDocWithIntentFilters(readerAct, Uri.parse(path), mimeType);
                readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", noteBean.getContentNotePath());
            } else if (contentNoteName.endsWith(".ppt")
                    || contentNoteName.endsWith(".pptx")) {
                AppUtil.openDocWithIntentFilters(readerAct, Uri.parse(MagicBoxApp.appContext
                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                        + "/.MagicFolder/content/en/"
                        + readerAct.productID + "/"
                        + (!ReaderLaunchActivity.isOPSFolder ? "OEBPS/" : "OPS/")
                        + noteBean.getContentNotePath()), mimeType);
                readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", noteBean.getContentNotePath());
            } else if (contentNoteName.endsWith(".xls") || contentNoteName.endsWith("xlsx")) {
                AppUtil.openDocWithIntentFilters(readerAct, Uri.parse(MagicBoxApp.appContext
                        .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                        + "/.MagicFolder/content/en/"
                        + readerAct.productID + "/"
                        + (!ReaderLaunchActivity.isOPSFolder ? "OEBPS/" : "OPS/") + noteBean.getContentNotePath()), mimeType);
                readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", noteBean.getContentNotePath());
            } else {
                UIUtil.showAlertDialog(readerAct.getCurrentFragment().getActivity(),
                        -1, AppUtil.getStringResourceByName(R.string.app_name),
                        readerAct.getResources().getString(R.string.unsupported_document), null, null, null, null,
                        null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        } else {
            launchContentNote(contentNoteID);
        }
    }


    /**
     * Script reports whether the page has a drawing. The erase dialog is shown on the UI thread
     * with that answer.
     */
    @JavascriptInterface
    public void CallBackIsPageHasDrawing(boolean isDrawingPresent) {
        readerAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                readerFragment.drawingUtils.showErasedrawingDialog(isDrawingPresent);
            }
        });
    }

    @JavascriptInterface
    public void launchQuiz(String url) {
        // The quiz page from the book's folder, sized by its own viewport, in the pop-up's quiz mode.
        HashMap<String, String> quiz = readerAct.extractor.getHTMLForQuizActivity(url, readerAct);
        if (quiz == null) {
            return;
        }
        Intent intent = new Intent(readerAct, com.telraria.magicbox.reader.activities.WebViewPopUp.class);
        intent.putExtra("LoadUrl", "file://" + quiz.get("path"));
        intent.putExtra("width", quiz.get("width"));
        intent.putExtra("height", quiz.get("height"));
        readerAct.startActivity(intent);
    }

    public Runnable getRunnableForAfterJSLoad() {
        return runnable;
    }


    /**
     *
     * ACTIONS TO PERFORM ON CONTENT NOTE CLICKED
     *
     */

    public void launchContentNote(String contentNoteID) {
        // Rebuilt on every launch from mbProductID and the OPS/OEBPS choice. The audio, image,
        // video and document cases resolve note paths against the product that is currently open.
        opsFolderPath = MagicBoxApp.appContext
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                + "/.MagicFolder/content/en/"
                + readerAct.mbProductID
                + "/"
                + (ReaderLaunchActivity.isOPSFolder ? "OPS/" : "OEBPS/");

        // The note is looked up again from the current fragment and kept in the static field so
        // launchDocument can read it. A null result throws at the switch, and an unknown note type
        // throws IllegalArgumentException in the default case.
        contentNoteDataBean = readerAct.getCurrentFragment().getContentNotesDataBean(contentNoteID);
        switch (contentNoteDataBean.getContentNoteType()) {
            case ContentNoteContants.CONTENT_NOTE_TYPE_LINK: {
                // Link notes need a connection. The result comes back under
                // REQUEST_CODE_CONTENT_NOTE_LINK, and a 'link' attempt is reported only when the
                // screen was started.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    Intent i = new Intent(readerAct, ContentNotesLinkActivity.class);
                    i.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                    i.putExtra("LoadUrl", contentNoteDataBean.getContentNotePath());
                    readerAct.startActivityForResult(i, ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_LINK);
                    readerAct.nativeReaderTinCanHandler
                            .setProductResourceAttempt(
                                    "link",
                                    contentNoteDataBean.getContentNotePath());
                } else {
                    UIUtil.showAlertDialog(readerAct, -1,
                            AppUtil.getStringResourceByName(R.string.app_name),
                            AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null,
                            null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                }
                break;
            }
            // Text notes show their title and caption, and the result comes back under the literal
            // request code 5.
            case ContentNoteContants.CONTENT_NOTE_TYPE_TEXT: {
                Intent intent = new Intent(readerAct, ContentNotesTextActivity.class);
                intent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                intent.putExtra("caption",
                        contentNoteDataBean.getCaptionText());
                readerAct.startActivityForResult(intent, 5);
                break;
            }
            // Teacher recordings are looked up by product and hotspot id. If the local file path
            // is null, empty or does not exist on disk, the recording screen opens with the note's
            // duration limit. Otherwise the stored file plays in the activity's audio dialog, with
            // hotspot and transaction ids passed along and hotSpotID kept on the activity.
            case ContentNoteContants.CONTENT_NOTE_TYPE_TEACHER_RECORDING: {
                AudioAnnotationsDBHandler audioAnnotationsDBHandler = AudioAnnotationsDBHandler.getInstance(readerAct);
                ContentAudioPageDataBean contentAudioPageDataBean = audioAnnotationsDBHandler.getAllAudioFilesDataFromHotspotID(readerAct.mbProductID, contentNoteDataBean.getHotSpotID());

                if (contentAudioPageDataBean.getFileLocalPath() == null || contentAudioPageDataBean.getFileLocalPath().equalsIgnoreCase("") || !AppUtil.fileExist(contentAudioPageDataBean.getFileLocalPath())) {
                    Intent intent = new Intent(readerAct, ContentNotesRecordingActivity.class);
                    intent.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                    intent.putExtra("caption", contentNoteDataBean.getCaptionText());
                    intent.putExtra("record_limit", contentNoteDataBean.getAudioRecDuration());
                    readerAct.startActivityForResult(intent, ReaderLaunchActivity.REQUEST_CONTENT_NOTE_RECORDING);
                } else {
                    try {
                        HashMap<String, String> extraData = new HashMap<String, String>();
                        extraData.put("hotSpotID", contentNoteDataBean.getHotSpotID());
                        extraData.put("transactionId", contentNoteDataBean.getTransactionId());
                        readerAct.hotSpotID = contentNoteDataBean.getHotSpotID();
                        readerAct.showAudioPlayerDialog(
                                contentAudioPageDataBean.getFileLocalPath(),
                                contentAudioPageDataBean.getObjectID(), "",
                                readerAct.TEACHER_AUDIO_REC, extraData
                        );
                    } catch (Exception e) {
                        e.printStackTrace();


                    }
                }
                break;
            }
            case ContentNoteContants.CONTENT_NOTE_TYPE_PRODUCT_LINK: {
                // Link to a page of this product or of another product
                try {
                    // The note path may hold HTML-escaped text. Jsoup's text() unescapes it, so
                    // '&amp;' becomes '&', before the id and pageNo query parameters are read.
                    Uri uri = Uri.parse(Jsoup.parse(contentNoteDataBean.getContentNotePath()).text());
                    String linkedProductId = uri.getQueryParameter("id");
                    String linkedPageNo = uri.getQueryParameter("pageNo");
                    AppLogs.e("pageNO. " + linkedPageNo);
                    BookData bookData = AppConstants.bookDataDictionary.get(linkedProductId);
                    // The forceUpdate test accepts only 'true' or 'false', ignoring case. Together
                    // with progress 100, it selects a fully downloaded book that can open at the
                    // linked page.
                    if (bookData != null && bookData.progress == 100
                            && (bookData.forceUpdate.equalsIgnoreCase("false") || bookData.forceUpdate.equalsIgnoreCase("true"))) {
                        // Inside the same product, the spine map key whose value equals the page
                        // label is moved to directly. Any failure, such as a null pageNo, is
                        // logged.
                        if (readerAct.productID.equalsIgnoreCase(linkedProductId)) {
                            try {
                                for (Map.Entry<String, String> entry : readerAct.annotationsSpineHashMap.entrySet()) {
                                    if (linkedPageNo.equalsIgnoreCase(entry.getValue())) {
                                        readerAct.moveToPage(Integer.parseInt(entry.getKey()));
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For another product, the link target is left in AppConstants and
                            // this reader finishes. pageLoadedSuccessfully in the next reader then
                            // maps the label to a page index.
                            AppConstants.isProductLinking = true;
                            AppConstants.pageIndex = linkedPageNo;
                            LibraryFragment.prodAccess.productAccessedFor(bookData, -1, false, null, null);
                            readerAct.finish();
                        }
                    } else if (bookData != null && bookData.progress < 100) {
                        // A partly downloaded book opens its description screen only if its id is
                        // among the assigned ones, with the progress as text; this reader then
                        // closes. Unassigned books fall through to nothing.
                        for (int j = 0; j < PersistenceManager.getAssignedBookIds().size(); j++) {
                            if (PersistenceManager.getAssignedBookIds().get(j).equals(bookData.bookID)) {
                                Intent intent = new Intent(readerAct, ProductDescriptionActivity.class);
                                intent.putExtra("position", bookData.bookID);
                                intent.putExtra("text", "" + bookData.progress);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                readerAct.startActivity(intent);
                                readerAct.finish();
                                return;
                            }
                        }
                    } else if (bookData != null && bookData.forceUpdate.equalsIgnoreCase("true")) {
                        if (bookData.productLocalPath != null) {
                            for (int j = 0; j < AppConstants.viewIds.size(); j++) {
                                if (AppConstants.viewIds.get(j).equals(bookData.bookID)) {
                                    Intent intent = new Intent(readerAct, ProductDescriptionActivity.class);
                                    intent.putExtra("position", bookData.bookID);
                                    intent.putExtra("text", "" + bookData.progress);
                                    readerAct.startActivity(intent);
                                    readerAct.finish();
                                    return;
                                }
                            }
                        }
                    } else {
                        // An unknown product id, which leaves bookData null, shows the
                        // product-not-available alert.
                        UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_product_not_available), null, null,
                                null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Audio notes reuse the video player activity with isAudio set to true. The attempt is
            // reported only when the handler exists.
            case ContentNoteContants.CONTENT_NOTE_TYPE_AUDIO: {
                Intent i = new Intent(readerAct, ProductVideoActivity.class);
                i.putExtra("video_path", opsFolderPath + contentNoteDataBean.getContentNotePath());
                i.putExtra("isAudio", true);
                i.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                i.putExtra("discription",
                        contentNoteDataBean.getCaptionText());
                if (readerAct.nativeReaderTinCanHandler != null) {
                    readerAct.nativeReaderTinCanHandler
                            .setProductResourceAttempt(
                                    "audio",
                                    contentNoteDataBean.getContentNotePath());
                }
                readerAct.startActivityForResult(i, ReaderLaunchActivity.REQUEST_CONTENT_NOTE_AUDIO);
                break;
            }
            // Only the file name's extension matters here; launchDocument picks the MIME type from
            // it and opens the full path.
            case ContentNoteContants.CONTENT_NOTE_TYPE_DOCUMENT: {
                String[] contentNoteParts = contentNoteDataBean.getContentNotePath().split("/");
                String contentNoteName = contentNoteParts[contentNoteParts.length - 1];
                launchDocument(contentNoteName);
                break;
            }
            // Image notes open the image viewer with the absolute path, title and caption under
            // 'discription'. The attempt is reported only when the handler exists.
            case ContentNoteContants.CONTENT_NOTE_TYPE_IMAGE: {
                Intent i = new Intent(readerAct, ContentNotesImageActivity.class);
                i.putExtra("image_path", opsFolderPath + contentNoteDataBean.getContentNotePath());
                i.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                i.putExtra("discription",
                        contentNoteDataBean.getCaptionText());
                if (readerAct.nativeReaderTinCanHandler != null) {
                    readerAct.nativeReaderTinCanHandler
                            .setProductResourceAttempt(
                                    "image",
                                    contentNoteDataBean.getContentNotePath());
                }
                readerAct.startActivityForResult(i, ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_IMAGE);
                break;
            }
            // Video notes use the same player as audio notes but without isAudio, and return under
            // REQUEST_CODE_CONTENT_NOTE_VIDEO.
            case ContentNoteContants.CONTENT_NOTE_TYPE_VIDEO: {
                Intent i = new Intent(readerAct, ProductVideoActivity.class);
                i.putExtra("video_path", opsFolderPath + contentNoteDataBean.getContentNotePath());
                i.putExtra("title", contentNoteDataBean.getContentNoteTitle());
                i.putExtra("discription",
                        contentNoteDataBean.getCaptionText());
                if (readerAct.nativeReaderTinCanHandler != null) {
                    readerAct.nativeReaderTinCanHandler
                            .setProductResourceAttempt(
                                    "video",
                                    contentNoteDataBean.getContentNotePath());
                }
                readerAct.startActivityForResult(i, ContentNoteContants.REQUEST_CODE_CONTENT_NOTE_VIDEO);
                break;
            }
            default:
                throw new IllegalArgumentException("Illegal content note type");
        }
    }

    /**
     * Maps the extension to a MIME type. Word, rtf and txt files all go as application/msword;
     * PDF, PowerPoint and Excel get their own types. Any other extension does nothing and reports
     * nothing. It relies on opsFolderPath and contentNoteDataBean having been set by
     * launchContentNote.
     */
    public void launchDocument(String contentNoteName) {
        if (contentNoteName.endsWith(".doc") || contentNoteName.endsWith("docx")
                || contentNoteName.endsWith("rtf") || contentNoteName.endsWith("txt")) {
            openContentNoteResource("application/msword", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        } else if (contentNoteName.endsWith(".pdf")) {
            openContentNoteResource("application/pdf", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        } else if (contentNoteName.endsWith(".ppt")
                || contentNoteName.endsWith(".pptx")) {
            openContentNoteResource("application/vnd.ms-powerpoint", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        } else if (contentNoteName.endsWith(".xls")
                || contentNoteName.endsWith("xlsx")) {
            openContentNoteResource("application/vnd.ms-excel", opsFolderPath + contentNoteDataBean.getContentNotePath());
            readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("document", contentNoteDataBean.getContentNotePath());
        }
    }

    /**
     * Opens a local file in an external viewer through a FileProvider URI with authority
     * '<package>.provider', granting the viewer read access to that URI. If no app handles the
     * type, the user is asked to download one.
     */
    public void openContentNoteResource(String type, String filepath) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The pattern matches a single backslash, so every backslash is removed from the path
        // before it becomes a File.
        filepath = filepath.replaceAll("\\\\", "");
        File file = new File(filepath);
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for the provider. That exception is not caught here.
        Uri uri = FileProvider.getUriForFile(readerAct, MagicBoxApp.appContext.getPackageName() + ".provider", file);
        intent.setDataAndType(uri, type);
        try {
            readerAct.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtil.getAppUtilInstance(readerAct).askToDownloadApp(readerAct, false);

        }

    }


}
