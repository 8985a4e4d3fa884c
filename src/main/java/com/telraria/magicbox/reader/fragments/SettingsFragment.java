/*
 * Shows the reader's settings as a dialog, where the user picks a one-page or two-page view, turns
 * three read-aloud switches on or off, and can reset them all to their defaults. onAttach binds
 * the host activity as the callback, and onCreateView inflates the layout and calls init. init
 * finds the views, restores their state from static fields, and attaches the switch listeners;
 * onCreateView then wires the page-view and reset listeners. Switch values live in static
 * ReaderConstants fields, and AppConstants.isResetClicked is the static flag that enables reset.
 * Page-view changes take effect at once through ReaderMenuHelper1.changePageView, while switch
 * values go to the host only through callBackSettingCount in onDestroy.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.CallBackSetting;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;

public class SettingsFragment extends DialogFragment {
   
   /**
    * These switches mirror the static flags isTurnPageAutoSMIL, isHighlightWordSMIL and
    * isShowHotspots in ReaderConstants, and their listeners write each change straight back to
    * those flags.
    */
   private SwitchCompat switchTurnPageAutoSMIL,switchHighlightWordSMIL;
    private FrameLayout mLayout;
    public TextView mReset;
    private TextView mSettings;
    /**
     * The two toggles work as an exclusive pair, and when both are unchecked the page view is
     * changed with mode 0.
     */
    private ToggleButton mOnePageToggleButton, mTwoPageToggleButton;
    public LinearLayout mPageViewLayout;
    /**
     * Taken from the static ReaderLaunchActivity.readerLaunchActivity in init, not from the
     * activity passed to onAttach, so that static must be set before the view is created.
     */
    public ReaderLaunchActivity readerLaunchActivity;

    /**
     * Set in onAttach from the host activity; onAttachFragment replaces it with any child
     * fragment, and it is read only in onDestroy.
     */
    public CallBackSetting callback;
