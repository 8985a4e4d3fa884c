/*
 * Wraps an ExoPlayer instance for one media URL and tracks how much of it was watched. init builds
 * the player, then starts two trackers. A handler poll runs every second, raises maxSeekTime to
 * the furthest position reached while playing and sets markCompleted once the position nears the
 * end. A state listener adds wall-clock play time to playTime at each pause, end or buffering
 * event. The constructor must run first, and init must run before startPlayer. reset saves the
 * position so the next init resumes there, while release keeps whatever position was saved before.
 */
package com.telraria.magicbox.products.managers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;

public final class PlayerManager implements AdsMediaSource.MediaSourceFactory {
    /**
     * These four are static, so all instances share them and they outlive reset and release. This
     * class only adds to playTime, only raises maxSeekTime and only sets markCompleted to true.
     */
    public static long playTime;
    public static long totalLength;
    public static long maxSeekTime;
    public static boolean markCompleted = true;
    private final DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;

    /**
     * Written by reset and applied by the next init; it starts at 0.
     */
    private long contentPosition;
    public long playStartTime = 0;
    public long currentPosition;
    public Handler handler;
    public Runnable runnable;
    public long totalDuration;
    public long percentValue;
    /**
     * Milliseconds before the end that count as watched. Each state change recomputes it as 15% of
     * the duration, capped at 15000.
     */
    public long consideringTime = 15000;
    public boolean isPaused = false;
    /**
     * Holds the last ExoPlayer state constant seen by the listener: ready, ended or buffering.
     */
    public int state = 0;

    public PlayerManager(Context context) {
        dataSourceFactory =
                new DefaultDataSourceFactory(
                        context, Util.getUserAgent(context, context.getString(R.string.app_name)));
    }

    public void init(Context context, PlayerView playerView, String url) {
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector(trackSelectionFactory));
        playerView.setPlayer(player);
        // An HLS or unrecognised URL throws IllegalStateException here, before the player is
        // prepared or started.
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        // The seek comes before prepare, so after reset playback resumes at the saved position
        // instead of at 0.
        player.seekTo(contentPosition);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
        try {
            // Handler() binds to the looper of the thread calling init, so the poll runs on that
            // thread.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    currentPosition = player.getContentPosition();
                    // Positions reached while paused, for example by seeking, do not raise
                    // maxSeekTime.
                    if (maxSeekTime < currentPosition && !isPaused) {
                        maxSeekTime = currentPosition;
                    }
                    AppLogs.e("currentPosition " + currentPosition);
                    // The end check is skipped only while both values are still 0, before any
                    // state change has set the duration.
                    if (currentPosition != 0 || totalDuration != 0) {
                        // Example: a 60000 ms duration gives percentValue 9000, so consideringTime
                        // is 9000 and completion starts past 51000. A 600000 ms duration gives
                        // 90000, which is capped to 15000, so completion starts past 585000.
                        if (currentPosition > (totalDuration - consideringTime) && !isPaused) {
                            markCompleted = true;
                            if (maxSeekTime < currentPosition) {
                                maxSeekTime = currentPosition ;
                            }
                            AppLogs.e("markCompleted " + markCompleted);
                        }
                    }
                    // Reschedules itself, so the poll repeats every second; this class never
                    // removes the callback.
                    handler.postDelayed(this, 1000);
                }
            };
            handler.postDelayed(runnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Duration and threshold are recomputed on every state change, because the
                // duration may only be known once the media is prepared.
                totalDuration = player.getDuration();
                totalLength = totalDuration;
                currentPosition = player.getContentPosition();
                percentValue = (totalDuration * 15) / 100;


                AppLogs.e("percentValue " + percentValue);
                if(percentValue > 15*1000) {
                    consideringTime = 15*1000;
                }
                else
                    consideringTime = percentValue;
                AppLogs.e("state " + playbackState);
                AppLogs.e("playWhenReady " + playWhenReady);
                // Start of a playing stretch: only the timestamp is recorded here. Time is added
                // when the stretch ends.
                if (playbackState == Player.STATE_READY && playWhenReady) {
                    state = Player.STATE_READY;
                    isPaused = false;
                    AppLogs.e("isPaused " + isPaused);
                    AppLogs.e("totalDuration " + totalDuration);
                    playStartTime = 0;
                    playStartTime = System.currentTimeMillis();
                    AppLogs.e("temp Time " + (int) (playStartTime) / 1000);
                } else if (playbackState == Player.STATE_READY && !playWhenReady && !isPaused) {
                    state = Player.STATE_READY;
                    isPaused = true;
                    AppLogs.e("isPaused " + isPaused);
                    playTime += (System.currentTimeMillis() - playStartTime);
                    AppLogs.e("playTime " + (int) (playTime) / 1000);
                } else if (playbackState == Player.STATE_ENDED) {
                    state = Player.STATE_ENDED;
                    playTime += (System.currentTimeMillis() - playStartTime);
                    AppLogs.e("playTime " + (int) (playTime) / 1000);
                } else if (playbackState == Player.STATE_BUFFERING && playWhenReady) {
                    state = Player.STATE_BUFFERING;
                    if (playStartTime != 0) {
                        playTime += (System.currentTimeMillis() - playStartTime);
                    }
                    AppLogs.e("playTime " + (int) (playTime) / 1000);
                }
            }
        });

    }

    /**
     * Keeps the current position for the next init, then frees the player. A later call does
     * nothing until init runs again.
     */
    public void reset() {
        if (player != null) {
            contentPosition = player.getContentPosition();
            player.release();
            player = null;
        }
    }

    /**
     * Unlike reset, this leaves contentPosition unchanged, so a later init seeks to the position
     * saved by the last reset, or 0.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    public void startPlayer() {
        // No null check: this needs a live player from init and not yet reset or released.
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    public int getCurrentPosition() {
        if (player != null) {
            // The millisecond position is cast to int, which holds positions up to about 24 days.
            return (int) player.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public MediaSource createMediaSource(Uri uri) {
        return buildMediaSource(uri);
    }

    @Override
    public int[] getSupportedTypes() {
        return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type is inferred from the URI, for example a manifest extension. DASH uses
        // DashMediaSource, plain files use ExtractorMediaSource, and any other type, HLS included,
        // reaches the default and throws.
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

}
