/*
 * Wraps the legacy Camera for the scan screen. openDriver opens the camera, binds it to the
 * surface and picks a preview size. startPreview must come next, and then each requestPreviewFrame
 * call delivers exactly one frame to a Handler. stopPreview and closeDriver undo these steps. The
 * previewing flag makes each call do nothing in the wrong state, and every method that touches the
 * camera is synchronized on this instance.
 */
package com.calvonex.smart.module.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera, shows its preview in portrait and hands single preview frames to a Handler.
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    /**
     * Stored in the camera's landscape orientation; stays null until openDriver has run.
     */
    private Point cameraResolution;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when the device
            // has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back-facing camera");
            }
        }
        // Calling openDriver on an already open camera reuses it, rebinds the surface and picks
        // the size again.
        camera.setPreviewDisplay(holder);
        Camera.Parameters parameters = camera.getParameters();
        cameraResolution = findPreviewSize(parameters);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        // Only the on-screen preview is turned upright for portrait; frame bytes stay landscape,
        // which is why DecodeHandler rotates them.
        camera.setDisplayOrientation(90);
    }

    /**
     * The largest supported preview size that fits the screen turned to landscape, as the camera sees it.
     */
    private Point findPreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Example: on a 1080x1920 screen, long is 1920 and short is 1080. Of 2560x1440,
                // 1920x1080 and 1280x720, the first is too wide, so 1920x1080 wins as the largest
                // fitting area.
                if (size.width <= screenLong && size.height <= screenShort
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best == null) {
            // Falls back to the camera's current preview size when no size fits or the list is
            // null.
            best = parameters.getPreviewSize();
        }
        return new Point(best.width, best.height);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Clearing previewing lets startPreview run again after the camera is reopened.
            previewing = false;
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Removes any pending frame request, so no frame reaches the decode handler after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Sends the next preview frame to handler as message (arg1, arg2 = width, height; obj = data).
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // The size is taken when the frame is requested, and that size is what the callback
            // reports.
            final Point resolution = cameraResolution;
            // A one-shot callback fires for a single frame, so the decode loop must ask again for
            // each later frame.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(message, resolution.x, resolution.y, data).sendToTarget();
                }
            });
        }
    }
}
