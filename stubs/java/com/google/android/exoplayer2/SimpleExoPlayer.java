// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served): plays through
// android.media.MediaPlayer and reports its progress as Player states.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

/**
 * MediaPlayer runs its callbacks on the looper of the thread that made it, so the state changes
 * below happen there. A failed preparation or playback leaves the player IDLE, as ExoPlayer does.
 */
public class SimpleExoPlayer implements Player {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean prepared;
    /** A seek asked for while buffering, done once prepared; -1 when none. */
    private long pendingSeekMs = -1;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(player -> {
            prepared = true;
            playbackState = STATE_READY;
            if (pendingSeekMs >= 0) player.seekTo((int) pendingSeekMs);
            pendingSeekMs = -1;
            if (playWhenReady) player.start();
        });
        mediaPlayer.setOnCompletionListener(player -> playbackState = STATE_ENDED);
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            stop();
            return true;
        });
    }

    public void prepare(MediaSource mediaSource) {
        stop();
        try {
            mediaPlayer.setDataSource(mediaSource.getUri().toString());
            mediaPlayer.prepareAsync();
            playbackState = STATE_BUFFERING;
        } catch (IOException | RuntimeException e) {
            stop();
        }
    }

    /** Starts or pauses at once when READY; otherwise the wish waits for READY. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playbackState != STATE_READY) return;
        if (playWhenReady) {
            mediaPlayer.start();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void seekTo(long positionMs) {
        if (!prepared) {
            pendingSeekMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        // Seeking back from the end makes the track playable again.
        if (playbackState == STATE_ENDED) {
            playbackState = STATE_READY;
            if (playWhenReady) mediaPlayer.start();
        }
    }

    /** In milliseconds; 0 until prepared. */
    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** MediaPlayer fetches the whole source itself, so once prepared all of it counts as buffered. */
    public long getBufferedPosition() {
        return getDuration();
    }

    public void stop() {
        mediaPlayer.reset();
        prepared = false;
        pendingSeekMs = -1;
        playbackState = STATE_IDLE;
    }

    public void release() {
        mediaPlayer.release();
        prepared = false;
        playbackState = STATE_IDLE;
    }
}
