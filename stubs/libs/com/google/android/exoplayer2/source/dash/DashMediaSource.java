// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.dash.DashMediaSource (the old API is not served any more): a DASH stream (.mpd).
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {

    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private DashMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public long readDurationMs() {
        // Unlike ExoPlayer, which loads and parses the .mpd manifest, this stub only asks the
        // factory for a duration.
        return dataSourceFactory.readDurationMs(uri);
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri uri) {
            return new DashMediaSource(dataSourceFactory, uri);
        }
    }
}
