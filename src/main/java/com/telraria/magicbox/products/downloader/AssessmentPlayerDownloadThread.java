/*
 * Downloads an assessment player zip over HTTP in the background, unpacks it into the player
 * folder and then moves the home screen on to its next step. onPreExecute clears the old unpacked
 * folder on the UI thread. doInBackground streams the zip to disk while a timer closes the
 * connection if opening it stalls, and returns a map of status, path, URL and response code to
 * onPostExecute. A download with Status Downloaded and code 200 records the version and is
 * unzipped on a separate thread, and each branch of unzipAssessmentPlayer ends by posting callNow
 * to the UI thread.
 */
package com.telraria.magicbox.products.downloader;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Async task to download assessment player file to given location.
 */
public class AssessmentPlayerDownloadThread extends AsyncTask<String, Integer, HashMap<String, String>> {

    /**
     * Set in doInBackground and read again in onPostExecute to locate the downloaded zip and later
     * delete its folder.
     */
    private String fileLocation;
    private HomeContract.View view;
    private HomeActivity mActivity;
    /**
     * Held as fields rather than locals so the time-out task, running on the Timer's own thread,
     * can close them and abort a stalled download.
     */
    private HttpURLConnection connection;
    private InputStream inputStream;
    private FileOutputStream outputStream;
    /**
     * Once cancelled, a Timer accepts no new tasks, so it can be armed only once per task
     * instance.
     */
    private Timer timeOutTimer;
    private String assessmentPlayerVersion;

