/*
 * Downloads one file per queued job over HTTP to a local path, resuming from the bytes already on
 * disk with a Range request, and reports the outcome through local broadcasts on the
 * "filter_string" action. Static lists shared across the process let callers mark a book or course
 * as cancelled or stop all work; enqueueWork clears older marks for the job it queues, and
 * download checks them before connecting and after every buffer read. A shared byte counter in
 * AppConstants holds the expected size of running downloads so a free-space check can refuse a
 * job, and several exit paths subtract their share or reset it to zero. Progress passes through
 * publishProgress, which throttles updates and refreshes a per-course notification, and onDestroy
 * clears the static marks once the queue is finished.
 */
package com.telraria.magicbox.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each queued Intent carries the extras filePath, returnPath, BookID, downloadID, courseID,
 * courseTitle and isKeaCourse, which are read back by name in onHandleWork.
 */
public class DownloadAllJobIntentService extends JobIntentService {
    final String TAG = "DownloadAllJobIntentService";
    /**
     * Assigned only on the below-Android-O branch of createNotificationChannels; onDestroy cancels
     * its notifications inside a try.
     */
    NotificationManager notificationManager;
    Notification notification;
    /**
     * Connection of the download in progress; publishProgress reads its response code, so it must
     * be the one opened by the current download call on this instance.
     */
    public HttpURLConnection ucon;
    /**
     * Single-thread pool; it is shut down in onDestroy.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * Book IDs whose download must stop; checked before connecting and after each read, removed
     * when the same book is enqueued again, and cleared in onDestroy.
     */
    static ArrayList<String> dequeue = new ArrayList<>();
    /**
     * Course IDs whose downloads must stop, with the same checks and clearing as dequeue; the
     * no-space path in download also adds to it.
     */
    static ArrayList<String> courseCancel = new ArrayList<>();


    /**
     * Every job uses this one ID, so JobIntentService places them in a single queue and handles
     * them one after another.
     */
    static final int JOB_ID = 1000;
    /**
     * Set by stopService, including from the no-space path; it stays true until onDestroy, so each
     * job handled in the meantime ends with a Pause error without connecting.
     */
    static boolean cancelAll = false;

    /**
     * Book IDs whose 100 percent update has already been broadcast and subtracted from the shared
     * size counter, so a repeat of that update does neither again until onDestroy clears the list.
     */
    static ArrayList<String> doneList = new ArrayList<>();

    /**
     * Added by enqueueWork and removed by every return of download; ArrayList.remove drops one
     * occurrence, so a book queued twice stays listed until both jobs return.
     */
    public static ArrayList<String> booksInDownloadQueue = new ArrayList<>();
    /**
     * In this class only enqueueWork touches this list, by adding the course ID.
     */
    public static ArrayList<String> coursesInDownloadQueue = new ArrayList<>();
    private NotificationCompat.Builder notificationBuilder;


    /**
     * Removes any stale cancel mark for this course and book first, so a job queued again after a
     * cancel is not refused at the check in download, then records the IDs and hands the Intent to
     * JobIntentService.
     */
    public static void enqueueWork(Context context, Intent work) {
        if (courseCancel.contains(work.getStringExtra("courseID")))
            courseCancel.remove(work.getStringExtra("courseID"));

        if (dequeue.contains(work.getStringExtra("BookID")))
            dequeue.remove(work.getStringExtra("BookID"));
        booksInDownloadQueue.add(work.getStringExtra("BookID"));
        coursesInDownloadQueue.add(work.getStringExtra("courseID"));

        enqueueWork(context, DownloadAllJobIntentService.class, JOB_ID, work);
    }

    /**
     * Marks a book so the running download of it stops at its next buffer read, and a queued job
     * for it ends with a Pause error before connecting.
     */
    public static void dequeueProduct(String bookID) {
        dequeue.add(bookID);
    }

    /**
     * Marks a course so every job carrying this courseID stops, whether it is running or still
     * queued.
     */
    public static void cancelCourse(String courseID) {
        courseCancel.add(courseID);
    }

