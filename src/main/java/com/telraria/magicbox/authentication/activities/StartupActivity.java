/*
 * Startup entry that sends every launch to the Splash screen and then finishes itself. onCreate
 * applies the portrait lock and loads tenant UI settings. It starts Flurry when enabled and
 * compares the running app version name with the persisted one. On a mismatch it marks an upgrade,
 * copies the saved credentials into the Splash intent and then wipes persisted data. A VIEW
 * intent's data URI is attached to whichever Splash intent is started, and the outcome is recorded
 * in static AppConstants flags.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;

import java.util.List;

public class StartupActivity extends Activity {

    /**
     * Splash intent being built; before the routing step it is non-null only when the upgrade
     * branch created it.
     */
    private Intent intent;
	/**
	 * Data URI of an ACTION_VIEW launch; stays null otherwise, and that null is still passed to
	 * setData on the Splash intent.
	 */
	Uri incomingUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset first, before any step below can throw, so it is false even when setup fails.
        AppConstants.isUriConsumed = false;
        try {
            if (getResources().getBoolean(R.bool.portrait_only)){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Settings must be parsed before the Flurry check below reads isFlurryEnabled and
            // getFlurryKey.
            TenantUIManager.getInstance().parseTenantUISettingJSON(this);

            if (TenantUIManager.getInstance().isFlurryEnabled()) {
                new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .build(MagicBoxApp.magicBoxApp,
                                TenantUIManager.getInstance().getFlurryKey());
            }
            // A stored version name that differs from the running one, ignoring case, marks an
            // upgrade.
            if (!AppUtil.getAppVersionName().equalsIgnoreCase(PersistenceManager.getPersistVersionName(this))){
                AppConstants.isAppUpgrade = true;
                Context context = getApplicationContext();
                intent = new Intent(this, Splash.class);
                // Credentials are copied into the extras before resetUserLoginDetails and
                // removeLoginDetails below clear them, so they must be read first.
                intent.putExtra("userName", PersistenceManager.getUserLoginDetails("userName"));
                intent.putExtra("password", PersistenceManager.getUserLoginDetails("password"));
                PersistenceManager.resetPollData(context);
                PersistenceManager.clearProfileImage(context);
                PersistenceManager.resetNotificationsData(context);
                PersistenceManager.resetAssignmentsData(context);
                PersistenceManager.resetUserLoginDetails(context);
                PersistenceManager.removeLoginDetails(context);
                PersistenceManager.setLoginWithCompanyName(false);
            }

		    final Intent launchIntent = getIntent();
		    if (Intent.ACTION_VIEW.equals(launchIntent.getAction()) ) {
                incomingUri = launchIntent.getData();
                // Only the upgrade intent can exist at this point; the other branches create
                // theirs later and set the URI there.
                if (this.intent != null) {
                    this.intent.setData(incomingUri);
                }
                AppLogs.e("======>"+incomingUri.toString());
            }
        } catch (Exception e) {
            // Any exception in setup is printed and startup still reaches the routing below, so a
            // Splash screen is always started.
            e.printStackTrace();
        }
        // isAppUpgrade is static and may already be true without this run creating the intent,
        // hence the null check.
        if (AppConstants.isAppUpgrade) {
            if (intent == null) {
                intent = new Intent(this, Splash.class);
            }
            intent.setData(incomingUri);
            startActivity(intent);
        } else if (PersistenceManager
                .isLoginDetailsPresent(getApplicationContext())) {
            AppLogs.e("======> persisted");
            intent = new Intent(this, Splash.class);
            // Marker extra for a start with stored login details; its value simply repeats the
            // key.
            intent.putExtra("hasExtras", "hasExtras");
            intent.setData(incomingUri);
            AppConstants.isLoginDetailsPresent = true;
            startActivity(intent);
        } else {
        	System.out.println("StartupActivity.onCreate()----");
            if (intent == null) {
                intent = new Intent(this, Splash.class);
            }
            intent.setData(incomingUri);
            startActivity(intent);
        }

        // Finishing removes this activity from the back stack, so going back from Splash does not
        // return here.
        finish();
    }

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newest intent so later getIntent calls return it rather than the one the
        // activity was created with.
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true when a URI arrived, when no task is listed, or when no listed task has this
     * package as its base; otherwise the first matching task decides, e.g. one with 3 activities
     * gives false.
     */
    private boolean needStartApp() {
      ActivityManager activityManager =
        (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

      // Asks for up to 1024 running tasks; the list is fetched before the URI check, so it is
      // requested even when the URI alone decides.
      List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1024);

      if(incomingUri != null){
        return true;
      }
      //没有运行程序时,应该启动Activity
      if(tasks.isEmpty()){
        return true;
      }
      String packageName = this.getPackageName();

      int tasksSize = tasks.size();

      for (int i = 0; i < tasksSize; i++)
      {
        ActivityManager.RunningTaskInfo info = tasks.get(i);
        // Start only if this app's task holds just its root activity
        if(packageName.equals(info.baseActivity.getPackageName())){
          return info.numActivities == 1 ;
        }
      }
      return true;
    }
}
