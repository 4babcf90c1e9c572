// Stand-in for ExoPlayer 2 (not served): an inert holder; MediaPlayer does the loading and decoding.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    }
}
