/*
 * Thread that owns the decode Looper. The constructor builds zxing hints from the mode bits, and
 * run() creates a DecodeHandler and loops until that handler receives quit. handlerInitLatch makes
 * other threads wait in getHandler until the handler exists.
 */
package com.calvonex.smart.module.qrcode.utils;

import android.os.Handler;
import android.os.Looper;

import com.calvonex.smart.module.qrcode.ui.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, so the main thread never waits for zxing.
 */
final class DecodeThread extends Thread {

    /**
     * These are bit flags and can be combined: 0x300 enables both the barcode formats and QR
     * codes.
     */
    static final int BARCODE_MODE = 0x100;
    static final int QRCODE_MODE = 0x200;

    private final CaptureActivity activity;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivity activity, int decodeMode) {
        this.activity = activity;
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
                    BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        // If no mode bit is set, the hint is left out, so the reader tries every format it
        // supports.
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
    }

    Handler getHandler() {
        try {
            // Blocks until run() has created the handler; if start() is never called, this waits
            // forever.
            handlerInitLatch.await();
        } catch (InterruptedException ignored) {
            // If interrupted, it keeps the interrupt flag and may return a null handler.
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // The handler is assigned before the countdown, so a thread returning from await sees the
        // new handler.
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
