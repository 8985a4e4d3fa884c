/*
 * Receives a broadcast, reads the "courseID" string extra, logs it and passes it to the static
 * cancelCourse method of DownloadAllJobIntentService.
 */
package com.telraria.magicbox.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telraria.magicbox.common.util.AppLogs;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogs.e("jordan *****",intent.getStringExtra("courseID"));
        // The extra is read a second time here, so a missing extra reaches cancelCourse as null.
        DownloadAllJobIntentService.cancelCourse(intent.getStringExtra("courseID"));

    }
}