    public AssessmentPlayerDownloadThread(HomeActivity mActivity, HomeContract.View view) {
        this.view = view;
        timeOutTimer = new Timer();
        this.mActivity = mActivity;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        // Parameters are positional: URL, target folder, version. Fewer than three throws
        // ArrayIndexOutOfBoundsException at the next line, before any work starts.
        String fileUrl = params[0];
        assessmentPlayerVersion = params[2];
        fileLocation = params[1];
        String filePath = fileLocation + "/assessment_player.zip";
        // Appending the current time in milliseconds gives each request a distinct URL, which
        // keeps HTTP caches from answering with a stored copy.
        fileUrl = fileUrl + "?" + System.currentTimeMillis();
        System.out.println("DownloadThread.doInBackground()---" + " " + fileUrl);
        System.out.println("DownloadThread.doInBackground()--- assessmentPlayerVersion :" + assessmentPlayerVersion);
        System.out.println("DownloadThread.doInBackground()--- fileLocation :" + fileLocation);

        // Armed before the connection is opened; it fires 15 seconds later unless cancelled once
        // the input stream is ready, or in the finally block.
        initTimeOutTimer();
        if (!fileUrl.startsWith("http")) {
            fileUrl = "http://" + fileUrl;
            Log.e("HTTP Missing", fileUrl);
        }
        HashMap<String, String> info = new HashMap<>();
        try {
            File file = new File(filePath);

            URL url = new URL(fileUrl);

            connection = (HttpURLConnection) url.openConnection();
            // These limit the connect and each individual read, while the separate timer bounds
            // the whole opening phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");

            if (file.exists()) {
                file.delete();
            }

            connection.connect();
            try {
                // For an error status such as 404, getInputStream throws and the catch builds an
                // Error result instead of reading a body.
                inputStream = connection.getInputStream();
            } catch (Exception e) {
                Log.e("Exception called===", "input stream exception ========== ucon.getInputStream()");
                System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + connection.getResponseCode());
                info.put("Status", "Error");
                info.put("Path", filePath);
                info.put("FILEURL", fileUrl);
                // Only 416 is kept as the ResponseCode; any other code becomes "-1", while
                // SERVER_ERROR_CODE keeps the real value, so a 404 yields "-1" and "404".
                if (connection.getResponseCode() == 416) {
                    info.put("ResponseCode", "416");
                } else {
                    info.put("ResponseCode", "-1");
                }
                info.put("SERVER_ERROR_CODE", "" + connection.getResponseCode());

                e.printStackTrace();

                connection.getResponseCode();
                return info;
            }

            byte[] buffer = new byte[1024];
            int count = 0;
            // getContentLength returns -1 when the server sends no length, which is why progress
            // is published only when totalSize is positive.
            long totalSize = connection.getContentLength();
            Log.e("Time Out Timer", "Cancelling time out timer, download assessment player begins");
            // From here on only the 15 second read timeout bounds a stalled transfer.
            timeOutTimer.cancel();
            long totalwrite = 0;
            System.out.println("============ file size ============  " + totalSize);
            info.put("CONTENTFILESIZE", totalSize + "");
            // Returns without reading the body when a file at the path already has the reported
            // length; the finally block still closes and disconnects.
            if (file.exists() && file.length() == totalSize) {
                info.put("Status", "Already exists");
                info.put("Path", filePath);
                info.put("FILEURL", fileUrl);
                connection.getResponseCode();
                return info;
            }
            outputStream = new FileOutputStream(file);
            if (inputStream != null) {
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while ((count = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, count);

                    totalwrite = totalwrite + count;

                    if (totalSize > 0) {
                        // The long arithmetic keeps 100 * totalwrite from overflowing; with 512000
                        // of 1024000 bytes written this publishes 100 * 512000 / 1024000 = 50.
                        publishProgress((int) (100 * (totalwrite + 0) / (totalSize + 0)));
                    }

                }
            }
            try {
                // When the final response is a 301 or 302, the Location header is returned under
                // redirectPath along with the requested URL.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                        || connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String redirectpath = connection.getHeaderField("Location");

                    System.out.println("Location>>>>> " + redirectpath);

                    info.put("redirectPath", redirectpath);
                    info.put("FILEURL", fileUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The zip is flushed and closed before the status is decided, so a Downloaded
                // result refers to a complete file on disk.
                outputStream.flush();
                outputStream.close();

                try {

                    // If the code cannot be read, ResponseCode becomes "Offline" instead of a
                    // number.
                    info.put("ResponseCode", connection.getResponseCode() + "");
                    info.put("FILEURL", fileUrl);

                } catch (IOException e) {
                    info.put("ResponseCode", "Offline");
                    info.put("FILEURL", fileUrl);
                    e.printStackTrace();
                }

                try {
                    // getResponseCode gives -1 when the response is not valid HTTP; any other code
                    // that reached this point had a readable body and counts as Downloaded, though
                    // onPostExecute still requires "200".
                    if (connection.getResponseCode() == -1) {
                        info.put("Status", "Error");
                    } else {
                        info.put("Status", "Downloaded");
                    }
                    info.put("Path", filePath);

                    connection.getResponseCode();
                    return info;
                } catch (IOException e) {
                    info.put("Status", "Error");
                    info.put("Path", filePath);
                    info.put("FILEURL", fileUrl);
                    info.put("ResponseCode", connection.getResponseCode() + "");
                    try {
                        connection.getResponseCode();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return info;
                }
            } catch (Exception e) {
                // Reached when flushing or closing the file fails; the response code is still
                // reported where it can be read.
                try {
                    info.put("ResponseCode", connection.getResponseCode() + "");
                } catch (IOException e1) {
                    info.put("ResponseCode", "Offline");
                    e1.printStackTrace();
                }
                info.put("Status", "Error");
                info.put("Path", filePath);
                info.put("FILEURL", fileUrl);

                try {
                    connection.getResponseCode();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }


                return info;
            }
        } catch (Exception e) {
            // Catches failures of connecting, opening or writing, mapping them to Status Error
            // with the code or "Offline".
            try {
                info.put("ResponseCode", connection.getResponseCode() + "");
            } catch (IOException e1) {
                info.put("ResponseCode", "Offline");
                e1.printStackTrace();
            }
            info.put("Status", "Error");
            info.put("Path", filePath);
            info.put("FILEURL", fileUrl);
            try {
                connection.getResponseCode();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } finally {
            // Runs before every return above as well, so the timer is stopped, both streams closed
            // and the connection dropped on success and failure alike.
            timeOutTimer.cancel();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Only reached after the outer catch, since each path inside the try returns its own map.
        return info;
    }

    private void initTimeOutTimer() {
        // Fires 15 seconds after arming, waits one more second, then closes both streams and
        // disconnects so the download thread is not left waiting on the connection.
        timeOutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("Time Out Timer", "Time out timer start");
                try {
                    Thread.sleep(1000 * 1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.e("Time Out Timer", "Cancelling http connection");
                try {
                    // Each resource is closed in its own try so a failure closing one does not
                    // skip the others.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000 * 15);
    }

    @Override
    protected void onPreExecute() {

        // Removes the previously unpacked player before the new download begins; this runs on the
        // UI thread.
        File arsDir = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
        if (arsDir.exists()) {
            Log.e("preferenceSavedVersion", "ARS file exists");
            removeItemFromPath(arsDir);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

        Log.v("Progress", "Progress is " + progress[0] + " %");

        // Called on the UI thread for each publishProgress, e.g. "50 %" followed by the wait
        // message.
        view.updateProgress("\n" + progress[0] + " % \n\n Please wait while assessment player is being downloaded");
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {

        Log.e("Assesment Download Init", "onPostExecute assessment player downloading complete");
        // The version is stored only for Status Downloaded with ResponseCode exactly "200"; a 206
        // response reaches Downloaded but stores nothing here.
        if ("Downloaded".equalsIgnoreCase(result.get("Status")) && "200".equals(result.get("ResponseCode"))) {
            PersistenceManager.setAssessmentPlayerVersion(assessmentPlayerVersion);
        }

        // Called for every outcome; unzipAssessmentPlayer itself decides between unzipping and
        // cleanup.
        unzipAssessmentPlayer(fileLocation, assessmentPlayerVersion, result);
    }

    /**
     * Unzips the downloaded assessment player when the download succeeded, then removes the
     * temporary folder and continues with {@link #callNow()}.
     */
    public void unzipAssessmentPlayer(final String tempFolderPath, final String version, final HashMap<String, String> result) {

        // Same success test as onPostExecute; Status is checked first, so a result without
        // ResponseCode, such as "Already exists", takes the else branch.
        if (result.get("Status").equalsIgnoreCase("Downloaded") && result.get("ResponseCode").equals("200")) {

            AppLogs.e("unzipAssessmentPlayer", "Assessment Player unzip start");
            final UnZipper unzipPlayer = new UnZipper(tempFolderPath + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME, AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/");
            view.updateProgress("Please wait while assessment player is unzipping...");
            // onPostExecute runs on the UI thread, so unzipping moves to a new thread and callNow
            // is posted back because it touches the view.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (unzipPlayer.unzip()) {
                        AppLogs.e("AP", "Assessment Player unzip successful");

                        try {
                            File arsDir = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
                            File destination = new File(tempFolderPath + "/" + AppConstants.ASSESSMENT_PLAYER_FILE_NAME);
                            if (!arsDir.exists()) {
                                arsDir.mkdirs();
                            }
                            if (!destination.exists()) {
                                destination.mkdirs();
                            }
                            // The version is recorded again after a successful unzip, with the
                            // value passed in by onPostExecute.
                            PersistenceManager.setAssessmentPlayerVersion(version);
                            arsDir.exists();
                            AppLogs.e("AP", "Assessment Player Start Copy");
                            AppLogs.e("AP", "Assessment Player Copy Successful");
                            AppLogs.e("saving pref in copy", PersistenceManager.getAssessmentPlayerVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogs.e("copyAPToDirectory", "error occured while unzip");
                            removeItemFromPath(new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH));
                        } finally {
                            // The temporary download folder is deleted whatever happened above,
                            // then callNow is posted to the UI thread.
                            AppLogs.e("copyAPToDirectory", "Deleting tempfolder");
                            removeItemFromPath(new File(tempFolderPath));
                            AppLogs.e("copyAPToDirectory", "Deleting temp successfully");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callNow();
                                }
                            });
                        }
                    } else {
                        AppLogs.e("AP", "Assessment Player unzip failed");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callNow();
                            }
                        });
                    }
                }
            }).start();

        } else {
            AppLogs.e("AP", "Assessment Player download error  " + result.get("ResponseCode"));
            // Called from onPostExecute, which is already on the UI thread, so runOnUiThread runs
            // callNow immediately here.
            removeItemFromPath(new File(tempFolderPath));
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callNow();
                }
            });
        }
    }

    public void callNow() {
        // The collaboration service is called only when collaboration is visible, the device is
        // not portrait-only, and the user is a student, individual learner, teacher or individual
        // teacher.
        if (TenantSettingsManager.getInstance().isCollaborationVisible()
                && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())) {
            HomeActivity.homePresenter.callCollaborationWebService();
        } else {
            AppLogs.e("Morgan", "43");
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                // Stores the negation of the saved value: a missing or false flag becomes true, a
                // true flag becomes false.
                boolean isResourcesServiceComplete = !(preferences.getBoolean("isResourcesServiceComplete", false));
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                // commit writes synchronously on the calling thread, here the UI thread.
                editor.commit();
            }
            // Progress is hidden only on this branch; the collaboration branch leaves it for that
            // call to handle.
            view.hideProgress();
        }
    }

    /**
     * Deletes depth first because File.delete fails on a non-empty directory; it is called from
     * both the UI thread and the unzip thread, and synchronized keeps those calls from overlapping
     * on this instance.
     */
    public synchronized void removeItemFromPath(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                removeItemFromPath(child);
        fileOrDirectory.delete();
    }

    /**
     * Copies a file or directory tree recursively, so source/b/c.txt arrives as target/b/c.txt
     * with any missing directories created.
     */
    public void copyAssessmentDirectory(File sourceLocation, File targetLocation)
            throws IOException {

        if (sourceLocation.isDirectory()) {
            // Throws when the target directory is absent and cannot be created, stopping the copy
            // at that point.
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir "
                        + targetLocation.getAbsolutePath());
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                copyAssessmentDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {

            // make sure the parent directory of the target file exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir "
                        + directory.getAbsolutePath());
            }

            // Nested finally blocks close the input stream even when opening or writing the output
            // fails.
            InputStream in = new FileInputStream(sourceLocation);
            try {
                OutputStream out = new FileOutputStream(targetLocation);
                try {
                    // Copy the bits from input stream to output stream
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }
}
