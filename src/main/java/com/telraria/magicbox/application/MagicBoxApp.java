/*
 * Application subclass that, when the process starts, publishes itself through static fields,
 * builds the ProductManager and registers a local broadcast receiver for download updates sent
 * with the action "filter_string". Each broadcast is flattened into a string map with defaults for
 * missing extras. It is then routed by those values: completion at progress 100, pause handling
 * with offline or low-storage alerts, error completion while the course TOC screen is open, and
 * otherwise a progress update. The class also observes the process lifecycle so that moving to the
 * background stops the download-all service, and it caches BookData per book ID.
 */
package com.telraria.magicbox.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.network.ConnectivityReceiver;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.download.DownloadAllJobIntentService;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.products.managers.ProductManager;

import java.util.HashMap;

public class MagicBoxApp extends Application implements ResponseCodes, LifecycleObserver {


    /**
     * Process-wide gate for the offline alert: it is set once the alert is shown and cleared on
     * the next plain progress update, so repeated offline pause broadcasts show at most one dialog
     * in between.
     */
    static public boolean isInternetDialogShow = false;
    /**
     * Both this and appContext are assigned in onCreate, so they stay null for any code that runs
     * before the Application is created.
     */
    public static MagicBoxApp magicBoxApp;
    public static Context appContext;
    public static LoginDetailsManager loginDetails = new LoginDetailsManager();
    /**
     * Created in onCreate before the receiver is registered, so every broadcast handled by
     * receiver finds it set.
     */
    ProductManager prodAccess;
    /**
     * Stays null until setWebConstantInstance is called; the getter returns whatever was last set.
     */
    public WebConstant webConstant;

