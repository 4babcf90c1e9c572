// Stand-in for runtime-permission-kotlin (com.github.florent37, not served): the headless fragment that asks.
package com.github.florent37.runtimepermission.kotlin

import android.os.Bundle
import android.support.v4.app.Fragment

/**
 * Asks for the request's missing permissions when created and hands the answer back. An internal
 * class is public in bytecode, and with its no-arg constructor the FragmentManager accepts it.
 */
internal class PermissionFragment : Fragment() {

    var request: KotlinRuntimePermission? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val request = request
        if (request == null) {
            // Recreated from saved state without its caller: nothing to answer to.
            remove()
        } else {
            requestPermissions(request.missingPermissions, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        remove()
        request?.onResult(permissions, grantResults)
    }

    private fun remove() {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    companion object {
        private const val REQUEST_CODE = 1
    }
}
