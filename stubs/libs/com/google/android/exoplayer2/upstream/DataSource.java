// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DataSource (the old API is not served any more): where media is read from.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public interface DataSource {

    interface Factory {

        /** Duration in ms from the media's metadata, or C.TIME_UNSET when unknown. Blocking. */
        long readDurationMs(Uri uri);
    }
}
