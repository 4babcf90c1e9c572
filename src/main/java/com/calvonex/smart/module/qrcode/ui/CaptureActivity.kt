/*
 * Runs a QR scanning screen: it opens the camera on a SurfaceView, animates a scan line, and when
 * a code is decoded it parses an exhibit id from the text, looks it up over HTTP and opens the
 * exhibit detail screen. The camera is set up either in onResume, when the surface survived a
 * pause, or in surfaceCreated, with hasSurface deciding which path is taken. onPause tears the
 * handler and camera down again. After the camera opens, initCrop maps the on-screen scan frame
 * into camera-resolution coordinates as cropRect. Each failure path (unparsable text, empty
 * result, HTTP error, no network) shows a toast and schedules a preview restart 2000 ms later so
 * scanning continues.
 */
package com.calvonex.smart.module.qrcode.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.zxing.Result
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.smart.module.qrcode.R
import com.calvonex.smart.module.qrcode.camera.CameraManager
import com.calvonex.smart.module.qrcode.net.ExhibitBean
import com.calvonex.smart.module.qrcode.net.HttpHelper
import com.calvonex.smart.module.qrcode.utils.BeepManager
import com.calvonex.smart.module.qrcode.utils.CaptureActivityHandler
import com.calvonex.smart.module.qrcode.utils.InactivityTimer

import java.io.IOException

/**
 * Registered under this ARouter path; after a successful lookup the activity navigates onward by
 * path to /map/DetailActivity with EXHIBIT_ID and from extras.
 */
@Route(path = "/qrcode/CaptureActivity")
/**
 * The activity which displays view for barcode scanning.
 */
class CaptureActivity : BaseActivity(), SurfaceHolder.Callback {

    /*-------------val and var -------------------*/
    private var mHandler: CaptureActivityHandler? = null

    /**
     * A new CameraManager is built on every onResume and its driver is closed in onPause, so it is
     * non-null from the first resume on.
     */
    var cameraManager: CameraManager? = null
        private set

    override fun getLayoutId() = R.layout.activity_capture

    /**
     * True between surfaceCreated and surfaceDestroyed; onPause does not reset it, which is what
     * lets onResume reopen the camera without waiting for a callback.
     */
    private var hasSurface: Boolean = false
    private var inactivityTimer: InactivityTimer? = null
    private var beepManager: BeepManager? = null

    /**
     * The crop rectangle, in camera resolution coordinates.
     */
    var cropRect: Rect? = null
        private set

