/*
 * Bound background service that plays one MusicTrack at a time with ExoPlayer and reports its
 * state through app-wide broadcasts. Remote calls arrive through ServiceStub, which forwards them
 * to the service's private methods. Those methods drive InnerPlayer, which wraps the ExoPlayer
 * instance, its data source factories and an optional HTTP caching proxy. While playback runs,
 * updateProgress reposts itself on a handler about once per second and broadcasts buffering,
 * completion, error or position data. A registered receiver turns the toggle-pause action into
 * play or pause, and after release the player reference is null, so every method that checks it
 * does nothing.
 */
package com.calvonex.frame.hdplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.calvonex.frame.hdplayer.model.MusicTrack;

import java.lang.ref.WeakReference;

public class MusicService extends Service {

    /**
     * Broadcast by updateProgress whenever a tick finds the player buffering.
     */
    public static final String STATE_BUFFERING = "com.calvonex.player.listener.buffering";

    /**
     * Sent by InnerPlayer.play and pause, including when the toggle receiver triggers them.
     */
    public static final String PLAY_ACTION = "com.calvonex.player.listener.play";
    public static final String PAUSE_ACTION = "com.calvonex.player.listener.pause";

    public static final String STATE_COMPLETED = "com.calvonex.player.listener.completed";
    public static final String STATE_ERROR = "com.calvonex.player.listener.error";
    /**
     * Carries the long extras duration, position and bufferedPosition, which are ExoPlayer
     * millisecond values.
     */
    public static final String POSITION_CHANGED = "com.calvonex.player.listener.changed";

    /**
     * The only action this service's own receiver listens for.
     */
    public static final String TOGGLEPAUSE_ACTION = "com.calvonex.player.listener.togglepause";

