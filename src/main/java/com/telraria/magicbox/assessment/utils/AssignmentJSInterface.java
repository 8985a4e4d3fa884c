/*
 * Bridges a WebView's JavaScript to the offline database. getAssignmentData runs the query on the
 * activity's UI thread while the calling JavaScript bridge thread blocks until it finishes, then
 * returns the rows as a JSON string. The latest result is kept in a shared field. An inner
 * AsyncTask fetches an image over HTTP and decodes it, and isNetworkConnected reports device
 * connectivity to the page.
 */
package com.telraria.magicbox.assessment.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;

import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is used for fetching the data from database in JavaScript
 * It contains an AsyncTask which is used to fetch the image from the network using UrlConnection
 */

public class AssignmentJSInterface {

    private Activity activity;
    /**
     * Shared by all calls; each getAssignmentData call overwrites it with its own query result
     * before returning it.
     */
    private JSONArray assignmentjsonArr;
    public static final String KEY_ATTACHMENT_DETAILS = "AttachmentDetails";
    public static final String KEY_ASSIGNMENT_DETAILS = "AssignmentDetails";
    public static final String KEY_TEACHER_RESPONSE_DETAILS = "TeacherResponseDetails";

    public AssignmentJSInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public String getAssignmentData(final String userID, final String AssignmentID,final String tableName) {
        // A fresh lock is used per call. The caller holds it while posting the query, so the UI
        // runnable cannot enter its synchronized block and call notify until wait() releases the
        // monitor, which keeps the notify from firing before the wait begins.
        final Object lock = new Object();
        synchronized (lock) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        ReadOfflineDatabaseHandler mDbHelper = ReadOfflineDatabaseHandler.getInstance(activity);
                        assignmentjsonArr = mDbHelper.getAssignmentData(userID, AssignmentID,tableName);
                        lock.notify();
                    }
                }
            });
            try {
                // An interruption is printed and swallowed, after which the method carries on with
                // whatever assignmentjsonArr holds.
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // A null query result becomes an empty JSONArray, so the JavaScript side receives "[]"
        // instead of a null string.
        if (assignmentjsonArr == null) {
            assignmentjsonArr = new JSONArray();
            for (int i = 0; i < assignmentjsonArr.length(); i++) {
                JSONArray jsonArr = null;
                try {
                    jsonArr = assignmentjsonArr.getJSONArray(i);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String strURL = jsonArr.getString(Integer.parseInt("TeacherProfileImagePath"));
                    ImageDownloadTask imageTask = new ImageDownloadTask();
                    imageTask.execute(strURL);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return assignmentjsonArr.toString();
    }


    /**
     * Downloads each URL passed to execute in the background and keeps only the last decoded
     * bitmap as its result.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            for (String url : urls) {
                bitmap = downloadImage(url);
            }
            return bitmap;
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            // An inSampleSize of 1 decodes the image at full resolution, with no downscaling.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.
                        decodeStream(stream, null, bmOptions);
                stream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString) throws IOException {
            // Returns the response stream only for HTTP 200; any other status leaves it null.
            // Exceptions after the connection is opened are printed and swallowed, while a
            // malformed URL or a failure in openConnection is thrown to the caller.
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        }
    }

    /**
     * Exposed to page JavaScript; returns the value of AppUtil.isInternetAvailableOnDevice
     * unchanged.
     */
    @JavascriptInterface
    public boolean isNetworkConnected() {
        return AppUtil.isInternetAvailableOnDevice();
    }
}
