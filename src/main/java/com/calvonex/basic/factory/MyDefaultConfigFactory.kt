/*
 * Builds the filter chain for scanned beacons; getBeacons wraps the raw list in new nested filters
 * on each call.
 */
package com.calvonex.basic.factory

import com.calvonex.library.ble.BasicBeacons
import com.calvonex.library.ble.DistanceFilter
import com.calvonex.library.ble.OriginBeacons
import com.calvonex.library.ble.RangeFilter
import com.calvonex.library.ble.RssiFilter
import com.calvonex.library.ble.SortFilter
import com.calvonex.library.ble.config.BasicConfigFactory
import com.skybeacon.sdk.locate.SKYBeacon

/**
 * ---> 默认规则工厂 <---
 */
class MyDefaultConfigFactory(
        //是否是次ID
        private val isMinor: Boolean = false): BasicConfigFactory {
    override fun getBeacons(list: List<SKYBeacon>): BasicBeacons {
        // Wrapping order, innermost to outermost: RSSI filter (-80), distance filter (5.0), sort,
        // then range filter (30000, 20000, isMinor).
        return RangeFilter(SortFilter(DistanceFilter(RssiFilter(OriginBeacons(list), -80), 5.0)), 30000, 20000, isMinor)
    }
}
