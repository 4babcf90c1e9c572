/*
 * Tests beacon positioning in three parts: MapFragment fed simulated scan results, the beacon
 * filters, and the two calculation factories. The fragment is kept in map so leave unregisters it
 * from BleObserver after each test. results feeds a factory one single-beacon list per call, the
 * ith with rssi -60 - i and distance i, and records what each call returns.
 */
package com.calvonex.smart

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.calvonex.basic.factory.MyDefaultCalculateFactory
import com.calvonex.basic.factory.MyDefaultConfigFactory
import com.calvonex.library.ble.BasicBeacons
import com.calvonex.library.ble.DistanceFilter
import com.calvonex.library.ble.OriginBeacons
import com.calvonex.library.ble.RangeFilter
import com.calvonex.library.ble.RssiFilter
import com.calvonex.library.ble.SortFilter
import com.calvonex.library.ble.calculate.CalculateResult
import com.calvonex.library.ble.calculate.DefaultCalculateFactory
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.ui.MapFragment
import com.othershe.nicedialog.BaseNiceDialog
import com.skybeacon.sdk.locate.SKYBeacon
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.calvonex.smart.MapScreen.awaitFloor
import com.calvonex.smart.MapScreen.mapTab
import com.calvonex.smart.MapScreen.marker
import com.calvonex.smart.MapScreen.markers
import java.nio.ByteBuffer
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class BeaconTest : AppTest() {
    private var map: MapFragment? = null

    @After
    fun leave() {
        map?.let { BleObserver.unregisterBleChangeListener(it) }
    }

    /** An iBeacon advertisement (Apple 0x004C, type 0x02 0x15, UUID, major, minor, tx power -59). */
    private fun advert(minor: Int, rssi: Int): ScanResult {
        val frame = ByteBuffer.allocate(27).put(byteArrayOf(26, -1, 0x4C, 0, 2, 0x15))
            .putLong(0x0123456789ABCDEFL).putLong(0x0123456789ABCDEFL)
            .putShort(10001).putShort(minor.toShort()).put(-59).array()
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        return ScanResult(device, ScanRecord.parseFromBytes(frame), rssi, 0L)
    }

    @Test
    fun beaconsCentreOnThisFloorOrAskToSwitch() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val f = mapTab { scanner.addScanResult(advert(21002, -62)) }.also { map = it }
        idleFor(5 * 7000L)
        val mv = f.mapView
        // A beacon on the shown floor zooms to scale 2 and puts the view's centre within 1 px of
        // (1800, 1400), with that marker's card visible.
        assertEquals(2f, mv.scale)
        assertTrue(abs(mv.scrollX + mv.width / 2 - 1800) <= 1 && abs(mv.scrollY + mv.height / 2 - 1400) <= 1)
        assertEquals(View.VISIBLE, marker(f, 21002).findViewById<View>(R.id.llCard).visibility)

        // A stronger beacon for another floor brings up a dialog asking to switch instead of
        // moving the map.
        scanner.addScanResult(advert(22001, -60))
        idleFor(4 * 7000L)
        val dialog = f.fragmentManager!!.fragments.filterIsInstance<BaseNiceDialog>().single()
        val tip = dialog.view!!.findViewById<TextView>(R.id.tvFloor).text.toString()
        assertEquals("You are near an exhibit on floor 2. Switch to floor 2?", tip)
        dialog.view!!.findViewById<View>(R.id.tvSure).performClick()
        awaitFloor(f, 2)
        assertTrue(f.view!!.findViewById<RadioButton>(R.id.rbFloor2).isChecked)

        // B1 (floor 4) gets its radio button checked too, so tapping it keeps the map.
        scanner.addScanResult(advert(24001, -58))
        idleFor(4 * 7000L)
        f.fragmentManager!!.fragments.filterIsInstance<BaseNiceDialog>().single().view!!.findViewById<View>(R.id.tvSure).performClick()
        awaitFloor(f, 4, 1)
        val b1 = f.view!!.findViewById<RadioButton>(R.id.rbFloor4)
        assertTrue(b1.isChecked)
        b1.performClick()
        assertEquals(1, markers(f).size)

        // A POI without exhibits has no marker, and its beacon is passed over.
        scanner.addScanResult(advert(21004, -56))
        idleFor(4 * 7000L)
        assertEquals(21004 to 4, f.lastNum to f.nowFloor)
    }

    private fun b(major: Int, minor: Int, rssi: Int, distance: Double) = SKYBeacon("U", major, minor, rssi, distance)

    @Test
    fun filterRules() {
        val list = listOf(b(1, 25000, -81, 1.0), b(2, 19999, -80, 5.1), b(3, 30000, -70, 3.0),
            b(4, 20000, -60, 2.0), b(25000, 30001, -50, 0.5))
        fun majors(x: BasicBeacons) = x.getBeacons().map { it.major }
        // RssiFilter keeps -80 and stronger, dropping only -81.
        assertEquals(listOf(2, 3, 4, 25000), majors(RssiFilter(OriginBeacons(list), -80)))
        // DistanceFilter keeps 5.0 and nearer, dropping only 5.1.
        assertEquals(listOf(1, 3, 4, 25000), majors(DistanceFilter(OriginBeacons(list), 5.0)))
        // SortFilter orders nearest first: 0.5, 1.0, 2.0, 3.0, 5.1.
        assertEquals(listOf(25000, 1, 4, 3, 2), majors(SortFilter(OriginBeacons(list))))
        // RangeFilter goes by minor. With true, minors 20000 through 30000 stay, both ends
        // included. With false only minor 30001 stays, not 19999.
        assertEquals(listOf(1, 3, 4), majors(RangeFilter(OriginBeacons(list), 30000, 20000, true)))
        assertEquals(listOf(25000), majors(RangeFilter(OriginBeacons(list), 30000, 20000, false)))
        // The config factory leaves majors 4 then 3, which is what the rssi, distance and range
        // results above leave together, nearest first.
        assertEquals(listOf(4, 3), majors(MyDefaultConfigFactory(true).getBeacons(list)))
    }

    private fun results(minors: List<Int>, calc: (List<SKYBeacon>) -> CalculateResult) =
        minors.mapIndexed { i, m -> calc(listOf(b(0, m, -60 - i, i.toDouble()))).let { Triple(it.majorNum, it.rssi, it.distance) } }

    @Test
    fun calculationWindow() {
        val calc = MyDefaultCalculateFactory(true)
        // An empty list gives zeros.
        assertEquals(Triple(0, 0, 0.0), calc.calculate(emptyList()).let { Triple(it.majorNum, it.rssi, it.distance) })
        val got = results(listOf(7, 3, 7, 9, 7, 3), calc::calculate)
        // Minor 7 wins on the fifth call with three of five readings. Its rssi -62 and distance
        // 2.0 are the means of readings 0, 2 and 4 (rssi -60, -62, -64; distances 0, 2, 4). The
        // sixth call gives zeros again.
        assertEquals(List(4) { Triple(0, 0, 0.0) } + Triple(7, -62, 2.0) + Triple(0, 0, 0.0), got)
        // Without a winner the two oldest readings go, so the newest five (4th to 8th) make 24001 win.
        val slid = results(listOf(24001, 24001, 25001, 24001, 24002, 25001, 24001, 24001), MyDefaultCalculateFactory(true)::calculate)
        assertEquals(listOf(0, 0, 0, 0, 24001, 0, 0, 24001), slid.map { it.first })
        // 24001 holds readings 3, 6 and 7: rssi -63, -66 and -67 average -65.33, kept as -65, and
        // distances 3, 6 and 7 average 16/3.
        assertEquals(Triple(24001, -65, 16.0 / 3), slid[7])
    }

    @Test
    fun defaultCalculateFactoryPicksTheSameWinners() {
        val minors = listOf(5, 5, 6, 5, 6, 6, 6, 5, 5, 7, 7, 7, 5, 7, 7, 7)
        val my = results(minors, MyDefaultCalculateFactory(true)::calculate)
        val other = DefaultCalculateFactory(true)
        assertEquals(setOf(0, 5, 6, 7), my.map { it.first }.toSet())
        // Both factories return the same triple on each of the 16 calls.
        assertEquals(my, results(minors) { other.calculate(it.toMutableList()) })
    }
}
