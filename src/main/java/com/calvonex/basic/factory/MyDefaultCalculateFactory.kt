/*
 * Smooths beacon readings by voting over a window of five samples, taking only the first beacon of
 * each scan. Once five are buffered, the major, or the minor if isMinor, seen at least three times
 * wins and its averaged RSSI and distance are returned. Otherwise the window shrinks, and every
 * call without a winner returns CalculateResult(0, 0, 0.0).
 */
package com.calvonex.basic.factory

import android.util.SparseArray
import com.calvonex.library.ble.calculate.BasicCalculateFactory
import com.calvonex.library.ble.calculate.CalculateResult
import com.skybeacon.sdk.locate.SKYBeacon

/**
 * ---> 默认计算工厂 <---
 */
class MyDefaultCalculateFactory constructor(
        //是否是次ID
        private val isMinor: Boolean = false) : BasicCalculateFactory {

    /**
     * 所有有效的数据[beacons]
     */
    var operationBeacons: MutableList<SKYBeacon> = mutableListOf()
    /**
     * Last winning id; stays -1 until a full window first produces a winner.
     */
    var maxBeaconNum: Int = -1

    /**
     * 计算[beacons]并返回结果
     */
    override fun calculate(beacons: List<SKYBeacon>): CalculateResult {
        if (beacons.size < 1) {
            return CalculateResult(0, 0, 0.0)
        }
        operationBeacons.add(beacons[0])
        // With fewer than five samples there is nothing to vote on yet.
        if (operationBeacons.size != 5) {
            return CalculateResult(0, 0, 0.0)
        } else {
            val useNumHashMap: SparseArray<Int> = SparseArray(5)
            for (beacon in operationBeacons) {
                val majorOrMinor = if (isMinor) beacon.minor else beacon.major
                if (useNumHashMap.get(majorOrMinor) != null) {
                    useNumHashMap.put(majorOrMinor, useNumHashMap.get(majorOrMinor) + 1)
                } else {
                    useNumHashMap.put(majorOrMinor, 1)
                }
            }
            //获取到最多使用的beacon numer
            var mostUse = 0
            (0 until useNumHashMap.size()).forEach { if (mostUse <= useNumHashMap.valueAt(it)) mostUse = useNumHashMap.valueAt(it) }
            // Three of five is a strict majority, so only one id can reach it.
            if (mostUse >= 3) {
                maxBeaconNum = useNumHashMap.keyAt(useNumHashMap.indexOfValue(mostUse))
                var d = 0.0
                var rssi = 0
                operationBeacons.forEach { beacon ->
                    val majorOrMinor = if (isMinor) beacon.minor else beacon.major
                    if (majorOrMinor == maxBeaconNum) {
                        d += beacon.distance
                        rssi += beacon.rssi
                    }
                }
                operationBeacons.removeAt(0)
                // Example: winning distances 2.0, 3.0 and 4.0 average to 3.0, and the RSSI sum is
                // divided as an integer. Dropping the oldest sample lets the next call refill the
                // window to five.
                return CalculateResult(maxBeaconNum, rssi / mostUse, d / mostUse)
            } else {
                // Without a winner the two oldest samples go and the newest three remain.
                operationBeacons.run {
                    removeAt(0)
                    removeAt(0)
                }

            }
        }
        return CalculateResult(0, 0, 0.0)
    }

}
