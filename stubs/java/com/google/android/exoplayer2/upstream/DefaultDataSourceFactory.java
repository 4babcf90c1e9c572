// Stand-in for ExoPlayer 2 (not served): an inert holder; MediaPlayer does the loading and decoding.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, TransferListener listener,
                                    DataSource.Factory baseDataSourceFactory) {
    }
}
