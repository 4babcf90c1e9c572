// Stand-in for runtime-permission-kotlin (com.github.florent37, not served): only the members this app calls.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission =
    KotlinRuntimePermission(this, permissions.toList(), acceptedblock).ask()

fun Fragment.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission =
    requireActivity().askPermission(*permissions, acceptedblock = acceptedblock)

/**
 * One permission request. When every permission is already granted the accepted block runs at
 * once; otherwise the missing ones are requested through a headless fragment, and the answer runs
 * the accepted block (all granted) or the declined block (any refused).
 */
class KotlinRuntimePermission internal constructor(
    private val activity: FragmentActivity,
    private val permissions: List<String>,
    private val acceptedBlock: (PermissionResult) -> Unit
) {
    private var declinedBlock: ((PermissionResult) -> Unit)? = null

    internal val missingPermissions: Array<String>
        get() = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

    fun onDeclined(block: (PermissionResult) -> Unit): KotlinRuntimePermission {
        declinedBlock = block
        return this
    }

    internal fun ask(): KotlinRuntimePermission {
        if (missingPermissions.isEmpty()) {
            acceptedBlock(PermissionResult(permissions, emptyList()))
        } else {
            // Not committed at once: the caller may be inside a fragment transaction.
            val fragment = PermissionFragment()
            fragment.request = this
            activity.supportFragmentManager.beginTransaction()
                .add(fragment, PermissionFragment::class.java.name)
                .commitAllowingStateLoss()
        }
        return this
    }

    /**
     * Empty arrays mean the request was interrupted: whatever is still missing counts as refused.
     */
    internal fun onResult(requested: Array<String>, grantResults: IntArray) {
        val granted = requested.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        val denied = missingPermissions.filter { it !in granted }
        val result = PermissionResult(permissions - denied, denied)
        if (denied.isEmpty()) {
            acceptedBlock(result)
        } else {
            declinedBlock?.invoke(result)
        }
    }
}
