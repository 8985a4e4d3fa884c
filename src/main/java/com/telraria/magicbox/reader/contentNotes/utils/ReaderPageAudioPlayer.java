/*
 * Builds, places and runs a popup player for one recorded audio file, opened either from the
 * reader activity or from an assignment fragment, and wires its buttons to playback, deletion and
 * submission. Each getAudioRecorderPlayer overload inflates the same layout, finds the views with
 * setUpViews, shows the window, attaches the submit, delete and dismiss listeners, and arms the
 * restart button last. Playback listeners on the play/pause checkbox, stop button and seek bar are
 * attached only when playAudio runs, and playAudio creates a new MediaPlayer each time. The
 * overload that runs stores either readerLaunchActivity or mAssignmentFragment, and the playback
 * methods choose their context by testing readerLaunchActivity for null. The mediaCompleted and
 * isAudioPause fields carry the player's lifecycle between listeners, so stop and release happen
 * once and the progress loop knows when to stop.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

import java.io.File;
import java.util.HashMap;

public class ReaderPageAudioPlayer
{

    /**
     * Holds the path with backslashes stripped; playback, the file-existence check and assessment
     * upload read this field, while the delete listeners use the raw parameter captured by each
     * overload.
     */
    private String audio_path;
    private View audioPlayerPopupView;
    private LayoutInflater layoutInflater;
    /**
     * Closed by the stop button, by deleteAudioFile, by a missing-file check and by closeDialog;
     * every dismissal runs the listener set by the overload, which clears the host's references.
     */
    public PopupWindow readerPageAudioPlayerPopupWindow;
    private SeekBar musicSeekbar;
    private TextView mp3_timer, mp3_timer_max;
    private CheckBox playAudioCheckButton;
    private ImageButton stopAudioButton;
    public ImageButton deleteAudioFileButton;
    public ImageButton restartAudioButton;
    public Button submitRecButton;
    private RelativeLayout submitButtonLayout;
    RelativeLayout mParent;
    LinearLayout mMainLayout;

    /**
     * Receives the 500 ms progress callbacks posted by startPlayProgressUpdater, on the looper of
     * the thread that built this object.
     */
    private Handler handler = new Handler();
    /**
     * Replaced by every playAudio call through MediaPlayer.create; after stop and release the
     * reference is kept, so mediaCompleted, not a null check, is what stops further calls on a
     * released player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * False from startAudioPlay until playback is stopped, finished, restarted or deleted;
     * cancelAudioPlaying and deleteAudioFile release the player only while it is false, and the
     * progress loop ends once it turns true.
     */
    private boolean mediaCompleted;
    /**
     * Set true when the checkbox pauses playback and reset only on completion, so a checkbox check
     * resumes the existing player instead of building a new one, and restart also acts on a paused
     * track.
     */
    private boolean isAudioPause;
    private ReaderLaunchActivity readerLaunchActivity;
    private AssignmentFragment mAssignmentFragment;
    /**
     * Only the "transactionId" entry is read, for the database update and the JavaScript calls
     * that recolour the page marker.
     */
    public HashMap<String, String> infoHashMap;

    /**
     * Fetched again from the activity just before each recolouring, so it always refers to the
     * fragment shown at click time.
     */
    private ReaderFragment readerfrag;
    private ContentAudioPageDataBean contentAUdioDataBean;

    /**
     * Shows the player on behalf of the reader activity and returns the window. The caller string,
     * compared with the activity's TEACHER_AUDIO_REC and PAGE_AUDIO_REC constants, decides the
     * submit button state and what delete cleans up; isComingFromAssessmentRecording chooses a
     * full-screen centred window that deletes its file when dismissed, instead of a wrap-content
     * draggable window near the top. The activity's hotSpotID, teacherRecDataMap and mbProductID
     * are read at click time, not at construction time.
     */
    public PopupWindow getAudioRecorderPlayer(View parentView, final ReaderLaunchActivity readerLaunchActivity,
                                              final String audio_path, String displayName, final String audioFileName,
                                              final String PageTitle , final String caller, final HashMap<String, String> infoHashMap, final boolean isComingFromAssessmentRecording)
    {
        this.readerLaunchActivity = readerLaunchActivity;
        layoutInflater = (LayoutInflater) readerLaunchActivity.getBaseContext().getSystemService(readerLaunchActivity.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so its size comes from the width and height passed
        // to the PopupWindow below.
        audioPlayerPopupView = layoutInflater.inflate(R.layout.reader_page_audio_player, null);


        this.infoHashMap = infoHashMap;
        // Has to run after inflation and before any listener is set, because every view field used
        // below is looked up from audioPlayerPopupView.
        setUpViews();

        if(caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC))
        {
            // A teacher recording whose hotspot entry already has status SUBMIT or PENDING, in any
            // case, gets a disabled submit button so it cannot be sent twice; with no entry for
            // the hotspot the button stays enabled.
            if(readerLaunchActivity.teacherRecDataMap.containsKey(readerLaunchActivity.hotSpotID ) && (readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID).getStatus().equalsIgnoreCase("SUBMIT") || readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID).getStatus().equalsIgnoreCase("PENDING")))
            {
                submitRecButton.setBackgroundResource(R.drawable.submit_rec_disable_round_bg);
                submitRecButton.setEnabled(false);

            }
        }
        else if(caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
        {
            // Page recordings have nothing to submit, so the submit row is hidden.
            submitButtonLayout.setVisibility(View.GONE);
        }

        // Runs after the caller checks, so an assessment recording shows the submit row even when
        // the caller is PAGE_AUDIO_REC.
        if(isComingFromAssessmentRecording)
        {
            submitButtonLayout.setVisibility(View.VISIBLE);
        }


        // The regex "\\\\" matches one literal backslash, so a path such as "a\/b.mp3" becomes
        // "a/b.mp3".
        this.audio_path = audio_path.replaceAll("\\\\", "");

        if (isComingFromAssessmentRecording)
        {
            // The assessment window fills its parent and is centred; on a Chromebook the y offset
            // is a plain 140 dp, elsewhere the x offset is 50 in landscape and 10 in portrait.
            readerPageAudioPlayerPopupWindow = new PopupWindow(audioPlayerPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (AppUtil.isChromebookEnvironment())
            {
                readerPageAudioPlayerPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, (int) AppUtil.convertDpToPixel(140, readerLaunchActivity));
            }
            else
            {
                if (readerLaunchActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // The y offset is 140 dp plus the API_17_SORT_POP_UP_WINDOW_GAP integer
                    // resource on API 17 and later, or exactly 140 dp below that, converted to
                    // pixels against the activity.
                    readerPageAudioPlayerPopupWindow.showAtLocation(parentView, Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel(140
                            + (Build.VERSION.SDK_INT >= 17 ? readerLaunchActivity.getResources().getInteger(
                            R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), readerLaunchActivity));
                }
                else
                {
                    readerPageAudioPlayerPopupWindow.showAtLocation(parentView, Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel(140
                            + (Build.VERSION.SDK_INT >= 17 ? readerLaunchActivity.getResources().getInteger(
                            R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), readerLaunchActivity));
                }
            }
        }
        else
        {

            // Any other use gets a wrap-content window anchored to the top centre, made draggable
            // after it is placed.
            readerPageAudioPlayerPopupWindow = new PopupWindow(audioPlayerPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (AppUtil.isChromebookEnvironment())
            {
                // On a Chromebook the gravity combines CENTER_HORIZONTAL, TOP and RIGHT with no x
                // offset.
                readerPageAudioPlayerPopupWindow.showAtLocation(parentView,
                        (Gravity.CENTER_HORIZONTAL | Gravity.TOP) | Gravity.RIGHT, 0,
                        (int) AppUtil.convertDpToPixel(140, readerLaunchActivity));
            }
            else
            {

                if (readerLaunchActivity.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    readerPageAudioPlayerPopupWindow.showAtLocation(parentView,
                            (Gravity.CENTER_HORIZONTAL | Gravity.TOP), 50,
                            (int) AppUtil.convertDpToPixel(140
                                    + (Build.VERSION.SDK_INT >= 17 ? readerLaunchActivity.getResources().getInteger(
                                    R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), readerLaunchActivity));
                }
                else
                {

                    // Only the portrait placement is guarded; if showAtLocation throws, the error
                    // is printed and the method still wires the listeners and returns the window.
                    try
                    {
                        readerPageAudioPlayerPopupWindow.showAtLocation(parentView, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), 10, (int) AppUtil.convertDpToPixel(140+ (Build.VERSION.SDK_INT >= 17 ? readerLaunchActivity.getResources().getInteger(R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), readerLaunchActivity));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            //drag and drop
            audioPlayerPopupView.setOnTouchListener(new PopupDragUtility(readerLaunchActivity, readerPageAudioPlayerPopupWindow));

        }

        // Clearing the activity's two references tells it no player is open. For assessment
        // recordings every dismissal, including the stop button, deletes the recorded file.
        readerPageAudioPlayerPopupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                readerLaunchActivity.readerPageAudioPlayer = null;
                readerLaunchActivity.audioPlayerPopupWindow = null;

                if (isComingFromAssessmentRecording)
                {
                    deleteAudioFile(audio_path);
                }
            }
        });

        // An assessment recording uploads the stripped path. Otherwise the hotspot's bean is
        // marked with the player_submit string, the button is disabled, the database row is set to
        // PENDING and the page marker is recoloured through JavaScript. Any exception, such as a
        // missing bean for the hotspot, is printed and stops the rest of the steps.
        submitRecButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View arg0)
            {
                try
                {
                    if (isComingFromAssessmentRecording)
                    {
                        readerLaunchActivity.uploadAudioAssessmentFile(ReaderPageAudioPlayer.this.audio_path);
                    }
                    else
                    {
                        ContentAudioPageDataBean contentAudioPageDataBean = readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID);
                        contentAudioPageDataBean.setStatus(readerLaunchActivity.getResources().getString(R.string.player_submit));
                        // The bean is put back under the same hotspot key, so the status change is
                        // visible to later lookups such as the check that disables submit.
                        readerLaunchActivity.teacherRecDataMap.put(readerLaunchActivity.hotSpotID, contentAudioPageDataBean);

                        submitRecButton.setBackgroundResource(R.drawable.submit_rec_disable_round_bg);
                        submitRecButton.setEnabled(false);
                        String transactionId=infoHashMap.get("transactionId");
                        AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateTeacherAudioSubmitData("PENDING", readerLaunchActivity.hotSpotID,readerLaunchActivity.mbProductID,transactionId);

                        readerfrag=readerLaunchActivity.getCurrentFragment();
                        // using updated javascript method and callback an html page based on book is two page view or one
                        if(HTMLPageCreator.isTwoPageView(readerLaunchActivity))
                        {
                            if(readerfrag.contentInfo2!=null)
                            {
                                int pageindex = readerfrag.pageIndex;
                                String noteTransactionId =infoHashMap.get("transactionId");
                                readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecording('"+noteTransactionId+"','"+(pageindex+1)+"');");
                                readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecording('"+noteTransactionId+"','"+(pageindex+2)+"');");

                            }
                        }
                        else
                        {
                            // In single-page view the page number is pageIndex plus one, so
                            // pageIndex 0 passes '1'.
                            int	pageIndex = readerfrag.pageIndex+1;
                            String	noteTransactionId =	infoHashMap.get("transactionId");
                            readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecording('"+noteTransactionId+"','"+pageIndex+"');");
                        }

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Deletion first calls deleteAudioFile, which stops playback, removes the file and
        // dismisses the window. On success the cleanup depends on the caller; when the file was
        // already absent only a teacher caller still clears its database row and reopens its
        // recorder.
        deleteAudioFileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0)
            {
                if (deleteAudioFile(audio_path))
                {

                    // Each cleanup branch needs both its list to be non-null and its caller to
                    // match, and only the first matching branch runs.
                    if(readerLaunchActivity.audioPageDataBeansArrayList!=null && caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
                    {
                        // The page recording is removed from the activity list by its file name
                        // before the play-button visibility is refreshed, so the refresh sees the
                        // list without it.
                        readerLaunchActivity.audioPageDataBeansArrayList.remove(audioFileName);
                        try
                        {
                            readerLaunchActivity.checkAudioPlayButtonVisibility();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        //DELETE FILE INFO FROM TABLE
                        AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateDeleteFileInfoFromTable(readerLaunchActivity.mbProductID,audioFileName,MagicBoxApp.loginDetails.getUserName());
                    }

                    else if(readerLaunchActivity.audioTeacherRecDataBeansArrayList!=null && caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC))
                    {
                        readerLaunchActivity.audioTeacherRecDataBeansArrayList.remove(readerLaunchActivity.hotSpotID);
                        readerLaunchActivity.teacherRecDataMap.remove(readerLaunchActivity.hotSpotID);
                        //DELETE FILE INFO FROM TABLE
                        AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateDeleteTeacherAudioFileInfoFromTable(readerLaunchActivity.mbProductID,readerLaunchActivity.hotSpotID,MagicBoxApp.loginDetails.getUserName());
                    }
                    // After cleanup a page recording reopens the recorder dialog for the same file
                    // name and page title so a new take can be recorded.
                    if(caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
                    {
                        try
                        {
                            readerLaunchActivity.showAudioRecorderDialog(audioFileName, PageTitle,readerLaunchActivity.PAGE_AUDIO_REC);

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if(caller.equals(readerLaunchActivity.TEACHER_AUDIO_REC))
                    {
                        try
                        {
                            AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateDeleteTeacherAudioFileInfoFromTable(readerLaunchActivity.mbProductID,readerLaunchActivity.hotSpotID,MagicBoxApp.loginDetails.getUserName());
                            // The window is dismissed before the runnable is posted; because click
                            // listeners run on the UI thread, runOnUiThread executes the runnable
                            // at once.
                            readerPageAudioPlayerPopupWindow.dismiss();
                            readerLaunchActivity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    try
                                    {
                                        // The teacher recorder reopens with the same infoHashMap,
                                        // then the hotspot marker on the current page or pages is
                                        // set back through the delete variant of the JavaScript
                                        // call, using the same page numbering as the submit path.
                                        readerLaunchActivity.showTeacherAudioRecorderDialog(audioFileName, PageTitle,readerLaunchActivity.TEACHER_AUDIO_REC, infoHashMap);

                                        readerfrag=readerLaunchActivity.getCurrentFragment();
                                        // using updated javascript method and callback an html page based on book is two page view or one
                                        if(HTMLPageCreator.isTwoPageView(readerLaunchActivity))
                                        {
                                            if(readerfrag.contentInfo2!=null)
                                            {
                                                int pageindex = readerfrag.pageIndex;
                                                String noteTransactionId =	infoHashMap.get("transactionId");
                                                readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('"+noteTransactionId+"','"+(pageindex+1)+"');");
                                                readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('"+noteTransactionId+"','"+(pageindex+2)+"');");
                                            }
                                        }
                                        else
                                        {
                                            int	pageIndex = readerfrag.pageIndex+1;
                                            String	noteTransactionId =	infoHashMap.get("transactionId");
                                            readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('"+noteTransactionId+"','"+pageIndex+"');");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                            });
                            ContentAudioPageDataBean contentAudioPageDataBean=readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID);
                            contentAudioPageDataBean.setFileLocalPath("");
                            readerLaunchActivity.teacherRecDataMap.put(readerLaunchActivity.hotSpotID, contentAudioPageDataBean);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
                else if(caller.equalsIgnoreCase( readerLaunchActivity.TEACHER_AUDIO_REC))
                {
                    try
                    {
                        AudioAnnotationsDBHandler.getInstance(readerLaunchActivity).updateDeleteTeacherAudioFileInfoFromTable(readerLaunchActivity.mbProductID,readerLaunchActivity.hotSpotID,MagicBoxApp.loginDetails.getUserName());
                        readerLaunchActivity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    readerLaunchActivity.showTeacherAudioRecorderDialog(audioFileName, PageTitle,readerLaunchActivity.TEACHER_AUDIO_REC, infoHashMap);

                                    readerfrag=readerLaunchActivity.getCurrentFragment();
                                    // using updated javascript method and callback an html page based on book is two page view or one
                                    if(HTMLPageCreator.isTwoPageView(readerLaunchActivity))
                                    {
                                        if(readerfrag.contentInfo2!=null)
                                        {
                                            int pageindex = readerfrag.pageIndex;
                                            String noteTransactionId =	infoHashMap.get("transactionId");
                                            readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('"+noteTransactionId+"','"+(pageindex+1)+"');");
                                            readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('"+noteTransactionId+"','"+(pageindex+2)+"');");
                                        }
                                    }
                                    else
                                    {
                                        int	pageIndex = readerfrag.pageIndex+1;
                                        String	noteTransactionId =	infoHashMap.get("transactionId");
                                        readerfrag.readerWebView.loadUrl("javascript:changeColorAudioRecordingforDelete('"+noteTransactionId+"','"+pageIndex+"');");
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                        });
                        // Because the runnable above has already run on the UI thread, the teacher
                        // recorder is opened before this popup is dismissed.
                        readerPageAudioPlayerPopupWindow.dismiss();
                        ContentAudioPageDataBean contentAudioPageDataBean=readerLaunchActivity.teacherRecDataMap.get(readerLaunchActivity.hotSpotID);
                        // Setting the local path to "" keeps the hotspot's bean in the map while
                        // recording that no local file remains.
                        contentAudioPageDataBean.setFileLocalPath("");
                        readerLaunchActivity.teacherRecDataMap.put(readerLaunchActivity.hotSpotID, contentAudioPageDataBean);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // In assessment mode a tap inside the main layout is taken by an empty listener, so it
        // never reaches the parent; a tap on the surrounding parent area deletes the recording
        // and, for page recordings, reopens the recorder.
        if (isComingFromAssessmentRecording)
        {
            mMainLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View arg0)
                {
                    //nothing has been implemented here
                }
            });

            mParent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View arg0)
                {
                    if (deleteAudioFile(audio_path))
                    {
                        if(caller.equals(readerLaunchActivity.PAGE_AUDIO_REC))
                        {
                            try
                            {
                                readerLaunchActivity.showAudioRecorderDialog(audioFileName, PageTitle,readerLaunchActivity.PAGE_AUDIO_REC);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        // Restart is wired last and its failure is only printed, so the window is returned even if
        // that step throws.
        try
        {
            setRestartAudioEvent();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return readerPageAudioPlayerPopupWindow;
    }


    /**
     * Shows the player on behalf of an assignment fragment and returns the window. This version
     * always uses a full-screen centred window without dragging, uploads only for assessment
     * recordings, arms the outside-tap delete in every case and reopens the recorder with the
     * static AssignmentFragment.mTimeLimit. Its dismiss listener clears the fragment's references
     * but does not delete the file.
     */
    public PopupWindow getAudioRecorderPlayer(View parentView, final AssignmentFragment fragment,
                                              final String audio_path, String displayName, final String audioFileName,
                                              final String PageTitle , final String caller, final HashMap<String, String> infoHashMap, final boolean isComingFromAssessmentRecording)
    {
        this.mAssignmentFragment = fragment;

        layoutInflater = (LayoutInflater) fragment.getActivity().getBaseContext().getSystemService(fragment.getActivity().LAYOUT_INFLATER_SERVICE);
        audioPlayerPopupView = layoutInflater.inflate(R.layout.reader_page_audio_player, null);
        // Here the window is created before setUpViews; the view lookups use only the inflated
        // view, so this order makes no difference to them.
        readerPageAudioPlayerPopupWindow = new  PopupWindow(audioPlayerPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.infoHashMap = infoHashMap;

        setUpViews();

        if(caller.equals(fragment.PAGE_AUDIO_REC))
        {
            submitButtonLayout.setVisibility(View.GONE);
        }

        if(isComingFromAssessmentRecording)
        {
            submitButtonLayout.setVisibility(View.VISIBLE);
        }

        this.audio_path = audio_path.replaceAll("\\\\", "");

        if (AppUtil.isChromebookEnvironment())
        {
            // The placement matches the reader's assessment window: 140 dp down on a Chromebook,
            // otherwise x offset 50 in landscape or 10 in portrait, with the API 17 gap resource
            // added to the y offset.
            readerPageAudioPlayerPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, (int) AppUtil.convertDpToPixel(140, fragment.getActivity()));
        }
        else
        {
            if (fragment.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                readerPageAudioPlayerPopupWindow.showAtLocation(parentView, Gravity.CENTER, 50, (int) AppUtil.convertDpToPixel(140
                        + (Build.VERSION.SDK_INT >= 17 ? fragment.getActivity().getResources().getInteger(
                        R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), fragment.getActivity()));
            }
            else
            {
                readerPageAudioPlayerPopupWindow.showAtLocation(parentView, Gravity.CENTER, 10, (int) AppUtil.convertDpToPixel(140
                        + (Build.VERSION.SDK_INT >= 17 ? fragment.getActivity().getResources().getInteger(
                        R.integer.API_17_SORT_POP_UP_WINDOW_GAP) : 0), fragment.getActivity()));
            }
        }

        readerPageAudioPlayerPopupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                fragment.readerPageAudioPlayer = null;
                fragment.audioPlayerPopupWindow = null;
            }
        });

        submitRecButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View arg0)
            {
                // Outside assessment mode the submit button does nothing in this version.
                if (isComingFromAssessmentRecording)
                {
                    fragment.uploadAudioAssessmentFile(ReaderPageAudioPlayer.this.audio_path);
                }
            }
        });

        deleteAudioFileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0)
            {
                // After a successful delete a page recording reopens the fragment's recorder; for
                // other callers the popup simply closes.
                if (deleteAudioFile(audio_path))
                {
                    if(caller.equals(fragment.PAGE_AUDIO_REC))
                    {
                        try
                        {
                            fragment.showAudioRecorderDialog(AssignmentFragment.mTimeLimit);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The empty listener keeps taps inside the main layout from reaching the parent's delete
        // handler below.
        mMainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0)
            {
                //nothing has been implemented here
            }
        });

        // A tap outside the player card deletes the file and dismisses the window, and page
        // recordings then reopen the recorder.
        mParent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0)
            {
                if (deleteAudioFile(audio_path))
                {
                    if(caller.equals(fragment.PAGE_AUDIO_REC))
                    {
                        try
                        {
                            fragment.showAudioRecorderDialog(AssignmentFragment.mTimeLimit);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        try
        {
            setRestartAudioEvent();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return readerPageAudioPlayerPopupWindow;
    }

    /**
     * Looks up every control from the inflated reader_page_audio_player layout into fields; both
     * overloads call it before wiring listeners, which would otherwise fail on null views.
     */
    private void setUpViews()
    {
        musicSeekbar = (SeekBar) audioPlayerPopupView.findViewById(R.id.seekbar);
        mp3_timer = (TextView) audioPlayerPopupView.findViewById(R.id.mp3timer);
        mp3_timer_max = (TextView) audioPlayerPopupView.findViewById(R.id.mp3_timer_max);
        playAudioCheckButton = (CheckBox) audioPlayerPopupView.findViewById(R.id.playPauseChkBox);
        stopAudioButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.reader_ply_close_btn);
        deleteAudioFileButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.deleteAudioFileButton);
        restartAudioButton = (ImageButton) audioPlayerPopupView.findViewById(R.id.restartAudioButton);
        submitRecButton = (Button) audioPlayerPopupView.findViewById(R.id.submitRecButton);
        submitButtonLayout = (RelativeLayout) audioPlayerPopupView.findViewById(R.id.submitButtonLayout);
        mParent = (RelativeLayout) audioPlayerPopupView.findViewById(R.id.parent);
        mMainLayout = (LinearLayout)audioPlayerPopupView.findViewById(R.id.main_layout);
    }

    /**
     * Restarts from zero when a track is playing or paused and not yet finished; otherwise it only
     * resets the time label to 00:00 and greys the restart icon.
     */
    private void setRestartAudioEvent() throws Exception
    {
        restartAudioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Since && binds tighter than ||, this reads as (player exists, not completed and
                // playing) or (not completed and paused).
                if ((mediaPlayer != null && !mediaCompleted && mediaPlayer.isPlaying()
                        || !mediaCompleted && isAudioPause))
                {
                    if(mediaPlayer!=null)
                    {
                        // mediaCompleted is set before release so the pending progress tick stops
                        // instead of querying a released player. Checking the box shows the pause
                        // label, and if the box was unchecked it also fires the checkbox listener
                        // set in playAudio.
                        mediaCompleted = true;
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        musicSeekbar.setProgress(0);
                        playAudioCheckButton.setChecked(true);
                    }
                    try
                    {
                        // startAudioPlay builds a fresh player for the same path, so playback
                        // begins at the start.
                        startAudioPlay();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    mp3_timer.setText("00:00");
                    restartAudioButton.setBackgroundResource(R.drawable.replay_nonactive);
                }
            }
        });
    }

    /**
     * Clears mediaCompleted, sets the pause label, lets playAudio create the player and attach the
     * listeners, then starts it and begins the progress loop if it is really playing. If playAudio
     * throws, the label returns to play, the box is unchecked and nothing starts. Both branches do
     * the same work and differ only in whether resources come from the activity or the fragment's
     * activity.
     */
    private void startAudioPlay() throws Exception
    {

        mediaCompleted = false;
        if (readerLaunchActivity != null)
        {
            try
            {
                playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_pause));
                playAudio();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_play));
                playAudioCheckButton.setChecked(false);
                return;
            }

            try
            {
                // Only IllegalStateException is caught around start, so another exception from
                // this step reaches the caller.
                mediaPlayer.start();

                if (mediaPlayer.isPlaying())
                {
                    try
                    {
                        startPlayProgressUpdater();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (IllegalStateException e)
            {
                    e.printStackTrace();
            }
        }
        else
        {
            try
            {
                playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_pause));
                playAudio();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_play));
                playAudioCheckButton.setChecked(false);
                return;
            }

            try
            {
                mediaPlayer.start();

                if (mediaPlayer.isPlaying())
                {
                    try
                    {
                        startPlayProgressUpdater();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    // CHECK AUDIO FILE EXIST OR NOT
    private boolean checkForAudioFileExists(final String audioFilePath)
    {
        File file = new File(audioFilePath);
        return file.exists();
    }

    /**
     * Stops, resets and releases the player once; the mediaCompleted guard keeps an already
     * finished or released player from being touched again. The stop button and closeDialog both
     * rely on it.
     */
    public void cancelAudioPlaying()
    {
        if (mediaPlayer != null && !mediaCompleted)
        {
            mediaCompleted = true;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }

    }

    /**
     * Creates the player for the stripped path, sets the time labels and seek-bar range, and
     * replaces the checkbox, stop, completion and seek-bar listeners; it does not start playback.
     * MediaPlayer.create returns null when it cannot open the source, so the duration block fails
     * and is printed, and the later setOnCompletionListener call then throws out of this method,
     * which startAudioPlay catches to reset the button.
     */
    public void playAudio() throws Exception
    {

        try
        {
            if (readerLaunchActivity != null)
            {
                mediaPlayer = MediaPlayer.create(readerLaunchActivity, Uri.parse(audio_path));
            }
            else
            {
                mediaPlayer = MediaPlayer.create(mAssignmentFragment.getActivity(), Uri.parse(audio_path));
            }
            int audioDuration=mediaPlayer.getDuration();
            String audiotime = milliSecondsToTimer(audioDuration);
            mp3_timer.setText("00:00");
            mp3_timer_max.setText(milliSecondsToTimer(mediaPlayer.getDuration()));
            // The seek bar counts milliseconds; a 95,000 ms track gives a maximum of 95000 and a
            // max label of "1:35".
            musicSeekbar.setMax(mediaPlayer.getDuration());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The bar is disabled, so it only shows progress and the user cannot seek with it.
        musicSeekbar.setEnabled(false);

        playAudioCheckButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                // Every toggle makes the restart icon active again and checks that the file still
                // exists; a missing file shows a toast and dismisses the window, but the play or
                // pause branch below still runs.
                restartAudioButton.setBackgroundResource(R.drawable.replay);
                checkAudioFileExistOrNot();
                if (isChecked)
                {
                    try
                    {
                        // A paused player is resumed in place and the progress loop restarted;
                        // isAudioPause stays true after resuming, so it is cleared only by
                        // completion.
                        if (isAudioPause)
                        {
                            mediaPlayer.start();

                            if (readerLaunchActivity != null)
                            {
                                playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_pause));
                            }
                            else
                            {
                                playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_pause));
                            }

                            startPlayProgressUpdater();
                        }
                        else
                        {
                            startAudioPlay();

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    if(mediaPlayer!=null)
                    {
                        try
                        {
                            // Pausing stops the progress loop on its next tick, because that loop
                            // only reschedules while isPlaying is true.
                            mediaPlayer.pause();
                            if (readerLaunchActivity != null)
                            {
                                playAudioCheckButton.setText(readerLaunchActivity.getResources().getString(R.string.rec_play));
                            }
                            else
                            {
                                playAudioCheckButton.setText(mAssignmentFragment.getActivity().getResources().getString(R.string.rec_play));
                            }

                            isAudioPause = true;
                        }
                        catch (IllegalStateException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        // Stopping releases the player and closes the window; the dismiss listener then runs,
        // which in the reader's assessment mode also deletes the file.
        stopAudioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View arg0)
            {
                cancelAudioPlaying();

                try
                {
                    readerPageAudioPlayerPopupWindow.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // mediaCompleted is set first so the progress loop stops. Toggling the box fires its
        // unchecked branch, which pauses and sets isAudioPause true; the next line sets it back to
        // false so a later play builds a new player. The player is then stopped and released, and
        // the labels and restart icon return to their idle state.
        mediaPlayer.setOnCompletionListener(new OnCompletionListener()
        {
            public void onCompletion(final MediaPlayer arg0)
            {
                Log.v("OnCompletion Audio", "Media file complete");
                mediaCompleted = true;
                playAudioCheckButton.toggle();
                isAudioPause = false;
                musicSeekbar.setProgress(0);
                mediaPlayer.stop();
                mediaPlayer.release();
                show_duration(audio_path);
                mp3_timer.setText("00:00");
                restartAudioButton.setBackgroundResource(R.drawable.replay_nonactive);
            }
        });

        // Only the release of a drag is handled, and it just prints the duration and position; the
        // bar is disabled in playAudio anyway.
        musicSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)
            {
                if (seekBar != null)
                {
                    if (mediaPlayer != null)
                    {
                        int dur = mediaPlayer.getDuration();
                        int cur = mediaPlayer.getCurrentPosition();
                        System.out.println("duration  " + dur + "   currentPosition   " + cur);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
            {
            }
        });
    }

    /**
     * The toast uses the fragment's activity when a fragment is set, otherwise the reader
     * activity, then the window is closed.
     */
    private void checkAudioFileExistOrNot()
    {
        if (!checkForAudioFileExists(audio_path))
        {
            if(mAssignmentFragment!=null)
            {
                Toast.makeText(mAssignmentFragment.getActivity(),mAssignmentFragment.getActivity().getResources().getString(R.string.rec_file_not_found),Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(readerLaunchActivity,readerLaunchActivity.getResources().getString(R.string.rec_file_not_found),Toast.LENGTH_LONG).show();
            }
            try
            {
                readerPageAudioPlayerPopupWindow.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the seek bar and time labels in step with playback by rescheduling itself on the
     * handler every 500 ms. The bar is updated whenever playback is not marked complete, but the
     * labels and the next tick only while the player reports playing; at 61,500 ms the bar shows
     * 61500 and the label "1:01".
     */
    public void startPlayProgressUpdater() throws Exception
    {
        if (!mediaCompleted)
        {
            musicSeekbar.setProgress(mediaPlayer.getCurrentPosition());
        }

        if (!mediaCompleted && mediaPlayer != null && mediaPlayer.isPlaying())
        {
            String cur = milliSecondsToTimer(mediaPlayer.getCurrentPosition());
            mp3_timer.setText(cur);
            String max = milliSecondsToTimer(mediaPlayer.getDuration());
            mp3_timer_max.setText(max);
            Runnable notification = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        startPlayProgressUpdater();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // Nothing removes these callbacks; the loop ends only when the condition above fails
            // on a later tick.
            handler.postDelayed(notification, 500);
        }
    }

    /**
     * Reads the file's duration metadata and writes it to the current-time label as
     * minutes:seconds with no hours part; 125,000 ms gives minutes 2 and seconds 5, shown as
     * "2:05". Missing metadata makes parseLong throw, which is printed and leaves the label
     * unchanged.
     */
    public void show_duration(final String audio_path)
    {
        try
        {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(audio_path);
            String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.v("time", out);
            System.out.println("===========-------" + out);
            long dur = Long.parseLong(out);
            System.out.println("duration ======  " + dur);
            String seconds = String.valueOf((dur % 60000) / 1000);
            Log.v("seconds", seconds);
            String minutes = String.valueOf(dur / 60000);

            // Only seconds are zero-padded; minutes are written as they are, so 61 minutes shows
            // as "61:..".
            if (seconds.length() == 1)
            {
                mp3_timer.setText(minutes + ":0" + seconds);
            }
            else
            {
                mp3_timer.setText(minutes + ":" + seconds);
            }
            Log.v("minutes", minutes);
            metaRetriever.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Function to convert milliseconds time to Timer Format Hours:Minutes:Seconds
     * */
    public String milliSecondsToTimer(final long milliseconds)
    {
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The cast applies to the remainder within the hour before dividing by 60,000 ms, so
        // minutes stay within 0 to 59.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0)
        {
            finalTimerString = hours + ":";
            System.out.println("------------" + hours);
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10)
        {
            secondsString = "0" + seconds;
            System.out.println("------------" + seconds);
        }
        else
        {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        System.out.println("------------" + minutes);

        // return timer string
        return finalTimerString;
    }

    /**
     * Stops playback, deletes the file and then dismisses the popup. When the file is missing it does
     * neither and returns false, and callers use that result to choose their branch.
     */
    public boolean deleteAudioFile(final String audio_path)
    {
        File file = new File(audio_path);
        if (file.exists())
        {
            // Playback is released under the same mediaCompleted guard as cancelAudioPlaying, so
            // the file is not held by a live player when it is deleted.
            if (mediaPlayer != null && !mediaCompleted)
            {
                mediaCompleted = true;
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            boolean deleted = file.delete();
            try
            {
                // The window is closed whether or not the delete succeeded; in the reader's
                // assessment mode this dismissal calls deleteAudioFile again, which finds the file
                // gone and returns false.
                readerPageAudioPlayerPopupWindow.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A file that exists but cannot be deleted also returns false, so callers take the
            // same branch as for a missing file.
            return deleted;
        }
        return false;
    }



    /**
     * Method to close dialog
     */
    public void closeDialog()
    {
        try
        {
            cancelAudioPlaying();

            readerPageAudioPlayerPopupWindow.dismiss();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