    private static final String TAG = "MusicService";
    private static final int notifyId = 100;
    /**
     * Created once per service instance, so onBind hands every client the same binder.
     */
    private final IBinder mBinder = new ServiceStub(this);
    private InnerPlayer mPlayer;
    private MusicTrack currentTrack;
    /**
     * Latest start id from onStartCommand; -1 until a start request arrives. onUnbind passes it to
     * stopSelf.
     */
    private int mServiceStartId = -1;
    private Handler mainHandler;
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommandIntent(intent);
        }
    };

    /**
     * A single Runnable instance, so removeCallbacks can cancel any pending progress tick before a
     * new one is posted.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Thin wrapper around SimpleExoPlayer. Its play and pause also broadcast PLAY_ACTION and
     * PAUSE_ACTION, so listeners learn of those state changes.
     */
    private static final class InnerPlayer {

        private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
        private Context mContext;
        private SimpleExoPlayer player;
        private DefaultTrackSelector trackSelector;
        private DataSource.Factory mediaDataSourceFactory;
        private ExtractorsFactory extractorsFactory;
        private HttpProxyCacheServer proxy;

        public InnerPlayer(Context context) {
            this.mContext = context;
            // The data source factories share one static bandwidth meter, which is also passed on
            // to the HTTP factory.
            mediaDataSourceFactory = buildDataSourceFactory(true);
            extractorsFactory = new DefaultExtractorsFactory();
            trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());
        }

        public void prepare(MusicTrack track) {
            String url = track.getUrl();
            // For cached tracks the original URL is replaced by a local proxy URL, so the media is
            // streamed through the cache server.
            if (track.useCache)
                url = getProxy().getProxyUrl(track.getUrl());

            Uri uri = Uri.parse(url);

            // The two trailing nulls leave out the event handler and listener, so no load events
            // are delivered from this source.
            MediaSource videoSource = new ExtractorMediaSource(uri,
                    mediaDataSourceFactory, extractorsFactory, null, null);
            player.prepare(videoSource);
        }


        public void play() {
            player.setPlayWhenReady(true);
            Intent intent = new Intent(PLAY_ACTION);
            mContext.sendBroadcast(intent);
        }

        public void pause() {
            player.setPlayWhenReady(false);
            Intent intent = new Intent(PAUSE_ACTION);
            mContext.sendBroadcast(intent);
        }

        public void stop() {
            player.stop();
        }

        public void setPlayWhenReady(boolean state) {
            player.setPlayWhenReady(state);
        }

        public long duration() {
            return player.getDuration();
        }

        public long position() {
            return player.getCurrentPosition();
        }

        /**
         * Reports the play-when-ready flag, so it is also true while buffering, or after the end
         * until updateProgress clears it.
         */
        public boolean isPlaying() {
            return player.getPlayWhenReady();
        }

        public boolean isComplete() {
            return player.getPlaybackState() == Player.STATE_ENDED;
        }

        public void seekTo(long position) {
            player.seekTo(position);
        }

        public boolean getPlayWhenReady() {
            return player.getPlayWhenReady();
        }

        public long getBufferedPosition() {
            return player.getBufferedPosition();
        }

        public int getPlaybackState() {
            return player.getPlaybackState();
        }

        /**
         * The player is nulled here, so later calls on this instance other than release would
         * fail; the service drops its own reference right after calling this.
         */
        public void release() {
            if (player != null) {
                player.release();
                player = null;
                trackSelector = null;
            }
        }

        private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
            return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
        }

        public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
            return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                    buildHttpDataSourceFactory(bandwidthMeter));
        }

        public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
            return new DefaultHttpDataSourceFactory(Util.getUserAgent(mContext, "HDEXOPlayer"), bandwidthMeter);
        }

        public HttpProxyCacheServer getProxy() {
            // The proxy is created lazily for the first cached track and reused afterwards.
            return proxy == null ? (proxy = newProxy()) : proxy;
        }

        private HttpProxyCacheServer newProxy() {
            return new HttpProxyCacheServer(mContext);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new InnerPlayer(getApplicationContext());
        // Bound to the thread that runs onCreate, so every progress tick runs on that thread.
        mainHandler = new Handler();

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mIntentReceiver, commandFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mServiceStartId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // stopSelf with the stored id stops the service only if no newer start request arrived.
        // Returning true requests onRebind for later binds.
        stopSelf(mServiceStartId);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        unregisterReceiver(mIntentReceiver);
    }

    /**
     * Decides by the play-when-ready flag, so a player that is buffering gets paused rather than
     * started.
     */
    private void handleCommandIntent(final Intent intent) {
        final String action = intent.getAction();
        if (TOGGLEPAUSE_ACTION.equals(action)) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    private void prepare(MusicTrack track, boolean playIfReady) {
        if (mPlayer == null) return;
        this.currentTrack = track;
        // Any pending tick is cancelled before the media is swapped, so no tick reads the new
        // source on the old schedule.
        mainHandler.removeCallbacks(updateProgressAction);
        mPlayer.prepare(track);
        if (playIfReady) {
            mPlayer.play();
            // The first tick is delayed by one second. If it still reads IDLE, it broadcasts
            // STATE_ERROR and ends the loop.
            mainHandler.postDelayed(updateProgressAction, 1000);
        }
    }

    private void play() {
        if (mPlayer == null) return;
        mPlayer.play();
        // Starts the progress loop right away; a prepare without autoplay leaves the loop stopped
        // until this runs.
        mainHandler.post(updateProgressAction);
    }

    private void pause() {
        if (mPlayer == null) return;
        mPlayer.pause();
        mainHandler.removeCallbacks(updateProgressAction);
    }

    private void stop() {
        if (mPlayer == null) return;
        mPlayer.stop();
        mainHandler.removeCallbacks(updateProgressAction);
    }

    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private boolean isComplete() {
        return mPlayer != null && mPlayer.isComplete();
    }

    private long getDuration() {
        return mPlayer == null ? 0 : mPlayer.duration();
    }

    private long getPosition() {
        return mPlayer == null ? 0 : mPlayer.position();
    }

    private void seekTo(long position) {
        if (mPlayer == null) return;
        mPlayer.seekTo(position);
        // Posts a tick so listeners get the new position at once, even while paused; a paused
        // READY player then keeps reposting every second.
        mainHandler.post(updateProgressAction);
    }

    /**
     * mPlayer is null afterwards, so commands do nothing and queries return defaults.
     */
    private void release() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
        mainHandler.removeCallbacks(updateProgressAction);
    }

    private void updateProgress() {
        long duration = mPlayer == null ? 0 : mPlayer.duration();
        long position = mPlayer == null ? 0 : mPlayer.position();
        long bufferedPosition = mPlayer == null ? 0 : mPlayer.getBufferedPosition();
        int state = mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();
        // All values are read first, then any other pending tick is cancelled, so at most one tick
        // stays queued.
        mainHandler.removeCallbacks(updateProgressAction);
        switch (state) {
            case Player.STATE_BUFFERING:
                sendBroadcast(new Intent(STATE_BUFFERING));
                break;
            case Player.STATE_ENDED:
                // Clearing play-when-ready makes isPlaying report false at the end, so a later
                // toggle calls play rather than pause.
                mPlayer.setPlayWhenReady(false);
                sendBroadcast(new Intent(STATE_COMPLETED));
                break;
            // IDLE is also what a released (null) player yields, and it is reported as
            // STATE_ERROR.
            case Player.STATE_IDLE:
                sendBroadcast(new Intent(STATE_ERROR));
                break;
            case Player.STATE_READY:
                Intent intent = new Intent(POSITION_CHANGED);
                intent.putExtra("duration", duration);
                intent.putExtra("position", position);
                intent.putExtra("bufferedPosition", bufferedPosition);
                sendBroadcast(intent);
                break;
            default:
                break;
        }
        // ENDED and IDLE end the loop; only play, seekTo or prepare with autoplay starts it again.
        switch (state) {
            case Player.STATE_ENDED:
            case Player.STATE_IDLE:
                break;
            default:
                boolean playWhenReady = mPlayer.getPlayWhenReady();
                long delayMs;
                // While playing, align the next update to the next full second of playback
                if (playWhenReady && state == Player.STATE_READY) {
                    // Example: at position 2350 the delay is 650 ms, landing on 3000. At 2900 it
                    // would be 100, which is under 200, so it becomes 1100 and lands on 4000.
                    delayMs = 1000 - (position % 1000);
                    if (delayMs < 200) {
                        delayMs += 1000;
                    }
                } else {
                    // Paused or buffering players are polled once a second.
                    delayMs = 1000;
                }
                mainHandler.postDelayed(updateProgressAction, delayMs);
                break;
        }
    }

    private class ServiceStub extends IMediaService.Stub {
        /**
         * Weak reference, so the binder does not hold the service strongly.
         */
        private final WeakReference<MusicService> mService;

        private ServiceStub(final MusicService service) {
            mService = new WeakReference<MusicService>(service);
        }

        @Override
        public int getCurrentTrackId() throws RemoteException {
            // Reads the outer service's field directly rather than through mService; returns -1
            // before any track has been prepared.
            return currentTrack == null ? -1 : currentTrack.getId();
        }

        @Override
        public void setCurrentTrackId(int id) throws RemoteException {
            // Changes the id on the stored track object itself; ignored before any prepare.
            if (currentTrack != null) currentTrack.setId(id);
        }

        @Override
        public void prepare(MusicTrack track, boolean playIfReady) throws RemoteException {
            mService.get().prepare(track, playIfReady);
        }

        @Override
        public void play() throws RemoteException {
            mService.get().play();
        }

        @Override
        public void pause() throws RemoteException {
            mService.get().pause();
        }

        @Override
        public void stop() throws RemoteException {
            mService.get().stop();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return mService.get().isPlaying();
        }

        @Override
        public boolean isComplete() throws RemoteException {
            return mService.get().isComplete();
        }

        @Override
        public long duration() throws RemoteException {
            return mService.get().getDuration();
        }

        @Override
        public long position() throws RemoteException {
            return mService.get().getPosition();
        }

        @Override
        public void seekTo(long position) throws RemoteException {
            mService.get().seekTo(position);
        }


        @Override
        public void release() throws RemoteException {
            mService.get().release();
        }


    }

}
