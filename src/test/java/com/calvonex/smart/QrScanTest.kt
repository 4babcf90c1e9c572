/*
 * Robolectric tests of the QR scanner, each opened from the main screen's QR button, fed synthetic
 * NV21 preview frames through the shadow camera's preview callback. frame delivers a frame only
 * after asserting the scanner asked for one, then clears the callback. The tests cover three
 * cases: a known exhibit code, blank or rejected codes, and pause, resume and idle time.
 */
package com.calvonex.smart

import android.hardware.Camera
import android.os.Vibrator
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import com.calvonex.smart.module.map.ui.DetailActivity
import com.calvonex.smart.module.qrcode.R
import com.calvonex.smart.module.qrcode.ui.CaptureActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class QrScanTest : AppTest() {

    private lateinit var scanner: ActivityController<CaptureActivity>
    private val capture get() = scanner.get()

    private fun openScanner() {
        val main = AppStart().run()
        main.findViewById<View>(com.calvonex.smart.module.main.R.id.ivqr).performClick()
        scanner = next(main, CaptureActivity::class.java)
        // The fake holder creates no surface itself, so each callback is told by hand; iterating a
        // copy lets callbacks change the list meanwhile.
        val holder = shadowOf(capture.findViewById<SurfaceView>(R.id.capture_preview)).fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }

    private fun camera(): Camera = ReflectionHelpers.getField(capture.cameraManager!!, "camera")

    /**
     * A frame counts as asked while the shadow camera holds a preview callback.
     */
    private fun frameAsked(): Boolean = ReflectionHelpers.getField<Any?>(shadowOf(camera()), "previewCallback") != null

    /** Hands the asked-for preview frame (NV21, [text] as a QR code in the middle, or blank) to the scanner. */
    private fun frame(text: String?) {
        val res = capture.cameraManager!!.cameraResolution
        // NV21 is a full luma plane plus interleaved chroma at a quarter each, so 640×480 gives
        // 307200 + 153600 = 460800 bytes; -1 (0xFF) makes every luma byte white.
        val data = ByteArray(res.x * res.y * 3 / 2) { -1 }
        if (text != null) {
            val size = 200
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            // Centres the code, e.g. (640 - 200) / 2 = 220; dark modules set luma to 0.
            val x0 = (res.x - size) / 2
            val y0 = (res.y - size) / 2
            for (y in 0 until size) for (x in 0 until size) if (m[x, y]) data[(y0 + y) * res.x + x0 + x] = 0
        }
        assertTrue(frameAsked())
        shadowOf(camera()).invokePreviewCallback(data)
        // Cleared as a one-shot callback is, so frameAsked turns true again only when the scanner
        // asks anew.
        camera().setOneShotPreviewCallback(null)
    }

    @Test
    fun exhibitCodeOpensDetail() {
        openScanner()
        assertEquals("Scan QR Code", capture.findViewById<TextView>(R.id.tvTitle).text)
        frame("exhibit#3")
        // The decode result reaches the activity through the main looper, so idling goes on until
        // it finishes.
        idleUntil { capture.isFinishing }
        val intent = shadowOf(capture).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("EXHIBIT_ID", 0))
        assertEquals("first", intent.getStringExtra("from"))
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        assertEquals(200L, shadowOf(capture.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun blankFrameBadTextAndUnknownNumberThenKnown() {
        openScanner()
        frame(null)
        idleUntil { frameAsked() }
        frame("exhibit#abc")
        idleUntil { ShadowToast.getTextOfLatestToast() == "No exhibit found for this code" }
        // After a rejected code the scanner stops asking; the next frame call asserts it asks
        // again within the 2000 ms idled below.
        assertFalse(frameAsked())
        idleFor(2000)
        // Cleared so the next wait sees a new toast, not this one with the same text.
        ShadowToast.reset()
        frame("exhibit#999")
        idleUntil { ShadowToast.getTextOfLatestToast() == "No exhibit found for this code" }
        assertFalse(capture.isFinishing)
        assertNull(shadowOf(capture).nextStartedActivity)
        assertFalse(frameAsked())
        idleFor(2000)
        frame("exhibit#4")
        idleUntil { capture.isFinishing }
        assertEquals(4, shadowOf(capture).nextStartedActivity.getIntExtra("EXHIBIT_ID", 0))
    }

    @Test
    fun pauseReleasesCameraResumeScansAgainAndIdleScannerCloses() {
        openScanner()
        // Kept before pause, since camera() reads the manager's field afresh.
        val old = camera()
        scanner.pause()
        // Five minutes while paused must not close the screen; the same after resume must.
        idleFor(300_000)
        assertTrue(shadowOf(old).isReleased)
        assertFalse(capture.isFinishing)
        scanner.resume()
        assertTrue(frameAsked())
        idleFor(300_000)
        assertTrue(capture.isFinishing)
    }
}
