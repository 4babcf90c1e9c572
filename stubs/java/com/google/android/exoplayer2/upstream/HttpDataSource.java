// Stand-in for ExoPlayer 2 (not served): an inert holder; MediaPlayer does the loading and decoding.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