    /**
     * A valid barcode has been found, so go to result page.
     *
     * @param rawResult The contents of the barcode.
     * @param bundle    Extra data passed along with the decoded result.
     */
    fun handleDecode(rawResult: Result, bundle: Bundle) {
        inactivityTimer!!.onActivity()
        // The beep comes before parsing, so codes whose text yields no id beep too.
        beepManager!!.playBeepSoundAndVibrate()
        // 展品ID 为 "#" 分隔后的最后一段
        val data = rawResult.text
        val arr = data.split("#")
        try {
            // Text "abc#12" splits to ["abc", "12"] and gives id 12; text without "#" is parsed
            // whole; "abc#x1" throws NumberFormatException and lands in the catch block.
            val id = Integer.parseInt(arr[arr.size - 1])
            getData(id)
        } catch (e: Exception) {
            restartPreviewAfterDelay(2000)
            Toast.makeText(this, getString(R.string.qr_null), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 获取展品信息
     */
    private fun getData(id:Int) {
        if (CommonUtil.isNetworkConnected()) {
            val observable = HttpHelper.search("$id")
            val callback = object : HttpCallback<List<ExhibitBean>>() {
                // Only the first exhibit is used. An empty list, an error or no network shows a
                // toast and restarts the preview after 2000 ms, so the next code can be read.
                override fun onSuccess(entity: List<ExhibitBean>) {
                    if (entity.isEmpty()) {
                        restartPreviewAfterDelay(2000)
                        Toast.makeText(this@CaptureActivity, getString(R.string.qr_null), Toast.LENGTH_SHORT).show()
                        return
                    }
                    ARouter.getInstance().build("/map/DetailActivity")
                            .withInt("EXHIBIT_ID", entity[0].exhibit_id).withString("from","first").navigation()
                    // Finishing the scanner means that going back from the detail screen does not
                    // return here.
                    finish()
                }

                override fun onError(vararg msg: String) {
                    restartPreviewAfterDelay(2000)
                    Toast.makeText(this@CaptureActivity, msg[1], Toast.LENGTH_SHORT).show()
                }
            }
            observable.subscribe(HttpSubsciber(callback, lifecycle))
        }else{
            restartPreviewAfterDelay(2000)
            Toast.makeText(this, getString(com.calvonex.basic.R.string.common_net_error_p), Toast.LENGTH_SHORT).show()
        }
    }

    override fun initUIData() {
        findViewById<TextView>(R.id.tvTitle).text = ""
        inactivityTimer = InactivityTimer(this)
        beepManager = BeepManager(this)

        findViewById<TextView>(R.id.tvTitle).text = resources.getString(R.string.qr_title)
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.90f)
        animation.duration = 5000
        // -1 repeats forever; with RESTART the line jumps back to the top after each 5000 ms sweep
        // down to 90% of the parent height.
        animation.repeatCount = -1
        animation.repeatMode = Animation.RESTART
        val mQrLineView = findViewById<ImageView>(R.id.capture_scan_line)
        mQrLineView.startAnimation(animation)


        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        cameraManager = CameraManager(application)
        // Dropped so initCamera builds a new handler bound to the new cameraManager instead of
        // keeping one from before the pause.
        mHandler = null
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(findViewById<SurfaceView>(R.id.capture_preview)!!.holder)
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            findViewById<SurfaceView>(R.id.capture_preview)!!.holder.addCallback(this)
        }
        inactivityTimer!!.onResume()
    }

    override fun onPause() {
        if (mHandler != null) {
            // The handler is stopped before the camera driver is closed, and all releasing happens
            // before super.onPause.
            mHandler!!.quitSynchronously()
            mHandler = null
        }
        inactivityTimer!!.onPause()
        beepManager!!.close()
        cameraManager!!.closeDriver()
        // Only a registration still waiting for surfaceCreated is removed; once the surface exists
        // the callback stays, so surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            findViewById<SurfaceView>(R.id.capture_preview).holder.removeCallback(this)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // The timer is created once in initUIData and is only paused in onPause, so it is shut
        // down only here.
        inactivityTimer!!.shutdown()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {

        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!")
        }
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true
            initCamera(holder)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        hasSurface = false
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private fun initCamera(surfaceHolder: SurfaceHolder?) {
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        // Both onResume with hasSurface set and a late surfaceCreated can reach this point; the
        // second call returns early.
        if (cameraManager!!.isOpen) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?")
            return
        }
        try {
            cameraManager!!.openDriver(surfaceHolder)
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (mHandler == null) {
                // 768: decode mode flags passed to the handler
                mHandler = CaptureActivityHandler(this, cameraManager, 768)
            }

            // Runs only after openDriver and handler creation succeed; if either throws, cropRect
            // keeps its previous value.
            initCrop()
        } catch (ioe: IOException) {
            Log.w(TAG, ioe)
            displayFrameworkBugMessageAndExit()
        } catch (e: RuntimeException) {
            Log.w(TAG, "Unexpected error initializing camera", e)
            displayFrameworkBugMessageAndExit()
        }

    }

    /**
     * Both the OK button and cancelling the dialog finish the activity.
     */
    private fun displayFrameworkBugMessageAndExit() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage("Camera error")
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> finish() })
        builder.setOnCancelListener { finish() }
        builder.show()
    }

    fun restartPreviewAfterDelay(delayMS: Long) {
        if (mHandler != null) {
            // Does nothing when no handler exists, for example after onPause has quit it.
            mHandler!!.sendEmptyMessageDelayed(R.id.restart_preview, delayMS)
        }
    }

    /**
     * Each value scales a container pixel by camera size over container size, using integer
     * division. With camera 1080x1920, container 720x1280 and a frame at (180, 320) sized 360x360,
     * x = 180*1080/720 = 270 and y = 320*1920/1280 = 480. Width and height both come out as 540,
     * which gives Rect(270, 480, 810, 1020).
     */
    private fun initCrop() {
        // The resolution's axes are swapped: its y becomes the width and its x becomes the height
        // that are compared with the container's width and height.
        val cameraWidth = cameraManager!!.getCameraResolution().y
        val cameraHeight = cameraManager!!.getCameraResolution().x
        /** 获取布局中扫描框的位置信息  */
        val location = IntArray(2)
        findViewById<RelativeLayout>(R.id.capture_crop_view).getLocationInWindow(location)
        val cropLeft = location[0]
        // getLocationInWindow is relative to the window, so subtracting the status bar height
        // measures the top from below the status bar.
        val cropTop = location[1] - getStatusBarHeight()
        val cropWidth = findViewById<RelativeLayout>(R.id.capture_crop_view).width
        val cropHeight = findViewById<RelativeLayout>(R.id.capture_crop_view).height
        /** 获取布局容器的宽高  */
        val containerWidth = findViewById<RelativeLayout>(R.id.capture_container).width
        val containerHeight = findViewById<RelativeLayout>(R.id.capture_container).height
        /** 计算最终截取的矩形的左上角顶点x坐标  */
        val x = cropLeft * cameraWidth / containerWidth
        /** 计算最终截取的矩形的左上角顶点y坐标  */
        val y = cropTop * cameraHeight / containerHeight
        /** 计算最终截取的矩形的宽度  */
        val width = cropWidth * cameraWidth / containerWidth
        /** 计算最终截取的矩形的高度  */
        val height = cropHeight * cameraHeight / containerHeight

        /** 生成最终的截取的矩形  */
        cropRect = Rect(x, y, width + x, height + y)
    }

    /**
     * Reads the internal status_bar_height dimen id by reflection and converts it to pixels; any
     * exception is printed and 0 is returned, which leaves cropTop unadjusted.
     */
    private fun getStatusBarHeight(): Int {
        try {
            val c = Class.forName("com.android.internal.R\$dimen")
            val obj = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(obj).toString())
            return resources.getDimensionPixelSize(x)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

        return 0
    }

    /**
     * Exposes the decode handler, which is null before the camera opens and after onPause.
     */
    fun getHandler(): Handler? {
        return mHandler
    }

    companion object {

        private val TAG = CaptureActivity::class.java.simpleName
    }

}
