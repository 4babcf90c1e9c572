/*
 * Main-thread side of a message loop between two threads. Each request sends one camera frame to
 * DecodeThread's handler, and that handler replies with decode_failed or decode_succeeded through
 * the handler the activity returns. Construction starts the loop, and quitSynchronously stops it.
 */
package com.calvonex.smart.module.qrcode.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvonex.smart.module.qrcode.R;
import com.calvonex.smart.module.qrcode.camera.CameraManager;
import com.calvonex.smart.module.qrcode.ui.CaptureActivity;
import com.google.zxing.Result;

/**
 * Runs the scan loop on the main thread: starts the preview and a decode thread, and asks for
 * the next frame until a decode succeeds.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;

    public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // decodeMode uses DecodeThread's BARCODE_MODE and QRCODE_MODE bits to choose the formats.
        decodeThread = new DecodeThread(activity, decodeMode);
        decodeThread.start();
        cameraManager.startPreview();
        // getHandler waits until the decode thread has built its handler, so this first request
        // can block briefly.
        requestNextFrame();
    }

    @Override
    public void handleMessage(Message message) {
        // A failed frame and a restart both simply ask for another frame, so the loop runs until a
        // decode succeeds.
        if (message.what == R.id.restart_preview || message.what == R.id.decode_failed) {
            requestNextFrame();
        } else if (message.what == R.id.decode_succeeded) {
            // No new frame is requested here, so scanning pauses until a restart_preview message
            // arrives.
            activity.handleDecode((Result) message.obj, message.getData());
        }
    }

    private void requestNextFrame() {
        cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    public void quitSynchronously() {
        // Stopping the preview first drops any pending frame request, so no new frame can reach
        // the decode thread after it quits.
        cameraManager.stopPreview();
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        try {
            // Waits at most 500 ms, so a slow decode does not hold up the main thread for long.
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        // Drops any results already queued, so none reach the activity after quitting.
        removeCallbacksAndMessages(null);
    }
}
