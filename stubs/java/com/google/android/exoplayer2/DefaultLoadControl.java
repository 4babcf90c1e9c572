// Stand-in for ExoPlayer 2 (not served): an inert holder; MediaPlayer does the loading and decoding.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
