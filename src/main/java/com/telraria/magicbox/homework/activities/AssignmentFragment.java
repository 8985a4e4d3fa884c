/*
 * Shows a homework (assignment) or assessment web page in a WebView, chosen by the fragment
 * arguments, and hands assessment launches to a locally stored player page. onCreateView sets up
 * the WebView and clears its cookies and cache, then posts a launch form through
 * loadAssignmentsPage or loadAssessmentsPage. When CustomWebViewClient sees an index.html request
 * with lsType=web, it calls showAssessmentView, which runs service 4 through WebManager. The
 * onServiceBegin, onServiceSuccess and onServiceError callbacks then drive the loader and load the
 * player file URL with the token. The fragment also answers the page's file pickers in
 * onActivityResult, and it opens audio recorder and player popups whose recordings go back to the
 * page as Base64 through a JavaScript call. Most UI work casts mActivity, so it must be an
 * Activity.
 */
package com.telraria.magicbox.homework.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssignmentJSInterface;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioPlayer;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderPageAudioRecorder;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Acts as a WebServiceListener for WebManager; showAssessmentView starts service 4 with this
 * fragment as the listener.
 */
public class AssignmentFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener,
        ResponseCodes, WebServiceListener {


    /**
     * title picks the assignment or assessment branch in onCreateView. assessmentID is overwritten
     * by loadAssessmentsPage with a query suffix such as "?7" or "", which onServiceSuccess later
     * puts into the player URL.
     */
    private String title, assessmentID;
    /**
     * Set when an assessment launch starts, and cleared by closeAssessmentView or when no player
     * version is stored; while it is true, further launches from the page only show a toast.
     */
    private boolean isAssessmentShowing;
    /**
     * Stays empty unless the arguments carry isKeaCourse; closeAssessmentView finishes the
     * activity only when it equals true, ignoring case.
     */
    private String isKeaCourse = "";
    private String homeworkStatus = "";
    /**
     * Callback for the older openFileChooser path; onActivityResult answers it once and then sets
     * it back to null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Shares the value 1 with INPUT_FILE_REQUEST_CODE, so a chooser started with this code passes
     * the request-code check in onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private ProgressBar progressBar;
    /**
     * Pending callback from onShowFileChooser; it is answered by onActivityResult, or with null
     * when a newer chooser replaces it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Camera output as a file: URI string; onActivityResult falls back to it when the result
     * carries no data string.
     */
    private String mCameraPhotoPath;
    /**
     * Absolute path of the camera file from openFileChooser, used as the default upload result on
     * older API levels.
     */
    private String imagePath;
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private Uri mCapturedImageURI = null;
    /**
     * Request code sent with the RECORD_AUDIO permission request.
     */
    public static final int REQUEST_ID_AUDIO_PERMISSIONS = 1;
    /**
     * Set by showAssessmentView and read by validateValidateTokenResponse to build the player URL;
     * the one-argument showAssessmentView leaves mQuestionID as an earlier call set it.
     */
    private String mAssessmentID, mQuestionID, mAssessmentPlayerVersion;
    public String hotSpotID;
    /**
     * Recording type handed to ReaderPageAudioRecorder when showAudioRecorderDialog opens the
     * recorder.
     */
    public String PAGE_AUDIO_REC = "page_rec";
    public String TEACHER_AUDIO_REC = "teacher_rec";
    /**
     * Static, so every instance shares one value: onCreateView resets it to
     * AppConstants.defaultMaxAudioLimit, and runTimePermissionsForPageLevelAudioRecording
     * overwrites it with the page's limit.
     */
    public static String mTimeLimit;
    /**
     * Loader shown while service 4 runs; null means no loader is open, and showProgress and
     * hideProgress rely on that.
     */
    public LoaderAnimation dialog = null;
    public int deviceOrientation;
    /**
     * Each helper builds the popup stored beside it; the popups are checked with isShowing before
     * a new player or recorder opens.
     */
    public ReaderPageAudioPlayer readerPageAudioPlayer;
    public ReaderPageAudioRecorder readerAudioRecorder;
    public PopupWindow audioRecPopupWindow, audioPlayerPopupWindow;

    /**
     * Context used for dialogs and toasts, and for casts to Activity; set by the one-argument
     * constructor and replaced in onAttach.
     */
    Context mActivity;
    private View view;
    public MagicBoxWebView assignmentWebView;

    /**
     * Stores the caller's context at once so it can be used before onAttach runs; onAttach later
     * sets it again to the attached context.
     */
    public AssignmentFragment(Context activity) {
        mActivity = activity;
    }

    /**
     * Used when the fragment manager recreates the fragment; its activity then comes with onAttach.
     */
    public AssignmentFragment() {
    }

    /**
     * Refreshes mActivity on every attach, which a fragment built by the no-argument constructor
     * depends on.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * Builds the view and sets up the WebView before any page loads, then reads the arguments to
     * decide what to post. The arguments must hold title, and also bookID when title is ASSIGNMENT
     * or ASSESSMENT; a missing one throws at equals. Only bookID "0" loads anything: ASSIGNMENT
     * passes selectedAssignment as the assignment to open, while ASSESSMENT loads the assessment
     * page with id 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_assignment_launch,
                container, false);
        assignmentWebView = (MagicBoxWebView) view.findViewById(R.id.assignmentsWebView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_webview);

        // JavaScript is needed for the JS_INTERFACE bridge and for the javascript: call made later
        // by uploadAudioAssessmentFile.
        assignmentWebView.getSettings().setJavaScriptEnabled(true);
        assignmentWebView.setFitsSystemWindows(true);
        assignmentWebView.getSettings().setBuiltInZoomControls(false);
        assignmentWebView.getSettings().setSupportZoom(false);

        // Clearing the cache (true also removes disk files), the history and the cookies before
        // the first load starts each opening of the fragment without data from an earlier session.
        assignmentWebView.clearCache(true);
        assignmentWebView.clearHistory();
        assignmentWebView.getSettings().setDomStorageEnabled(true);

        clearCookies(mActivity);

        CustomWebViewClient customWebViewClient = new CustomWebViewClient();
        assignmentWebView.setWebViewClient(customWebViewClient);

        // Lets a secure page load plain-HTTP subresources instead of blocking them.
        assignmentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        AppLogs.e("User agent :" + assignmentWebView.getSettings().getUserAgentString());
        // Reset here so that a limit left by another instance does not carry over into this one.
        mTimeLimit = AppConstants.defaultMaxAudioLimit;
        // Replaces the default WebView user agent for every request this view makes; the log lines
        // before and after show the old and new values.
        assignmentWebView.getSettings().setUserAgentString("Mozilla/5.0 (Tablet; Linux; Windows NT 6.1; WOW64; rv:47.0; rv:20.0) Chrome/26.0.1410.63 Gecko/20100101 Firefox/47.0 Gecko/20.0 Firefox/20.0");
        AppLogs.e("User agent :" + assignmentWebView.getSettings().getUserAgentString());
        // Exposes AssignmentJSInterface to page scripts under the name JS_INTERFACE; the cast
        // requires mActivity to be an Activity.
        assignmentWebView.addJavascriptInterface(new AssignmentJSInterface((Activity) mActivity), "JS_INTERFACE");

        assignmentWebView.getSettings().setJavaScriptEnabled(true);
        // A wide viewport with overview mode fits the page's declared width to the screen when it
        // loads.
        assignmentWebView.getSettings().setUseWideViewPort(true);
        assignmentWebView.getSettings().setLoadWithOverviewMode(true);
        // Runs on every layout pass of the view tree, not only when the keyboard appears.
        assignmentWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A large gap between root view and web view means the soft keyboard is shown
                int heightDiff = assignmentWebView.getRootView().getHeight() - assignmentWebView.getHeight();
                // The threshold is 300 pixels: with a root 1920 high and the WebView 1100 high,
                // the gap of 820 triggers the zoom-out, while a gap of 300 or less does nothing.
                if (heightDiff > 300) {
                    // After one second, zoomOut is called until it returns false, which leaves the
                    // page at its smallest zoom; every qualifying layout pass posts another such
                    // task.
                    assignmentWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            while (assignmentWebView.zoomOut()) ;
                        }
                    }, 1000);

                }
                // Prints both heights on each pass, the two values the 300 test compares.
                System.out.println("------------assignmentWebView.getRootView().getHeight()------------" + assignmentWebView.getRootView().getHeight());
                System.out.println("----------assignmentWebView.getHeight()--------------" + assignmentWebView.getHeight());

            }
        });

        // Chrome client that handles file choosers, console output and permission requests for the
        // loaded pages.
        assignmentWebView.setWebChromeClient(new WebChromeClient() {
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

            // Called from API 21 for file inputs. It builds a chooser whose main option is any
            // openable file, plus a camera option that writes to a temp file when a camera app
            // exists and the file could be created.
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A callback left from an earlier chooser first gets null, so it is not left
                // unanswered when it is replaced.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                // Set up the intent to get an existing image
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("*/*");


                // Ensure there's a camera activity to handle the capture intent
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only if some activity resolves the capture intent.
                if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // createImageFile throws when the Pictures directory cannot be written;
                        // photoFile then stays null and the camera option is dropped below.
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e("MagicBox", "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The "file:" prefix makes Uri.parse in onActivityResult give a file URI
                        // for the same path.
                        mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        // From API 24 (above M) the output goes through the app's FileProvider,
                        // whose authority is the package name plus .provider, instead of a raw
                        // file URI; the write grant lets the camera app store into it.
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                                        ? FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", photoFile)
                                        : Uri.fromFile(photoFile));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } else {
                        // Without an output file, the camera option is dropped.
                        takePictureIntent = null;
                    }
                }

                // Set up the intents for the camera.  You could also add the camera intent as a share option if you want to ..
                Intent[] intentArray;
                // An empty array keeps EXTRA_INITIAL_INTENTS valid when there is no camera option.
                if (takePictureIntent != null) {
                    intentArray = new Intent[]{takePictureIntent};
                } else {
                    intentArray = new Intent[0];
                }

                // Set up the intent to show the chooser
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

                // Set the initial intent to be the select intent, and add other intents to the chooser intent
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose an action");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                // Returning true tells the WebView that the chooser was handled and that the
                // callback will be called.
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
                return true;
            }

            // Handler for the older WebView file-chooser callback, which is not part of
            // WebChromeClient's public API and so has no @Override. acceptType is ignored and any
            // file type is offered, with camera capture as an extra option; the capture file is
            // named IMG_ plus the current milliseconds.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // Update message
                mUploadMessage = uploadMsg;

                // Create AndroidExampleFolder at sdcard
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        , "AndroidExampleFolder");

                if (!imageStorageDir.exists()) {
                    // Create AndroidExampleFolder at sdcard
                    imageStorageDir.mkdirs();
                }

                // Create camera captured image file path and name
                File file = new File(
                        imageStorageDir + File.separator + "IMG_"
                                + String.valueOf(System.currentTimeMillis())
                                + ".jpg");
                Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // Follows the same FileProvider rule as onShowFileChooser for API levels above M.
                if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M)) {
                    mCapturedImageURI = FileProvider.getUriForFile(mActivity,
                            MagicBoxApp.appContext.getPackageName() + ".provider", file);
                } else {
                    mCapturedImageURI = Uri.fromFile(file); // save to the
                    // private
                    // variable
                }

                // imagePath is kept as a plain path; onActivityResult parses it as the default
                // upload result when the intent carries no data.
                imagePath = file.getAbsolutePath();
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                // camera intent
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");

                // createChooser wraps the content intent, and the capture intent appears as an
                // extra initial choice.
                Intent chooserIntent = Intent.createChooser(i, "Choose an action");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        new Parcelable[]{captureIntent});

                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            }

            // Overloads for the one- and three-argument forms of the old callback; both route to
            // the two-argument version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType,
                                        String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // Prints each console message from the page to standard output, then defers to the
            // default handling.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                System.out.println("---><><" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            // Passing to super keeps WebChromeClient's default, which denies the request.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }
        });


        Bundle bundle = getArguments();
        String bookID = bundle.getString("bookID");
        String selectedAssignment = bundle.getString("selectedAssignment");
        title = bundle.getString("title");
        // isKeaCourse keeps its empty default when the key is absent.
        if (bundle.getString("isKeaCourse") != null) {
            isKeaCourse = bundle.getString("isKeaCourse");
        }
        // Only bookID "0" triggers a load; for other values the view is returned with nothing
        // posted.
        if (title.equals("ASSIGNMENT")) {
            if (bookID.equals("0")) {
                loadAssignmentsPage(false, "", Integer.parseInt(selectedAssignment), "");
            }

        } else if (title.equals("ASSESSMENT") && bundle.getString("isKeaCourse") == null) {
            // Both ASSESSMENT branches register AssessmentWebInterface and read the player version
            // the same way; the isKeaCourse value itself matters later, in closeAssessmentView.
            assignmentWebView.setWebInterface(new AssessmentWebInterface(this));
            mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();
            if (bookID.equals("0")) {
                // assessmentID holds "0" only briefly, until loadAssessmentsPage replaces it with
                // the empty suffix.
                assessmentID = bookID;
                loadAssessmentsPage(Integer.parseInt(bookID));
            }
        } else if (title.equals("ASSESSMENT") && bundle.getString("isKeaCourse") != null) {
            assignmentWebView.setWebInterface(new AssessmentWebInterface(this));
            mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();
            if (bookID.equals("0")) {
                assessmentID = bookID;
                loadAssessmentsPage(Integer.parseInt(bookID));
            }
        }


        return view;
    }

    @Override
    public void onStop() {
        System.out.println("---onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        System.out.println("---onPause");
        super.onPause();

    }

    /**
     * On destroy, cookies are cleared again and about:blank replaces the loaded page, which
     * unloads it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCookies(mActivity);
        assignmentWebView.clearHistory();
        assignmentWebView.loadUrl("about:blank");
    }

    /**
     * Static helper that removes every WebView cookie. From API 22 it uses the CookieManager calls
     * and flushes to storage. Earlier levels go through CookieSyncManager, which is started before
     * the removal and synced after it so the change is written.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Magicbox", "Using clearCookies code for API >=" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            // A null callback means the removal runs without reporting when it completes.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("Magicbox", "Using clearCookies code for API <" + String.valueOf(Build.VERSION_CODES.LOLLIPOP_MR1));
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Delivers chooser results to the pending WebView callback. From API 21 it answers
     * mFilePathCallback only for request code 1; any other code, or no pending callback, goes to
     * super. On API 19 and below it answers mUploadMessage instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                }
            }

            // The callback is cleared after it is answered, so a later result does not reuse it.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
                Uri result;
                if (resultCode != Activity.RESULT_OK) {
                    result = null;
                } else {
                    // The capture path is the default, and any returned intent overrides it with
                    // its data URI, even when that URI is null.
                    try {
                        // retrieve from the private variable if the intent is null
                        result = Uri.parse(imagePath);
                        if (data != null) {
                            result = data.getData();
                        }
                    } catch (Exception e) {
                        // A parse failure shows the exception text and uploads nothing.
                        Toast.makeText(mActivity, "activity :" + e,
                                Toast.LENGTH_LONG).show();
                        result = null;
                    }
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
                // Returning here keeps a handled result from reaching super.
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * To Load and Display Assignment / Assessment Web Page
     *
     * @param isFromDashboard - not used
     * @param source          - not used
     * @param assignmentId    - assignment to open, or 0 to show the list
     * @param assessmentId    - not used
     */
    public void loadAssignmentsPage(boolean isFromDashboard, String source, int assignmentId, String assessmentId) {

        // Builds the launch form and posts it. The id suffix is "?42" for assignment 42, and empty
        // for 0 or any negative id.
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        String idString;
        String idSuffix;

        if (assignmentId > 0) {
            idString = String.valueOf(assignmentId);
        } else {
            idString = "";
        }
        if (idString.equalsIgnoreCase("")) {
            idSuffix = "";
        } else {
            idSuffix = "?" + idString;
        }
        // Boolean.valueOf turns a missing or non-true value into false, so the older launchpad
        // route is the default.
        boolean studportalV2enabled = Boolean.valueOf(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("studentPortalV2Enabled"));
        String landingPage = "launchpad/index.html";
        String landingPageParam;
        if (studportalV2enabled) {
            // Route for student portal V2; for example, 42 with tenant t gives
            // isNative=true|tenant=t#dashboard/homework/homeworkpending?42.
            landingPageParam = "isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#dashboard/homework/homeworkpending" + idSuffix;
            landingPage = "studentportal/index.html";
            // idString is reset to the plain number because it is empty for ids of 0 or below, and
            // parseInt would throw on the empty string; for 0 the check below is false and the
            // pending list stays.
            idString = String.valueOf(assignmentId);
            if (Integer.parseInt(idString) > 0) {
                // A positive id replaces the whole parameter with the edit route, for example
                // #dashboard/homework/edit?assignmentId=42&isNative=true|tenant=t.
                landingPageParam = "#dashboard/homework/edit?assignmentId=" + idString + "&isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName");
            }

        } else {
            // Older route, for example isNative=true|tenant=t#/assignments?42.
            landingPageParam = "isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#/assignments" + idSuffix;
            landingPage = "launchpad/index.html";
        }
        // When all four stored keys are empty, the form goes to URL_ASSIGNMENT_LAUNCH with the
        // protocol prefixed. Otherwise it goes to URL_CAMPION_ASSESSMENT_LAUNCH, which is used as
        // a complete address. The login token is appended to either URL.
        if ("".equals(PersistenceManager.getSsoKey(getContext())) && "".equals(PersistenceManager.getSamlKey(getContext()))
                && "".equals(PersistenceManager.getClassLinkKey(getContext())) && "".equals(PersistenceManager.getCleverKey(getContext()))) {
            String postData = "hideHeaderFooter=true&lang=" + AppConstants.deviceLanguageCode + "&landingPage=" + landingPage + "&landingPageParam=" + landingPageParam;
            AppLogs.e("ASSIGNMET Url :" + webConstant.URL_ASSIGNMENT_LAUNCH + "\n  Post Data :" + postData);
            // The form string, turned into bytes by EncodingUtils, is sent as the request body;
            // the log above prints the URL without the token.
            assignmentWebView.postUrl(webConstant.PROTOCOL + "://" + webConstant.URL_ASSIGNMENT_LAUNCH + PersistenceManager.getLoginDetails("token") + "", EncodingUtils.getBytes(postData, "base64"));
        } else {
            String postData = "hideHeaderFooter=true&lang=" + AppConstants.deviceLanguageCode + "&landingPage=" + landingPage + "&landingPageParam=" + landingPageParam;
            AppLogs.e("ASSESSMENT : " + webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + "\n  Post Data :" + postData);
            assignmentWebView.postUrl(webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + PersistenceManager.getLoginDetails("token") + "", EncodingUtils.getBytes(postData, "base64"));
        }
    }

    /**
     * Builds and posts the assessment launch form. assessmentId 0 gives an empty suffix and 7
     * gives "?7"; that suffix is stored in assessmentID for onServiceSuccess.
     */
    public void loadAssessmentsPage(int assessmentId) {
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        String idString;
        idString = String.valueOf(assessmentId);
        if (idString.equalsIgnoreCase("") || assessmentId == 0) {
            idString = "";
        } else {
            idString = "?" + assessmentId;
        }
        assessmentID = idString;
        String landingPages;
        String landingPageParams;
        // Uses the same tenant flag as loadAssignmentsPage. For 7 with tenant t, V2 gives
        // |isNative=true|tenant=t#dashboard/assessment/assessmentpending?7; otherwise the
        // parameter ends in #assessment?7.
        boolean studportalV2enabled = Boolean.valueOf(PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("studentPortalV2Enabled"));
        if (studportalV2enabled) {
            landingPageParams = "|isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#dashboard/assessment/assessmentpending" + idString;
            landingPages = "studentportal/index.html";
        } else {
            landingPageParams = "|isNative=true|tenant=" + PersistenceManager.getLoginDetails("tenantName") + "#assessment" + idString;
            landingPages = "launchpad/index.html";
        }

        /*
         * Without any SSO key launch through the admin URL, otherwise through the assessment launch URL */
        if ("".equals(PersistenceManager.getSsoKey(getContext())) && "".equals(PersistenceManager.getSamlKey(getContext()))
                && "".equals(PersistenceManager.getClassLinkKey(getContext())) && "".equals(PersistenceManager.getCleverKey(getContext()))) {
            // Students and individual learners get the assessment landing page. Other roles get
            // the assessment bank page, and their URL also carries hideHeaderFooter=true after the
            // token.
            if (MagicBoxApp.loginDetails.isStudent() || MagicBoxApp.loginDetails.isIndividualLearner()) {

                String postData = "hideHeaderFooter=true&lang=" + AppConstants.deviceLanguageCode + "&&landingPage=" + landingPages + "&landingPageParam=" + landingPageParams;
                AppLogs.e("ASSESSMENT : " + webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + "\n  Post Data :" + postData);
                assignmentWebView.postUrl(webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token") + "", EncodingUtils.getBytes(postData, "base64"));
            } else {

                String postData = "hideHeaderFooter=true&lang=" + AppConstants.deviceLanguageCode + "&landingPage=assessment/authoring/assessment-bank.htm";

                AppLogs.e("ASSESSMENT : " + webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + "\n  Post Data :" + postData);
                assignmentWebView.postUrl(webConstant.PROTOCOL + "://" + webConstant.URL_ADMIN + PersistenceManager.getLoginDetails("token") + "&hideHeaderFooter=true", EncodingUtils.getBytes(postData, "base64"));
            }
        } else {
            // With a stored key, the same landing form goes to URL_CAMPION_ASSESSMENT_LAUNCH, as
            // it does for assignments.
            String postData = "hideHeaderFooter=true&lang=" + AppConstants.deviceLanguageCode + "&landingPage=" + landingPages + "&landingPageParam=" + landingPageParams;

            AppLogs.e("ASSESSMENT : " + webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + "\n  Post Data :" + postData);
            assignmentWebView.postUrl(webConstant.URL_CAMPION_ASSESSMENT_LAUNCH + PersistenceManager.getLoginDetails("token") + "", EncodingUtils.getBytes(postData, "base64"));
        }
    }

    /**
     * Creates an empty file in the public Pictures directory. Its name is JPEG_, the formatted
     * time, an underscore, random digits added by createTempFile, and .jpg, so two calls in the
     * same second still get separate files. Throws IOException when the file cannot be created.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }


    /**
     * Returns a file extension, not a MIME type. A content URI maps its resolver type to an
     * extension, which can be null when the type is unknown. Other URIs take the extension of
     * their path, with htm and html turned into the empty string. The URI must have a scheme.
     */
    public static String getMimeType(Context context, Uri uri) {
        String extension = "";

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            try {
                extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
                if (extension.equalsIgnoreCase("htm") || extension.equalsIgnoreCase("html")) {
                    //Internal Html pages should not open in web browser.
                    //loading in Webview itself for this case.
                    extension = "";
                }
            } catch (Exception e) {
                // A failure leaves the empty string, which keeps the link inside the WebView.
                e.printStackTrace();

            }


        }


        return extension;
    }

    /**
     * Starts an assessment launch: it stores the id and the player version, then requests service
     * 4 if the device is online, and that service's callbacks load the player page. Offline, it
     * shows a network alert and loads nothing.
     */
    public void showAssessmentView(String assignmentID) {

        mAssessmentID = assignmentID;

        mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();
        if (AppUtil.isInternetAvailableOnDevice()) {
            WebManager.getService(4, this).getData();
        } else {
            UIUtil.showAlertDialog(getActivity(), -1,
                    AppUtil.getStringResourceByName(R.string.app_name), AppUtil
                            .getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);

        }
    }

    /**
     * Same as the one-argument form, but it also records the question, so the player URL gets a
     * questionId parameter.
     */
    public void showAssessmentView(String assignmentID, String questionID) {
        mAssessmentID = assignmentID;
        mQuestionID = questionID;
        mAssessmentPlayerVersion = PersistenceManager.getAssessmentPlayerVersion();
        if (AppUtil.isInternetAvailableOnDevice()) {
            WebManager.getService(4, this).getData();
        } else {
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
        }
    }


    /**
     * Only service 4 shows the loader.
     */
    @Override
    public void onServiceBegin(int serviceId) {

        if (serviceId == 4) {
            showProgress();
        }


    }

    /**
     * Service 4 results go through validateValidateTokenResponse and then close the loader. Any
     * other service id also treats the result as a ValidateTokenResponse. On code 200 it loads the
     * player with assessmentID, the suffix from loadAssessmentsPage, and with URL_ADMIN as the
     * domain.
     */
    @Override
    public void onServiceSuccess(MasterResponse result, int serviceId) {

        if (serviceId == 4) {
            ValidateTokenResponse tokenResponse = (ValidateTokenResponse) result;
            validateValidateTokenResponse(tokenResponse);
            hideProgress();
        } else {
            ValidateTokenResponse tokenResponse = (ValidateTokenResponse) result;
            if (!AppUtil.isObjectEmpty(tokenResponse)) {
                if (AppUtil.isEqual(tokenResponse.innerObjects.code, 200)) {
                    System.out.println("response is 200");
                    WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

                    String path = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/assessment_player/ARS/index.html" +
                            "?lsType=android" +
                            "&domain=" + webConstant.URL_ADMIN +
                            "&assignmentID=" + assessmentID +
                            "&username=" + Uri.encode(PersistenceManager.getUserLoginDetails("userName")) +
                            "&ws=false" +
                            "&integrated=true" +
                            "&showHeader=true" +
                            "&_=" + mAssessmentPlayerVersion +
                            "&token=" + PersistenceManager.getUserLoginDetails("token") + "" +
                            "&isNativeAudioRecording=true";
                    // The printed text stops before &token=, so the token is not printed.
                    System.out.println("path  " + path.substring(0, path.indexOf("&token=")));
                    assignmentWebView.setVisibility(View.VISIBLE);
                    assignmentWebView.loadUrl(path);
                }
            }
        }
    }

    /**
     * Loads the player on code 200 and shows an alert on any other code; an empty response does
     * nothing. The domain is URL_ASSESSMENT followed directly by the tenant name. A question id
     * that is null, empty or "0" leaves out questionId, while "12" adds &questionId=12. The ids
     * and the user name go through Uri.encode; the token does not.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse tokenResponse) {
        if (!AppUtil.isObjectEmpty(tokenResponse)) {
            if (AppUtil.isEqual(tokenResponse.innerObjects.code, 200)) {
                WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                String path;
                if (mQuestionID == null || mQuestionID.equals("") || mQuestionID.equals("0")) {

                    path = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/assessment_player/ARS/index.html" +
                            "?lsType=android" +
                            "&domain=" + webConstant.URL_ASSESSMENT +
                            PersistenceManager.getUserLoginDetails("tenantName") + "" +
                            "&lang=" + AppConstants.deviceLanguageCode +
                            "&assignmentID=" + Uri.encode(mAssessmentID) +
                            "&username=" + Uri.encode(PersistenceManager.getLoginDetails("userName")) +
                            "&ws=false" +
                            "&integrated=true" +
                            "&showHeader=true" +
                            "&_=" + mAssessmentPlayerVersion +
                            "&token=" + PersistenceManager.getLoginDetails("token") + "" +
                            "&isNativeAudioRecording=true";

                } else {

                    path = "file://" + MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/assessment_player/ARS/index.html" +
                            "?lsType=android" +
                            "&domain=" + webConstant.URL_ASSESSMENT +
                            PersistenceManager.getUserLoginDetails("tenantName") + "" +
                            "&lang=" + AppConstants.deviceLanguageCode +
                            "&assignmentID=" + Uri.encode(mAssessmentID) +
                            "&questionId=" + Uri.encode(mQuestionID) +
                            "&username=" + Uri.encode(PersistenceManager.getLoginDetails("userName")) +
                            "&ws=false" +
                            "&integrated=true" +
                            "&showHeader=true" +
                            "&_=" + mAssessmentPlayerVersion +
                            "&token=" + PersistenceManager.getLoginDetails("token") + "" +
                            "&isNativeAudioRecording=true";
                }
                System.out.println("path  " + path.substring(0, path.indexOf("&token=")));
                assignmentWebView.loadUrl(path);
                assignmentWebView.setVisibility(View.VISIBLE);

            } else {
                UIUtil.showAlertDialog(mActivity, -1,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_lti_token_validation),
                        null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        }
    }

    /**
     * Every error, whatever its code, shows the message for 503; only service 4 closes the loader
     * first.
     */
    @Override
    public void onServiceError(String errorCode, int serviceId, int requestCode) {

        if (serviceId == 4) {
            hideProgress();
        }
        UIUtil.showAlertDialog(mActivity, -1, getString(R.string.app_name),
                AppUtil.getErrorMessage(503), null, null, null, null, null, getString(R.string.text_ok), false);
    }

    @Override
    public void onValidationError(ValidationError[] result, int serviceId) {

    }


    /**
     * Creates a loader only when none is held, so repeated calls show a single loader that cannot
     * be cancelled.
     */
    public void showProgress() {
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(mActivity, "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Dismisses the loader if it is still showing and drops the reference, so the next
     * showProgress builds a new one.
     */
    public void hideProgress() {

        if (!AppUtil.isObjectEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
            AppLogs.e("Close loader on Reader Webview");
        }
    }

    /**
     * Returning false leaves menu selections unhandled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Plays a recording in a popup over the activity's content view. While a recorder popup is
     * showing, it refuses with a toast. Any existing player is stopped and dismissed first, so
     * only one plays at a time.
     */
    public void showAudioPlayerDialog(String audioFilePath, String objectId, String audioName,
                                      String recordingType, HashMap<String, String> infoHashMap) {

        System.out.println("audioFileSystemPath >>>>>> " + audioFilePath);
        if (readerAudioRecorder != null && audioRecPopupWindow.isShowing()) {
            Toast.makeText(mActivity, R.string.rec_in_progress_msg, Toast.LENGTH_LONG).show();
            return;
        }

        if (audioPlayerPopupWindow != null) {
            readerPageAudioPlayer.cancelAudioPlaying();
            audioPlayerPopupWindow.dismiss();
        }
        this.readerPageAudioPlayer = new ReaderPageAudioPlayer();
        audioPlayerPopupWindow = this.readerPageAudioPlayer.getAudioRecorderPlayer(((Activity) mActivity).getWindow().getDecorView().findViewById(android.R.id.content),
                this, audioFilePath, "", objectId, audioName, recordingType, infoHashMap, true);
        audioPlayerPopupWindow.setOutsideTouchable(true);
        audioPlayerPopupWindow.setFocusable(true);
        audioPlayerPopupWindow
                .setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        try {
            // Play failures are only printed, and the popup stays open.
            this.readerPageAudioPlayer.playAudio();
        } catch (Exception e) {
            // If could not load the file or play it
            e.printStackTrace();
        }
    }


    /**
     * Sends the recording to the page: the file is read as Base64 and passed to
     * completeAudioRecordingB64 through a javascript: URL, and then any open player and recorder
     * dialogs are closed.
     */
    public void uploadAudioAssessmentFile(String audioFilePath) {

        String b64Audio = AppUtil.getBase64FromPath(audioFilePath);
        assignmentWebView.loadUrl("javascript:_objCommunicationBridge.completeAudioRecordingB64('" + b64Audio + "')");
        // Errors while closing, including when no recorder popup was ever made, are printed and
        // otherwise ignored.
        try {
            if (audioPlayerPopupWindow != null && audioPlayerPopupWindow.isShowing()) {
                readerPageAudioPlayer.closeDialog();
            }

            if (audioRecPopupWindow.isShowing()) {
                readerAudioRecorder.closeDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the audio recorder popup with the page's time limit, closing any open player first.
     * While audioRecPopupWindow is non-null, the call instead cancels the recording, dismisses
     * that popup on the UI thread and returns without opening a new one. Popup work goes through
     * runOnUiThread, so callers off the UI thread can use this method.
     */
    public void showAudioRecorderDialog(String timeLimit) throws Exception {

        // Check if audio player open, then, close it
        if (audioPlayerPopupWindow != null) {
            if (audioPlayerPopupWindow.isShowing()) {
                try {
                    readerPageAudioPlayer.cancelAudioPlaying();
                    audioPlayerPopupWindow.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (audioRecPopupWindow != null) {
            try {
                ((Activity) mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readerAudioRecorder.cancelAudioRecording();
                        audioRecPopupWindow.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        readerAudioRecorder = new ReaderPageAudioRecorder();

        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup is anchored to the activity's content view and given this fragment,
                // PAGE_AUDIO_REC and the time limit.
                audioRecPopupWindow = readerAudioRecorder.getAudioRecorder(((Activity) mActivity).getWindow().getDecorView()
                                .findViewById(android.R.id.content),
                        AssignmentFragment.this, "0", "Audio_file_name", null, PAGE_AUDIO_REC, new HashMap<String, String>(), true, "0", timeLimit);
                audioRecPopupWindow.setOutsideTouchable(true);
                audioRecPopupWindow.setFocusable(true);
                audioRecPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLUE));

                // A touch outside the popup dismisses it; returning false lets every touch go on
                // to the popup as it would without the interceptor.
                audioRecPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            audioRecPopupWindow.dismiss();
                        }
                        return false;
                    }
                });
            }
        });

    }


    /**
     * Saves the limit in mTimeLimit, then opens the recorder if RECORD_AUDIO is granted. From API
     * 23, a missing grant only starts the permission request, and this call opens nothing. Below
     * 23, permissions are granted at install, so the recorder opens at once.
     */
    public void runTimePermissionsForPageLevelAudioRecording(boolean isAudiPlayerNeed, String timeLimit) {
        mTimeLimit = timeLimit;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                checkAndRequestPermissions();
            } else {
                try {
                    showAudioRecorderDialog(timeLimit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                showAudioRecorderDialog(timeLimit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The list can only ever hold RECORD_AUDIO, which is requested with code 1. Returns false when
     * a request was made and true when the permission is already granted.
     */
    private boolean checkAndRequestPermissions() {
        int permissionRecordAudio = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionRecordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) mActivity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_AUDIO_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread. It clears isAssessmentShowing so the page can launch again, goes back
     * to the previous page, and finishes the activity when isKeaCourse is true; a failed cast to
     * AssignmentActivity is printed.
     */
    public void closeAssessmentView() {
        ((Activity) mActivity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isAssessmentShowing = false;
                assignmentWebView.goBack();
                try {
                    if (isKeaCourse.equalsIgnoreCase("true"))
                        ((AssignmentActivity) mActivity).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Watches requests and navigation: it catches assessment launches, sends some links to outside
     * apps, and shows or hides the progress bar.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // WebView calls this off the UI thread, so the launch handling is posted with
            // runOnUiThread. The request itself still gets the default response from super;
            // stopLoading inside the posted task is what halts the page.
            final String url = request.getUrl().toString();
            if (url.contains("index.html") && url.contains("lsType=web")) {
                ((Activity) mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoading();
                        // The id is the text after assignmentID= in the first &-separated part
                        // that names it. For example, index.html?lsType=web&assignmentID=55&x=1
                        // gives 55. A part like index.html?assignmentID=55 also works, because the
                        // substring starts at the key.
                        String[] params = url.split("&");
                        for (int i = 0; i < params.length; i++) {
                            if (params[i].contains("assignmentID")) {
                                System.out.println("getAssessmentValue id : " + params[i].substring(params[i].indexOf("assignmentID=")).replace("assignmentID=", ""));
                                // Phone-only layouts refuse the launch unless the tenant allows
                                // assessments on phones; this alert returns and so skips the
                                // break.
                                if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) &&
                                        !TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()) {
                                    UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil
                                                    .getStringResourceByName(R.string.Assessment_alert_for_smartphone),
                                            null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                    return;
                                } else if (isAssessmentShowing) {
                                    Toast t = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.assessment_close_message),
                                            Toast.LENGTH_LONG);
                                    t.setGravity(Gravity.CENTER, 0, 0);
                                    t.show();
                                } else {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        // A launch needs a stored, non-empty player version. The
                                        // flag is set before showAssessmentView, so repeated
                                        // requests are blocked while service 4 runs.
                                        if (PersistenceManager.getAssessmentPlayerVersion() != null && !PersistenceManager.getAssessmentPlayerVersion().equals("")) {
                                            isAssessmentShowing = true;
                                            showAssessmentView(params[i].substring(params[i].indexOf("assignmentID=")).replace("assignmentID=", ""));

                                        } else {
                                            isAssessmentShowing = false;
                                            UIUtil.showAlertDialog(mActivity, -1,
                                                    AppUtil.getStringResourceByName(R.string.app_name),
                                                    AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available),
                                                    null, null, null, null, null,
                                                    AppUtil.getStringResourceByName(R.string.text_ok), true);

                                        }
                                    } else {
                                        UIUtil.showAlertDialog(mActivity, -1,
                                                AppUtil.getStringResourceByName(R.string.app_name),
                                                AppUtil.getStringResourceByName(R.string.alert_check_network),
                                                null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
                                    }
                                }
                                // Only the first matching parameter is handled.
                                break;
                            }
                        }
                    }
                });
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Decides where a link opens from getMimeType's extension. A non-empty extension such
            // as pdf opens an outside viewer and the WebView skips the link. An empty one, as for
            // .html pages, returns false so the WebView loads it. Null, from a content URI of
            // unknown type, is loaded explicitly with loadUrl.
            AppLogs.e("shouldOverrideUrlLoading URL :" + url);
            Uri extractUri = Uri.parse(url);
            if (getMimeType(getContext(), extractUri) != null) {
                if (getMimeType(getContext(), extractUri) != "") {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                } else {
                    return false;
                }
            } else {
                view.loadUrl(url);
                return true;
            }

        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress bar is hidden when any page finishes and shown again when one starts.
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }


}
