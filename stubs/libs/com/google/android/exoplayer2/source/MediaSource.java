// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource (the old API is not served any more): a piece of media the stand-in player can be prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {

    /** Duration of the media in ms, or C.TIME_UNSET when its metadata gives none. Blocking. */
    long readDurationMs();
}
