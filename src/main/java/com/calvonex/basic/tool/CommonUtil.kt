package com.calvonex.basic.tool

import android.content.Context
import android.net.ConnectivityManager
import com.calvonex.basic.base.BaseApp
import java.io.File
import java.io.IOException
import java.util.Locale

object CommonUtil {

    /**
     * Reads the active network of the application context.
     */
    fun isNetworkConnected(): Boolean {
        val manager = BaseApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * @param type 1中文 2英文 3日文 4韩文; any other value leaves the locale as it is.
     */
    fun configLanguage(context: Context, type: Int) {
        val locale = when (type) {
            1 -> Locale.SIMPLIFIED_CHINESE
            2 -> Locale.ENGLISH
            3 -> Locale.JAPANESE
            4 -> Locale.KOREAN
            else -> return
        }
        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * Returns null when /proc/<pid>/cmdline cannot be read; the NUL padding is trimmed.
     */
    fun getProcessName(pid: Int): String? = try {
        File("/proc/$pid/cmdline").readText().trim { it <= ' ' }
    } catch (exception: IOException) {
        null
    }
}
