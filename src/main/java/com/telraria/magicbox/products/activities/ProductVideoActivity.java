/*
 * Plays the video at the "video_path" extra full screen in an ExoPlayer PlayerView, driven by a
 * PlayerManager, and keeps the screen on. onCreate resets PlayerManager's static counters for time
 * played, completion, furthest seek and length. onPause adds the time played since playStartTime
 * and resets the player, and each onResume calls init again with the same path. Tapping the video
 * shows or hides the title, app bar, player controls and optional description together. Course
 * mode adds previous and next arrows placed by the position of indexHash in CourseTocActivity's
 * product id list. Leaving by back returns result 103 with the video path.
 */
package com.telraria.magicbox.products.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.AppBarLayout;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.products.managers.PlayerManager;

import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ProductVideoActivity extends BaseActivity {

    private PlayerView playerView;
    private PlayerManager player;
    private FrameLayout frameLayout;
    private TextView titleTextView, descriptionTextview;
    private String videoPath, title;
    /**
     * Playback position read back from saved state under "Position" and passed to seekTo.
     */
    private int position = 0;
    private ProgressDialog progressDialog;
    private RelativeLayout rLayout;
    private MediaController mediaControls;
    private ImageView backImageView;
    /**
     * Tells whether the title, app bar and controls are currently shown. It starts true only when
     * a "discription" extra exists, and every tap on the player flips it.
     */
    private boolean descriptionVisibilty = false;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    /* If true then layout will show next and previous button*/
    boolean isKeaCourse, isNext;
    ConstraintLayout mClBottomLayout;
    ImageView mIvLeftNavigation, mIvRightNavigation;
    String indexHash, productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the request would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_panel_reader);
        Calligrapher calligrapher= new Calligrapher(this);
        calligrapher.setFont(this,"fonts/Nunito-Regular.ttf",true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Set play player time, mark complete, player seek time and player length to zero
        PlayerManager.playTime = 0;
        PlayerManager.markCompleted = false;
        PlayerManager.maxSeekTime = 0;
        PlayerManager.totalLength = 0;

        try {
            videoPath = getIntent().getExtras().getString("video_path");
            title = getIntent().getExtras().getString("title");
            // The pattern is a regex for one backslash, so every backslash is removed; for example
            // "media\/clip.mp4" becomes "media/clip.mp4".
            videoPath = videoPath.replaceAll("\\\\", "");

            playerView = (PlayerView) findViewById(R.id.video_view);
            player = new PlayerManager(this);
            backImageView = (ImageView) findViewById(R.id.imageView_back);
            titleTextView = (TextView) findViewById(R.id.textViewVideoTitle);
            frameLayout = (FrameLayout) findViewById(R.id.framLayout_audioDescription);
            descriptionTextview = (TextView) findViewById(R.id.textView_audioDescription);
            rLayout = (RelativeLayout) findViewById(R.id.videoViewRL);
            appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            mClBottomLayout = (ConstraintLayout) findViewById(R.id.bottom_navigation_for_folder_hierarchy);
            mIvLeftNavigation = (ImageView) findViewById(R.id.left_navigation);
            mIvRightNavigation = (ImageView) findViewById(R.id.right_navigation);
            // Unlike the default used elsewhere, a missing extra means false here, so the arrows
            // appear only when the caller asks for them.
            isKeaCourse = getIntent().getBooleanExtra("isKeaCourse", false);
            productId = getIntent().getStringExtra("productId");
            indexHash = getIntent().getStringExtra("indexHash");
            try {
                Runnable r = new Runnable() {
                    public void run() {
                        titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                // After one second, a focus event is sent on the title so that accessibility
                // services read the video's title.
                titleTextView.postDelayed(r, TimeUnit.SECONDS.toMillis(1));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The extra key is spelled "discription". Without it the description view is removed
            // from layout, and later toggles leave it hidden.
            if (getIntent().hasExtra("discription")) {
                descriptionTextview.setText(getIntent().getExtras().getString("discription"));
                descriptionVisibilty = true;
            } else {
                descriptionVisibilty = false;
                descriptionTextview.setVisibility(View.GONE);
            }
            if (mediaControls == null) {
                mediaControls = new MediaController(this);
            }


            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading Prepare...");
                progressDialog.setCancelable(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The on-screen back arrow returns result 103 with the cleaned video path, the same as the
        // system back press.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("video_path", videoPath);
                setResult(103, intent);
                finish();
            }
        });






        // In course mode the bottom bar is shown and arrows are hidden at the list ends. With 4
        // ids, index 0 hides the left arrow and index 3 hides the right one. An id not in the list
        // leaves both visible.
        if (isKeaCourse) {
            mClBottomLayout.setVisibility(View.VISIBLE);
            if (((CourseTocActivity) CourseTocActivity.context).getProductIdList().contains(indexHash)) {
                int currentMediaPosition = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().indexOf(indexHash);
                int mediaListSize = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().size();
                if (currentMediaPosition == 0)
                    mIvLeftNavigation.setVisibility(View.INVISIBLE);
                if (currentMediaPosition == mediaListSize - 1) {
                    mIvRightNavigation.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            mClBottomLayout.setVisibility(View.GONE);
        }


        /* Move on previous media of the course */
        mIvLeftNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If a previous item exists, the backward direction is recorded and its
                    // download starts. Otherwise the page closes after 500 ms.
                    if (((CourseTocActivity) CourseTocActivity.context).movePrev(indexHash, ProductVideoActivity.this)) {
                        isNext= false;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductVideoActivity.this, false);
                    } else {
                        /*Closing the current video page*/
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                    // The player is paused after either branch, so the video stops while the next
                    // item loads or the page closes.
                    player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /* Move on next media of the course */
        mIvRightNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (((CourseTocActivity) CourseTocActivity.context).moveNext(indexHash, ProductVideoActivity.this)) {
                        isNext = true;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductVideoActivity.this, isNext);
                    } else {
                        /*Closing the current video page*/
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 500);
                    }
                    player.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Pending PlayerManager callbacks are removed before leaving so that its periodic runnable
        // no longer fires for this screen.
        player.handler.removeCallbacks(player.runnable);
        Intent intent = new Intent();
        intent.putExtra("video_path", videoPath);
        setResult(103, intent);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        // Time is added only while playback is running, has not ended and has a start stamp. For
        // example, a playStartTime 12,000 ms ago adds 12,000 to playTime, which is logged as 12
        // seconds.
        if (!player.isPaused && player.state != Player.STATE_ENDED && player.playStartTime != 0) {
            PlayerManager.playTime += System.currentTimeMillis() - player.playStartTime;
            AppLogs.e("end play time "+TimeUnit.MILLISECONDS.toSeconds(PlayerManager.playTime)+" :: "+PlayerManager.playTime);
        }
        else
        {
            AppLogs.e("end play time else "+TimeUnit.MILLISECONDS.toSeconds(PlayerManager.playTime)+" :: "+PlayerManager.playTime);
        }
        player.handler.removeCallbacks(player.runnable);
        super.onPause();
        // The player is reset after pausing, and onResume calls init again, so the player is
        // rebuilt each time the activity returns to the foreground.
        player.reset();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onResume() {
        super.onResume();
        titleTextView.setText(this.title);
        frameLayout.setVisibility(View.VISIBLE);
        player.init(this, playerView, videoPath);
        // With hide-on-touch off, taps reach the click listener below, which toggles the whole
        // overlay itself.
        playerView.setControllerHideOnTouch(false);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This hides or shows the title, app bar and player controls together. The
                // description view changes too, but only when that extra was given.
                if (descriptionVisibilty) {
                    descriptionVisibilty = false;
                    titleTextView.setVisibility(View.GONE);
                    appBarLayout.setVisibility(View.GONE);
                    playerView.setUseController(false);
                    if (getIntent().hasExtra("discription")) {
                        descriptionTextview.setVisibility(View.GONE);
                    }
                } else {
                    descriptionVisibilty = true;
                    titleTextView.setVisibility(View.VISIBLE);
                    appBarLayout.setVisibility(View.VISIBLE);
                    playerView.setUseController(true);
                    if (getIntent().hasExtra("discription")) {
                        descriptionTextview.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // As in the arrow handlers, a rotation during CourseTocActivity's download dialog
            // repeats the download in the direction last chosen. Any exception is only printed.
            if (CourseTocActivity.activityOpen && ((CourseTocActivity) CourseTocActivity.context).isShowingDownloadDialog()) {
                ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, this,isNext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current position is saved before pausing so that onRestoreInstanceState can seek
        // back to it.
        outState.putInt("Position", player.getCurrentPosition());
        player.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        position = savedInstanceState.getInt("Position");
        player.seekTo(position);
    }

    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins are applied only when the view's layout params support them. Otherwise the call
        // does nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before release so that the periodic runnable cannot touch a
        // released player.
        player.handler.removeCallbacks(player.runnable);
        player.release();
        super.onDestroy();
    }


}
