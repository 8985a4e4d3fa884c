// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ads.AdsMediaSource (the old API is not served any more): only its MediaSourceFactory interface, which the app implements.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

public final class AdsMediaSource {

    private AdsMediaSource() {
    }

    /** Makes the content media sources; getSupportedTypes lists the C.TYPE_ values it handles. */
    public interface MediaSourceFactory {

        MediaSource createMediaSource(Uri uri);

        int[] getSupportedTypes();
    }
}
