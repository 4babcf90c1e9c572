/*
 * Keeps a static list of listeners and forwards to them the beacon number and the beacon list of
 * each scan window.
 */
package com.calvonex.library.ble.observer

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * Hands BleManager's results to the registered listeners (called on the main thread).
 */
object BleObserver {
    private val listeners = mutableListOf<OnBleChangeListener>()

    fun registerBleChangeListener(listener: OnBleChangeListener) {
        // Registering the same listener twice has no effect, so it is still called only once per
        // event.
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregisterBleChangeListener(listener: OnBleChangeListener) {
        listeners.remove(listener)
    }

    fun notifyNumChange(num: Int, rssi: Int, dis: Double) {
        // Iterates over a copy, so a listener may unregister itself or others during its callback.
        listeners.toList().forEach { it.onNumChange(num, rssi, dis) }
    }

    fun notifyBeaconsChange(beacons: MutableList<SKYBeacon>) {
        listeners.toList().forEach { it.onBeaconsChange(beacons) }
    }
}
