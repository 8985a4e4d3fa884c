package com.telraria.magicbox.download;

import static com.telraria.magicbox.products.managers.ProductManagerTest.extracted;
import static com.telraria.magicbox.products.managers.ProductManagerTest.library;
import static com.telraria.magicbox.reader.ReaderDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.test.platform.app.InstrumentationRegistry;

import com.telraria.magicbox.R;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.products.managers.ProductManagerTest;
import com.telraria.magicbox.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * On the course screen, "download all" queues every item of the course on
 * DownloadAllJobIntentService, whose progress reaches the app through MagicBoxApp's receiver; the
 * notification's "Cancel All" stops its download; the app going to the background stops them all.
 * The system's part (running the queued work) is played by {@link #runJobs}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DownloadAllJobIntentServiceTest.JobSchedulerWithWork.class)
public class DownloadAllJobIntentServiceTest {

    @After
    public void network() {
        AppDriver.server().holdDownloads(false);
        JobSchedulerWithWork.work.clear();
        ProductManagerTest.home();
    }

    @Test
    public void downloadAllFetchesTheCourseAndCancelAllStopsTheDownloadOfItsNotification() {
        AppDriver app = course();
        AppDriver.server().holdDownloads(true);
        app.click(R.id.download_all_content);
        app.idle(500);
        assertEquals(7, JobSchedulerWithWork.work.size());

        // The first item downloads slowly; its notification offers "Cancel All".
        ServiceController<DownloadAllJobIntentService> service = Robolectric.buildService(DownloadAllJobIntentService.class).create();
        Intent first = JobSchedulerWithWork.work.remove(0);
        Thread worker = run(service, first);
        app.waitUntil(() -> shadowOf(service.get()).getLastForegroundNotification() != null, AppDriver.TIMEOUT_MS, "the progress notification");
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Cancel All", progress.actions[0].title.toString());
        send(progress.actions[0].actionIntent);
        app.waitUntil(() -> !worker.isAlive(), AppDriver.TIMEOUT_MS, "the cancelled download to stop");
        app.idle(1000);
        String cancelled = first.getStringExtra("BookID");

        // The rest of the queue downloads and unzips.
        AppDriver.server().holdDownloads(false);
        runJobs(app, service);
        assertFalse(extracted(cancelled));
        for (String item : List.of("1001", "a-2001", "a-2002", "a-2003", "a-2004", "a-2005", "1007")) {
            assertEquals(item, !item.equals(cancelled), extracted(item));
        }
    }

    @Test
    public void theAppGoingToTheBackgroundStopsTheDownloads() {
        // On a device the lifecycle-process initializer (a provider merged from its AAR) starts
        // with the process; Robolectric starts no provider by itself.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        AppDriver app = course();
        AppDriver.server().holdDownloads(true);
        app.click(R.id.download_all_content);
        app.idle(500);
        ServiceController<DownloadAllJobIntentService> service = Robolectric.buildService(DownloadAllJobIntentService.class).create();
        Thread worker = run(service, JobSchedulerWithWork.work.remove(0));
        app.waitUntil(() -> shadowOf(service.get()).getLastForegroundNotification() != null, AppDriver.TIMEOUT_MS, "the download going");

        // Home: the course screen stops; the process's ON_STOP reaches MagicBoxApp.onAppBackgrounded.
        CourseTocActivity screen = (CourseTocActivity) app.current();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        });
        app.waitUntil(() -> !worker.isAlive(), AppDriver.TIMEOUT_MS, "the download to stop");
        int fetched = AppDriver.server().requests().size();
        runJobs(app, service);
        assertEquals("no item is fetched once stopped", fetched, AppDriver.server().requests().size());
    }

    /** Signs in and opens the course "Growing Things". */
    private static AppDriver course() {
        AppDriver app = library(100000);
        app.tap(row(app, "Growing Things").findViewById(R.id.relativeLayout_grid_item));
        app.waitFor(CourseTocActivity.class);
        app.waitForText("Lesson 1: Seeds");
        return app;
    }

    private static void send(PendingIntent action) {
        try {
            action.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }

    /** Handles one queued item on a worker thread, as JobIntentService does. */
    private static Thread run(ServiceController<DownloadAllJobIntentService> service, Intent work) {
        Thread worker = new Thread(() -> service.get().onHandleWork(work), "DownloadAllJobIntentService");
        worker.start();
        return worker;
    }

    /** Runs the queued work one item after another, as the system runs a JobIntentService, then ends the service. */
    public static void runJobs(AppDriver app, ServiceController<DownloadAllJobIntentService> service) {
        while (!JobSchedulerWithWork.work.isEmpty()) {
            Intent work = JobSchedulerWithWork.work.remove(0);
            Thread worker = run(service, work);
            app.waitUntil(() -> !worker.isAlive(), AppDriver.TIMEOUT_MS, "the download of " + work.getStringExtra("BookID"));
            app.idle(300);
        }
        service.destroy();
        app.idle(1000);
    }

    /** The platform's job scheduler, keeping the work enqueued for a job (Robolectric's drops it). */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobSchedulerWithWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Intent> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }
}
