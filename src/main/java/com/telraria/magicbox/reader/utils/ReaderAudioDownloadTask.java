/*
 * Downloads a list of audio recordings for the reader activity on a three-thread pool, saves each
 * as a .wav file in the user's audio folder, and records each successful download in the
 * activity's in-memory collections and in the audio annotations database. startDownloadFiles
 * queues one AudioDownloadExecutor per bean, 200 ms apart, then shuts the pool down and starts a
 * timer that checks every 2 s until the pool's task count equals its completed count, or the
 * device is offline, and then hides the activity's progress on the UI thread. The caller string
 * picks page recordings or teacher hotspot recordings, which differ in file name, resource type,
 * collections updated and database insert. Each instance runs one batch, since its pool is shut
 * down at the end of the first call.
 */
package com.telraria.magicbox.reader.utils;

import android.util.Log;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ReaderAudioDownloadTask {
    /**
     * At most three downloads run at once; the pool belongs to this instance and accepts no new
     * tasks after the shutdown in startDownloadFiles, so a second call on the same instance fails
     * on submit.
     */
    private final ExecutorService executorService = Executors
            .newFixedThreadPool(3);
    private ReaderLaunchActivity readerLaunchActivity;
    /**
     * Compared with the activity's PAGE_AUDIO_REC and TEACHER_AUDIO_REC values to choose file
     * naming, resource type, target collections and database insert.
     */
    private String caller;


    public ReaderAudioDownloadTask(ReaderLaunchActivity readerLaunchActivity, String caller) {
        super();
        this.readerLaunchActivity = readerLaunchActivity;
        this.caller = caller;
    }


    /**
     * The completion timer starts after every task is queued. With an empty list, the first tick
     * after 2 s sees 0 of 0 tasks done and hides progress.
     */
    public void startDownloadFiles(ArrayList<ContentAudioPageDataBean> downloadURLs) {
        for (int i = 0; i < downloadURLs.size(); i++) {
            final String finalDownloadURL = downloadURLs.get(i).getFileDownloadPath();
            System.out.println("finalDownloadURL ========= "
                    + finalDownloadURL);

            // The bean's page title becomes the base of the saved file name.
            executorService.submit(new AudioDownloadExecutor(finalDownloadURL, downloadURLs.get(i).getPageTitle(), downloadURLs.get(i)));

            try {
                // Blocks the calling thread 200 ms per item, e.g. ten files hold it for 2 s before
                // the timer starts.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Queued tasks still run to completion after shutdown; only new submissions are refused.
        executorService.shutdown();
        startCheckAllDownloadCompleteTimer();
    }


    /**
     * Runs on the Timer's own background thread, first after 2 s and then every 2 s; hideProgress
     * is posted through runOnUiThread because views must be changed on the UI thread, and the
     * timer is cancelled just before that post.
     */
    public void startCheckAllDownloadCompleteTimer() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The offline check comes first, so losing connectivity ends the wait at once even
                // while downloads are still running.
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    if (readerLaunchActivity != null) {
                        timer.cancel();
                        readerLaunchActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                readerLaunchActivity.hideProgress();
                            }
                        });
                    }
                    return;
                }

                if (executorService instanceof ThreadPoolExecutor) {
                    System.out.println("count ===== "
                            + ((ThreadPoolExecutor) executorService)
                            .getCompletedTaskCount());
                    // Completion means every task ever submitted has finished; tasks that returned
                    // early on a rejected path or threw inside submit still count as completed, so
                    // a failed download does not keep the timer running.
                    if ((((ThreadPoolExecutor) executorService).getTaskCount() == ((ThreadPoolExecutor) executorService)
                            .getCompletedTaskCount())) {
                        if (readerLaunchActivity != null) {

                            timer.cancel();
                            System.out
                                    .println("========= download done ========== hide mask =============");

                            readerLaunchActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    readerLaunchActivity.hideProgress();
                                }
                            });

                        }

                    }
                }
            }
        }, 2000, 2000);
    }


    /**
     * Builds a new bean for the teacher map from the downloaded one: action INSERT, empty checksum
     * and download path, not dirty, not submitted, user from the login details, and resource type
     * "1" for page recordings or "2" otherwise.
     */
    private ContentAudioPageDataBean setBeanInfoData(String localFilePath, String objectId, String pageTitle, String productId, String strHotSpotID, String transacID, String status) {
        ContentAudioPageDataBean contentAudio = new ContentAudioPageDataBean();

        contentAudio.setActionType("INSERT");
        contentAudio.setFileChecksum("");
        contentAudio.setFileDownloadPath("");
        contentAudio.setFileLocalPath(localFilePath);
        contentAudio.setIsDirty("false");
        contentAudio.setObjectID(objectId);
        contentAudio.setPageTitle(pageTitle);
        contentAudio.setProductID(productId);
        if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC)) {
            contentAudio.setResourceType("1");
        } else {
            contentAudio.setResourceType("2");
        }

        contentAudio.setTransactionID("");
        contentAudio.setUserID(MagicBoxApp.loginDetails.getUserName());
        contentAudio.setHotspotId(strHotSpotID);
        contentAudio.setTransactionID(transacID);
        contentAudio.setStatus(status);
        contentAudio.setIsSubmitted("false");

        return contentAudio;
    }


    /**
     * Both paths are resolved canonically, so ".." segments and symbolic links are followed before
     * the prefix test; e.g. folder "/d/audio" and path "/d/audio/../x.wav" resolve to "/d/x.wav"
     * and give false. An IOException while resolving also gives false, which makes the caller skip
     * the download.
     */
    private boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator keeps "/d/audio2/x.wav" from matching folder "/d/audio"; a base
            // that already ends with one, such as "/", is left as is.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * One download per instance, run on a pool thread; the connection and both streams are fields
     * so closeDownload can release whatever downloadFileOnSystem opened, whichever path it
     * returned by.
     */
    class AudioDownloadExecutor implements Runnable {

        private HttpURLConnection ucon;
        private InputStream is;
        private FileOutputStream fos;
        private String url;
        private ContentAudioPageDataBean audioPageDataBean;
        private String fileName;

        public AudioDownloadExecutor(String url, String fileName, ContentAudioPageDataBean audioPageDataBean) {
            super();
            this.url = url;
            this.fileName = fileName;
            this.audioPageDataBean = audioPageDataBean;
        }

        @Override
        public void run() {

            HashMap<String, String> audioDownloadMap = null;

            // Page recordings are saved as "<title>.wav"; teacher recordings as
            // "<title>-<hotspotId>.wav", e.g. title "p1" and hotspot "h7" give "p1-h7.wav". A name
            // that resolves outside the audio folder ends the task without downloading.
            if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC)) {
                String audioFolder = readerLaunchActivity.initAudioFilePathForUser();
                String destination = audioFolder + "/" + fileName + ".wav";
                if (!isInsideFolder(audioFolder, destination)) {
                    return;
                }
                audioDownloadMap = downloadFileOnSystem(url, destination, "", "audioFile");
            } else if (caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC)) {
                String audioFolder = readerLaunchActivity.initAudioFilePathForUser();
                String destination = audioFolder + "/" + fileName + "-" + audioPageDataBean.getHotspotId() + ".wav";
                if (!isInsideFolder(audioFolder, destination)) {
                    return;
                }
                audioDownloadMap = downloadFileOnSystem(url, destination, "", "audioFile");
            }
            // Releases the connection and streams before the result is read; the output stream may
            // already be closed on the success path, and closing it again has no effect.
            closeDownload();

            // Success needs both Status "Downloaded" and ResponseCode "200"; e.g. a transfer that
            // ends with code 206 is written to disk but not recorded.
            if (audioDownloadMap.get("Status").equalsIgnoreCase("Downloaded") && audioDownloadMap.get("ResponseCode").equalsIgnoreCase("200")) {
                // The bean is marked dirty and pointed at the local file before the insert, so the
                // stored row carries the downloaded path.
                audioPageDataBean.setIsDirty("true");
                audioPageDataBean.setFileLocalPath(audioDownloadMap.get("Path"));

                if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC)
                        && readerLaunchActivity.audioPageDataBeansArrayList != null) {
                    // A recording already on the device is listed once, so deleting it hides its play button.
                    if (!readerLaunchActivity.audioPageDataBeansArrayList.contains(audioPageDataBean.getObjectID())) {
                        readerLaunchActivity.audioPageDataBeansArrayList.add(audioPageDataBean.getObjectID());
                    }
                } else if (caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC)
                        && readerLaunchActivity.audioTeacherRecDataBeansArrayList != null) {
                    // Hotspot ids are appended without a duplicate check, while teacherRecDataMap
                    // is keyed by hotspot id, so a second download for the same hotspot adds a
                    // second list entry but replaces the map entry.
                    readerLaunchActivity.audioTeacherRecDataBeansArrayList.add(audioPageDataBean.getHotspotId());

                    readerLaunchActivity.teacherRecDataMap.put(audioPageDataBean.getHotspotId(),
                            setBeanInfoData(audioPageDataBean.getFileLocalPath(), audioPageDataBean.getObjectID(), audioPageDataBean.getPageTitle(),
                                    audioPageDataBean.getProductID(), audioPageDataBean.getHotspotId(), audioPageDataBean.getTransactionID(), audioPageDataBean.getStatus()));
                }

                // The database insert runs whether or not the matching in-memory collection was
                // null.
                if (caller.equals(readerLaunchActivity.PAGE_AUDIO_REC)) {
                    AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).insertPageAudioData(audioPageDataBean);
                } else if (caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC)) {
                    AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).insertTeacherAudioData(audioPageDataBean);
                }
            }

        }

        /**
         * Each close sits in its own try, so a failure closing the input stream still lets the
         * output stream close and the connection disconnect.
         */
        private void closeDownload() {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ucon != null) {
                ucon.disconnect();
            }
        }

        /**
         * Method to download a file from given url on the system
         *
         * @param params download url, destination path on system, book id and request type
         * @return result map with status, path and response code
         */
        protected HashMap<String, String> downloadFileOnSystem(
                String... params) {
            HashMap<String, String> hashMapForpath = new HashMap<String, String>();

            // Parameters are positional: URL, destination, book id and request type; this class
            // passes an empty book id and "audioFile", so the "Book" progress entries are never
            // written.
            String downloadUrl = params[0];
            String destination = params[1];
            String bookID = params[2];
            String request = params[3];

            System.out
                    .println("DownloadThread.doInBackground()---   "
                            + downloadUrl);

            if (!downloadUrl.startsWith("http")) {
                downloadUrl = "http://" + downloadUrl;
                Log.e("HTTP Missing", downloadUrl);

            }


            try {
                File file = new File(destination);

                URL url = new URL(downloadUrl);
                ucon = (HttpURLConnection) url.openConnection();
                // Only the connect step is bounded here, at 50 000 ms; no read timeout is set.
                ucon.setConnectTimeout(50000);
                ucon.setRequestMethod("GET");

                ucon.connect();

                // HttpURLConnection throws from getInputStream for error statuses of 400 and
                // above; the result then has Status "Error", ResponseCode "416" or else "-1", and
                // the real code under SERVER_ERROR_CODE, e.g. a 404 gives "-1" and "404".
                try {
                    is = ucon.getInputStream();
                } catch (Exception e) {
                    Log.e("Exception called===", "input stream exception ========== ucon.getInputStream()");
                    System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
                    hashMapForpath.put("Status",
                            "Error");
                    hashMapForpath.put("BookID", bookID);
                    hashMapForpath.put("Path", destination);
                    hashMapForpath.put("FILEURL", downloadUrl);

                    if (ucon.getResponseCode() == 416) {
                        hashMapForpath.put("ResponseCode", "416");
                    } else {
                        hashMapForpath.put("ResponseCode", "-1");
                    }
                    hashMapForpath.put("SERVER_ERROR_CODE", "" + ucon.getResponseCode());
                    e.printStackTrace();
                    return hashMapForpath;
                }
                // An existing file at the destination is deleted once the server sends the file, so
                // the new download replaces it and a failed request keeps it.
                if (file.exists()) {
                    file.delete();
                }
                byte[] buffer = new byte[1024];


                long total = 0;
                // getContentLength gives -1 when the server sends no length or it exceeds the int
                // range; the value is also returned under CONTENTFILESIZE.
                long fileLength = ucon.getContentLength();
                System.out.println("============ file size ============  " + fileLength);
                hashMapForpath.put("CONTENTFILESIZE", "" + fileLength);

                if (file.exists() && (file.length() == fileLength)) {

                    hashMapForpath.put("Status", "Already exists");
                    hashMapForpath.put("BookID", bookID);
                    hashMapForpath.put("Path", destination);
                    hashMapForpath.put("FILEURL", downloadUrl);

                    return hashMapForpath;
                } else {
                    fos = new FileOutputStream(file);

                    if (is != null) {

                        if (downloadUrl.startsWith("https://s3")) {
                            System.out.println("================= DOWNLOADING OF CONTENT START ===============");
                            System.out.println("URL PUT IN MAP SUCCESSFULLY");
                        }


                        long previousProgress = 0;
                        int read;
                        // Copies 1024-byte chunks until read returns -1 at end of stream. For
                        // "Book" requests the integer percent is recorded only when it changes,
                        // e.g. 5120 of 10240 bytes gives 50.
                        while (true) {

                            read = is.read(buffer);

                            if (read > 0) {


                                fos.write(buffer, 0, read);
                                total += read;

                                int progress = (int) (100 * total / (fileLength + 0));
                                if (request.equals("Book")) {
                                    long newProgress = progress;
                                    if (newProgress != previousProgress) {
                                        previousProgress = newProgress;

                                        hashMapForpath.put("Status", "Downloading");
                                        hashMapForpath.put("BookID", bookID);
                                        hashMapForpath.put("Progress", "" + progress);
                                        hashMapForpath.put("FILEURL", downloadUrl);
                                    }
                                }
                            } else {
                                break;
                            }

                        }
                    }


                    try {
                        // HttpURLConnection follows same-protocol redirects by default; a 301 or
                        // 302 that still reaches here, such as one between http and https, has its
                        // Location header returned under redirectPath.
                        if (ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
                                || ucon.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                            String locationHeader = ucon.getHeaderField("Location");
                            System.out.println("Location>>>>> " + locationHeader);


                            //send location header a redirect path
                            hashMapForpath.put("redirectPath", locationHeader);
                            hashMapForpath.put("FILEURL", downloadUrl);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fos.flush();
                    fos.close();

                    try {
                        hashMapForpath.put("ResponseCode",
                                "" + ucon.getResponseCode());
                        hashMapForpath.put("FILEURL", downloadUrl);
                    } catch (IOException e1) {
                        hashMapForpath.put("ResponseCode","Offline");
                        hashMapForpath.put("FILEURL",downloadUrl);
                        e1.printStackTrace();
                    }
                    // This second read is outside the inner try, so an IOException here goes to
                    // the outer catch and the whole result is rebuilt as an error. Any real code,
                    // redirects included, yields "Downloaded"; the caller's "200" check filters
                    // the rest.
                    int responseCode = ucon.getResponseCode();
                    if (responseCode == -1) {
                        hashMapForpath.put("Status",
                                "Error");
                    } else {
                        hashMapForpath.put("Status",
                                "Downloaded");
                    }


                    hashMapForpath.put("BookID", bookID);
                    hashMapForpath.put("Path", destination);

                    return hashMapForpath;
                }
            } catch (Exception e) {
                // fall through to the error result below
            }


            try {
                // Reached after any exception in the main block, such as a malformed URL, a
                // refused connection or a failed write; ResponseCode holds the server's code, or
                // "Offline" when reading it throws an IOException, and Status is always "Error".
                hashMapForpath.put("ResponseCode",
                        "" + ucon.getResponseCode());
            } catch (IOException e) {
                hashMapForpath.put("ResponseCode","Offline");
               e.printStackTrace();
            }

            hashMapForpath.put("Status", "Error");


            hashMapForpath.put("BookID", bookID);
            hashMapForpath.put("Path", destination);
            hashMapForpath.put("FILEURL", downloadUrl);

            return hashMapForpath;
        }

    }
}
