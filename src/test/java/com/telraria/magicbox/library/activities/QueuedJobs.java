package com.telraria.magicbox.library.activities;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's JobScheduler, keeping the work the app enqueues (it drops it) so that a test can run
 * it as the system does: each JobIntentService's onHandleWork on a worker thread, the service
 * created and destroyed on the main thread. Use with @Config(shadows = QueuedJobs.class).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Object[]> queued = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        synchronized (queued) {
            queued.add(new Object[]{job.getService(), work.getIntent()});
        }
        return super.enqueue(job, work);
    }

    /** Starts the queued work, in order, on one worker thread (call on the main thread); returns that thread. */
    public static Thread runQueued() throws Exception {
        List<Object[]> work;
        synchronized (queued) {
            work = new ArrayList<>(queued);
            queued.clear();
        }
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (Object[] w : work) {
            services.add(Robolectric.buildService(Class.forName(((ComponentName) w[0]).getClassName()).asSubclass(Service.class)).create());
        }
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            for (int i = 0; i < work.size(); i++) {
                try {
                    handle.invoke(services.get(i).get(), (Intent) work.get(i)[1]);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        worker.start();
        return worker;
    }
}