    /**
     * Does not stop the service directly; it only sets the flag that download checks, so each
     * remaining job finishes quickly with a Pause error.
     */
    public static void stopService() {
        cancelAll = true;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        download(intent.getStringExtra("filePath"), intent.getStringExtra("returnPath"), intent.getStringExtra("BookID"), intent.getStringExtra("downloadID"), "Book", intent.getStringExtra("courseID"), intent.getStringExtra("courseTitle"), intent.getStringExtra("isKeaCourse"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
        Log.wtf(TAG, "All work complete");
        doneList.clear();
        dequeue.clear();
        courseCancel.clear();
        cancelAll = false;
        try {
            // Only below Android O are notifications posted through notificationManager, so only
            // then are they cancelled here.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, which
     * for a service is the main thread, so toast can show a Toast from the worker thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Elapsed-realtime milliseconds of the last progress update that passed the throttle in
     * publishProgress; it is shared by every download this instance runs.
     */
    private long mLastProgressTime = 0;

    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DownloadAllJobIntentService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the same download call as onHandleWork for the Intent it holds.
     */
    class MyRunnable implements Runnable {
        Intent intent;

        MyRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            download(intent.getStringExtra("filePath"), intent.getStringExtra("returnPath"), intent.getStringExtra("BookID"), intent.getStringExtra("downloadID"), "Book", intent.getStringExtra("courseID"), intent.getStringExtra("courseTitle"), intent.getStringExtra("isKeaCourse"));

        }
    }

    /**
     * Expects eight strings in order: URL, target path, book ID, download ID, type, course ID,
     * course title and isKeaCourse; fewer than eight throws before any broadcast. Every return
     * sends the returned Intent as a local broadcast, in addition to any progress broadcasts sent
     * during the transfer.
     */
    public Intent download(String... s) {
        // Progress updates and the final result all reuse this one Intent, so extras set earlier,
        // such as Progress or CONTENTFILESIZE, remain present in later broadcasts.
        Intent intent = new Intent("filter_string");
        String fileUrl = s[0];
        String returnPath = s[1];
        long downloaded = 0;
        String contentId = s[2];
        String download_id = s[3];
        String type = s[4];
        String courseId = s[5];
        String courseTitle = s[6];
        String isKeaCourse = s[7];
        long lengthOfFile = 0;
        // Records how much this call added to the shared size counter so the catch block can
        // subtract exactly that; it stays 0 when the failure happens before the addition.
        long addedSize = 0;
        // When any cancel mark or cancelAll is set, no connection is made and control falls
        // through to the Pause error at the end of the method.
        if (!courseCancel.contains(s[5]) && !dequeue.contains(s[2]) && !cancelAll) {
            if (!fileUrl.startsWith("http")) {
                fileUrl = "http://" + fileUrl;
                Log.e("HTTP Missing", fileUrl);
            }
            try {
                File tempFile = new File(returnPath);
                // A path with no parent directory yields null here, and the resulting exception
                // ends in the outer catch as an Error broadcast.
                tempFile.getParentFile().mkdirs();
                long resProgress;
                // Bytes already on disk set the resume point, for example 4000 bytes sends "Range:
                // bytes=4000-" and the progress math starts from 4000.
                if (!tempFile.exists()) {
                    resProgress = 0;
                    downloaded = 0;
                } else {
                    downloaded = tempFile.length();
                    resProgress = tempFile.length();
                    Log.d("BOOK DWNLDRESUMESIZE : ", "" + resProgress);
                }
                URL url;
                if (downloaded == 0) {
                    url = new URL(fileUrl);
                } else {
                    url = new URL(fileUrl);
                }
                System.out.println("DownloadThread.doInBackground()---   " + url);

                ucon = (HttpURLConnection) url.openConnection();

                ucon.setRequestMethod("GET");

                // The tenant header is sent only when a login detail is stored under that key.
                if (PersistenceManager.getUserLoginDetails("kea_tenant_id") != null) {
                    ucon.setRequestProperty("X-TENANT-ID", "" + PersistenceManager.getUserLoginDetails("kea_tenant_id"));
                    AppLogs.e("X-TENANT-ID " + PersistenceManager.getUserLoginDetails("kea_tenant_id"));
                }

                // Resume a partially downloaded file
                if (tempFile.exists() && !type.equalsIgnoreCase("Thumbnails")) {
                    ucon.setRequestProperty("Range", "bytes=" + downloaded + "-");
                }
                // Only connecting is limited to 2000 ms here.
                ucon.setConnectTimeout(2000);
                ucon.connect();
                InputStream is;
                // getInputStream throws for HTTP error statuses; the catch reports 416, which a
                // server returns when the Range starts at or past the end of the file, as "416",
                // every other failure as "-1", and the real status in SERVER_ERROR_CODE. The
                // shared counter is untouched because nothing has been added yet.
                try {
                    is = ucon.getInputStream();
                } catch (Exception ex) {
                    Log.e("===Exception called===", "=====input stream exception===== ucon.getInputStream()");
                    System.out.println(">>>>>>>>>>>>>>>>> RESPONSE CODE" + ucon.getResponseCode());
                    intent.putExtra("Status", "Error");
                    intent.putExtra("BookID", contentId);
                    intent.putExtra("Path", returnPath);
                    intent.putExtra("downloadID", download_id);
                    intent.putExtra("courseID", courseId);
                    intent.putExtra("courseTitle", courseTitle);
                    intent.putExtra("FILEURL", fileUrl);
                    intent.putExtra("progress", String.valueOf(0));
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    AppLogs.e("not working ", "Exception called returnPath " + returnPath);
                    if (ucon.getResponseCode() == 416) {
                        intent.putExtra("ResponseCode", "416");
                    } else {
                        intent.putExtra("ResponseCode", "-1");
                    }
                    intent.putExtra("SERVER_ERROR_CODE", "" + ucon.getResponseCode());

                    ex.printStackTrace();
                    ucon.disconnect();
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    if (booksInDownloadQueue.contains(contentId)) {
                        booksInDownloadQueue.remove(contentId);
                    }
                    return intent;
                }
                byte[] buffer = new byte[1024];
                int bufferLength;

                // For a partial reply the content length is only the remaining bytes, so the
                // on-disk length is added: 4000 on disk plus 6000 in the reply adds 10000 to the
                // counter. An unknown length is reported as -1.
                lengthOfFile = ucon.getContentLength();
                long existingFileLength = tempFile.length();
                long fullFileLength = lengthOfFile + existingFileLength;

                //true if there is enough free space for all queued downloads
                synchronized (AppConstants.class) {
                    AppConstants.totalDownloadingContentDataSize += fullFileLength;
                }
                addedSize = fullFileLength;
                // The check covers the sum of all downloads in progress, not only this file.
                boolean isEnoughSpace = AppUtil.checkFreeMemoryAvailabilityOnDevice(AppConstants.totalDownloadingContentDataSize);
                // Without space the job ends with a Pause error "99999", resets the counter, and
                // marks both the course and cancelAll, so every job still queued ends at the check
                // before connecting until onDestroy clears the marks.
                if (!isEnoughSpace) {
                    intent.putExtra("Status", "Error");
                    intent.putExtra("BookID", contentId);
                    intent.putExtra("Path", returnPath);
                    intent.putExtra("FILEURL", fileUrl);
                    intent.putExtra("downloadID", download_id);
                    intent.putExtra("courseID", courseId);
                    intent.putExtra("courseTitle", courseTitle);
                    intent.putExtra("ResponseCode", "99999");
                    intent.putExtra("Pause", String.valueOf(true));
                    AppConstants.totalDownloadingContentDataSize = 0;
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    AppLogs.e("not working ", "checkFreeMemory returnPath " + returnPath);

                    if (booksInDownloadQueue.contains(contentId)) {
                        booksInDownloadQueue.remove(contentId);
                    }
                    cancelCourse(courseId);
                    stopService();

                    return intent;
                } else {
                    //CONTENT LENGTH WILL PROVIDE TOTAL FILE SIZE
                    intent.putExtra("CONTENTFILESIZE", "" + lengthOfFile);
                    // When a whole-file reply reports a content length equal to the length on
                    // disk, nothing is rewritten and "Already exists" is sent. Thumbnails skip
                    // this report and download again.
                    if (tempFile.exists() && tempFile.length() == lengthOfFile && ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        if (!type.equalsIgnoreCase("Thumbnails")) {
                            intent.putExtra("Status", "Already exists");

                            intent.putExtra("BookID", contentId);
                            intent.putExtra("downloadID", download_id);
                            intent.putExtra("courseID", courseId);
                            intent.putExtra("courseTitle", courseTitle);
                            intent.putExtra("Path", returnPath);
                            intent.putExtra("FILEURL", fileUrl);
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            AppLogs.e("not working ", "file.length() returnPath " + returnPath);
                            // Nothing will be written, so the amount this call added to the shared
                            // counter is taken back.
                            synchronized (AppConstants.class) {
                                AppConstants.totalDownloadingContentDataSize -= fullFileLength;
                            }
                            is.close();
                            ucon.disconnect();

                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            if (booksInDownloadQueue.contains(contentId)) {
                                booksInDownloadQueue.remove(contentId);
                            }

                            return intent;
                        }
                    }


                    FileOutputStream fileOutput;
                    // Resumed files are opened in append mode so the existing bytes are kept. A
                    // fresh download, or a reply that is not partial content, truncates the file.
                    if (downloaded == 0 || ucon.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        // A 200 reply carries the whole file, so appending it after the existing
                        // bytes would duplicate them.
                        fileOutput = new FileOutputStream(tempFile);
                    } else {
                        fileOutput = new FileOutputStream(tempFile, true);
                    }
                    // Last whole percent sent, so publishProgress is called only when the percent
                    // changes.
                    long lastProgress = 0;
                    if (is != null) {
                        // The loop ends when read returns -1 at the end of the stream; a read
                        // failure closes the file inside readOrClose and lands in the outer catch.
                        while ((bufferLength = readOrClose(is, buffer, fileOutput)) > 0) {
                            // Cancel checks run after a buffer is read but before it is written,
                            // so that buffer is dropped while earlier bytes stay on disk for a
                            // later resume. After a break the code below still runs, so the final
                            // broadcast carries Pause true beside the status set there.
                            if (courseCancel.contains(s[5])) {
                                intent.putExtra("Pause", String.valueOf(true));
                                AppConstants.totalDownloadingContentDataSize = 0;
                                break;
                            }
                            if (cancelAll) {
                                intent.putExtra("Pause", String.valueOf(true));
                                AppConstants.totalDownloadingContentDataSize = 0;
                                break;
                            }
                            if (!dequeue.contains(s[2])) {
                                fileOutput.write(buffer, 0, bufferLength);
                                downloaded += bufferLength;
                                // downloaded includes the bytes already on disk and the divisor
                                // adds them back: 4000 on disk, 6000 in the reply, after 2000 new
                                // bytes gives 6000*100/10000 = 60. An unknown length gives 0.
                                int progressvalue = lengthOfFile > 0 ? (int) (downloaded * 100 / (lengthOfFile + resProgress)) : 0;
                                long currentProgress = progressvalue;
                                // onHandleWork and MyRunnable both pass "Book", so for them every
                                // percent change reaches publishProgress.
                                if (type.equals("Book")) {
                                    if (currentProgress != lastProgress) {
                                        lastProgress = currentProgress;
                                        intent.putExtra("Status", "Downloading");
                                        intent.putExtra("BookID", contentId);
                                        intent.putExtra("downloadID", download_id);
                                        intent.putExtra("courseID", courseId);
                                        intent.putExtra("courseTitle", courseTitle);
                                        intent.putExtra("Progress", progressvalue + "");
                                        intent.putExtra("FILEURL", fileUrl);
                                        intent.putExtra("Path", returnPath);
                                        intent.putExtra("isKeaCourse", isKeaCourse);
                                        publishProgress(intent, fullFileLength, downloaded);
                                    }
                                }
                            } else {
                                intent.putExtra("Pause", String.valueOf(true));
                                AppConstants.totalDownloadingContentDataSize = 0;
                                break;
                            }
                        }
                    }
                    try {
                        // A 301 or 302 gets here only when HttpURLConnection did not follow it
                        // itself, as with a redirect between http and https; the Location is
                        // handed to the receiver as redirectPath.
                        if (ucon.getResponseCode() == 302 || ucon.getResponseCode() == 301) {
                            String redirectUrl = ucon.getHeaderField(
                                    "Location");
                            System.out.println("Location>>>>> " + redirectUrl);
                            intent.putExtra("redirectPath", redirectUrl);
                            intent.putExtra("FILEURL", fileUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fileOutput.flush();
                    fileOutput.close();

                    try {
                        // The status was read earlier and is cached by the connection; if it
                        // cannot be read the result is reported as "Offline".
                        intent.putExtra("ResponseCode", ucon.getResponseCode() + "");
                        intent.putExtra("FILEURL", fileUrl);
                    } catch (IOException e) {
                        intent.putExtra("ResponseCode", "Offline");
                        intent.putExtra("FILEURL", fileUrl);
                        e.printStackTrace();
                    }
                    // getResponseCode returns -1 when the reply is not valid HTTP, which is
                    // reported as Error.
                    if (ucon.getResponseCode() != -1) {
                        intent.putExtra("Status", "Downloaded");
                    } else
                        intent.putExtra("Status", "Error");
                    is.close();
                    ucon.disconnect();
                    intent.putExtra("BookID", contentId);
                    intent.putExtra("downloadID", download_id);
                    intent.putExtra("courseID", courseId);
                    intent.putExtra("courseTitle", courseTitle);
                    intent.putExtra("Path", returnPath);
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    AppLogs.e("not working ", "try returnPath " + returnPath);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    if (booksInDownloadQueue.contains(contentId)) {
                        booksInDownloadQueue.remove(contentId);
                    }
                    return intent;
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    intent.putExtra("ResponseCode", ucon.getResponseCode() + "");
                    synchronized (AppConstants.class) {
                        if (!doneList.contains(contentId) && AppConstants.totalDownloadingContentDataSize > 0)
                            AppConstants.totalDownloadingContentDataSize -= addedSize;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    intent.putExtra("ResponseCode", "Offline");
                    intent.putExtra("Pause", String.valueOf(true));
                    AppConstants.totalDownloadingContentDataSize = 0;
                } catch (Exception ex) {
                    e.printStackTrace();
                    intent.putExtra("ResponseCode", "Offline");
                    intent.putExtra("Pause", String.valueOf(true));
                    AppConstants.totalDownloadingContentDataSize = 0;
                }

                intent.putExtra("Status", "Error");
                intent.putExtra("BookID", contentId);
                intent.putExtra("downloadID", download_id);
                intent.putExtra("courseID", courseId);
                intent.putExtra("courseTitle", courseTitle);
                intent.putExtra("Path", returnPath);
                intent.putExtra("isKeaCourse", isKeaCourse);
                intent.putExtra("FILEURL", fileUrl);
                AppLogs.e("not working ", "catch returnPath " + returnPath);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                if (booksInDownloadQueue.contains(contentId)) {
                    booksInDownloadQueue.remove(contentId);
                }
                return intent;
            }
        }

        // Reached only when a cancel mark or cancelAll was set at the check; the job ends as a
        // paused Error and the shared counter is reset to zero.
        intent.putExtra("Status", "Error");
        intent.putExtra("BookID", contentId);
        intent.putExtra("Path", returnPath);
        intent.putExtra("FILEURL", fileUrl);
        intent.putExtra("downloadID", download_id);
        intent.putExtra("courseID", courseId);
        intent.putExtra("courseTitle", courseTitle);
        intent.putExtra("Pause", String.valueOf(true));
        AppConstants.totalDownloadingContentDataSize = 0;
        intent.putExtra("isKeaCourse", isKeaCourse);
        AppLogs.e("rowan", "rowan");
        AppLogs.e("Pause ", contentId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (booksInDownloadQueue.contains(contentId))
            booksInDownloadQueue.remove(contentId);
        return intent;
    }

    /**
     * Closes the output file when a read fails so its handle is released before the exception
     * propagates; otherwise returns the byte count, or -1 at the end of the stream.
     */
    private static int readOrClose(InputStream is, byte[] buffer, FileOutputStream out) throws IOException {
        try {
            return is.read(buffer);
        } catch (IOException e) {
            out.close();
            throw e;
        }
    }

    /**
     * Lets at most one update through per 2000 ms unless it reports 100, for example updates at 0
     * ms and 1500 ms send only the first. The update refreshes the notification and is broadcast;
     * at 100 the full size that download added is subtracted from the shared counter once per
     * book.
     */
    public void publishProgress(Intent intent, long totalContentDataSize, long downloadSize) {

        // download sets the Progress extra before every call, so the comparison has a value to
        // work with.
        if (SystemClock.elapsedRealtime() - mLastProgressTime < 2000 && !intent.getStringExtra("Progress").equals("100")) {
            return;
        } else {
            mLastProgressTime = SystemClock.elapsedRealtime();
        }
        try {
            if (ucon.getResponseCode() != -1) {
                try {
                    createNotificationChannels(intent.getStringExtra("courseID"), intent.getStringExtra("courseTitle"), intent.getStringExtra("Progress"), totalContentDataSize, downloadSize);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                if (!intent.getStringExtra("Progress").equals("100")) {
                    AppLogs.e("rowan ", "!=-1" + intent.getStringExtra("Progress") + ":" + intent.getStringExtra("Path"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                } else {
                    if (intent.getStringExtra("Progress").equals("100")) {
                        // doneList lets the 100 percent broadcast and the subtraction happen once
                        // per book ID until onDestroy clears it, so a second download of the same
                        // book in the same run sends no 100 update.
                        if (!doneList.contains(intent.getStringExtra("BookID"))) {
                            synchronized (AppConstants.class) {
                                if (AppConstants.totalDownloadingContentDataSize > 0)
                                    AppConstants.totalDownloadingContentDataSize -= totalContentDataSize;
                            }
                            AppLogs.e("rowan done", "on done " + intent.getStringExtra("Progress") + ":" + intent.getStringExtra("Path"));
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            doneList.add(intent.getStringExtra("BookID"));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * From Android O a channel whose id is the course ID is created and the notification is shown
     * with startForeground; below O it is posted through notificationManager. Both use
     * title.hashCode() as the notification id, so updates for one course title replace one
     * notification in place. Its Cancel All action sends the course ID to
     * NotificationActionReceiver.
     */
    private void createNotificationChannels(String notificationID, String title, String progress, long totalContentDataSize, long downloadSize) {
        try {
            String actionTitle = "Cancel All";

            Intent cancelIntent = new Intent(this, NotificationActionReceiver.class);
            AppLogs.e("rowan *****", notificationID);
            cancelIntent.putExtra("courseID", notificationID);
            // The course ID's hash is the request code, so each course gets its own PendingIntent.
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(this, notificationID.hashCode(), cancelIntent, 0);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second channel, so
                // this runs on each update.
                NotificationChannel notificationChannel = new NotificationChannel(notificationID, title, NotificationManager.IMPORTANCE_NONE);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                service.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(this, notificationID);


                // Titles over 25 characters are cut to the first 25 plus "...", so a 30-character
                // title shows 25 characters and the dots; progress must parse as an integer for
                // the 0 to 100 bar.
                notification = notificationBuilder.setOngoing(true).setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(AppUtil.getBitmapFromDrawable(R.mipmap.ic_launcher))
                        .setContentTitle((title.length() > 25 ? (title.substring(0, 25)).concat("...") : title))
                        .setContentText(AppUtil.formatKbMbGb(downloadSize) + "/" + AppUtil.formatKbMbGb(totalContentDataSize))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_PROGRESS)
                        .addAction(R.drawable.ic_book_download_cancel_normal, actionTitle, cancelPendingIntent)
                        .setProgress(100, (Integer.parseInt(progress)), false)
                        .build();
                startForeground(title.hashCode(), notification);
            } else {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, title)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(AppUtil.getBitmapFromDrawable(R.mipmap.ic_launcher)).setContentTitle((title.length() > 25 ? (title.substring(0, 25)).concat("...") : title)).setAutoCancel(true)
                        .setContentText(AppUtil.formatKbMbGb(downloadSize) + "/" + AppUtil.formatKbMbGb(totalContentDataSize))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_PROGRESS)
                        .addAction(R.drawable.ic_book_download_cancel_normal, actionTitle, cancelPendingIntent)
                        .setProgress(100, (Integer.parseInt(progress)), false);
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(title.hashCode(), builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.wtf(TAG, "Null pointer exception xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx...\n");
            System.out.println("Null Pointer ");
        }
    }
}
