/*
 * Plays one audio file named by an intent extra through a MediaPlayer, and drives a SeekBar and a
 * remaining-time label from a Handler that polls the player every 100 ms. onCreate clears the
 * static PlayerManager counters and calls initializeViews. initializeViews reads the intent
 * through getIntentData before preparing the player, so the path and description are set before
 * playback starts. Play, pause, forward, rewind and seek-bar gestures all act on the same player,
 * and isPlay records whether playback should continue after a gesture. For course content, left
 * and right arrows ask the open CourseTocActivity to move to the neighbouring item, while leaving
 * returns result code 102 with the audio path.
 */
package com.telraria.magicbox.products.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.products.managers.PlayerManager;

import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ProductAudioActivity extends BaseActivity {

	private String audioPath;
	private String title;
	private ImageView backImageView;
	private MediaPlayer mediaPlayer;
	/**
	 * Both are milliseconds: the last polled playback position and the track duration from
	 * prepare.
	 */
	private double timeElapsed = 0, finalTime = 0;
	/**
	 * Skip sizes for forward and rewind, 5000 ms each.
	 */
	private int forwardTime = 5000, backwardTime = 5000;
	/**
	 * Created on the thread that builds the activity, so posted updates run on that thread's
	 * looper.
	 */
	private Handler durationHandler = new Handler();
	private SeekBar seekbar;
	private ImageButton mediaPlayButton;
	public TextView duration;
	public TextView totalDuration;
	public TextView titleTextView;
	public TextView descriptionTextview;
	/**
	 * The intended play state. The seek-bar listener reads it to decide between resuming and
	 * staying paused after a drag.
	 */
	private boolean isPlay = false;
	/**
	 * Set by getIntentData from whether a description extra exists, then toggled by taps on the
	 * background.
	 */
	private boolean descriptionVisibilty = false;
	private FrameLayout frameLayout;
	private LinearLayout linearLayoutBackground;
	boolean isKeaCourse;
	ImageView mIvLeftNavigation, mIvRightNavigation;
	ConstraintLayout mClBottomLayout;
	String indexHash;
	private PlayerManager player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_audio);
		Calligrapher calligrapher = new Calligrapher(this);
		calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
		
		Log.d("MagicBox", "onCreate ");
		isKeaCourse = getIntent().getBooleanExtra("isKeaCourse", false);
		indexHash = getIntent().getStringExtra("indexHash");

		// These PlayerManager fields are static, so they are cleared here before initializeViews
		// creates a new PlayerManager.
		PlayerManager.playTime = 0;
		PlayerManager.markCompleted = false;
		PlayerManager.maxSeekTime = 0;
		PlayerManager.totalLength = 0;
		initializeViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the description state on every resume; a tap on the background then shows or
		// hides the description panel.
		frameLayout.setVisibility(descriptionVisibilty ? View.VISIBLE : View.GONE);
		linearLayoutBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (descriptionVisibilty) {
					descriptionVisibilty = false;
					frameLayout.setVisibility(View.GONE);
				} else {
					descriptionVisibilty = true;
					frameLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getIntentData() {

		audioPath = getIntent().getExtras().getString("audio_path");
		title = getIntent().getExtras().getString("title");
		// The extra key is spelled "discription". Without it the description text view is hidden
		// and the panel starts closed.
		if (getIntent().hasExtra("discription")) {
			String discription = getIntent().getExtras().getString("discription");
			descriptionTextview.setText(discription);
			descriptionVisibilty = true;
		} else {
			descriptionVisibilty = false;
			descriptionTextview.setVisibility(View.GONE);
		}
			// The regex matches a single backslash, so every backslash is removed, for example
			// "a\/b.mp3" becomes "a/b.mp3".
			audioPath  = audioPath.replaceAll("\\\\","");
		titleTextView.setText(title);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("audio_path", audioPath);
				// The same result code 102 and audio path are returned here and in onBackPressed.
				setResult(102, i);
				finish();
			}
		});

	}
	
	@Override
	public void onBackPressed() {

		// Stops the PlayerManager runnable before leaving, so it does not keep running after this
		// screen closes.
		player.handler.removeCallbacks(player.runnable);
		// The result has to be set before finishing, otherwise it is not delivered
		Intent i = new Intent();
		i.putExtra("audio_path", audioPath);
		setResult(102, i);
		super.onBackPressed();
		finish();
	}

	public void initializeViews() {

		backImageView = (ImageView) findViewById(R.id.imageView_back);
		titleTextView = (TextView) findViewById(R.id.textViewVideoTitle);
		duration = (TextView) findViewById(R.id.songDuration);
		totalDuration = (TextView) findViewById(R.id.totalDuration);
		seekbar = (SeekBar) findViewById(R.id.seekBar);
		player = new PlayerManager(this);
		mediaPlayButton = (ImageButton) findViewById(R.id.media_play);

		frameLayout = (FrameLayout) findViewById(R.id.framLayout_audioDescription);
		descriptionTextview = (TextView) findViewById(R.id.textView_audioDescription);
		linearLayoutBackground = (LinearLayout) findViewById(R.id.layout_backgroundImage);
		
		mClBottomLayout = (ConstraintLayout) findViewById(R.id.bottom_navigation_for_folder_hierarchy);
		mIvLeftNavigation = (ImageView) findViewById(R.id.left_navigation);
		mIvRightNavigation = (ImageView) findViewById(R.id.right_navigation);
		
		// The button starts in its pause state because playback begins as soon as the views are
		// set up.
		mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PAUSE_BTN_LABEL));
		
		try {
			// Focuses the title for accessibility services one second after setup, once the layout
			// is showing.
			Runnable task = new Runnable() {
				@Override
				public void run() {
					titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
				}
			};
			titleTextView.postDelayed(task, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Must run before the player is built, because it fills audioPath.
		getIntentData();

		if (null != audioPath) {
			Uri uri = Uri.parse(audioPath);
			// prepare is synchronous. If the source cannot be opened or prepared, the activity
			// finishes and returns before any listener is attached.
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(getApplicationContext(), uri);
				mediaPlayer.prepare();
				finalTime = mediaPlayer.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
				finish();
				return;
			}
		}
		// The seek-bar maximum is the duration in milliseconds, so progress is measured in
		// milliseconds.
		seekbar.setMax((int) finalTime);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				seekBar.setProgress(progress);
				AppLogs.e("Progress of Media Player :" + progress);
				// The change listener pauses the player whenever playback is not wanted, including
				// changes made by the poller.
				if (!isPlay)
					mediaPlayer.pause();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback pauses while the user drags. On release the player seeks to the new
				// position and resumes only if isPlay is still true.
				mediaPlayer.pause();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mediaPlayer.seekTo(getSeekToProgress());
				if (!isPlay)
					mediaPlayer.pause();
				else
					mediaPlayer.start();
			}
		});

		// Playback starts at once and the first seek-bar update is scheduled 100 ms later.
		mediaPlayer.start();
		mediaPlayButton.setImageResource(android.R.drawable.ic_media_pause);
		isPlay = true;
		timeElapsed = mediaPlayer.getCurrentPosition();
		seekbar.setProgress((int) timeElapsed);
		seekbar.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_SEEK_BAR_LABEL) + " " + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_SEEK_BAR_HINT));
		durationHandler.postDelayed(updateSeekBarTime, 100);
		
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// On completion the seek bar returns to 0 and the button shows play. The poller
				// keeps reposting until onDestroy.
				isPlay = false;
				seekbar.setProgress(0);
				mediaPlayButton.setImageResource(android.R.drawable.ic_media_play);
			}
		});

		// Hides the left arrow at the first position and the right arrow at the last. For example,
		// in a list of 3 ids, position 2 hides only the right arrow. Any failure reaching the
		// table of contents is printed and leaves both arrows visible.
		if (isKeaCourse) {
			try
			{
				mClBottomLayout.setVisibility(View.VISIBLE);
				if (((CourseTocActivity) CourseTocActivity.context).getProductIdList().contains(indexHash)) {
					int pos = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().indexOf(indexHash);
					if (pos == 0) {
						mIvLeftNavigation.setVisibility(View.INVISIBLE);
					}
					if (pos == ((CourseTocActivity) CourseTocActivity.context).getProductIdList().size() - 1) {
						mIvRightNavigation.setVisibility(View.INVISIBLE);
					}
				}
				
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			
		} else {
			mClBottomLayout.setVisibility(View.GONE);
		}

		mIvLeftNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
				// When movePrev accepts, the previous item is fetched. Otherwise the screen closes
				// after 500 ms. play toggles state in both cases, so a playing track is paused.
				if (((CourseTocActivity) CourseTocActivity.context).movePrev(indexHash, ProductAudioActivity.this)) {
					((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductAudioActivity.this, false);

				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 500);
				}
				play(mediaPlayButton);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		mIvRightNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try
				{
				// Mirrors the left arrow, but moves forward and passes true as the direction.
				if (((CourseTocActivity) CourseTocActivity.context).moveNext(indexHash, ProductAudioActivity.this)) {
					((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductAudioActivity.this, true);
				} else {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 500);
				}
				play(mediaPlayButton);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Computes progress / max × duration. Because max was set to the duration, this returns the
	 * progress itself: 30000 of 120000 ms gives 30000. With max 0 the product is NaN and the cast
	 * yields 0.
	 */
	private int getSeekToProgress() {

		return (int) (seekbar.getProgress() * (1d / seekbar.getMax()) * mediaPlayer.getDuration());

	}

	/**
	 * Each run refreshes the position, then formats the remaining time as minutes and leftover
	 * seconds. For example, 75500 ms gives minutes 1 and seconds 75 − 60 = 15, shown as "01:15".
	 * Each run reposts itself, so updates continue until onDestroy removes the callback.
	 */
	private Runnable updateSeekBarTime = new Runnable() {
		@Override
		public void run() {
			timeElapsed = mediaPlayer.getCurrentPosition();
			seekbar.setProgress((int) timeElapsed);
			double timeRemaining = finalTime - timeElapsed;
			totalDuration.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining), TimeUnit.MILLISECONDS.toSeconds((long) timeRemaining) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) timeRemaining))));

			AppLogs.e("time Remaining : " + timeRemaining);

			durationHandler.postDelayed(this, 100);
		}
	};
	
	/**
	 * Toggles playback and keeps the icon and accessibility label in step. Resuming posts a
	 * further poller run alongside any that are already scheduled.
	 */
	public void play(View view) {
		if (isPlay) {
			isPlay = false;
			mediaPlayButton.setImageResource(android.R.drawable.ic_media_play);
			mediaPlayer.pause();
			mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PLAY_BTN_LABEL));
		} else {
			mediaPlayButton.setImageResource(android.R.drawable.ic_media_pause);
			isPlay = true;
			mediaPlayer.start();
			mediaPlayButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_RESOURCES_PAUSE_BTN_LABEL));
			timeElapsed = mediaPlayer.getCurrentPosition();
			seekbar.setProgress((int) timeElapsed);
			durationHandler.postDelayed(updateSeekBarTime, 100);
		}
	}

	public void pause(View view) {
		mediaPlayer.pause();
	}

	public void forward(View view) {

		// The skip starts from the last polled position and is ignored if it would pass the end.
		// For example, at 118000 of 120000 ms nothing happens.
		if ((timeElapsed + forwardTime) <= finalTime) {
			timeElapsed = timeElapsed + forwardTime;
			mediaPlayer.seekTo((int) timeElapsed);
		}
	}

	public void rewind(View view) {

		// The target must stay above 0. At 4000 ms nothing happens, and at exactly 5000 ms the
		// rewind is also refused.
		if ((timeElapsed - backwardTime) > 0) {
			timeElapsed = timeElapsed - backwardTime;
			mediaPlayer.seekTo((int) timeElapsed);
		}
	}
	/**
	 * Called in place of recreation only for configuration changes the activity declares it
	 * handles. Playback state is therefore kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("MagicBox", "onConfigurationChanged ");

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The poller is removed before the player is released, so no later run queries a released
		// player.
		durationHandler.removeCallbacks(updateSeekBarTime);
		mediaPlayer.release();
	}
	

}
