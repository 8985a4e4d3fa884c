// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection (the old API is not served any more): only its Factory, passed to DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    /** Nothing is decoded, so there are no tracks to adapt between. */
    public static final class Factory {
    }
}
