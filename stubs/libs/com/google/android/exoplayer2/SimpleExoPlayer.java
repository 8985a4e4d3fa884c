// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer (the old API is not served any more): a media engine that keeps state and clock but decodes nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps what a player shows to its caller: prepared or not, playing or paused, the position
 * (advancing with the clock while playing and ready), the duration read from the media's
 * metadata, and the end of playback. Listeners are told of every change on the thread that made
 * the player, as ExoPlayer does. Nothing is decoded or rendered.
 */
public class SimpleExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            anchorRealtimeMs = SystemClock.elapsedRealtime();
            setState(STATE_ENDED);
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    /** Position at anchorRealtimeMs. */
    private long positionMs;
    private long anchorRealtimeMs = SystemClock.elapsedRealtime();
    /** Counts prepare and release calls, so a late metadata read for an old source is dropped. */
    private int generation;

    SimpleExoPlayer() {
    }

    /**
     * Buffers (reads the media's duration on a worker thread), then becomes ready and, if
     * playWhenReady is set, starts the clock.
     */
    public void prepare(final MediaSource mediaSource) {
        final int preparing = ++generation;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long duration = mediaSource.readDurationMs();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (preparing != generation) {
                            return;
                        }
                        durationMs = duration;
                        anchorRealtimeMs = SystemClock.elapsedRealtime();
                        setState(STATE_READY);
                    }
                });
            }
        }, "SimpleExoPlayer:prepare").start();
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        changed();
    }

    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        anchorRealtimeMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && target < durationMs) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.elapsedRealtime() - anchorRealtimeMs;
        }
        if (durationMs != C.TIME_UNSET) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    /** No ads are inserted, so the content position is the playback position. */
    public long getContentPosition() {
        return getCurrentPosition();
    }

    /** Stops the clock and drops the media and the listeners; the player is not used again. */
    public void release() {
        generation++;
        positionMs = getCurrentPosition();
        handler.removeCallbacks(endOfMedia);
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        changed();
    }

    private void changed() {
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        if (playbackState == STATE_READY && playWhenReady && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        }
    }
}
