/*
 * The two callbacks BleObserver delivers: the chosen beacon number, and each window's filtered
 * beacons.
 */
package com.calvonex.library.ble.observer

import com.skybeacon.sdk.locate.SKYBeacon

interface OnBleChangeListener {
    fun onNumChange(num: Int, rssi: Int, dis: Double)

    fun onBeaconsChange(beacons: MutableList<SKYBeacon>?)
}
