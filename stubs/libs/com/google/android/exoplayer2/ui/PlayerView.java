// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView (the old API is not served any more): a black video area with a play/pause control bound to the player.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.exoplayer2.Player;

/**
 * Unlike ExoPlayer's PlayerView, no surface shows video here, and the controller is one play/pause
 * button with no time bar or auto-hide.
 */
public class PlayerView extends FrameLayout {

    private final ImageButton playPause;
    private Player player;
    private boolean useController = true;
    private boolean controllerHideOnTouch = true;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        playPause = new ImageButton(context);
        playPause.setImageResource(android.R.drawable.ic_media_play);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
            }
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Unlike ExoPlayer, which accepts null to detach the player, this stub dereferences the player
     * and leaves its listener on any earlier player.
     */
    public void setPlayer(Player player) {
        this.player = player;
        showPlayState(player.getPlayWhenReady());
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                showPlayState(playWhenReady && playbackState != Player.STATE_ENDED);
            }
        });
    }

    /** Shows or hides the control; with false it stays hidden. */
    public void setUseController(boolean useController) {
        this.useController = useController;
        playPause.setVisibility(useController ? VISIBLE : GONE);
    }

    /** With true, a tap on the video toggles the control's visibility. */
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {
        this.controllerHideOnTouch = controllerHideOnTouch;
    }

    @Override
    public boolean performClick() {
        if (useController && controllerHideOnTouch) {
            playPause.setVisibility(playPause.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
        return super.performClick();
    }

    private void showPlayState(boolean playing) {
        playPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
