package com.telraria.magicbox.reader.smil;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class controls whole SMIL functioning
 * 
 */
public class SMILController implements CompoundButton.OnCheckedChangeListener, MediaPlayer.OnCompletionListener {
	private ReaderLaunchActivity readerAct;
	private ReaderFragment readerFrag;

	/**
	 * @see SMILController#getCURRENT_STATE()
	 * @see SMILController#startCreatingMediaPlayer(boolean)
	 * */
	public static byte CURRENT_STATE;
	public static final byte CURRENT_STATE_PLAYING = 1;
	public static final byte CURRENT_STATE_PAUSE = 2;
	public static final byte CURRENT_STATE_STOP = 3;

	/** current media player object */
	private MediaPlayer mpCurrent;

	/** Map for all mediaplayers */
	private Map<String, MediaPlayer> mpMap = new HashMap<String, MediaPlayer>();

	/**
	 * Current @AudioTag
	 */
	private AudioTag currAudiotag;

	/** span of current par */
	private String currSpanId;

	/**
	 * Indicate if there should be stop between previous audiotag and current
	 * audiotag
	 * 
	 * @see SMILController#startCreatingMediaPlayer(boolean)
	 * */
	private boolean isToStopAudio;

	/**
	 * Timer for smil
	 * */
	private Timer timer;

	/**
	 * Index for getting smil.smiltags
	 * */
	private int smilTagIndex = 0;

	/**
	 * sizeof smil.smiltags
	 * 
	 * @see #startCreatingMediaPlayer(boolean)
	 * */
	private int smilTagsSize;

	/** Media player that has finished playing */
	private MediaPlayer mpFinished = null;

	/** Whether SMIL is completed */
	private boolean isSMILCompletedForPage = false;

	/**
	 * The order matters: the switch state is pushed first so that highlighting follows it, and
	 * players are built without starting playback. The state is forced to STOP last because
	 * CURRENT_STATE is static and may still hold a value from an earlier controller.
	 */
	public SMILController(ReaderLaunchActivity readerAct) {
		this.readerAct = readerAct;
		onCheckedChanged(readerAct.cbAutoManual, readerAct.isSwitchHighLightIsChecked());
		highlightUnhighlightSpan(true);
		startCreatingMediaPlayer(false);
		CURRENT_STATE = CURRENT_STATE_STOP;
	}

