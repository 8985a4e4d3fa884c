/*
 * Downloads one file over HTTP on an AsyncTask worker thread and reports the outcome as a map of
 * strings. doInBackground adds a downloadStatus flag to the URL and, for types other than
 * thumbnails, a byte Range header. It then streams the body into the local file and fills the map
 * with Status, BookID, Path, FILEURL and ResponseCode. The streams and connection are held in
 * fields so closeConnection can release them from any exit path. onPostExecute hands the map to
 * the library's product manager only when an old thumbnail version was supplied.
 */
package com.telraria.magicbox.products.downloader;

import android.os.AsyncTask;
import android.util.Log;

import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ExtraImageDownloadThread extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {
    /**
     * Opened once per run: truncating for a fresh download, appending when resuming.
     */
    FileOutputStream fos;
    private ProductManager prodAccess;

    private InputStream is;
    private int productDownloadType;
    public HttpURLConnection ucon;
    private long contentActualSize;
    private ProductThumbnailDownloadRequest request;
    private String oldThumbnailVersion;

    /**
     * The old thumbnail version decides in onPostExecute whether the result is reported at all.
     */
    public ExtraImageDownloadThread(String oldThumbnailVersion, ProductThumbnailDownloadRequest request) {
        this.oldThumbnailVersion = oldThumbnailVersion;
        this.request = request;
    }

    @Override
    protected HashMap<String, String> doInBackground(String... params) {
        // params must hold at least four entries: URL, local path, book ID and download type.
        // Fewer throws ArrayIndexOutOfBoundsException before the try block, so no result map is
        // built.
        String DIGITAL_URI = params[0];
        String localFilePath = params[1];
        String bookID = params[2];
        String downloadType = params[3];

        // An https URL passes unchanged because it also starts with http.
        if (!DIGITAL_URI.startsWith("http")) {
            DIGITAL_URI = "http://" + DIGITAL_URI;
            Log.e("HTTP Missing", DIGITAL_URI);
        }

        HashMap<String, String> itemParams = new HashMap<String, String>();
        long progress = 0;
        long downloadFileSize = 0, fileSize = 0;
        try {
            File f = new File(localFilePath);
            // Types other than Thumbnails (compared ignoring case) resume from the existing file's
            // length. Thumbnails keep both sizes at zero, so their file is truncated and
            // rewritten.
            if (f.exists() && !downloadType.equalsIgnoreCase("Thumbnails")) {
                fileSize = f.length();
                downloadFileSize = f.length();
                Log.d("IMGDWNLD RESUMESIZE:", "" + downloadFileSize);
            }
            URL url = null;
            // The += changes DIGITAL_URI itself, so every FILEURL put below carries the
            // downloadStatus suffix.
            if (!downloadType.equalsIgnoreCase("Thumbnails")) {
                if (downloadFileSize == 0) {
                    url = new URL(DIGITAL_URI += "&downloadStatus=START");
                } else if (downloadFileSize != 0) {
                    url = new URL(DIGITAL_URI += "&downloadStatus=INPROGRESS");
                }
            } else {
                url = new URL(DIGITAL_URI);
            }
            System.out.println("DownloadThread.doInBackground()---   " + url);

            //connect
            ucon = (HttpURLConnection) url.openConnection();
            ucon.setRequestMethod("GET");
            // Asks for bytes from the current length onward, e.g. bytes=400- for a 400-byte
            // partial file.
            if (f.exists() && !downloadType.equalsIgnoreCase("Thumbnails")) {
                ucon.setRequestProperty("Range", "bytes=" + (downloadFileSize) + "-");
            }
            ucon.connect();
            // getInputStream throws on error responses. The map then gets ResponseCode 416 when
            // the server rejected the Range, -1 otherwise, and the actual code in
            // SERVER_ERROR_CODE.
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
            // For a resumed request this is the remaining byte count, not the whole file; it is -1
            // when the length is not known.
            long contentFileSize = ucon.getContentLength();

            itemParams.put("CONTENTFILESIZE", contentFileSize + "");

            if (f.exists()) {
                // A file whose length equals the announced length is reported as Already exists
                // and nothing is written.
                if ((f.length() == contentFileSize) && !downloadType.equalsIgnoreCase("Thumbnails")) {
                    itemParams.put("Status", "Already exists");
                    itemParams.put("BookID", bookID);
                    itemParams.put("Path", localFilePath);
                    itemParams.put("FILEURL", DIGITAL_URI);
                    closeConnection();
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
                    // Cancellation is seen at most once per chunk of up to 1024 bytes. Breaking
                    // out still falls through to the Downloaded or Error status below.
                    if (this.isCancelled()) {
                        break;
                    }
                    fos.write(buffer, 0, bufferLength);
                    downloadFileSize += bufferLength;
                    // Existing plus new bytes over existing plus announced bytes. Resuming a
                    // 400-byte file with 600 announced, a 300-byte chunk gives 100*700/1000 = 70.
                    int percentage = (int) ((100 * downloadFileSize) / (contentFileSize + fileSize));
                    // Only Book downloads publish, and only when the whole percentage changes. The
                    // same map instance is published each time and later returned.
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

            // getResponseCode gives -1 when no valid status line was read; any other code is
            // reported as Downloaded.
            if (ucon.getResponseCode() == -1) {
                itemParams.put("Status", "Error");
            } else {
                itemParams.put("Status", "Downloaded");
            }
            closeConnection();
            itemParams.put("BookID", bookID);
            itemParams.put("Path", localFilePath);
            return itemParams;
        } catch (Exception e) {
            // ucon is still null when the failure came before openConnection, e.g. a malformed
            // URL, and then no ResponseCode is put.
            if (ucon != null) {
                try {
                    itemParams.put("ResponseCode", ucon.getResponseCode() + "");
                } catch (IOException e1) {
                    itemParams.put("ResponseCode", "Offline");
                    e1.printStackTrace();
                }
            }
            closeConnection();
            itemParams.put("Status", "Error");
            itemParams.put("BookID", bookID);
            itemParams.put("Path", localFilePath);
            itemParams.put("FILEURL", DIGITAL_URI);
            return itemParams;
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, String> itemParams) {
        super.onPostExecute(itemParams);
        if (oldThumbnailVersion != null && !oldThumbnailVersion.isEmpty()) {
            prodAccess = LibraryFragment.prodAccess;
            prodAccess.updateDataForThumbnailDownload(itemParams);
        }
    }

    /**
     * Closes the file, then the stream, then disconnects. An IOException from either close is
     * swallowed so the later steps still run.
     */
    private void closeConnection() {
        try {
            if (fos != null) fos.close();
        } catch (IOException ignored) {
        }
        try {
            if (is != null) is.close();
        } catch (IOException ignored) {
        }
        if (ucon != null) ucon.disconnect();
    }

    @Override
    protected void onProgressUpdate(HashMap<String, String>... values) {
        super.onProgressUpdate(values);
    }

}
