/*
 * Starts the app process: stores itself, then initialises Kotpref, ARouter and Bugly crash
 * reporting in that order. The application field must be set before initARouter, which passes it
 * to ARouter. Bugly uploads reports only from the main process, which is found by reading this
 * process's name from /proc.
 */
package com.calvonex.smart

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.chibatching.kotpref.Kotpref
import com.calvonex.basic.base.BaseApp
import com.tencent.bugly.crashreport.CrashReport
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class YcsbwgApp : BaseApp() {
    private var application: YcsbwgApp? = null

    override fun onCreate() {
        super.onCreate()
        application = this
        Kotpref.init(this)
        initARouter()
        initBugly()
    }

    fun initBugly() {
        val context = applicationContext
        // 获取当前包名
        val packageName = context.packageName
        // 获取当前进程名
        val processName = getProcessName(android.os.Process.myPid())
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(applicationContext)
        // Uploads only when the name is unknown or matches the package name, so a process such as
        // "pkg:remote" does not upload.
        strategy.setUploadProcess(processName == null || processName == packageName)
        CrashReport.initCrashReport(
            applicationContext,
            "YOUR_BUGLY_APP_ID",
            false,
            strategy
        )


    }

    private fun initARouter() {
        ARouter.init(application)
    }

    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // The cmdline file holds the process name, padded with NUL characters.
            reader = BufferedReader(FileReader("/proc/" + pid + "/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // The trim drops every character at or below a space, which includes the NUL
                // padding.
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }

        }
        // Reached on any read failure, so callers get null.
        return null
    }

}