	/**
	 * Starts "smil creating particular media player " task for particular page
	 * index
	 * */
	public void startCreatingMediaPlayer(boolean playAudio) {
		System.out.println("----<>----isToStartAudio" + playAudio);
		readerFrag = readerAct.getCurrentFragment();
		// A page without a SMIL parser leaves all earlier state untouched.
		if (readerFrag.smilxmlParser == null) {
			return;
		}
		isSMILCompletedForPage = false;
		isToStopAudio = true;
		cancelTimer();
		for (MediaPlayer mpOld : mpMap.values()) {
			if (mpOld != null) {
				try {
					mpOld.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Only this page's players are kept in the map after this.
		mpMap.clear();
		if (mpCurrent != null) {
			mpCurrent = null;
		}

		setCurrentState(CURRENT_STATE_STOP);
		smilTagsSize = readerAct.getSMILtagSize();
		smilTagIndex = 0;
		for (int i = 0; i < smilTagsSize; i++) {
			createMediaPlayer(readerAct.getSMILElement(i));
		}


		// The sleep blocks the calling thread for 1500 ms. Any exception, including one from
		// playPauseAudio, is swallowed here.
		if (playAudio) {
			try {
				// wait till all mediaplayers are created
				Thread.sleep(1500);
				// launch smil callback to trigger start of smil
				playPauseAudio();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * creates mediaplayer for smil tags for particular page
	 * 
	 * @param smiltag
	 *            smil tag
	 * */
	private void createMediaPlayer(SMILElementTimeControl smiltag) {

		AudioTag audiotag;
		switch (smiltag.getType()) {
		case SMILElementTimeControl.TYPE_PAR:
			for (SMILElementTimeControl eventTag : ((ParTag) smiltag).getEventList())
				createMediaPlayer(eventTag);
			break;
		case SMILElementTimeControl.TYPE_SEQ:
			for (SMILElementTimeControl eventTag : ((SeqTag) smiltag).getEventList())
				createMediaPlayer(eventTag);
			break;
		case SMILElementTimeControl.TYPE_TEXT: // nothing to do with text tag
			break;
		case SMILElementTimeControl.TYPE_AUDIO: // create media player for audio
			audiotag = (AudioTag) smiltag;
			String key = audiotag.getPath();
			MediaPlayer mp = null;
			// One player per distinct audio path; later tags with the same path reuse it.
			if (!mpMap.containsKey(key)) {
				if (readerFrag.contentInfo != null) {
					mp = MediaPlayer.create(readerAct.getApplicationContext(),
							Uri.parse(readerFrag.contentInfo.getBaseURL() + audiotag.getPath()));
				} else if (readerFrag.contentInfo2 != null) {
					mp = MediaPlayer.create(readerAct.getApplicationContext(),
							Uri.parse(readerFrag.contentInfo2.getBaseURL() + audiotag.getPath()));
				}
				if (mp != null) {
					mp.setOnCompletionListener(this);
					mpMap.put(key, mp);
				} else {
					// A failed creation is recorded under the key "error" with a null value. The
					// audio path itself gets no entry.
					mpMap.put("error", null);
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * This method starts/resumes/pause the smil audio
	 * */
	public void playPauseAudio() {
		try {

			long timePlay = -1;

			// Every tag has been played, so there is nothing to start.
			if (!(smilTagIndex < smilTagsSize)) {// if all of the smil.smiltags have
				// been played
				mpFinished = null; // audio has stopped playing
				return;
			}

			if (CURRENT_STATE == CURRENT_STATE_PLAYING) {// if audio is playing
				// A player that finished has been released in onCompletion, so it is not paused.
				if (!mpCurrent.equals(mpFinished)) {
					// then pause it
					readerAct.smilTextView.setText("Play");
					readerAct.bookSMILMenuBtn.setContentDescription(AppUtil
							.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PLAY_HINT));
					mpCurrent.pause();
				}
				setCurrentState(CURRENT_STATE_PAUSE);
				cancelTimer();
				Log.e("SMIL event", "SMIL Pause");

				try {
					if (readerAct.nativeReaderTinCanHandler!=null) {
						readerAct.nativeReaderTinCanHandler.setSMILTimeSpend("smil",readerAct.actualPageNumber);
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}

				return;

			} else if (CURRENT_STATE == CURRENT_STATE_STOP) {// if the audio
				// isn't playing
				readerAct.smilTextView.setVisibility(View.VISIBLE);
				readerAct.smilTextView.setText("Pause");
				readerAct.bookSMILMenuBtn.setContentDescription(AppUtil
						.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PAUSE_HINT));
				readerAct.isTurnPageAutoSMIL = ReaderConstants.isTurnPageAutoSMIL;
				setCurrentState(CURRENT_STATE_STOP);
				startNewEvent();// start the playing of current
				// The delay is the whole span of the audiotag, e.g. begin 2000 and end 5000 give
				// 3000 ms.
				timePlay = currAudiotag.getEndTime() - currAudiotag.getBeginTime();
			} else if (CURRENT_STATE == CURRENT_STATE_PAUSE) {// resume after pause
				readerAct.smilTextView.setVisibility(View.VISIBLE);
				readerAct.smilTextView.setText("Pause");
				readerAct.bookSMILMenuBtn.setContentDescription(AppUtil
						.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PAUSE_HINT));
				readerAct.isTurnPageAutoSMIL = ReaderConstants.isTurnPageAutoSMIL;
				setCurrentState(CURRENT_STATE_PLAYING);
				timePlay = mpCurrent.equals(mpFinished) ? currAudiotag.getEndTime() - currAudiotag.getBeginTime()
						: Math.max(0, currAudiotag.getEndTime() - mpCurrent.getCurrentPosition());
			}
			// timePlay stays -1 only when the state is none of the three constants. The delay is
			// then the remaining part, e.g. end 5000 minus position 3200 gives 1800 ms.
			if (timePlay == -1) {
				if (!mpCurrent.equals(mpFinished)) // if the current player hasn't finished
				{
					// play from the current position until the endtime of the audiotag
					timePlay = (currAudiotag.getEndTime() - mpCurrent.getCurrentPosition());
				}

			}
			System.out.println("-------endTime-------" + currAudiotag.getEndTime());
			// schedule timer
			scheduleTimer(timePlay < 0 ? currAudiotag.getEndTime() - currAudiotag.getBeginTime() : timePlay);

			if (mpFinished != null && mpFinished.equals(mpCurrent)) {// if audio
				// already completed playing
			} else {
				// start playing
				mpCurrent.start();
			}
			setCurrentState(CURRENT_STATE_PLAYING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules the move to the next smil tag once the current one has played
	 * */
	private void scheduleTimer(long timePlay) {
		// A cancelled java.util.Timer cannot schedule again, so cancelTimer nulls it and a fresh
		// one is made here.
		if (timer == null) {
			timer = new Timer();
		}
		final Timer scheduledTimer = timer;
		// The task runs on the timer thread and posts its whole body with runOnUiThread; a timer
		// cancelled in the meantime makes it do nothing.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				readerAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				if (timer != scheduledTimer) {
					return;
				}
				smilTagIndex++;
				// The first tag of the second page has been reached, so the first page's span is
				// unhighlighted and the player is rewound before the next tag seeks its own begin
				// time.
				if (smilTagIndex == readerFrag.smilxmlParser.getSeconPageSMILIndex()) {
					readerAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							readerFrag.readerWebView
									.loadUrl("javascript:RemoveHighlighting('" + currSpanId + "',"+(readerFrag.pageIndex+1)+");");

							try {
								if (mpCurrent.isPlaying()) {
									mpCurrent.pause();
									mpCurrent.seekTo(0);
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}

						}
					});

				}
				// Written directly so that playPauseAudio takes the STOP branch and starts the
				// next par tag.
				CURRENT_STATE = CURRENT_STATE_STOP;
				readerAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (smilTagIndex < smilTagsSize) { // if all tasks of
							// the audio are
							// not done
							highlightUnhighlightSpan(false); // un-highlight the
							// event of
							// the
							// audiotag
							try {
								playPauseAudio();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						} else // if audio tasks are completed on current page
						{
							try {
								highlightUnhighlightSpan(false);
								// go to next page only if auto
								// turn is enabled
								onSMILCompletion();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				}
				});
			}
		}, timePlay);
	}

	/**
	 * Actually starts playing of the current smil tag
	 * 
	 * */
	private void startNewEvent() {
		// get parTag
		ParTag parTag = (ParTag) readerFrag.smilxmlParser.getSmilElement(smilTagIndex);
		for (SMILElementTimeControl eventTag : parTag.getEventList()) {
			if (eventTag.getType() == SMILElementTimeControl.TYPE_AUDIO) {// if
				// the
				// event
				// is
				// audio
				// event
				AudioTag audioTag = (AudioTag) eventTag;
				// When the previous tag did not ask for a stop, the same player keeps running and
				// no seek is done.
				if (isToStopAudio) { // switch to the player of this audio
					// and seek to its begin time
					mpCurrent = mpMap.get(audioTag.getPath());
					try {
						// A path whose player failed to create gives null here. The
						// NullPointerException is not caught at this level.
						mpCurrent.seekTo(audioTag.getBeginTime());
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
				// The flag read from this tag decides whether the next tag switches player.
				isToStopAudio = audioTag.isToStopAudio();
				currAudiotag = audioTag;
			} else if (eventTag.getType() == SMILElementTimeControl.TYPE_TEXT) {// if
				// the
				// event
				// is
				// text
				// event
				TextTag textTag = (TextTag) eventTag;
				currSpanId = textTag.getSpanId();
				highlightUnhighlightSpan(true);
			}
		}
	}

	/**
	 * Call when play completes or smil completes
	 * */
	public void stopAudio(boolean onCompleteSMIL) throws Exception {
		System.out.println("<<smil>> stopAudio mpCurrent "+mpCurrent);
		if (!onCompleteSMIL) {
			mpCurrent.pause();
			mpCurrent.seekTo(0);
		}
		Log.e("SMIL event", "SMIL Stop");
		readerAct.smilTextView.setText("Play");
		readerAct.bookSMILMenuBtn.setContentDescription(AppUtil
				.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PLAY_HINT));
		try {

			if (readerAct.nativeReaderTinCanHandler!=null) {

				readerAct.nativeReaderTinCanHandler.setSMILTimeSpend("smil", readerAct.actualPageNumber);
				System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value timespent "+ readerAct.actualPageNumber);

			}else
			Log.e("SMIL event", "SMIL Stop NATIVE READER TINCAN HANDLER Null");

		}catch (Exception e)
		{
			e.printStackTrace();
		}

		highlightUnhighlightSpan(false);
		CURRENT_STATE = CURRENT_STATE_STOP;
		smilTagIndex = 0;
		cancelTimer();
		mpFinished = null;
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Called when all smil tags of the page have been played
	 * 
	 * @see SMILController#stopAudio(boolean)
	 * */
	public void onSMILCompletion() throws Exception {
		// Read before stopAudio, which does not change the auto flag.
		boolean isSMILAutoTurn = isInAutoMode();
		// if turn page automatically and there are pages to traverse
		// move to next page
		stopAudio(true);

		boolean isLastPage = readerAct.isLastPageOfBook();
		boolean isTwoPageView = HTMLPageCreator.isTwoPageView(readerAct);
		if (!isTwoPageView) {
			try {
				if (mpCurrent != null && mpCurrent.isPlaying()) {
					mpCurrent.pause();
					mpCurrent.seekTo(0);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}


		}

		if (isSMILAutoTurn && !isLastPage) {
			int pageIndex = readerFrag.pageIndex;
			// Two-page view advances by a spread, e.g. from 4 to 6.
			if (isTwoPageView) {
				pageIndex += 2;
			} else {
				pageIndex += 1;
			}

			readerAct.moveToPage(pageIndex);

			isSMILCompletedForPage = true;
		} else if (isSMILAutoTurn && isLastPage) {// if on last page of
			// readingcontent
			isSMILCompletedForPage = true;
			readerAct.resetSMIL();
		}
		// Rebuilds the players for the page, since finished ones were released in onCompletion.
		createMediaPlayer();
	}

	/**
	 * creates the mapping between {@link AudioTag#getPath()} and respective
	 * {@link MediaPlayer MediaPlayer object}.
	 * */
	private void createMediaPlayer() {
		// put on an existing key only replaces the value, which is allowed while iterating keySet.
		boolean isError = false;
		for (String key : mpMap.keySet()) {
			MediaPlayer mp = null;
			if (readerFrag.contentInfo != null) {
				mp = MediaPlayer.create(readerAct.getApplicationContext(),
						Uri.parse(readerFrag.contentInfo.getBaseURL() + key));
			} else if (readerFrag.contentInfo2 != null) {
				mp = MediaPlayer.create(readerAct.getApplicationContext(),
						Uri.parse(readerFrag.contentInfo2.getBaseURL() + key));
			}
			if (mp != null) {
				mp.setOnCompletionListener(this);
				MediaPlayer mpOld = mpMap.put(key, mp);
				if (mpOld != null) {
					if (mpOld == mpCurrent) {
						mpCurrent = mp;
					}
					try {
						mpOld.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				System.out.println("<><><><>---error in SMIl");
				isError = true;
			}
		}
		if (isError) {
			mpMap.put("error", null);
		}
	}

	/**
	 * highlight / un-highlight event based on boolean value
	 * 
	 * @param isHighlight
	 *            true to highlight otherwise un-highlight
	 * 
	 * */
	private void highlightUnhighlightSpan(boolean isHighlight) {
		if (currSpanId == null) {
			return;
		}
		int pageIdToCallJavaScript = readerFrag.pageIndex + 1;

		// -1 means there is no second page. Tags from that index on belong to the right-hand page,
		// e.g. pageIndex 4 gives id 5, or 6 for the second page.
		if (readerFrag.smilxmlParser.getSeconPageSMILIndex() != -1
				&& smilTagIndex >= readerFrag.smilxmlParser.getSeconPageSMILIndex()) {
			pageIdToCallJavaScript += 1;
		}
		// When highlighting is asked for but the switch is off, the else branch removes the
		// highlight instead.
		if (isHighlight && readerAct.isSwitchHighLightIsChecked()) {
			if (!ReaderConstants.isHighlightWordSMIL)
				return;

			AppLogs.e("Highlights Text SMIL");
			readerFrag.readerWebView.loadUrl("javascript:HighlightText('" + currSpanId + "',"+pageIdToCallJavaScript+");");

		} else {
			AppLogs.e("Remove Highlights Text SMIL");

			readerFrag.readerWebView.loadUrl("javascript:RemoveHighlighting('"
					+ currSpanId + "',"+pageIdToCallJavaScript+");");
		}
	}

	/**
	 * Releases the allocated resource
	 * */
	public void releaseResources() {
		System.out.println("--------releaseResources----------"+mpMap.size());
		// An empty map means SMIL was never set up or was already released, so repeated calls are
		// harmless.
		if(mpMap.size() == 0 ){//If SMIL is not initilised
			return;
		}
		/* mark all smil tags as played */
		smilTagIndex = smilTagsSize;
		cancelTimer(); // stop the timer
		for (Map.Entry<String, MediaPlayer> entry : mpMap.entrySet()) {
			MediaPlayer mp = entry.getValue();
			if (mp != null) {
				try {
					mp.stop();
					mp.release();
				}catch (Exception e){
					e.printStackTrace();
				} // release the player
			}

		}
		// Cleared after releasing, so no released player can be fetched again. A later call
		// returns at the size check.
		mpMap.clear();
		isInAutoMode();
		highlightUnhighlightSpan(false); // unhighlight the event
	}

	/**
	 * This method pause smil audio when on stop
	 * 
	 * @param isUnhighlightSpan
	 *            true to un-highlight the current span
	 * */
	public void pauseAudioOnStop(boolean isUnhighlightSpan, byte state) {
		System.out.println("-------------SMILAudioPlayer--------------pauseAudioOnStop");
		// Only PLAYING pauses. PAUSE keeps its state but may still unhighlight. STOP and any other
		// value return without unhighlighting.
		switch (CURRENT_STATE) {
		case CURRENT_STATE_PAUSE:// if audio is in paused state
			break;
		case CURRENT_STATE_PLAYING:// if audio is playing

			// pause audio
			if (mpCurrent != null) {
				if (mpCurrent.isPlaying()) {
					mpCurrent.pause();
				}

			}

			// The caller picks the stored state. Passing PLAYING records it as playing even though
			// the player is paused.
			setCurrentState(state); // save the state of audio
			cancelTimer(); // cancel timer
			break;
		default:
			return;
		}
		if (isUnhighlightSpan) {
			highlightUnhighlightSpan(false);
		}

	}

	/**
	 * Get the state of audio
	 * */
	public byte getCURRENT_STATE() {
		return CURRENT_STATE;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		readerAct.setSwitchHighLightIsChecked(isChecked);
		// Highlighting is only reapplied while audio is playing or paused.
		if (CURRENT_STATE != CURRENT_STATE_STOP) {
			highlightUnhighlightSpan(isChecked);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Remembers the player that was just released, so playPauseAudio can skip pause() and
		// start() on it. It stays in mpMap until createMediaPlayer() replaces it.
		mpFinished = mp;
		mp.stop();
		mp.release();
	}

	/**
	 * This method gives the status of the SMIL auto manual switch
	 * 
	 * @see #onCheckedChanged(CompoundButton, boolean)
	 * @return true to enable SMIL auto page turn mode false for manual
	 * */
	public boolean isInAutoMode() {
		return readerAct.isTurnPageAutoSMIL;
	}

	/**
	 * This method sets the value of auto manual button of the SMIL
	 * 
	 * @param isAutoMode
	 *            true to enable SMIL auto page turn mode false for manual
	 * */
	public void setAutoManual(boolean isAutoMode) {
		readerAct.cbAutoManual.setChecked(isAutoMode);
	}

	/**
	 * Sets the current state of audio
	 * 
	 * @param currState
	 *            current state of the @audio
	 * */
	public void setCurrentState(byte currState) {
		CURRENT_STATE = currState;
	}

	/**
	 * 
	 * @return true if successfully completed SMIL on current page
	 * */
	public boolean isSMILCompletedForPage() {
		return isSMILCompletedForPage;
	}

	/**
	 * 
	 * @return true if exception occurred in creating mediaplayer
	 * */
	public boolean isErrorOccuredInCreatingMediaPlayer() {
		// Set when any player failed to create in createMediaPlayer.
		return mpMap.containsKey("error");
	}

	public void stopSMILPlayer(boolean releaseAudioOngoing) {
		// This may be a different instance from this one, while mpCurrent below is this instance's
		// own field.
		SMILController smilAudioPlayer = readerAct.getSmilAudioPlayer();
		if (smilAudioPlayer != null) {
			byte SMILPlayerStateBeforeExit = smilAudioPlayer.getCURRENT_STATE();
			boolean isSMILAutoTurnOnExit = smilAudioPlayer.isInAutoMode();
			System.out.println("<-->smil isSMILinAutoMode"+isSMILAutoTurnOnExit);
			if(!isSMILAutoTurnOnExit){
				System.out.println("<-->smil isSMILinAutoMode1");
				readerAct.resetSMIL();
			}
			else if(isSMILAutoTurnOnExit){
				System.out.println("<-->smil in else condition");
				switch(SMILPlayerStateBeforeExit){

					case SMILController.CURRENT_STATE_PLAYING:
						System.out.println("<-->smil isSMILinAutoMode CURRENT_STATE_PLAYING");
						if(releaseAudioOngoing){
						System.out.println("<-->smil in else conditions if");
						smilAudioPlayer.pauseAudioOnStop(true, SMILController.CURRENT_STATE_PLAYING );
						smilAudioPlayer.releaseResources();
						break;
					} else {//else part
							System.out.println("<-->smil in else conditions else");

							System.out.println("<-->smil readerAct.resetSMIL");
							readerAct.resetSMIL();
						break;
					}
					case  SMILController.CURRENT_STATE_PAUSE:
						System.out.println("<-->smil isSMILinAutoMode CURRENT_STATE_PAUSE");

						if (mpCurrent == null) {
							//if sMIL is showing error then release SMil resources
							smilAudioPlayer.releaseResources();
						} else {
							//in other cases call reset smil to unhighlight the text
							System.out.println("<-->smil readerAct.resetSMIL");
							readerAct.resetSMIL();
						}
						break;

					default:
						// report the resource attempt after a short delay
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								System.out.println("============== page number at smil controller =============  "+readerAct.actualPageNumber);


								Log.e("SMIL event", "SMIL Resource Attempted");
								try {
									if (readerAct.nativeReaderTinCanHandler != null) {


										readerAct.nativeReaderTinCanHandler.setProductResourceAttempt("smil", readerAct.actualPageNumber);
										System.out.println(">>>>>>>>>>>><<<<<<<<<<<<  value at resource attempt " + readerAct.actualPageNumber);
										readerAct.smilTextView.setText("Play");
										readerAct.bookSMILMenuBtn.setContentDescription(AppUtil
												.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_SMIL_PLAY_HINT));
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						},5000);
						break;
				}//switch end
			}//else part condition
		}//big if end



	}

	public int getPageIndexForPlayingSmil(){
		return readerFrag.pageIndex;
	}

}
