/*
 * Shows a microphone recorder popup over either a reader activity or an assignment fragment,
 * writes the take to a per-user folder, and for kept takes hands the file to the host's player
 * dialog (the reader activity also stores a database record when not recording for an assessment).
 * One of the two getAudioRecorder overloads must run first: it stores the context fields, derives
 * the maximum length, inflates and binds the views, shows the window, and wires the listeners.
 * Checking the checkbox calls startAudioRecording, which starts a MediaRecorder and an AudioTimer.
 * Unchecking, the close button, an outside tap, closeDialog, cancelAudioRecording or the timer
 * reaching its limit all end in stopAudiorecording. Whichever of readerActivity or
 * mAssignmentFragment is set decides which host receives the result, and audioName is static, so
 * it is shared by every instance.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ReaderPageAudioRecorder {

    /**
     * Non-null only from creation in startAudioRecording until stopAudiorecording or a failed
     * prepare/start; a null value makes stopAudiorecording treat the take as not kept.
     */
    private android.media.MediaRecorder mediaRecorder;
    public Chronometer cmRecordTimer;
    public ImageButton closeImageButton;
    /**
     * Full path of the latest output file, built in startAudioRecording and handed to the host's
     * player dialog.
     */
    public  String audioFileSystemPath;
    /**
     * Static, so the last getAudioRecorder call on any instance sets the name every instance uses
     * for its file and for the stored local path.
     */
    public static String audioName;
    public CheckBox startStopAudioRecordingCheckBox;
    public TextView recordingTextView;
    public Button submitRecButton;
    private RelativeLayout submitButtonLayout;

    /**
     * Set to null after a finished take or when the timer fires, so handlers that run later cannot
     * reach this window.
     */
    public PopupWindow recorderPopupWindow;
    private LayoutInflater layoutInflater;
    private View readerAudioRecorderPopupView;
    /**
     * Set only by the activity overload; stopAudiorecording and AudioTimer use its being null to
     * route work to mAssignmentFragment instead.
     */
    private ReaderLaunchActivity readerActivity;
    /**
     * Folder chosen by initAudioFilePathForUser; both the recorder output and the database record
     * path are built from it.
     */
    private String audioFilePath;
    private String productID;
    private String objectID;
    private String pageTitle;

    /**
     * Keys read from this map are "recDuration", "hotSpotID" and "transactionId"; it must not be
     * null, because both overloads call get on it at once.
     */
    public HashMap<String, String> teacherRecInfoHashMap;
    private String recordingType;
    private String mAssessmentId;

    /**
     * Count of AudioTimer ticks for the current take, reset to 0 in stopAudiorecording.
     */
    private int timerCount;
    /**
     * Limit in one-second ticks. The first tick runs at time 0, so the default of 122 ends the
     * take about 121 seconds after it starts.
     */
    private int audioRecMaxLength = 2*60+2;// 2mins
    private Timer audioRecTimer;
    private String recDuration;

    /**
     * mParent receives taps outside the content and discards the take; mMainLayout has an empty
     * click handler so that taps on the content are consumed there.
     */
    LinearLayout mParent, mMainLayout;

    /**
     * Activity overload: stores context, derives the limit, prepares the folder and views, shows
     * the window (full screen for assessments, otherwise a draggable wrap-content panel) and wires
     * the handlers. It returns the shown window; the dismiss listener later clears the activity's
     * references to it.
     */
    public PopupWindow getAudioRecorder(View parentView, ReaderLaunchActivity activity, String productID, String audioName, String objID, String recType, HashMap<String, String> hashMap, String _pageTitle, boolean isComingFromAssessment, String assessmentId, String recAudioDuration){
        readerActivity = activity;
        objectID = objID;
        recordingType = recType;
        teacherRecInfoHashMap = hashMap;
        pageTitle = _pageTitle;
        // This must be set before initAudioFilePathForUser, because the flag picks the assessment
        // folder.
        isComingFromAssessmentRecording = isComingFromAssessment;
        mAssessmentId = assessmentId;
        recDuration = teacherRecInfoHashMap.get("recDuration");
        // For assessments the duration is in seconds: "60" gives 62 ticks. A null or unparsable
        // value is only logged and leaves the previous limit in place.
        if(isComingFromAssessmentRecording){
            try {
                audioRecMaxLength = Integer.valueOf(recAudioDuration) + 2;
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else{
            // Outside assessments the map value is in minutes: "3" gives 3*60+2 = 182 ticks. A
            // non-numeric value throws out of this method.
            if(recDuration!=null && !recDuration.equals("")){
                audioRecMaxLength = Integer.valueOf(recDuration)*60+2;
            }
        }
        // The layout is inflated with no parent; the PopupWindow becomes its container.
        layoutInflater = (LayoutInflater)activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        readerAudioRecorderPopupView = layoutInflater.inflate(R.layout.audio_recorder_popup,null);

        // The folder must exist before any take is written, and initView must run before the
        // visibility calls below use submitButtonLayout.
        initAudioFilePathForUser(productID);
        initView();
        // Only teacher recordings show the submit controls here.
        if(recordingType.equals(activity.TEACHER_AUDIO_REC)){
            submitButtonLayout.setVisibility(View.VISIBLE);
            submitRecButton.setVisibility(View.VISIBLE);
        }else {
            submitButtonLayout.setVisibility(View.GONE);
            submitRecButton.setVisibility(View.GONE);
        }

        // Assessment takes get a full-screen window and always show the submit layout, overriding
        // the branch above.
        if(isComingFromAssessmentRecording){
            recorderPopupWindow = new PopupWindow(readerAudioRecorderPopupView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
            submitButtonLayout.setVisibility(View.VISIBLE);
        }else {
            recorderPopupWindow = new PopupWindow(readerAudioRecorderPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The y offset is 140 dp plus an API-dependent gap resource, converted to pixels; for
        // example, a resource value of 20 gives 160 dp. The x offsets 50 (landscape) and 10 are
        // raw pixels, and Chromebooks use x 0 and a plain 140 dp.
        if(isComingFromAssessmentRecording) {
            if(AppUtil.isChromebookEnvironment()){
                recorderPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, (int) com.telraria.magicbox.common.util.AppUtil.convertDpToPixel(140f, activity));
            } else if (readerActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                int gap = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    gap = activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                }
                gap = 140 + gap;
                recorderPopupWindow.showAtLocation(parentView, Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel(gap, activity));
            } else {
                int gap = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    gap = activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                }
                gap = 140 + gap;
                recorderPopupWindow.showAtLocation(parentView, Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel(gap, activity));
            }
        }else{
            // Outside assessments, an exception from showing the window is only logged, and the
            // listeners are still wired below.
            try {
                if(AppUtil.isChromebookEnvironment()){
                    recorderPopupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.RIGHT, 0, (int) com.telraria.magicbox.common.util.AppUtil.convertDpToPixel(140f, activity));
                } else if (readerActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int gap = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        gap = activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                    }
                    gap = 140 + gap;
                    recorderPopupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel(gap, activity));
                } else {
                    int gap = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        gap = activity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
                    }
                    gap = 140 + gap;
                    recorderPopupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel(gap, activity));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Only the floating, wrap-content panel is draggable; the full-screen assessment window is
        // not.
        if(!isComingFromAssessmentRecording) {
            readerAudioRecorderPopupView.setOnTouchListener(new PopupDragUtility(readerActivity, recorderPopupWindow));
        }
        // The static field is read again when the checkbox is toggled, not captured here.
        ReaderPageAudioRecorder.audioName = audioName;
        this.productID = productID;
        // Checking starts a take. Unchecking finishes it with keep=true: dismiss first, which
        // fires the dismiss listener, then stop and save, then drop the window reference.
        startStopAudioRecordingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The chronometer is reset here and again in startAudioRecording once prepare
                    // succeeds.
                    cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                    cmRecordTimer.start();
                    recordingTextView.setVisibility(View.VISIBLE);
                    startStopAudioRecordingCheckBox.setText(R.string.recorder_finish_recording);
                    startAudioRecording(ReaderPageAudioRecorder.audioName);
                } else {
                    recorderPopupWindow.dismiss();
                    cmRecordTimer.stop();
                    cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                    try {
                        stopAudiorecording(true);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    recorderPopupWindow = null;
                }
            }
        });

        // Close discards the take: stopAudiorecording(false) skips the database insert and the
        // player, but the file already written is not deleted here.
        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recorderPopupWindow.dismiss();
                cmRecordTimer.stop();
                cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                try {
                    stopAudiorecording(false);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        // Any dismissal clears the activity's references to the window and to this recorder.
        recorderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                readerActivity.audioRecPopupWindow = null;
                readerActivity.readerAudioRecorder = null;
            }
        });
        // In assessments, a tap on the full-screen parent outside the content discards the take in
        // the same way as the close button.
        if(isComingFromAssessmentRecording){
            mMainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            mParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recorderPopupWindow.dismiss();
                    cmRecordTimer.stop();
                    cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                    try {
                        stopAudiorecording(false);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }

        return  recorderPopupWindow;
    }

    /**
     * Fragment overload: the same flow, but the window is always full screen and centered,
     * outside-tap handlers are always wired, and readerActivity stays null. Because of that, no
     * permission check runs in startAudioRecording, and results go to the fragment.
     */
    public PopupWindow getAudioRecorder(View parentView, AssignmentFragment fragment, String productID, String audioName, String objID, String recType, HashMap<String, String> hashMap, boolean isComingFromAssessment, String assessmentId, String recAudioDuration){
        mAssignmentFragment = fragment;
        objectID = objID;
        recordingType = recType;
        teacherRecInfoHashMap = hashMap;
        isComingFromAssessmentRecording = isComingFromAssessment;
        mAssessmentId = assessmentId;
        // The limit is derived as in the activity overload: seconds for assessments, minutes
        // otherwise.
        recDuration = teacherRecInfoHashMap.get("recDuration");
        if(isComingFromAssessmentRecording){
            try {
                audioRecMaxLength = Integer.valueOf(recAudioDuration) + 2;
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }else{
            if(recDuration!=null && !recDuration.equals("")){
                audioRecMaxLength = Integer.valueOf(recDuration)*60+2;
            }
        }
        layoutInflater = (LayoutInflater)fragment.getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        readerAudioRecorderPopupView = layoutInflater.inflate(R.layout.audio_recorder_popup,null);

        // The window is created before the views are bound; nothing in initView depends on it.
        recorderPopupWindow = new PopupWindow(readerAudioRecorderPopupView, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);
        initAudioFilePathForUser(productID);
        initView();
        if(recordingType.equals(fragment.TEACHER_AUDIO_REC)){
            submitButtonLayout.setVisibility(View.VISIBLE);
            submitRecButton.setVisibility(View.VISIBLE);
        }else {
            submitButtonLayout.setVisibility(View.GONE);
            submitRecButton.setVisibility(View.GONE);
        }
        // Assessments always show the submit layout, whatever the recording type.
        if(isComingFromAssessmentRecording){
            submitButtonLayout.setVisibility(View.VISIBLE);
        }
        // Offsets follow the activity overload's rules, always with Gravity.CENTER.
        if (AppUtil.isChromebookEnvironment())
        {
            recorderPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, (int) AppUtil.convertDpToPixel(140f, fragment.getActivity()));
        } else if (fragment.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            int gap = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                gap = fragment.getActivity().getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
            }
            gap = 140 + gap;
            recorderPopupWindow.showAtLocation(parentView, Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel(gap, fragment.getActivity()));
        } else {
            int gap = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                gap = fragment.getActivity().getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP);
            }
            gap = 140 + gap;
            recorderPopupWindow.showAtLocation(parentView, Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel(gap, fragment.getActivity()));
        }

        // Dragging is attached only outside assessments, even though this window always fills the
        // screen.
        if(!isComingFromAssessmentRecording) {
            readerAudioRecorderPopupView.setOnTouchListener(new PopupDragUtility(fragment, recorderPopupWindow));
        }
        ReaderPageAudioRecorder.audioName = audioName;
        this.productID = productID;
        // The toggle behaves as in the activity overload; a kept take ends in the fragment's
        // player dialog.
        startStopAudioRecordingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                    cmRecordTimer.start();
                    recordingTextView.setVisibility(View.VISIBLE);
                    startStopAudioRecordingCheckBox.setText(R.string.recorder_finish_recording);
                    startAudioRecording(ReaderPageAudioRecorder.audioName);
                } else {
                    recorderPopupWindow.dismiss();
                    cmRecordTimer.stop();
                    cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                    try {
                        stopAudiorecording(true);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    recorderPopupWindow = null;
                }
            }
        });

        closeImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recorderPopupWindow.dismiss();
                cmRecordTimer.stop();
                cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                try {
                    stopAudiorecording(false);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        // Dismissal clears the fragment's references to the window and to this recorder.
        recorderPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fragment.audioRecPopupWindow = null;
                fragment.readerAudioRecorder = null;
            }
        });
        // An empty handler makes the content clickable, so taps on it are not treated as outside
        // taps.
        mMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorderPopupWindow.dismiss();
                cmRecordTimer.stop();
                cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                try {
                    stopAudiorecording(false);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        return  recorderPopupWindow;
    }

    /**
     * Discards the current take without dismissing the window; the popup stays visible.
     */
    public void cancelAudioRecording()
    {
        cmRecordTimer.stop();
        cmRecordTimer.setBase(SystemClock.elapsedRealtime());
        try {
            stopAudiorecording(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Selects the assessment folder, the timestamp file name and the window size, and skips the
     * database insert in stopAudiorecording.
     */
    boolean isComingFromAssessmentRecording;
    /**
     * Set only by the fragment overload; it is used when readerActivity is null.
     */
    private AssignmentFragment mAssignmentFragment;
    /**
     * Binds the widgets of the inflated popup; it must run after inflation and before any listener
     * or visibility call.
     */
    private void initView(){
        cmRecordTimer = (Chronometer) readerAudioRecorderPopupView.findViewById(R.id.cmtimeaudiorecord);
        closeImageButton = (ImageButton) readerAudioRecorderPopupView.findViewById(R.id.ply_close_btn);
        startStopAudioRecordingCheckBox = (CheckBox) readerAudioRecorderPopupView.findViewById(R.id.startStopRecordChkBox);
        recordingTextView = (TextView) readerAudioRecorderPopupView.findViewById(R.id.recordingText);
        submitRecButton = (Button) readerAudioRecorderPopupView.findViewById(R.id.submitRecButton);
        submitButtonLayout = (RelativeLayout)readerAudioRecorderPopupView.findViewById(R.id.submitButtonLayout);
        mParent = (LinearLayout) readerAudioRecorderPopupView.findViewById(R.id.parent);
        mMainLayout = (LinearLayout) readerAudioRecorderPopupView.findViewById(R.id.main_layout);
    }

    /**
     * Builds an INSERT record for a new take. Page recordings get resource type "1" and all other
     * types get "2". The transaction ID is first set to an empty string and then overwritten with
     * the map's "transactionId", which may be null. The local path is built from the folder and
     * the static audioName.
     */
    private ContentAudioPageDataBean setBeanInfoData(){
        ContentAudioPageDataBean pageDataBean = new ContentAudioPageDataBean();
        pageDataBean.setActionType("INSERT");
        pageDataBean.setFileChecksum("");
        pageDataBean.setFileDownloadPath("");
        pageDataBean.setFileLocalPath(audioFilePath+"/"+audioName+".wav");
        pageDataBean.setIsDirty("false");
        pageDataBean.setObjectID(objectID);
        pageDataBean.setPageTitle(pageTitle);
        pageDataBean.setProductID(productID);
        if(recordingType.equals(readerActivity.PAGE_AUDIO_REC)){
            pageDataBean.setResourceType("1");
        }else{
            pageDataBean.setResourceType("2");
        }

        pageDataBean.setTransactionID("");
        pageDataBean.setUserID(MagicBoxApp.loginDetails.getUserName());
        pageDataBean.setHotspotId(teacherRecInfoHashMap.get("hotSpotID"));
        pageDataBean.setTransactionID(teacherRecInfoHashMap.get("transactionId"));
        pageDataBean.setStatus("NOTSUBMIT");
        pageDataBean.setIsSubmitted("false");
        return pageDataBean;
    }

    /**
     * Folder layout is <external Downloads>/.MagicFolder/content/en/<productID>/userdata/, then
     * <assessmentId>/ for assessments, then <user>/audio. For example, product "p1" and user "u"
     * give .../userdata/u/audio. The result of mkdirs is not checked.
     */
    private void initAudioFilePathForUser(String productID)
    {
        if(isComingFromAssessmentRecording){
            audioFilePath = MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/.MagicFolder/content/en/"+productID+"/userdata/"+mAssessmentId+"/"+MagicBoxApp.loginDetails.getUserName()+"/audio";
            File mediaStorageDir = new File(audioFilePath);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();}

        }else{
            audioFilePath = MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/.MagicFolder/content/en/"+productID+"/userdata/"+MagicBoxApp.loginDetails.getUserName()+"/audio";
            File mediaStorageDir = new File(audioFilePath);
            if (! mediaStorageDir.exists()){
                mediaStorageDir.mkdirs();
            }
        }
    }

    /**
     * Request code passed to requestPermissions; the grant result is delivered to the activity.
     */
    public final static int CONTENT_REC = 15550;
    public final static int REQUEST_ID_AUDIO_PERMISSIONS = 1;

    /**
     * Starts the one-second timer and a MediaRecorder that writes into audioFilePath. Without
     * microphone permission on the activity path, it requests the permission and returns before
     * creating either the timer or the recorder.
     */
    public void startAudioRecording(String audioFileName) {

        if(readerActivity!=null) {
            if (ActivityCompat.checkSelfPermission(readerActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(readerActivity, new String[]{Manifest.permission.RECORD_AUDIO}, CONTENT_REC);
                return;
            }
        }

        // The timer starts before prepare. If prepare or start fails, it still ticks, and at the
        // limit stopAudiorecording finds mediaRecorder null and keeps nothing.
        AudioTimer audioRecTimerTask = new AudioTimer();
        audioRecTimer = new Timer();

        if(isComingFromAssessmentRecording) {
            audioRecTimer.scheduleAtFixedRate(audioRecTimerTask, 0, 1000);
            // Assessment takes ignore the given name and use the current time in milliseconds, so
            // each take gets a new file.
            audioFileName = ""+System.currentTimeMillis();
        }else{
            audioRecTimer.scheduleAtFixedRate(audioRecTimerTask, 0, 1000);
        }
        audioFileSystemPath = audioFilePath + "/" + audioFileName + ".wav";
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, output file, encoder, then
        // prepare, then start.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(audioFileSystemPath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try{
            mediaRecorder.prepare();
            // The chronometer is reset here so the displayed time starts together with the
            // recorder.
            cmRecordTimer.setBase(SystemClock.elapsedRealtime());
            cmRecordTimer.start();
            mediaRecorder.start();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
        }

    }

    /**
     * The argument decides whether the take is kept. If true and a recorder is running, it is saved
     * for the reader, and the player dialog is shown. Otherwise, only the timers and recorder are
     * shut down.
     */
    public void stopAudiorecording(boolean isAudioRecSucessfull) throws Exception{
        // With no recorder, for example when closing before any start or after a failed prepare,
        // nothing is saved or played.
        if (mediaRecorder == null) {
            isAudioRecSucessfull = false;
        }
        // Cancelling the timer stops AudioTimer from calling this again, and resetting the count
        // prepares the next take.
        if(audioRecTimer!=null){
            audioRecTimer.cancel();
        }
        timerCount = 0;
        cmRecordTimer.stop();
        cmRecordTimer.setBase(SystemClock.elapsedRealtime());
        // Records are stored only outside assessments, and before the recorder is stopped. Any
        // exception is logged so that the recorder is still released below.
        try{
            if(!isComingFromAssessmentRecording) {
                if (isAudioRecSucessfull && recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {

                    // Adding the object ID lets checkAudioPlayButtonVisibility find a recording
                    // for this page.
                    AudioAnnotationsDBHandler.getInstance(readerActivity).insertPageAudioData(setBeanInfoData());
                    readerActivity.audioPageDataBeansArrayList.add(objectID);
                    readerActivity.checkAudioPlayButtonVisibility();
                } else if (isAudioRecSucessfull && recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {

                    // Teacher takes are keyed by hotSpotID; the map entry receives a second,
                    // separately built record.
                    AudioAnnotationsDBHandler.getInstance(readerActivity).insertTeacherAudioData(setBeanInfoData());
                    readerActivity.audioTeacherRecDataBeansArrayList.add(teacherRecInfoHashMap.get("hotSpotID"));
                    readerActivity.teacherRecDataMap.put(teacherRecInfoHashMap.get("hotSpotID"), setBeanInfoData());
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // The finally block resets and releases the recorder even when stop throws, which
        // MediaRecorder does if no audio was captured. The outer catch only logs.
        try{
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.stop();
                } finally {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        }catch (Exception ex1){
            ex1.printStackTrace();
        }
        // A kept take opens the host's player with the written file. Page recordings clear the
        // host's hotSpotID and teacher recordings set it from the map. Assessment takes are routed
        // here too.
        if(readerActivity!=null) {
            if (readerActivity != null && isAudioRecSucessfull && recordingType.equals(readerActivity.PAGE_AUDIO_REC)) {
                readerActivity.hotSpotID = "";
                readerActivity.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
            } else if (readerActivity != null && isAudioRecSucessfull && recordingType.equals(readerActivity.TEACHER_AUDIO_REC)) {
                readerActivity.hotSpotID = teacherRecInfoHashMap.get("hotSpotID");
                readerActivity.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
            }
        }else{
            if (mAssignmentFragment != null && isAudioRecSucessfull && recordingType.equals(mAssignmentFragment.PAGE_AUDIO_REC)) {
                mAssignmentFragment.hotSpotID = "";
                mAssignmentFragment.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
            } else if (mAssignmentFragment != null && isAudioRecSucessfull && recordingType.equals(mAssignmentFragment.TEACHER_AUDIO_REC)) {
                mAssignmentFragment.hotSpotID = teacherRecInfoHashMap.get("hotSpotID");
                mAssignmentFragment.showAudioPlayerDialog(audioFileSystemPath, objectID, audioName, recordingType, teacherRecInfoHashMap);
            }
        }
    }
    /**
     * Public form of the close button for hosts: dismiss, then discard the take.
     */
    public void closeDialog() {
        recorderPopupWindow.dismiss();
        cmRecordTimer.stop();
        cmRecordTimer.setBase(SystemClock.elapsedRealtime());
        try {
            stopAudiorecording(false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    // Counts recorded seconds and finishes the recording once the maximum length is reached
    class AudioTimer extends TimerTask {
        @Override
        public void run() {

            // Runs on the Timer's own thread, once per second, starting immediately.
            timerCount++;
            System.out.println("timerCount  " + timerCount);
            // Equality makes the finish run once; stopAudiorecording cancels the timer, so the
            // count does not pass the limit. With the default 122, the finish is posted on the
            // tick at about 121 seconds.
            if (timerCount == audioRecMaxLength) {
                // UI work is posted to the main thread of whichever host is set.
                if(readerActivity!=null) {
                    readerActivity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // Same steps as unchecking the checkbox: dismiss, stop, keep
                                   // the take, drop the window.
                                   recorderPopupWindow.dismiss();
                                   cmRecordTimer.stop();
                                   cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                                   try {
                                       stopAudiorecording(true);
                                   } catch (Exception ex) {
                                       ex.printStackTrace();
                                   }
                                   recorderPopupWindow = null;
                               }
                           }
                    );
                }else{
                    // On the fragment path, this goes through getActivity().
                    mAssignmentFragment.getActivity().runOnUiThread(new Runnable() {
                                                               @Override
                                                               public void run() {
                                                                   recorderPopupWindow.dismiss();
                                                                   cmRecordTimer.stop();
                                                                   cmRecordTimer.setBase(SystemClock.elapsedRealtime());
                                                                   try {
                                                                       stopAudiorecording(true);
                                                                   } catch (Exception ex) {
                                                                       ex.printStackTrace();
                                                                   }
                                                                   recorderPopupWindow = null;
                                                               }
                                                           }
                    );
                }
            }
        }
    }
}
