/*
 * Ties an activity's lifecycle to the player service binding. The activity calls onCreate to bind
 * through HDExoPlayer and onDestroy to unbind with the saved token. The constructor accepts only
 * an IPlayerConnection that is also an Activity and throws RuntimeException otherwise.
 */
package com.calvonex.frame.hdplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class PlayerConnectionDelegate implements ServiceConnection {

    private HDExoPlayer.ServiceToken mToken;
    private Activity mActivity;

    public PlayerConnectionDelegate(IPlayerConnection connection) {
        if (connection instanceof Activity) {
            mActivity = (Activity) connection;
        } else {
            throw new RuntimeException("Must extends Activity");
        }
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        mToken = HDExoPlayer.bindToService(mActivity, this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // ServiceBinder has already stored this same handle before forwarding the callback here.
        HDExoPlayer.mService = IMediaService.Stub.asInterface(iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        HDExoPlayer.mService = null;
    }

    public void onDestroy() {
        if (mToken != null) {
            HDExoPlayer.unbindFromService(mToken);
            // Clearing the token makes a repeated onDestroy do nothing.
            mToken = null;
        }
    }
}
