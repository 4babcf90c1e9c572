package com.calvonex.library.ble.calculate

/**
 * [majorNum] 0 means no result.
 */
class CalculateResult(val majorNum: Int = 0, val rssi: Int = 0, val distance: Double = 0.0)
