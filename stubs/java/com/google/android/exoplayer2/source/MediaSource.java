// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): only the members MusicService calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Here a media source only carries the uri that SimpleExoPlayer hands to MediaPlayer. */
public interface MediaSource {
    Uri getUri();
}
