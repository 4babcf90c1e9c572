package com.calvonex.library.ble.config

import com.calvonex.library.ble.BasicBeacons
import com.skybeacon.sdk.locate.SKYBeacon

/**
 * Chooses the filters a scan window's beacons go through.
 */
interface BasicConfigFactory {
    fun getBeacons(list: List<SKYBeacon>): BasicBeacons
}
