/*
 * Checks through the PackageManager whether the package named by pkg is installed.
 */
package com.calvonex.basic.tool

import android.content.Context
import android.content.pm.PackageManager

object AppUtil {

    fun isAppInstalled(context: Context, pkg: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
