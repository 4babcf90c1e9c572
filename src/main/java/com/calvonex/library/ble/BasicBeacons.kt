package com.calvonex.library.ble

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * A list of beacons; the filters below wrap one another (decorators).
 */
abstract class BasicBeacons {
    abstract fun getBeacons(): List<SKYBeacon>
}

/**
 * The raw list of one scan window.
 */
class OriginBeacons(private val list: List<SKYBeacon>) : BasicBeacons() {
    override fun getBeacons(): List<SKYBeacon> = list
}

/**
 * Keeps the beacons whose rssi is at least [rssi].
 */
class RssiFilter(private val beacons: BasicBeacons, private val rssi: Int) : BasicBeacons() {
    override fun getBeacons(): List<SKYBeacon> = beacons.getBeacons().filter { it.rssi >= rssi }
}

/**
 * Keeps the beacons whose distance is at most [distance].
 */
class DistanceFilter(private val beacons: BasicBeacons, private val distance: Double) : BasicBeacons() {
    override fun getBeacons(): List<SKYBeacon> = beacons.getBeacons().filter { it.distance <= distance }
}

/**
 * Nearest first; equal distances put the stronger signal first.
 */
class SortFilter(private val beacons: BasicBeacons) : BasicBeacons() {
    override fun getBeacons(): List<SKYBeacon> =
        beacons.getBeacons().sortedWith(compareBy<SKYBeacon> { it.distance }.thenByDescending { it.rssi })
}

/**
 * Keeps the beacons whose major (minor when [isMinor]) lies between the two bounds, given in either order.
 */
class RangeFilter(
    private val beacons: BasicBeacons,
    max: Int,
    min: Int,
    private val isMinor: Boolean
) : BasicBeacons() {
    private val low = Math.min(max, min)
    private val high = Math.max(max, min)

    override fun getBeacons(): List<SKYBeacon> =
        beacons.getBeacons().filter { (if (isMinor) it.minor else it.major) in low..high }
}
