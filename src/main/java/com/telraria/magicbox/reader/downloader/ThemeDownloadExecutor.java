/*
 * Downloads a theme archive over HTTP into a per-folder directory and reports every outcome as a
 * string map instead of throwing. startThemeDownload builds the target path through
 * initThemeDownloadFolderPath and passes it to downloadFileOnSystem. That method opens the
 * connection, streams the body to disk and fills keys such as Status, ResponseCode, BookID, Path
 * and FILEURL. While bytes arrive, each change in whole percentage goes through publishProgress to
 * the ProductManager. The connection and streams live in fields, so cancelThemeDownload and
 * publishProgress act on whichever connection the running download opened last.
 */
package com.telraria.magicbox.reader.downloader;

import android.util.Log;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.managers.ProductManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ThemeDownloadExecutor {
    private String fileName;

    private String url, folderName;
    /**
     * Replaced when a redirect is followed, so cancelThemeDownload and publishProgress always see
     * the newest connection of the current download.
     */
    private HttpURLConnection ucon;
    /**
     * Kept in fields so the error path of the read loop and the finally block can close them.
     */
    private InputStream is;
    private FileOutputStream fos;
    private ProductManager prodAccess;

    private String themeDownloadFolderPath;

    public ThemeDownloadExecutor(String url, String fileName, String folderName, ProductManager prodAccess) {
        this.url = url;
        this.fileName = fileName;
        this.folderName = folderName;
        this.prodAccess = prodAccess;
    }

    /**
     * @Description : This method creates the theme download directory for this folder name
     */

    public String initThemeDownloadFolderPath() {
        // The constant and folderName are joined with no separator added, so the constant must end
        // in one for the folder to sit inside it. A folder that cannot be created surfaces later
        // as a Status of Error, when the file is opened for writing.
        themeDownloadFolderPath = AppConstants.themeDownloadFolderPath + folderName;

        File dir = new File(themeDownloadFolderPath);


        if (!dir.exists())
            dir.mkdirs();

        return themeDownloadFolderPath;
    }

    public HashMap<String, String> startThemeDownload(String bookId) {
        // For example, folderName "f1" and fileName "blue" give the theme path followed by
        // f1/blue.zip. The type tag "themeFile" is what turns on progress publishing in the read
        // loop.
        HashMap<String, String> downloadResult = downloadFileOnSystem(url, this.initThemeDownloadFolderPath() + "/" + fileName + ".zip", bookId, "themeFile");
        if (downloadResult.get("Status").equalsIgnoreCase("Downloaded")) {
            if (downloadResult.get("ResponseCode").equalsIgnoreCase("200")) {

            }
        }
        return downloadResult;
    }

    protected HashMap<String, String> downloadFileOnSystem(String... f_url) {

        // Arguments are positional: URL, destination path, book id and type tag. Fewer than four
        // throws before any map is built.
        String fileURL = f_url[0];
        String fileName = f_url[1];
        String bookId = f_url[2];
        String type = f_url[3];

        System.out.println("ThemeDownloadThread.doInBackground()---   " + fileURL);
        if (!fileURL.startsWith("http")) {
            fileURL = "http://" + fileURL;
            Log.e("HTTP Missing", fileURL);
        }
        File file;
        int count;
        HashMap<String, String> downloadResponseMap = new HashMap<String, String>();
        try {
            file = new File(fileName);
            ucon = (HttpURLConnection) (new URL(fileURL)).openConnection();
            // Set before getResponseCode connects: the JDK refuses a method change after that.
            ucon.setRequestMethod("GET");
            ucon.setConnectTimeout(50000);
            // HttpURLConnection follows redirects itself only within the same protocol, so a 301
            // or 302 still seen here is handled by opening one new connection to the Location
            // header. This block follows only that single hop.
            boolean followRedirects = ucon.getInstanceFollowRedirects();
            if (followRedirects) {
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    // follow the redirect
                    String location = ucon.getHeaderField("Location");
                    fileURL = location;
                    ucon = (HttpURLConnection) (new URL(location)).openConnection();
                }
            }

            // Applied again because a redirect may have swapped in a fresh connection that lacks
            // the earlier timeout.
            ucon.setConnectTimeout(50000);
            if (file.exists()) {
                //Delete the existing file and create a new
                file.delete();
            }
            ucon.connect();
        } catch (Exception e) {

            // Any failure while opening or connecting lands here. Reading the code can itself
            // fail, and then ResponseCode becomes "Offline".
            try {
                downloadResponseMap.put("ResponseCode", ucon.getResponseCode() + "");
            } catch (IOException e1) {
                downloadResponseMap.put("ResponseCode", "Offline");
                e1.printStackTrace();
            }

            downloadResponseMap.put("Status", "Error");
            downloadResponseMap.put("BookID", bookId);
            downloadResponseMap.put("Path", fileName);
            downloadResponseMap.put("FILEURL", fileURL);
            return downloadResponseMap;
        }
        // getInputStream throws for HTTP error statuses. The handler below then returns Status
        // Error without writing anything.
        try {
            is = ucon.getInputStream();
        } catch (Exception e) {
            Log.e("Exception called==", "input stream exception ==== ucon.getInputStream()");
            try {
                {
                    System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
                    downloadResponseMap.put("Status", "Error");
                    downloadResponseMap.put("BookID", bookId);
                    downloadResponseMap.put("Path", fileName);
                    downloadResponseMap.put("FILEURL", fileURL);

                    // Only a range error keeps its code. For example, a 404 gives ResponseCode
                    // "-1" while SERVER_ERROR_CODE keeps "404".
                    if (ucon.getResponseCode() == 416) {
                        downloadResponseMap.put("ResponseCode", "416");
                    } else {
                        downloadResponseMap.put("ResponseCode", "-1");
                    }
                    downloadResponseMap.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());
                }
                e.printStackTrace();
            } catch (Exception e0) {

                // If reading the code fails inside the handler, the map falls back to the same
                // shape as a connect failure.
                try {
                    downloadResponseMap.put("ResponseCode", ucon.getResponseCode() + "");
                } catch (IOException e1) {
                    downloadResponseMap.put("ResponseCode", "Offline");
                    e1.printStackTrace();
                }

                downloadResponseMap.put("Status", "Error");
                downloadResponseMap.put("BookID", bookId);
                downloadResponseMap.put("Path", fileName);
                downloadResponseMap.put("FILEURL", fileURL);
            }
            return downloadResponseMap;
        }
        try {
            byte data[] = new byte[1024];
            // getContentLength returns -1 when the server sends no length.
            long contentFileSize = ucon.getContentLength();   // actual file size
            System.out.println("============ file size ============  " + contentFileSize);
            downloadResponseMap.put("CONTENT FILE SIZE", contentFileSize + "");
            // A local file whose length equals Content-Length counts as already downloaded, and
            // the method returns without writing.
            if (file.exists() && file.length() == contentFileSize) {
                downloadResponseMap.put("Status", "Already exists");
                downloadResponseMap.put("BookID", bookId);
                downloadResponseMap.put("Path", fileName);
                downloadResponseMap.put("FILEURL", fileURL);
                return downloadResponseMap;
            }
            fos = new FileOutputStream(file);
            if (is != null) {
                long downloadSize = 0;
                long lastPublishedPercentage = 0; //start with zero
                while ((count = is.read(data)) > 0) {
                    fos.write(data, 0, count);
                    downloadSize += count;
                    // For example, with a length of 4096, two 1024-byte reads give downloadSize
                    // 2048 and percentage 50. With a length of -1 the percentage stays 0, never
                    // differs from lastPublishedPercentage, and no progress is published.
                    int percentage = contentFileSize > 0 ? (int) ((downloadSize * 100) / contentFileSize) : 0;
                    if (type.equals("themeFile")) {
                        long currentPercentage = percentage;
                        // Publishes only when the whole percentage changes, giving about one
                        // update per percent instead of one per 1 KB chunk. The same map object is
                        // handed over each time.
                        if (currentPercentage != lastPublishedPercentage) {
                            downloadResponseMap.put("Status", "Downloading");
                            downloadResponseMap.put("BookID", bookId);
                            downloadResponseMap.put("Progress", percentage + "");
                            downloadResponseMap.put("FILEURL", fileURL);
                            publishProgress(downloadResponseMap);//Update the progress.
                            lastPublishedPercentage = currentPercentage;
                        }
                    }
                }
            }

            try {
                // A 301 or 302 still reported after the body is recorded under redirectPath for
                // the caller.
                if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                        || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                    String location = ucon.getHeaderField("Location");
                    System.out.println("Location>>>>> " + location);
                    downloadResponseMap.put("redirectPath", location);
                    downloadResponseMap.put("FILEURL", fileURL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            fos.flush();
            fos.close();

            try {
                downloadResponseMap.put("ResponseCode", ucon.getResponseCode() + "");
                downloadResponseMap.put("FILEURL", fileURL);
            } catch (IOException e) {
                downloadResponseMap.put("ResponseCode", "Offline");
                downloadResponseMap.put("FILEURL", fileURL);
                e.printStackTrace();
            }
            {
                // getResponseCode gives -1 when the response is not valid HTTP. Any other code
                // that reaches this point counts as Downloaded.
                if (ucon.getResponseCode() == -1)
                    downloadResponseMap.put("Status", "Error");
                else
                    downloadResponseMap.put("Status", "Downloaded");
                downloadResponseMap.put("BookID", bookId);
                downloadResponseMap.put("Path", fileName);
            }
        } catch (Exception e) {

            // Failures during writing or reading end here. The output stream is closed and the
            // partial file is deleted, so no truncated archive is left.
            try {
                downloadResponseMap.put("ResponseCode", ucon.getResponseCode() + "");
            } catch (IOException e1) {
                downloadResponseMap.put("ResponseCode", "Offline");
                e1.printStackTrace();
            }

            downloadResponseMap.put("Status", "Error");
            downloadResponseMap.put("BookID", bookId);
            downloadResponseMap.put("Path", fileName);
            downloadResponseMap.put("FILEURL", fileURL);
            try {
                if (fos != null) fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            file.delete();
            return downloadResponseMap;
        } finally {
            // Runs on every path after the input stream was obtained, including the early "Already
            // exists" return.
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return downloadResponseMap;
    }

    public void cancelThemeDownload() {
        // Closes the connection the running download is using. A null field means no download has
        // opened a connection yet.
        if (ucon != null) {
            ucon.disconnect();
            Log.e("Theme Download", "Cancel theme downloading");
        }
    }


    protected void publishProgress(HashMap<String, String>... values) {
        AppLogs.e("mai to chal ra hu");
        try {
            // Progress is forwarded only while the connection reports a real HTTP code, and only
            // the first map argument is used.
            if (ucon.getResponseCode() != -1) {
                prodAccess.updateThemeProgress(values[0]);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

}
