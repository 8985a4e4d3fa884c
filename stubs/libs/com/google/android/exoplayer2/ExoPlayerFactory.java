// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayerFactory (the old API is not served any more): makes the stand-in player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** The track selector has nothing to choose from, since the stand-in decodes no tracks. */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
