/*
 * Picks the dominant beacon from a sliding window of single readings, one added per call. Once
 * five readings are held, it counts how often each minor (when isMinor is true) or major value
 * appears. If one value appears at least three times, it becomes maxBeaconNum, and the result
 * averages RSSI and distance over that value's readings before the oldest reading is dropped.
 * Otherwise the two oldest readings are dropped. Every call that ends without a dominant value
 * returns a default CalculateResult.
 */
package com.calvonex.library.ble.calculate

import android.util.SparseArray

import com.skybeacon.sdk.locate.SKYBeacon

/**
 * 信标计算
 */
class DefaultCalculateFactory(private val isMinor: Boolean = false) : BasicCalculateFactory {

    //最近收到的信标，凑满5个后进行计算
    var operationBeacons: MutableList<SKYBeacon> = mutableListOf()

    /**
     * Keeps the last winning key, even across calls that found no winner; -1 until the first
     * winner.
     */
    var maxBeaconNum: Int = -1

    override fun calculate(beacons: MutableList<SKYBeacon>): CalculateResult {

        // Only the first element of the incoming list is used; an empty list throws.
        operationBeacons.add(beacons[0])
        if (operationBeacons.size == 5) {
            val beaconNumsMap = SparseArray<Int>(5)
            for (beacon: SKYBeacon in operationBeacons) {

                val key = if (isMinor) {
                    beacon.minor
                } else {
                    beacon.major
                }

                if (beaconNumsMap[key] != null) {
                    beaconNumsMap.put(key, beaconNumsMap[key] + 1)
                } else {
                    beaconNumsMap.put(key, 1)
                }
            }
            var priorityCount = 0
            // Finds the highest count; with five readings it ranges from 1 to 5.
            for (index in 0 until beaconNumsMap.size()) {
                if (priorityCount <= beaconNumsMap.valueAt(index)) {
                    priorityCount = beaconNumsMap.valueAt(index)
                }
            }


            // Example: window keys [7,7,3,7,9] give counts 7→3, 3→1, 9→1, so 7 wins and its three
            // readings are averaged.
            if (priorityCount >= 3) {
                maxBeaconNum =
                    beaconNumsMap.keyAt(beaconNumsMap.indexOfValue(priorityCount))
                var dis = 0.0
                var rssi = 0
                for (beacon in operationBeacons) {
                    val key = if (isMinor) {
                        beacon.minor
                    } else {
                        beacon.major
                    }
                    if (key == maxBeaconNum) {
                        dis += beacon.distance
                        rssi += beacon.rssi
                    }
                }
                operationBeacons.removeAt(0)
                return CalculateResult(
                    majorNum = maxBeaconNum,
                    rssi = rssi / priorityCount,
                    distance = dis / priorityCount
                )
            } else {
                // Dropping two leaves three readings, so two more calls are needed before the next
                // evaluation.
                operationBeacons.removeAt(0)
                operationBeacons.removeAt(0)
            }
        }
        return CalculateResult()
    }
}
