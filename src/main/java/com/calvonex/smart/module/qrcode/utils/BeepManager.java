/*
 * Gives feedback after a scan. The ToneGenerator is created on the first beep and kept for later
 * beeps until close() releases it. Both methods are synchronized on this instance, so a beep never
 * runs while close is releasing the generator.
 */
package com.calvonex.smart.module.qrcode.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;

/**
 * A short beep (not in silent or vibrate mode) and a vibration after a successful scan.
 */
public final class BeepManager {

    private static final String TAG = "BeepManager";

    private final Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void playBeepSoundAndVibrate() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // When the ringer mode is silent or vibrate, the tone is skipped but the vibration below
        // still runs; if there is no AudioManager, the code beeps.
        if (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                if (toneGenerator == null) {
                    // Plays on the music stream at volume 80 on ToneGenerator's 0 to 100 scale.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                // The failure is only logged, so the vibration still follows.
                Log.w(TAG, "Beep failed", e);
            }
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(200L);
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            // Clearing the field lets a later beep create a new generator.
            toneGenerator = null;
        }
    }
}
