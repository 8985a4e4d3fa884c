/*
 * Downloads one product file into a folder over HTTP on an AsyncTask worker thread, resuming from
 * any partial file and reporting to the FolderProductManager given to the constructor.
 * doInBackground adds the file's full expected size to the shared
 * AppConstants.totalDownloadingContentDataSize counter and checks free storage against that total.
 * It then streams the body to disk and returns a status map. onProgressUpdate forwards Book
 * progress. onPostExecute returns the reserved size and hands over the final map, while
 * cancelDownload returns the reservation itself and closes the connection. Changes to the shared
 * counter here are made while holding the AppConstants class lock.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.activities.FolderProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class FolderProductDownloadThread extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {
    FileOutputStream fos;
    private FolderProductManager prodAccess;

    private InputStream is;
    private int productDownloadType;
    /**
     * Public, and read on the main thread by onProgressUpdate and cancelDownload while the worker
     * uses it.
     */
    public HttpURLConnection ucon;
    /**
     * Bytes this task added to the shared total; the same amount is subtracted in onPostExecute or
     * cancelDownload.
     */
    private long contentActualSize;
    private String oldThumbnailVersion;

    public FolderProductDownloadThread(FolderProductManager prodAccess) {
        this.prodAccess = prodAccess;
    }


    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        // params[0] to params[3] are URL, local path, book ID and download type. Fewer than four
        // throws before the try block, so no result map is built.
        String DIGITAL_URI = params[0];
        String localFilePath = params[1];
        String bookID = params[2];
        String downloadType = params[3];

        if (!DIGITAL_URI.startsWith("http")) {
            DIGITAL_URI = "http://" + DIGITAL_URI;
            Log.e("HTTP Missing", DIGITAL_URI);
        }
        HashMap<String, String> itemParams = new HashMap<String, String>();
        long progress = 0;
        long downloadFileSize = 0, fileSize = 0;
        try {
            File f = new File(localFilePath);
            // Creates missing parent folders. A path with no parent makes getParentFile return
            // null, and the NullPointerException ends in the outer catch as Error.
            f.getParentFile().mkdirs();
            // Every download type resumes from an existing file's length here; only the Range
            // header below skips Thumbnails.
            if (f.exists()) {
                fileSize = f.length();
                downloadFileSize = f.length();
                Log.d("BOOK DWNLDRESUMESIZE : ", "" + downloadFileSize);
            }
            URL url = null;
            // The += leaves the downloadStatus suffix on DIGITAL_URI, so FILEURL in every result
            // includes it.
            if (downloadFileSize == 0) {
                url = new URL(DIGITAL_URI += "&downloadStatus=START");
            } else if (downloadFileSize != 0) {
                url = new URL(DIGITAL_URI += "&downloadStatus=INPROGRESS");
            }
            System.out.println("DownloadThread.doInBackground()---   " + url);

            //connect
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            if (f.exists() && !downloadType.equalsIgnoreCase("Thumbnails")) {
                ucon.setRequestProperty("Range", "bytes=" + (downloadFileSize) + "-");
            }
            ucon.connect();
            try {
                is = ucon.getInputStream();
            } catch (Exception e) {
                Log.e("===Exception called===", "=====input stream exception===== ucon.getInputStream()");
                System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
                itemParams.put("Status", "Error");
                itemParams.put("BookID", bookID);
                itemParams.put("Path", localFilePath);
                itemParams.put("FILEURL", DIGITAL_URI);
                if (ucon.getResponseCode() == 416) {
                    itemParams.put("ResponseCode", "416");
                } else {
                    itemParams.put("ResponseCode", "-1");
                }
                itemParams.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());
                e.printStackTrace();
                ucon.disconnect();
                return itemParams;
            }

            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            long contentFileSize = ucon.getContentLength();
            // Size of the finished file. With a 400-byte partial file and 600 bytes announced,
            // 1000 is reserved.
            contentActualSize = contentFileSize + downloadFileSize;

            // The same class lock guards the updates in onPostExecute and cancelDownload on the
            // main thread, so parallel tasks do not lose updates to the static total.
            synchronized (AppConstants.class) {
                AppConstants.totalDownloadingContentDataSize += contentActualSize;
            }
            // The check sees the sum of every running task's reservation, including this one.
            boolean isMemoryAvailableForDownload = AppUtil.checkFreeMemoryAvailabilityOnDevice(AppConstants.totalDownloadingContentDataSize);
            // A storage shortfall is reported with ResponseCode 99999. The reservation stays in
            // the total until onPostExecute subtracts it.
            if (!isMemoryAvailableForDownload) {
                itemParams.put("Status", "Error");
                itemParams.put("BookID", bookID);
                itemParams.put("Path", localFilePath);
                itemParams.put("FILEURL", DIGITAL_URI);
                itemParams.put("ResponseCode", "99999");
                releaseResources();
                return itemParams;
            }
            itemParams.put("CONTENTFILESIZE", contentFileSize + "");

            if (f.exists()) {
                // A file whose length equals the announced length is reported as Already exists
                // and nothing is written.
                if ((f.length() == contentFileSize) && !downloadType.equalsIgnoreCase("Thumbnails")) {
                    itemParams.put("Status", "Already exists");
                    itemParams.put("BookID", bookID);
                    itemParams.put("Path", localFilePath);
                    itemParams.put("FILEURL", DIGITAL_URI);
                    releaseResources();
                    return itemParams;
                }
            }
            // write buffered contents to file
            if (downloadFileSize == 0) {
                fos = new FileOutputStream(f);
            } else {
                fos = new FileOutputStream(f, true);
            }
            if (is != null) {
                while ((bufferLength = is.read(buffer)) > 0) {
                    // Cancellation is seen at most once per chunk of up to 1024 bytes; breaking
                    // out still falls through to the Downloaded status.
                    if (this.isCancelled()) {
                        break;
                    }
                    fos.write(buffer, 0, bufferLength);
                    downloadFileSize += bufferLength;
                    // With nothing on disk and 2048 bytes announced, the first 1024-byte chunk
                    // gives 100*1024/2048 = 50.
                    int percentage = (int) ((100 * downloadFileSize) / (contentFileSize + fileSize));
                    // Only Book downloads publish, and only when the whole percentage changes. The
                    // same map instance is published each time and also returned.
                    if (downloadType.equals("Book") && percentage != progress) {
                        itemParams.put("Status", "Downloading");
                        itemParams.put("BookID", bookID);
                        itemParams.put("Progress", percentage + "");
                        itemParams.put("FILEURL", DIGITAL_URI);
                        publishProgress(itemParams);
                        progress = percentage;
                    }
                }
            }

            // handling redirect link
            try {
                // A final 302 or 301 response puts its Location header under redirectPath.
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String redirectPath = ucon.getHeaderField("Location");
                    System.out.println("Location>>>>> " + redirectPath);
                    itemParams.put("redirectPath", redirectPath);
                    itemParams.put("FILEURL", DIGITAL_URI);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            fos.flush();
            fos.close();
            try {
                itemParams.put("ResponseCode", ucon.getResponseCode() + "");
                itemParams.put("FILEURL", DIGITAL_URI);
            } catch (IOException e) {
                itemParams.put("ResponseCode", "Offline");
                itemParams.put("FILEURL", DIGITAL_URI);
                e.printStackTrace();
            }

            // -1 means no valid HTTP status line was read; any other code is reported as
            // Downloaded.
            if (ucon.getResponseCode() == -1) {
                itemParams.put("Status", "Error");
            } else {
                itemParams.put("Status", "Downloaded");
            }
            itemParams.put("BookID", bookID);
            itemParams.put("Path", localFilePath);
            releaseResources();
            return itemParams;
        } catch (Exception e) {
            try {
                // ucon is null when the failure came before openConnection, e.g. a malformed URL,
                // which is reported as -1.
                itemParams.put("ResponseCode", ucon != null ? ucon.getResponseCode() + "" : "-1");
            } catch (IOException e1) {
                itemParams.put("ResponseCode", "Offline");
                e1.printStackTrace();
            }
            itemParams.put("Status", "Error");
            itemParams.put("BookID", bookID);
            itemParams.put("Path", localFilePath);
            itemParams.put("FILEURL", DIGITAL_URI);
            releaseResources();
            return itemParams;
        }
    }

    /**
     * Closes the file, then the stream, then the connection. A failed close is printed and does
     * not stop the next step.
     */
    private void releaseResources() {
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ucon != null) {
            ucon.disconnect();
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, String> hashMap) {
        super.onPostExecute(hashMap);
        // The reservation is subtracted only while the total is positive, and then the map is
        // passed on. Any exception, including one from a null manager, is printed and not thrown
        // on the main thread.
        try {
            synchronized (AppConstants.class) {
                if (AppConstants.totalDownloadingContentDataSize > 0) {
                    AppConstants.totalDownloadingContentDataSize = AppConstants.totalDownloadingContentDataSize - contentActualSize;
                }
            }
            prodAccess.onProductDownloadCompleted(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(HashMap<String, String>... values) {
        super.onProgressUpdate(values);
        try {
            // Progress goes to the manager only when the connection has a status code other than
            // -1. An IOException from reading the code is printed.
            if (ucon.getResponseCode() != -1) {
                prodAccess.updateProgress(values[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void cancelDownload() {
        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
        // reservation is returned here. The stream is assigned before contentActualSize is added,
        // so a null stream means nothing was reserved.
        if (is != null) {
            synchronized (AppConstants.class) {
                if (AppConstants.totalDownloadingContentDataSize > 0) {
                    AppConstants.totalDownloadingContentDataSize = AppConstants.totalDownloadingContentDataSize - contentActualSize;
                }
            }
            try {
                // Closing the stream and disconnecting stops data reaching the worker's read loop,
                // which otherwise notices cancellation only between chunks.
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ucon != null) {
            ucon.disconnect();
        }
        cancel(true);
    }
}
