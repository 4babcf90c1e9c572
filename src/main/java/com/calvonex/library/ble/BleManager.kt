package com.calvonex.library.ble

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.calvonex.library.ble.calculate.BasicCalculateFactory
import com.calvonex.library.ble.config.BasicConfigFactory
import com.calvonex.library.ble.observer.BleObserver
import com.skybeacon.sdk.locate.SKYBeacon
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Ranges iBeacons with the BluetoothLeScanner as soon as it is built: scans for [scanPeriod] ms,
 * pauses [betweenScanPeriod] ms, and so on. At the end of each scan window the beacons go through
 * [config] and [calc], and the results go to [BleObserver] on the main thread.
 * Building a new BleManager stops the one built before it.
 */
class BleManager(
    context: Context,
    private val scanPeriod: Long,
    private val betweenScanPeriod: Long,
    private val flag: Boolean,
    private val config: BasicConfigFactory,
    private val calc: BasicCalculateFactory
) {
    private val handler = Handler(Looper.getMainLooper())
    private var scanner: BluetoothLeScanner? = null

    /**
     * The latest reading of each (major, minor) in the current window.
     */
    private val readings = LinkedHashMap<Pair<Int, Int>, SKYBeacon>()

    private val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            read(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { read(it) }
        }
    }

    init {
        current?.stop()
        current = this
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        if (adapter != null && adapter.isEnabled) {
            scanner = adapter.bluetoothLeScanner
            if (scanner != null) startWindow()
        }
    }

    private fun startWindow() {
        try {
            scanner?.startScan(null, ScanSettings.Builder().build(), callback)
        } catch (e: RuntimeException) {
            Log.w(TAG, "startScan failed", e)
        }
        handler.postDelayed({ endWindow() }, scanPeriod)
    }

    private fun endWindow() {
        stopScan()
        val list = synchronized(readings) { readings.values.toList().also { readings.clear() } }
        val beacons = config.getBeacons(list).getBeacons()
        if (beacons.isNotEmpty()) {
            val result = calc.calculate(beacons)
            if (result.majorNum != 0) BleObserver.notifyNumChange(result.majorNum, result.rssi, result.distance)
        }
        BleObserver.notifyBeaconsChange(beacons.toMutableList())
        handler.postDelayed({ startWindow() }, betweenScanPeriod)
    }

    private fun stop() {
        handler.removeCallbacksAndMessages(null)
        stopScan()
    }

    private fun stopScan() {
        try {
            scanner?.stopScan(callback)
        } catch (e: RuntimeException) {
            Log.w(TAG, "stopScan failed", e)
        }
    }

    /**
     * Reads an iBeacon frame: 0x02 0x15, 16-byte UUID, major, minor (big-endian), signed txPower.
     */
    private fun read(result: ScanResult) {
        val data = result.scanRecord?.getManufacturerSpecificData(APPLE_ID) ?: return
        if (data.size < 23 || data[0] != 0x02.toByte() || data[1] != 0x15.toByte()) return
        val buffer = ByteBuffer.wrap(data)
        val uuid = UUID(buffer.getLong(2), buffer.getLong(10)).toString().uppercase()
        val major = buffer.getShort(18).toInt() and 0xFFFF
        val minor = buffer.getShort(20).toInt() and 0xFFFF
        val txPower = data[22].toInt()
        val rssi = result.rssi
        if (rssi == 0 || txPower == 0) return
        val ratio = rssi.toDouble() / txPower
        val distance = if (ratio < 1.0) Math.pow(ratio, 10.0) else 0.89976 * Math.pow(ratio, 7.7095) + 0.111
        synchronized(readings) {
            readings[Pair(major, minor)] = SKYBeacon(uuid, major, minor, rssi, distance)
        }
    }

    companion object {
        private const val TAG = "BleManager"
        private const val APPLE_ID = 0x004C
        private var current: BleManager? = null
    }
}
