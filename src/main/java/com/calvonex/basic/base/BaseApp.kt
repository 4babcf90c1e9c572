/*
 * Application subclass whose onCreate publishes itself as instance, hands PreferenceHolder the
 * application context, caches display metrics and configures Bugly. Its companion keeps a list of
 * live activities, which BaseActivity fills on create and empties on destroy.
 */
package com.calvonex.basic.base

import android.app.Activity
import android.content.Context
import android.support.multidex.MultiDexApplication
import android.util.DisplayMetrics
import android.view.WindowManager
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.zwf.okpreference.PreferenceHolder
import com.tencent.bugly.crashreport.CrashReport
import java.util.ArrayList

open class BaseApp : MultiDexApplication() {
    companion object {

        lateinit var instance: BaseApp

        /**
         * All four hold -1 until onCreate runs initScreenParams, so reading them earlier gives -1.
         */
        var SCREEN_WIDTH  = -1
        var SCREEN_HEIGHT = -1
        var DIMEN_RATE    = -1.0f
        var DIMEN_DPI     = -1

        var actList: MutableList<Activity> = ArrayList()
        /**
         * **关闭app**
         */
        fun exitApplication() {
            // Ends the process without finishing the activities in actList.
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(0)
        }

        /**
         * 将activity存储到列表里统一管理
         */
        fun addActivity(act: Activity) {
            actList.add(act)
        }

        fun removeActivity(act: Activity) {
            actList.remove(act)
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        PreferenceHolder.setContext(applicationContext)
        initScreenParams()
        initBugly()
    }

    private fun initScreenParams() = with(getSystemService(Context.WINDOW_SERVICE) as WindowManager) {
        val dm = DisplayMetrics()
        defaultDisplay.getMetrics(dm)
        DIMEN_RATE   = dm.density
        DIMEN_DPI    = dm.densityDpi
        SCREEN_WIDTH = dm.widthPixels
        SCREEN_HEIGHT= dm.heightPixels
        // Sizes are stored in portrait order, with width as the smaller side: a landscape reading
        // of 1920x1080 becomes width 1080 and height 1920.
        if (SCREEN_WIDTH > SCREEN_HEIGHT) {
            val t = SCREEN_HEIGHT
            SCREEN_HEIGHT = SCREEN_WIDTH
            SCREEN_WIDTH = t
        }
    }

    private fun initBugly() {
        val context = applicationContext
        // 获取当前包名
        val packageName = context.packageName
        // 获取当前进程名
        val processName = CommonUtil.getProcessName(android.os.Process.myPid())
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(context)
        // Reports upload only from the process named after the package, or when the process name
        // could not be found (null).
        strategy.setUploadProcess(processName == null || processName == packageName)
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)
    }
}
