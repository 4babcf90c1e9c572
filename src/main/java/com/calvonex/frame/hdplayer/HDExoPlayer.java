/*
 * Static client-side facade over the bound music playback service. bindToService starts and binds
 * MusicService from the top-level activity, stores the connection in a weak map keyed by its
 * context wrapper, and returns a token. ServiceBinder's connect callback publishes the remote
 * interface into the shared static mService, and every command and query forwards to it. Until the
 * service connects, after it disconnects, or after the last binding is removed, mService is null,
 * so commands do nothing and queries return fallback values. Remote exceptions are swallowed the
 * same way, and unbindFromService expects the token that bindToService returned.
 */
package com.calvonex.frame.hdplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.calvonex.frame.hdplayer.model.MusicTrack;
import com.calvonex.frame.hdplayer.util.Platform;

import java.util.WeakHashMap;

public class HDExoPlayer {
    private static final String TAG = "HDExoPlayer";
    /**
     * Maps each wrapper context to its connection. Whether this map is empty decides if unbinding
     * clears the shared mService.
     */
    private static final WeakHashMap<Context, ServiceBinder> mConnectionMap;
    /**
     * Shared remote handle for all callers. It is written by ServiceBinder and by
     * PlayerConnectionDelegate, which is why it is public.
     */
    public static IMediaService mService;
    private static Platform mPlatform = Platform.get();

    static {
        mConnectionMap = new WeakHashMap<Context, ServiceBinder>();
    }

    public static void pause() {
        try {
            if (mService != null) {
                mService.pause();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void play() {
        try {
            if (mService != null) {
                mService.play();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void setCurrentTrackId(int id) {
        try {
            if (mService != null) {
                mService.setCurrentTrackId(id);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void prepare(MusicTrack track, boolean autoPlay) {
        try {
            if (mService != null) {
                mService.prepare(track, autoPlay);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void release() {
        try {
            if (mService != null) {
                mService.release();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Returns 0 when not connected or when the remote call fails, which looks the same as a real
     * zero duration.
     */
    public static long getDuration() {
        try {
            if (mService != null) {
                return mService.duration();
            }
        } catch (RemoteException ignored) {
        }
        return 0;
    }

    public static long getPosition() {
        try {
            if (mService != null) {
                return mService.position();
            }
        } catch (RemoteException ignored) {
        }
        return 0;
    }

    /**
     * -1 covers three cases: no service, a failed call, or no current track on the service side.
     */
    public static int getCurrentTrackId() {
        try {
            if (mService != null) {
                return mService.getCurrentTrackId();
            }
        } catch (RemoteException ignored) {
        }
        return -1;
    }

    public static void seekTo(long position) {
        try {
            if (mService != null) {
                mService.seekTo(position);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static boolean isPlaying() {
        try {
            if (mService != null) {
                return mService.isPlaying();
            }
        } catch (RemoteException ignored) {
        }
        return false;
    }

    public static boolean isComplete() {
        try {
            if (mService != null) {
                return mService.isComplete();
            }
        } catch (RemoteException ignored) {
        }
        return false;
    }

    public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        // The parent is used when the activity is embedded, so the binding belongs to the outer
        // activity. The cast throws ClassCastException when the context is not an Activity.
        final Activity realActivity = ((Activity) context).getParent() == null ? ((Activity) context) : ((Activity) context).getParent();
        final ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // The service is started before binding because bindService with flags 0 does not create
        // it.
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        final ServiceBinder binder = new ServiceBinder(callback, contextWrapper.getApplicationContext());
        // Only a successful bind is recorded. On failure null is returned, and unbindFromService
        // treats null as a no-op.
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), binder, 0)) {
            mConnectionMap.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper contextWrapper = token.mWrappedContext;
        // The entry is removed before unbinding, so a second unbind with the same token returns
        // early instead of unbinding twice.
        final ServiceBinder binder = mConnectionMap.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        Log.e(HDExoPlayer.TAG, "unbindFromService: ");
        contextWrapper.unbindService(binder);
        // mService is cleared only when no other binding remains, because all bindings share it.
        if (mConnectionMap.isEmpty()) {
            mService = null;
        }
    }

    public static final class ServiceBinder implements ServiceConnection {
        private final Context mContext;
        private final ServiceConnection mCallback;

        public ServiceBinder(final ServiceConnection callback, final Context context) {
            mCallback = callback;
            mContext = context;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // Overwrites the shared handle for all callers before notifying this caller's own
            // callback.
            mService = IMediaService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // Cleared after the callback runs, so the callback can still see the old handle.
            mService = null;
        }
    }

    public static final class ServiceToken {
        public ContextWrapper mWrappedContext;

        public ServiceToken(final ContextWrapper context) {
            mWrappedContext = context;
        }
    }
}