private SwitchCompat switchShowHotspots;

    public LinearLayout layoutHotspot;
    private View rootView;

    /**
     * Holds the instance most recently made by newInstance, and each call replaces it.
     */
    public static SettingsFragment settingsDialogFragInstance = null;

    public static SettingsFragment newInstance() {
         settingsDialogFragInstance = new SettingsFragment();
        return settingsDialogFragInstance;
    }

    /**
     * Set only when onAttach receives an Activity; onStart and onCreateView read it without a null
     * check.
     */
    public Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("first", "on create");
        // Drops the dialog title bar and applies the platform's light dialog-alert theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // For a context that is not an Activity, both activity and callback keep their earlier
        // values.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            Log.e("first", "on attach");
            if (!(activity instanceof CallBackSetting)) {
                // Stops at attach time if the host cannot receive the settings callback, so the
                // failure does not wait until onDestroy.
                throw new RuntimeException(activity.getClass().getSimpleName()
                        + " must implement Callback");
            }

            callback = (CallBackSetting) activity;
        }

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Unchecked cast, so every child fragment attached here must implement CallBackSetting or
        // a ClassCastException is thrown.
        callback = (CallBackSetting) childFragment;
    }

    @Override
    public void onStart() { super.onStart();
        // The density id comes back as a string, which is why the checks below compare it with
        // String.valueOf of an int.
        final String density = AppUtil.getDeviceDensityId();
        Log.d("Display :", activity.getResources().getInteger(R.integer.SETTINGS_WIDTH)+ " Density :" + density);
        // Density ids 5, 4 and 6 get the fixed settings width
        if (density.equals(String.valueOf(5)) || density.equals(String.valueOf(4))) {
            // There is no dialog when the fragment is embedded rather than shown, so resizing is
            // skipped; for other density ids the theme's default size stays in place.
            if(getDialog() == null) return;
            int width = activity.getResources().getInteger(R.integer.SETTINGS_WIDTH);
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        } else if (density.equals(String.valueOf(6))){
            if(getDialog() == null) return;
            int width = activity.getResources().getInteger(R.integer.SETTINGS_WIDTH);
            getDialog().getWindow().setLayout(width   , WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootView = inflater.inflate(R.layout.settings_fragment, container, false);
        // init must run before the listeners below, since it assigns every view they use.
        init();

        // Set backgroundcolor & transparent colour
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) && getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
              final Window window = getDialog().getWindow();
              WindowManager.LayoutParams wlp = window.getAttributes();
                
              TypedValue tv = new TypedValue();
              int actionBarHeight = 0;
              activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
              // The actionBarSize theme attribute resolves to a dimension resource, which is then
              // read in pixels.
              actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId); 
              wlp.x = 75;
              // With TOP|RIGHT gravity these offsets are measured inward from the right and top
              // edges; for example, an action bar 168 px tall puts the dialog 146 px down and 75
              // px in from the right.
              wlp.y = (actionBarHeight - 22);
              window.setGravity(Gravity.TOP | Gravity.RIGHT);
              window.setAttributes(wlp);
        }

        // For page view setting
            mOnePageToggleButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Any manual page-view tap arms the reset link.
                    AppConstants.isResetClicked = true;
                    // The click arrives after the toggle has already flipped its own state, so
                    // clearing the other toggle here keeps the pair exclusive.
                    mTwoPageToggleButton.setChecked(false);
                }
            });

            mTwoPageToggleButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AppConstants.isResetClicked = true;
                    mOnePageToggleButton.setChecked(false);
                }
            });

            mOnePageToggleButton
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     final boolean isChecked) {
                            // This checked-change listener, not the click listener, applies the
                            // page view, and it also fires for setChecked calls made in code, such
                            // as those made by reset.
                            if (isChecked) {
                                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon", false);
                                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon", true);
                                // If the two-page toggle was checked, this fires its listener,
                                // which calls changePageView with 0; the next line runs
                                // afterwards, so the final mode is one-page.
                                mTwoPageToggleButton.setChecked(false);
                                // The toggle's view id is passed as the mode selector; an uncheck
                                // passes 0.
                                ReaderMenuHelper1.changePageView(readerLaunchActivity, R.id.toggleButton_one_page);
                            } else {
                                // This set up is done when user manually cancel
                                // the page view setting
                                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon", false);
                                ReaderMenuHelper1.changePageView(readerLaunchActivity,0);
                            }
                            // Turns ReaderLaunchActivity.enableSetting off and back on 10000 ms
                            // (10 s) later through a Handler on the current thread's looper; only
                            // the one-page toggle does this.
                            ReaderLaunchActivity.enableSetting = false;
                            new Handler().postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    ReaderLaunchActivity.enableSetting = true;
                                }
                            }, 10000);
                        
                        }

                    });

            mTwoPageToggleButton
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                final boolean isChecked) {
                            if (isChecked) {
                                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon", false);
                                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon", true);
                                // Unchecking the one-page toggle fires its listener (mode 0 and a
                                // 10 s enableSetting lockout) before the next line applies
                                // two-page mode.
                                mOnePageToggleButton.setChecked(false);
                                ReaderMenuHelper1.changePageView(readerLaunchActivity, R.id.toggleButton_two_page);
                            } else {
                                // This set up is done when user manually cancel
                                // the page view setting
                                readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon", false);
                                ReaderMenuHelper1.changePageView(readerLaunchActivity,0);
                            }
                        }

                    });

            mReset.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Reset does nothing until a toggle or switch has been touched since the last
                    // reset.
                    if (AppConstants.isResetClicked) {
                        
                        // Each toggle that was checked fires its checked-change listener here, so
                        // changePageView may run with 0 more than once before the explicit call
                        // below.
                        mOnePageToggleButton.setChecked(false);
                        mTwoPageToggleButton.setChecked(false);
                        
                        readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon",false);
                        readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon",false);
                        ReaderMenuHelper1.changePageView(readerLaunchActivity, 0);
                        
                        // The defaults are written to the statics first; the setChecked calls
                        // below then fire the switch listeners, which write the same values and
                        // set isResetClicked to true again.
                        ReaderConstants.isTurnPageAutoSMIL = true;
                        ReaderConstants.isShowHotspots = true;
                        ReaderConstants.isHighlightWordSMIL = true;
                        
                        switchTurnPageAutoSMIL.setChecked(true);
                        switchHighlightWordSMIL.setChecked(true);
                        switchShowHotspots.setChecked(true);
                        
                        // Cleared only after the switch listeners have re-armed it, so reset stays
                        // disabled until the next real change.
                        AppConstants.isResetClicked = false;
                        
                        switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
                    }
                }
            });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       AppLogs.e("Setting Fragment isTurnPageAutoSMIL :"+ReaderConstants.isTurnPageAutoSMIL+"isHighlightWordSMIL :"+ReaderConstants.isHighlightWordSMIL+"isShowHotspots :"+ReaderConstants.isShowHotspots);
           try {
           
               // The switch values leave the fragment only here; an exception, such as a null
               // callback when the fragment was never attached to an Activity, is printed and
               // swallowed.
               callback.callBackSettingCount(ReaderConstants.isTurnPageAutoSMIL,ReaderConstants.isHighlightWordSMIL,ReaderConstants.isShowHotspots);
             
                 }catch (Exception e){
                     e.printStackTrace();
                 }

      }

    public void init() {

        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        mReset = (TextView) rootView.findViewById(R.id.textView_reset);
        mSettings = (TextView) rootView
                .findViewById(R.id.textView_settings);

        try {
            // The header's normal background color is reused as text color; a missing "Header"
            // entry, a null or an unparsable color string is caught, and the default colors
            // remain.
            String headerTextColor = ReaderThemeParser.themeDict.get("Header").getBackgroundColor().getNormalColor();
            mReset.setTextColor(Color.parseColor(headerTextColor));
            mSettings.setTextColor(Color.parseColor(headerTextColor));
        } catch (Exception e) {
            e.printStackTrace();
        }

      
        mLayout = (FrameLayout) rootView.findViewById(R.id.frameLayout);
        mPageViewLayout  = (LinearLayout) rootView.findViewById(R.id.ll_main_page_view);
        mOnePageToggleButton = (ToggleButton) rootView.findViewById(R.id.toggleButton_one_page);
        mTwoPageToggleButton = (ToggleButton) rootView.findViewById(R.id.toggleButton_two_page);

        // Both icons start in the off state; the switch on pageViewMode at the end of init turns
        // on the one that applies.
        readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon",false);
        readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon",false);

        // For SMIL
        switchTurnPageAutoSMIL = (SwitchCompat) rootView.findViewById(R.id.switch_turnPageAuto);
        switchHighlightWordSMIL = (SwitchCompat) rootView.findViewById(R.id.switch_highlightWord);
        switchShowHotspots = (SwitchCompat) rootView.findViewById(R.id.switch_showHotspots);
        layoutHotspot = (LinearLayout) rootView.findViewById(R.id.ll_empty);

        // The hotspot row is shown only when the database reports SMIL content for the current
        // productID.
        if(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).isSMILPresent(readerLaunchActivity.productID)){
            layoutHotspot.setVisibility(View.VISIBLE);
        }else{
            layoutHotspot.setVisibility(View.GONE);
        }
        
        // Check and set whether current book is reflowabe or fixed
        if (readerLaunchActivity.isReflowable) {
            mPageViewLayout.setVisibility(View.GONE);
        } else {
            mPageViewLayout.setVisibility(View.VISIBLE);
        }
        
        // Check and set particular layout 
        if (readerLaunchActivity.pageViewType.equalsIgnoreCase("none")) {
            mPageViewLayout.setVisibility(View.GONE);
        } else if (readerLaunchActivity.pageViewType.equalsIgnoreCase("portrait") 
                   || readerLaunchActivity.pageViewType.equalsIgnoreCase("landscape")
                   || readerLaunchActivity.pageViewType.equalsIgnoreCase("both")){
            mPageViewLayout.setVisibility(View.GONE);
        }

        // On the first opening all three switches default to on, and the flag is cleared so later
        // openings restore from the statics; both branches run before the listeners are attached,
        // so restoring does not arm reset.
        if (ReaderConstants.INITIALIZE_FIRST_TIME_OF_SETTING) {
         
            switchTurnPageAutoSMIL.setChecked(true);
            switchHighlightWordSMIL.setChecked(true);
            switchShowHotspots.setChecked(true);
            
            ReaderConstants.isTurnPageAutoSMIL = true;
            ReaderConstants.isHighlightWordSMIL = true;
            ReaderConstants.isShowHotspots = true;
            ReaderConstants.INITIALIZE_FIRST_TIME_OF_SETTING = false;
            switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
        } else {
            // Restores the values left by the last change or reset.
            switchTurnPageAutoSMIL.setChecked(ReaderConstants.isTurnPageAutoSMIL);
            switchHighlightWordSMIL.setChecked(ReaderConstants.isHighlightWordSMIL);
            switchShowHotspots.setChecked(ReaderConstants.isShowHotspots);
            
           
            if(ReaderConstants.isTurnPageAutoSMIL){
                switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
            }else{
                switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
            }
            
        }

        // Switch change listner.
        switchTurnPageAutoSMIL.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        // Every change arms reset and updates the static flag at once, but the
                        // host learns of it only in onDestroy.
                        AppConstants.isResetClicked = true;
                        ReaderConstants.isTurnPageAutoSMIL = isChecked;
                        
                        if(isChecked){
                            switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
                        }else{
                            switchTurnPageAutoSMIL.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_READER_SETTING_READ_ALOUD_TURN_PAGE_LABEL));
                        }

                    }
                });

        switchHighlightWordSMIL.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        // Same pattern as the turn-page switch: arm reset and store the new value.
                        AppConstants.isResetClicked = true;
                        ReaderConstants.isHighlightWordSMIL = isChecked;
                    }
                });

        switchShowHotspots.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern: arm reset and store the new value.
                AppConstants.isResetClicked = true;
                ReaderConstants.isShowHotspots = isChecked;
            }
         });
        
        // On portrait-only devices the frame layout and the settings title are hidden.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            mLayout.setVisibility(View.GONE);
            mSettings.setVisibility(View.GONE);
        }
        
        // Modes 0, 1 and 2 mean no page view, one-page and two-page, and any other value leaves
        // the toggles as they are. The toggles' checked-change listeners are attached only after
        // init returns, so this restore does not call changePageView.
        switch (ReaderLaunchActivity.pageViewMode) {
        case 0:
            mOnePageToggleButton.setChecked(false);
            mTwoPageToggleButton.setChecked(false);
            readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon",false);
            readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon",false);
            break;
        case 1:
            mOnePageToggleButton.setChecked(true);
            // Only the selected toggle's icon is switched on; the other keeps the off state set
            // earlier in init.
            readerLaunchActivity.readerThemeParser.setUpReaderSetting(mOnePageToggleButton, "Reader_One_PageView_Icon",true);
            break;
        case 2:
            mTwoPageToggleButton.setChecked(true);
            readerLaunchActivity.readerThemeParser.setUpReaderSetting(mTwoPageToggleButton, "Reader_Two_PageView_Icon",true);
            break;
        default:
            break;
        }
    }
}