    /**
     * Every extra is read as a string. Missing Status, Progress, Pause, ResponseCode, path, flag
     * and error-code extras get defaults (empty string, "0" or "false"), so the equalsIgnoreCase
     * checks below never see those as null. BookID, downloadID, the course fields and the titles
     * may stay null.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> map = new HashMap<>();
            AppLogs.e("Progress receiver " + intent.getStringExtra("Progress"));
            if (intent != null) {
                String status = "";
                map.put("Status", intent.getStringExtra("Status")==null?status: intent.getStringExtra("Status") );
                map.put("BookID", intent.getStringExtra("BookID"));
                map.put("downloadID", intent.getStringExtra("downloadID"));
                map.put("courseID", intent.getStringExtra("courseID"));
                map.put("courseAssignationType", intent.getStringExtra("courseAssignationType"));
                map.put("artefactTitle", intent.getStringExtra("artefactTitle"));
                map.put("courseTitle", intent.getStringExtra("courseTitle"));
                map.put("Progress", intent.getStringExtra("Progress") == null ? "0" : intent.getStringExtra("Progress"));
                map.put("FILEURL", intent.getStringExtra("FILEURL") == null ? "" : intent.getStringExtra("FILEURL"));
                map.put("Path", intent.getStringExtra("Path") == null ? "" : intent.getStringExtra("Path"));
                map.put("redirectPath", intent.getStringExtra("redirectPath") == null ? "" : intent.getStringExtra("redirectPath"));
                map.put("ResponseCode", intent.getStringExtra("ResponseCode") == null ? "" : intent.getStringExtra("ResponseCode"));
                map.put("Pause", intent.getStringExtra("Pause") == null ? "false" : intent.getStringExtra("Pause"));
                map.put("isKeaCourse", intent.getStringExtra("isKeaCourse") != null ? intent.getStringExtra("isKeaCourse") : "false");
                map.put("SERVER_ERROR_CODE", intent.getStringExtra("SERVER_ERROR_CODE") != null ? intent.getStringExtra("SERVER_ERROR_CODE") : "");
                // The branches are tested in order, so a broadcast with Progress "100" counts as
                // completed even if Pause is "true", and Error status is only considered when the
                // download is neither complete nor paused.
                if (map.get("Progress").equalsIgnoreCase("100")) {

                    AppLogs.e("jordan", " from magicboxapp");
                    prodAccess.onProductDownloadCompleted(map);
                } else if (map.get("Pause").equalsIgnoreCase("true")) {
                    if (map.get("ResponseCode").equalsIgnoreCase("Offline")){
                        try {
                            if(!isInternetDialogShow){
                                UIUtil.showAlertDialog(AppUtil.getTopActivity(), -1,
                                        AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null
                                        , AppUtil.getStringResourceByName(R.string.text_ok), false);
                                isInternetDialogShow=true;
                            }

                            // The TOC refresh is posted 500 ms later on a Handler bound to the
                            // looper of the thread running onReceive, and any exception thrown by
                            // the TOC screen inside the runnable is printed and swallowed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Refresh the download button and the pause icons of the TOC entries
                                    try {
                                        if (CourseTocActivity.activityOpen) {
                                            ((CourseTocActivity)CourseTocActivity.context).updateTextForDownloadButton();

                                            // Clears the pause icon for every entry recorded in
                                            // tocLevelDictionary, not only the entry for this
                                            // book.
                                            for(String key:AppConstants.tocLevelDictionary.values()){
                                                CourseTocActivity.courseTocAdapter.showPauseDownloadIconForMenuAndArtifact(key,false);
                                            }
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, 500);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else if ((map.get("ResponseCode").equalsIgnoreCase("99999"))){
                       // show alert for insufficent free space.
                        UIUtil.showAlertDialog(AppUtil.getTopActivity(), -1,
                                AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_limited_memory), null
                                , null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                    }

                    // Runs for every paused broadcast whatever the response code; getBookData
                    // serves the book from the cache or the database.
                    BookData bookData = getBookData(map.get("BookID"));
                    AppLogs.e("LL--->", "MagicBox app pauseDownloadingProduct" + bookData.bookID);
                    if (CourseTocActivity.activityOpen){
                        ((CourseTocActivity)CourseTocActivity.context).updateTextForDownloadButton();
                    }
                    // The pause is forwarded to ProductManager only for books listed in
                    // AppConstants.productDownloads; other paused books only get the button
                    // refresh above.
                    if(AppConstants.productDownloads.contains(map.get("BookID")))
                    prodAccess.pauseDownloadingProduct(bookData, true);



                } else if (map.get("Status").equalsIgnoreCase("Error")) {

                    if (!map.get("Pause").equalsIgnoreCase("true")) {
                        // Error completions are handed to ProductManager only while the course TOC
                        // screen is open, and on a new thread rather than the receiver's thread;
                        // otherwise the error broadcast goes no further here.
                        if (CourseTocActivity.activityOpen) {
                            new Thread() {
                                public void run() {
                                    prodAccess.onProductDownloadCompleted(map);
                                }
                            }.start();


                        }


                    }

                } else {
                    try {
                        AppLogs.e("LL--->", "MagicBox app updateProgress" + map.get("BookID"));
                        // Reset here so that a later offline pause can show the network alert
                        // again.
                        isInternetDialogShow=false;
                        prodAccess.updateProgress(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        magicBoxApp = this;
        prodAccess = new ProductManager();
        Log.e("casey ", "registerReceiver");
        // Because this is LocalBroadcastManager, only broadcasts sent inside this process through
        // the same manager with the action "filter_string" reach receiver.
        LocalBroadcastManager.getInstance(magicBoxApp).registerReceiver((receiver),
                new IntentFilter("filter_string")
        );
        // Observing the process-wide lifecycle makes the two @OnLifecycleEvent methods below fire
        // when the whole app, not a single activity, moves between foreground and background.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static MagicBoxApp getAppInstance() {
        return magicBoxApp;
    }

    public void setWebConstantInstance(WebConstant webConstant) {
        this.webConstant = webConstant;
    }

    public WebConstant getWebConstantInstance() {
        return webConstant;
    }

    /**
     * Writes a static field on ConnectivityReceiver, so there is one listener for the whole
     * process and each call replaces the previous one.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Runs on the process's ON_STOP (the app has gone to the background); it stops the download-all
     * service.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        AppLogs.e("APP BACKGROUNDED");
        DownloadAllJobIntentService.stopService();
    }

    /**
     * Only logs; nothing in this class restarts the download-all service that is stopped on
     * ON_STOP.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        AppLogs.e("APP FOREGROUNDED");
    }

    /**
     * Memoizes BookData per book ID in AppConstants.tocDataDictionary. A hit returns the cached
     * object; a miss reads DBConstants.dbHelper and stores the result, so the next lookup for that
     * ID skips the database.
     */
    private BookData getBookData(String bookID) {
        if (AppConstants.tocDataDictionary.containsKey(bookID)) {
            return AppConstants.tocDataDictionary.get(bookID);
        } else {
            BookData bookData = DBConstants.dbHelper.getBookData(bookID);
            AppConstants.tocDataDictionary.put(bookID, bookData);
            return bookData;
        }
    }

}
