/*
 * Runs on DecodeThread's looper. Each decode message carries one landscape frame, which is
 * rotated, cropped to the activity's rectangle and passed to zxing with the thread's hints. The
 * handler then sends success or failure to the activity's handler. After a quit message, every
 * later message is ignored.
 */
package com.calvonex.smart.module.qrcode.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvonex.smart.module.qrcode.R;
import com.calvonex.smart.module.qrcode.ui.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes one preview frame inside the activity's crop rectangle, on the decode thread.
 */
final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    /**
     * Becomes false on quit, so messages queued behind the quit message are ignored.
     */
    private boolean running = true;

    DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            running = false;
            Looper.myLooper().quit();
        }
    }

    /**
     * The frame is landscape (width x height); the crop rectangle is in portrait, so the Y plane is
     * turned 90 degrees clockwise first.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // Only the first width*height bytes, the Y luminance plane of a YUV frame, are read; any
        // chroma bytes after them are ignored.
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Example with width 4 and height 2: (x=0, y=0) goes to index 1, (x=0, y=1) to
                    // 0, and (x=3, y=0) to 7. Each source column becomes a rotated row with its
                    // last source row first, which is a clockwise turn.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int rotatedWidth = height;
            int rotatedHeight = width;
            Rect cropRect = activity.getCropRect();
            // Without a crop rectangle the whole frame is used; otherwise the rectangle is copied
            // so that intersect does not change the activity's own Rect.
            Rect rect = cropRect == null ? new Rect(0, 0, rotatedWidth, rotatedHeight) : new Rect(cropRect);
            // Clips the rectangle to the rotated frame; if they do not overlap, nothing is decoded
            // and failure is reported.
            if (rect.intersect(0, 0, rotatedWidth, rotatedHeight)) {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth,
                        rotatedHeight, rect.left, rect.top, rect.width(), rect.height(), false);
                try {
                    rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException ignored) {
                    // no barcode in this frame
                } finally {
                    // Resets the reader after every attempt, failed or not, so no state carries
                    // over to the next frame.
                    multiFormatReader.reset();
                }
            }
        }
        Handler handler = activity.getHandler();
        // If the activity has no handler, the result is dropped and no further frame is requested,
        // so the loop ends.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }
}
