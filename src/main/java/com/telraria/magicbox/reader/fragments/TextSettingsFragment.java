/*
 * Shows the reader's display settings as a dialog: a screen-brightness slider, a font-size slider,
 * five background and text color choices, a reset link and a scrollable preview. init looks up the
 * views and seeds them from the shared ReaderLaunchActivity instance (font size, color choice) and
 * from the system brightness setting. onCreateView then attaches the listeners. Changes go back by
 * writing fields on that activity and asking it to refresh its active fragments. Font changes also
 * reach the current fragment's web view through JavaScript and the user-setting database.
 * Brightness is written straight to system settings, which on Android M and later needs the
 * permission requested in settingPermission.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.UserSettingDbHandler;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSettingsFragment extends DialogFragment implements View.OnClickListener{
    /**
     * The brightness slider maps one-to-one onto the system brightness value; the font slider
     * stores the font size minus 10.
     */
    private SeekBar seekBarBrightness, seekBarFontSize;
    /**
     * Holds the system SCREEN_BRIGHTNESS read in init, or 0 if it is not set.
     */
    int brightness_value;

    /**
     * Set by newInstance to the most recently created dialog.
     */
    public  static  TextSettingsFragment settingsDialogFragInstance;
    private View rootView;
    /**
     * Static, so every call to init overwrites them with the views of the latest inflated layout.
     */
    public  static RadioButton btnBgWhite, btnBgBlack,  btnBgSepia,  btnBgBlue, btnBgGrey;
    private LinearLayout mLayoutPreview;
    private TextView mReset, mPreviewDisplay;
    /**
     * Assigned in onAttach, which runs before onCreateView and onStart, where it is read.
     */
    public  Activity activity;
    public  ReaderLaunchActivity readerLaunchActivity;
    public static TextSettingsFragment newInstance()
    {
        // Creates the fragment and records it in the static field in a single expression.
        return settingsDialogFragInstance = new TextSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.e("first", "on create");

        // The style must be set here in onCreate, before the dialog is built, to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.e("first", "on attach");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

    }

    @Override
    public void onStart() {
        super.onStart();
        String deviceDensityId=AppUtil.getDeviceDensityId();
        int displayWidth=0;
        // Only logs the SETTINGS_WIDTH resource next to the density id.
        Log.d("Display :", activity.getResources().getInteger(R.integer.SETTINGS_WIDTH) +" Density :"+deviceDensityId);
        // Density ids are the ones reported by AppUtil.getDeviceDensityId()
        if(deviceDensityId.equals(String.valueOf(5)) || deviceDensityId.equals(String.valueOf(4))) {
            // With no dialog there is no window to size, so the default layout is kept.
            if(getDialog() == null)
                return;
            // The width comes from an integer resource and is used directly as the window width,
            // while the height wraps the content.
            displayWidth=  activity.getResources().getInteger(R.integer.SETTINGS_WIDTH);
            getDialog().getWindow().setLayout(displayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        else if(deviceDensityId.equals(String.valueOf(6))){
            if(getDialog() == null)
                return;
            // Density id 6 reads a separate width resource; ids other than 4, 5 and 6 leave the
            // dialog at its themed size.
            displayWidth=  activity.getResources().getInteger(R.integer.TEXT_SETTINGS_WIDTH);
            getDialog().getWindow().setLayout(displayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.text_settings_fragment, container, false);

        // init has to run right after inflation, because it looks up views in rootView, which the
        // listeners below use.
        init();
        // On layouts that are not portrait-only, the dialog window is centered on screen.
        if (!(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) && getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = activity.getTheme();
            theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
            window.setGravity(Gravity.CENTER);
            window.setAttributes(windowParams);
        }
        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {



                AppLogs.e("Screen Brightness : " + i);


                // Progress 0 is never written. On M and later, the value is only written once
                // write-settings access has been granted, for example through settingPermission.
                if (i > 0 &&  i<= 255 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(PersistenceConstants.context))) {
                    //set the system brightness using the brightness variable value
                    Settings.System.putInt(PersistenceConstants.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, i);

                }

            }
        });
        seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Tracks the latest progress, but the font is applied only when the thumb is released,
            // not on every step.
            int progressChangedValue = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressChangedValue = seekBar.getProgress();
                // For example, progress 6 gives size 16 and progress 10 gives size 20; this is the
                // reverse of the minus-10 used in init.
                int fontSize = progressChangedValue + 10;
                AppLogs.e("Screen Font i:j " + progressChangedValue + ":" + fontSize);
                readerLaunchActivity.chapterFontSize = fontSize;
                // The activity has to hold the new size before its fragments are refreshed,
                // because the refresh reads it from there.
                readerLaunchActivity.resetTextSizeAndBackGroundColorForAllActiveFragments();
                mPreviewDisplay.setTextSize(fontSize);
                mPreviewDisplay.scrollTo(0, 0);

                // Reloads the stored settings for this product and user, so the activity's copy
                // matches the database after the change.
                readerLaunchActivity.userSettingInfo = UserSettingDbHandler.getInstance(readerLaunchActivity).getUserSettingInfo(readerLaunchActivity.productID, MagicBoxApp.loginDetails.getUserName());
                JSONObject json = new JSONObject();


                try {
                    // Wraps the activity's auto-bookmark CFI as {"cfi": ...}; JSONObject's
                    // toString turns it into the argument of the JavaScript call below.
                    json.put("cfi", readerLaunchActivity.getReflowableAutoBookmarkCFI);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // Asks the page to return to the auto-bookmarked position, since resizing text
                // reflows the content.
                readerLaunchActivity.getCurrentFragment().readerWebView.loadUrl("javascript:loadAutobookmark(" + json + ");");


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Only records the value; nothing is applied until onStopTrackingTouch.
                progressChangedValue = progress;
            }
        });
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress 6 is size 16 under the plus-10 mapping, which matches the size set on
                // the next line.
                seekBarFontSize.setProgress(6);
                readerLaunchActivity.chapterFontSize = 16;
                btnBgWhite.setChecked(true);
                // Index 0 is white, following the color order used by setBgAndTextColorPreview.
                readerLaunchActivity.setBgAndTextColor(0);
                setBgAndTextColorPreview(0);
                mPreviewDisplay.setTextSize(16);
                mPreviewDisplay.scrollTo(0, 0);



                // Resizes the current page directly in its web view, without waiting for a
                // fragment refresh.
                readerLaunchActivity.getCurrentFragment().readerWebView.loadUrl("javascript:resizeText(16);");
                // Persists the default size as the string "16" for this user and product, and then
                // reads the settings record back.
                UserSettingDbHandler.userSettingDbHandler.insertOrUpdatePageFontsize(PersistenceManager.getLoginDetails("userName"), readerLaunchActivity.productID, "16");
                readerLaunchActivity.userSettingInfo = UserSettingDbHandler.getInstance(readerLaunchActivity).getUserSettingInfo(readerLaunchActivity.productID,
                        MagicBoxApp.loginDetails.getUserName());
            }
        });

        mPreviewDisplay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent from taking over the drag, so the preview's
                // ScrollingMovementMethod can scroll the text. Returning false lets the TextView
                // still handle the event.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        return rootView;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }


    public void init() {

        // Takes the activity from its static field, not from onAttach, so a ReaderLaunchActivity
        // must already be set before this dialog is shown.
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        seekBarBrightness = (SeekBar) rootView.findViewById(R.id.seekbar_brightness);
        seekBarFontSize = (SeekBar) rootView.findViewById(R.id.seekbar_font_size);
        btnBgWhite = (RadioButton) rootView.findViewById(R.id.background_white);
        btnBgBlack  = (RadioButton) rootView.findViewById(R.id.background_black);
        btnBgSepia = (RadioButton) rootView.findViewById(R.id.background_sepia);
        btnBgBlue = (RadioButton) rootView.findViewById(R.id.background_blue);
        btnBgGrey = (RadioButton) rootView.findViewById(R.id.background_grey);
        mReset = rootView.findViewById(R.id.textView_reset);
        mLayoutPreview = rootView.findViewById(R.id.ll_preview);
        mPreviewDisplay = rootView.findViewById(R.id.textView_preview_display);
        mPreviewDisplay.setMovementMethod(new ScrollingMovementMethod());


        btnBgWhite.setOnClickListener(this);
        btnBgBlack.setOnClickListener(this);
        btnBgSepia.setOnClickListener(this);
        btnBgBlue.setOnClickListener(this);
        btnBgGrey.setOnClickListener(this);

        // The 0 default applies when the setting is missing. The value becomes the slider's
        // progress, which the SeekBar clamps to its own range.
        brightness_value = Settings.System.getInt(PersistenceConstants.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,0);
        seekBarBrightness.setProgress(brightness_value);
        // -1 means no size has been chosen yet, so the slider starts at 6, which is size 16.
        if(readerLaunchActivity.chapterFontSize == -1)
        {
            seekBarFontSize.setProgress(6);
        }
        else
        {
            seekBarFontSize.setProgress(readerLaunchActivity.chapterFontSize-10);
        }
        // The preview panel is shown only on portrait-only layouts.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            mLayoutPreview.setVisibility(View.VISIBLE);
        } else {
            mLayoutPreview.setVisibility(View.GONE);
        }
        // Derives the preview size from the slider rather than from the activity field, so a -1
        // field still gives 16.
        mPreviewDisplay.setTextSize(seekBarFontSize.getProgress() + 10);
        // Values 0 to 4 select the matching radio button and preview colors; any other value
        // leaves nothing checked and the preview uncolored.
        if(readerLaunchActivity.bg_text_color  == 0){
            btnBgWhite.setChecked(true);
            setBgAndTextColorPreview(0);
        }
        else if(readerLaunchActivity.bg_text_color  == 1){
            btnBgBlack.setChecked(true);
            setBgAndTextColorPreview(1);
        }
        else if(readerLaunchActivity.bg_text_color  == 2)
        {
            btnBgSepia.setChecked(true);
            setBgAndTextColorPreview(2);
        }
        else if(readerLaunchActivity.bg_text_color  == 3){
            btnBgBlue.setChecked(true);
            setBgAndTextColorPreview(3);
        }else if(readerLaunchActivity.bg_text_color  == 4)
        {
            btnBgGrey.setChecked(true);
            setBgAndTextColorPreview(4);
        }
        // Runs last, after the views have been seeded from the current values.
        settingPermission();

    }

    public void settingPermission() {

        // On M and later, brightness writes need the user to grant write-settings access on the
        // system screen, which is opened for result with request code 200.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 200);
            }
        }

       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
           // If access is already granted and the system is in automatic mode, it switches to
           // manual mode, in which the SCREEN_BRIGHTNESS value written by the slider sets the
           // level.
           if (Settings.System.canWrite(getActivity())) {
               if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                   setManualBrightness();
               }
           }
       }

    }

    private int getBrightnessMode() {
        // Defaults to automatic, so a missing mode setting is also switched to manual by
        // settingPermission.
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        try {
            brightnessMode = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightnessMode;
    }

    private void setManualBrightness() {
        Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }


    @Override
    public void onClick(View v) {
        // Each choice checks its button, recolors the preview, stores the index in the activity's
        // bg_color and refreshes the active fragments to apply it.
        switch (v.getId()){
            case R.id.background_white:
                btnBgWhite.setChecked(true);
                setBgAndTextColorPreview(0);
                readerLaunchActivity.bg_color = 0;
                readerLaunchActivity.resetTextSizeAndBackGroundColorForAllActiveFragments();
                break;
            case R.id.background_black:
                btnBgBlack.setChecked(true);
                readerLaunchActivity.bg_color = 1;
                readerLaunchActivity.resetTextSizeAndBackGroundColorForAllActiveFragments();
                setBgAndTextColorPreview(1);
                break;
            case R.id.background_sepia:
                btnBgSepia.setChecked(true);
                setBgAndTextColorPreview(2);
                // Sepia is also pushed through the activity's setBgAndTextColor before the
                // refresh.
                readerLaunchActivity.setBgAndTextColor(2);
                readerLaunchActivity.bg_color = 2;
                readerLaunchActivity.resetTextSizeAndBackGroundColorForAllActiveFragments();
                break;
            case R.id.background_blue:
                btnBgBlue.setChecked(true);
                setBgAndTextColorPreview(3);
                readerLaunchActivity.bg_color = 3;
                readerLaunchActivity.resetTextSizeAndBackGroundColorForAllActiveFragments();
                break;
            case R.id.background_grey:
                btnBgGrey.setChecked(true);
                setBgAndTextColorPreview(4);
                readerLaunchActivity.bg_color = 4;
                readerLaunchActivity.resetTextSizeAndBackGroundColorForAllActiveFragments();
                break;
        }
    }

    // 0 white, 1 black, 2 sepia, 3 blue, 4 grey
    public void setBgAndTextColorPreview(int bg_color) {

        String bgColor,textColor;


        // The mask drops the alpha byte of the resolved color. For example, 0xFF123456 becomes
        // 0x123456, which is written as "#123456" and parsed back by Color.parseColor as an opaque
        // color. The %06x form pads with leading zeros, so 0xFF000000 gives "#000000".
        switch (bg_color) {
            case 0:
                bgColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(),R.color.white) & 0x00ffffff);
                textColor = String.format("#%06x", ContextCompat.getColor(getActivity(),R.color.black) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(textColor));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(bgColor));
                break;
            case 1:
                bgColor = String.format("#%06x", ContextCompat.getColor(getActivity(),R.color.black) & 0x00ffffff);
                textColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(),R.color.white) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(textColor));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(bgColor));

                break;
            case 2:
                bgColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(),R.color.colorSepia) & 0x00ffffff);
                textColor =   String.format("#%06x", ContextCompat.getColor(getActivity(),R.color.black) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(textColor));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(bgColor));

                break;
            case 3:
                bgColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(),R.color.colorBlue) & 0x00ffffff);
                textColor =  "#" + Integer.toHexString(ContextCompat.getColor(getActivity(),R.color.white) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(textColor));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(bgColor));

                break;
            case 4:
                bgColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(),R.color.colorGrey) & 0x00ffffff);
                textColor =  "#" + Integer.toHexString(ContextCompat.getColor(getActivity(),R.color.white) & 0x00ffffff);
                mPreviewDisplay.setTextColor(Color.parseColor(textColor));
                mPreviewDisplay.setBackgroundColor(Color.parseColor(bgColor));

                break;

        }
    }


}
