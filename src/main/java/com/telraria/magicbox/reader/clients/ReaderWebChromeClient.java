/*
 * Handles chrome-side WebView events for the reader. A new window requested by page script gets a
 * fresh WebView whose page starts are routed through the current fragment's link handler. A
 * file-upload request launches a chooser that combines camera capture with content selection.
 * HTML5 full-screen video is shown by adding the custom view to the window's decor view. Upload
 * callbacks, the camera photo path and the captured image URI are stored on ReaderLaunchActivity,
 * which is the activity that starts the choosers. onShowCustomView must run before
 * onHideCustomView, because hiding uses the callback and UI state saved while showing.
 */
package com.telraria.magicbox.reader.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import java.io.File;
import java.io.IOException;

public class ReaderWebChromeClient extends WebChromeClient {

    ReaderLaunchActivity readerAct;
    /**
     * Non-null only while a full-screen custom view is shown; getDefaultVideoPoster also checks
     * it.
     */
    View mCustomView;
    protected FrameLayout mFullscreenContainer;
    /**
     * Saved in onShowCustomView and restored in onHideCustomView.
     */
    private int mOriginalOrientation;
    private int mOriginalSystemUiVisibility;
    private CustomViewCallback mCustomViewCallback;

    public ReaderWebChromeClient(ReaderLaunchActivity act) {
        this.readerAct = act;
    }


    /**
     * The new WebView is never added to a layout. It only receives the window's URL, which
     * onPageStarted forwards to the current fragment's browser client, so a link opened in a new
     * window goes through the same routing as an in-page link. That call's return value is
     * ignored, and the new WebView keeps loading.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(readerAct);
        newWebView.setWebViewClient(new WebViewClient() {

            // Routes the new window's URL through the reader's link handling
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                readerAct.getCurrentFragment().webClient.shouldOverrideUrlLoading(view, url);
                super.onPageStarted(view, url, favicon);
            }
        });
        // The transport carried by resultMsg must receive the new WebView, and the message must be
        // sent, to complete the window request.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        System.out.println("consoleMessage" + "1" + consoleMessage.message() + " : " + consoleMessage.lineNumber() + " : " + consoleMessage.sourceId());

        // Returning true marks the console message as handled by the app.
        return true;
    }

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

    // CHOOSE FILE OPTION

    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // Double check that we don't have any existing callbacks
        if (readerAct.mFilePathCallback != null) {
            // A still-pending callback is answered with null, which WebView treats as a cancelled
            // choice, before the new one replaces it.
            readerAct.mFilePathCallback.onReceiveValue(null);
        }
        readerAct.mFilePathCallback = filePathCallback;

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera option is offered only if some app handles ACTION_IMAGE_CAPTURE and
        // createImageFile succeeds.
        if (takePictureIntent.resolveActivity(readerAct.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = readerAct.createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // This passes the previous mCameraPhotoPath, which may be null, because the new path
            // is assigned only below.
            takePictureIntent.putExtra("PhotoPath", readerAct.mCameraPhotoPath);
            // Continue only if the File was successfully created
            if (photoFile != null) {
                readerAct.mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                // Above API 23, file URIs cannot be shared with other apps, so the capture target
                // is a FileProvider content URI under the package's .provider authority. Older
                // releases get a plain file URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                                ? FileProvider.getUriForFile(readerAct, MagicBoxApp.appContext.getPackageName() + ".provider", photoFile)
                                : Uri.fromFile(photoFile));
                // Lets the camera app write the photo to the provided URI.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            } else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            // Without a camera intent, the chooser lists only the content pickers.
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Choose an action");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        readerAct.startActivityForResult(chooserIntent, ReaderLaunchActivity.REQUEST_FILE_CHOOSER);

        // Returning true tells WebView the app will answer filePathCallback.
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        readerAct.mUploadMessage = uploadMsg;

        // Create AndroidExampleFolder at sdcard
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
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

        // Uses the same FileProvider-or-file URI choice as onShowFileChooser.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            readerAct.mCapturedImageURI = FileProvider.getUriForFile(readerAct, MagicBoxApp.appContext.getPackageName() + ".provider", file);
        } else {
            readerAct.mCapturedImageURI = Uri.fromFile(file);
        }

        readerAct.imagePath = file.getAbsolutePath();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, readerAct.mCapturedImageURI);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);


        i.setType("*/*");

        Intent chooserIntent =Intent.createChooser(i, "Choose an action");
        // Adds camera capture as an extra option beside the content pickers.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent});




        readerAct.startActivityForResult(
                chooserIntent,
                ReaderLaunchActivity.REQUEST_FILE_CHOOSER_LEGACY);

    }

    /**
     * Both of these overloads delegate to the two-argument form. The capture argument is ignored.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType,
                                String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A poster bitmap is returned only while a custom view is shown; otherwise null.
        if (mCustomView == null) {
            return null;
        }
        return BitmapFactory.decodeResource(readerAct.getApplicationContext().getResources(), 2130837573);
    }

    /**
     * Removes the full-screen view, restores the saved UI visibility and orientation, then tells
     * WebView the view is gone. Called without a prior show, it throws NullPointerException on the
     * null callback.
     */
    @Override
    public void onHideCustomView() {
        ((FrameLayout) readerAct.getWindow().getDecorView()).removeView(this.mCustomView);
        this.mCustomView = null;
        readerAct.getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
        readerAct.setRequestedOrientation(this.mOriginalOrientation);
        this.mCustomViewCallback.onCustomViewHidden();
        this.mCustomViewCallback = null;
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second show while one is active hides the current view. It also signals the new
        // callback at once instead of showing the new view.
        if (this.mCustomView != null) {
            onHideCustomView();
            callback.onCustomViewHidden();
            return;
        }
        this.mCustomView = view;
        this.mOriginalSystemUiVisibility = readerAct.getWindow().getDecorView().getSystemUiVisibility();
        this.mOriginalOrientation = readerAct.getRequestedOrientation();
        this.mCustomViewCallback = callback;
        ((FrameLayout) readerAct.getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(-1, -1));
        readerAct.getWindow().getDecorView().setSystemUiVisibility(3846);
    }


}
