package com.telraria.magicbox.products.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;

/**
 * Registered by ProductLaunchActivity for screen on/off and user-present broadcasts. When the
 * screen goes off the product's web view is paused (its media and scripts stop); it resumes once
 * the user unlocks the device. Screen-on alone (still locked) changes nothing.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private final ProductLaunchActivity activity;

    public ScreenReceiver(ProductLaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WebView productView = (WebView) activity.findViewById(R.id.blogview);
        if (productView == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AppLogs.e("ScreenReceiver", "screen off: product paused");
            productView.onPause();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            AppLogs.e("ScreenReceiver", "user present: product resumed");
            productView.onResume();
        }
    }
}
