/*
 * Application subclass that initializes Kotpref with itself after the base class's own startup.
 */
package com.calvonex.smart.module.map.common

import com.chibatching.kotpref.Kotpref
import com.calvonex.basic.base.BaseApp

class MapApp : BaseApp() {
    override fun onCreate() {
        super.onCreate()
        Kotpref.init(this)
    }
}
