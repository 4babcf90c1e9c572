/*
 * Drives the map screen: the Map tab's floors, exhibit and service markers, the route overlay,
 * exhibit cards and lists with audio playback, and MapActivity showing the map alone. MapScreen
 * holds helpers shared with the beacon tests; markers reads the last child of mapView as the
 * marker layer, and exhibit markers are told by the ExhibitPOI in their tag. Each test keeps its
 * fragment in map so leave can unregister it from BleObserver afterwards, and bindPlayer records
 * every audio source the media player is handed.
 */
package com.calvonex.smart

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.bean.ExhibitPOI
import com.calvonex.smart.module.map.ui.DetailActivity
import com.calvonex.smart.module.map.ui.MapActivity
import com.calvonex.smart.module.map.ui.MapFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import com.calvonex.smart.MapScreen.await
import com.calvonex.smart.MapScreen.awaitFloor
import com.calvonex.smart.MapScreen.mapTab
import com.calvonex.smart.MapScreen.marker
import com.calvonex.smart.MapScreen.markers
import com.calvonex.smart.MapScreen.startedDetail
import kotlin.math.abs

/** The map screen as the map and beacon tests drive it. */
object MapScreen {
    /**
     * Service markers carry no tag, so callers tell them apart from exhibit markers by a null tag.
     */
    fun markers(f: MapFragment): List<View> =
        (f.mapView.getChildAt(f.mapView.childCount - 1) as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) } }

    /**
     * first throws NoSuchElementException when no marker on the floor has that autonum.
     */
    fun marker(f: MapFragment, autonum: Int) = markers(f).first { (it.tag as? ExhibitPOI)?.autonum == autonum }

    /**
     * Waits for the floor, the expected marker count and a laid-out width on every marker, since
     * position checks need measured views.
     */
    fun awaitFloor(f: MapFragment, floor: Int, count: Int = 3) =
        idleUntil { f.nowFloor == floor && markers(f).size == count && markers(f).all { it.width > 0 } }

    /** Opens the Map tab from the app's start; [before] runs once MainActivity is up. */
    fun mapTab(before: () -> Unit = {}): MapFragment {
        val main = AppStart().run()
        before()
        main.findViewById<RadioButton>(com.calvonex.smart.module.main.R.id.rb2).performClick()
        val f = main.supportFragmentManager.findFragmentByTag(MapFragment::class.java.name) as MapFragment
        // Floor 1 shows three markers, awaitFloor's default count.
        awaitFloor(f, 1)
        return f
    }

    /** Like idleUntil, but lets the clock run, for work posted with a delay (Picasso's batches). */
    fun await(done: () -> Boolean) = idleUntil { idleFor(50); done() }

    /**
     * Consumes the next start made through the application and fails unless it is a
     * DetailActivity; returns its EXHIBIT_ID extra, or 0 if absent.
     */
    fun startedDetail(): Int {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, intent.component!!.className)
        return intent.getIntExtra("EXHIBIT_ID", 0)
    }
}

@RunWith(RobolectricTestRunner::class)
class MapTest : AppTest() {
    private var map: MapFragment? = null

    /**
     * Removes this test's fragment from BleObserver's listeners, if the test set one.
     */
    @After
    fun leave() {
        map?.let { BleObserver.unregisterBleChangeListener(it) }
    }

    /** Records the sources the media player is given from now on (AppStart bound the real player service). */
    private fun bindPlayer(): List<DataSource> {
        val sources = mutableListOf<DataSource>()
        // Clears any earlier provider, then records each source while reporting it as a 60000 ms
        // track with no preparation delay.
        ShadowMediaPlayer.resetStaticState()
        ShadowMediaPlayer.setMediaInfoProvider { sources += it; ShadowMediaPlayer.MediaInfo(60000, 0) }
        return sources
    }

    private fun audio(id: Int) = DataSource.toDataSource("http://museum.example/audio/$id.mp3")

    /**
     * Checks each marker's anchor against its POI scaled by mapView.scale, within 1 px:
     * horizontally its centre, vertically 80% down its height. At scale 0.5, a POI at (520, 480)
     * needs left + width / 2 near 260 and top + 0.8 × height near 240. It then compares autonum to
     * whole POI coordinates.
     */
    private fun assertMarkers(f: MapFragment, expected: Map<Int, Pair<Int, Int>>) {
        val s = f.mapView.scale
        val got = markers(f).associate { m ->
            val poi = m.tag as ExhibitPOI
            assertTrue(abs(m.left + m.width * 0.5 - poi.x * s) <= 1 && abs(m.top + m.height * 0.8 - poi.y * s) <= 1)
            poi.autonum to (poi.x.toInt() to poi.y.toInt())
        }
        assertEquals(expected, got)
    }

    @Test
    fun mapTabShowsEachFloorsMarkersAndB1Route() {
        val f = mapTab().also { map = it }
        println("== Map tab: " + texts(f.view!!))
        assertMarkers(f, mapOf(21001 to (520 to 480), 21002 to (900 to 700), 21003 to (1500 to 600)))
        val icons = markers(f).map { it.findViewById<ImageView>(R.id.ivMarker) }
        await { icons.all { it.drawable != null } }
        // The icon name is read from the shadow bitmap's description, the text after mipmap/ up to
        // the next space; the first and third markers use different icons.
        assertEquals(listOf("ic_marker3", "ic_marker2"), listOf(icons[0], icons[2]).map {
            shadowOf((it.drawable as BitmapDrawable).bitmap).description.substringAfter("mipmap/").substringBefore(" ") })
        f.view!!.findViewById<RadioButton>(R.id.rbFloor2).performClick()
        awaitFloor(f, 2)
        assertMarkers(f, mapOf(22001 to (600 to 500), 22002 to (1200 to 800), 22003 to (1600 to 500)))
        f.view!!.findViewById<RadioButton>(R.id.rbFloor4).performClick()
        awaitFloor(f, 4, 1)
        assertMarkers(f, mapOf(24001 to (800 to 500)))
        f.view!!.findViewById<CheckBox>(R.id.cbRoute).performClick()
        // Turning the route on adds routeImg to mapView; its picture arrives later.
        assertEquals(f.mapView, f.routeImg.parent)
        await { f.routeImg.drawable != null }
    }

    @Test
    fun singleExhibitCardDetailsPlayAndClose() {
        val f = mapTab().also { map = it }
        val sources = bindPlayer()
        val m = marker(f, 21002)
        val card = m.findViewById<View>(R.id.llCard)
        m.findViewById<View>(R.id.ivMarker).performClick()
        assertEquals(View.VISIBLE, card.visibility)
        // Marker 21002 holds one exhibit: the card names it and its number, and the details link
        // opens exhibit 4.
        assertEquals(listOf("Jade Bi Disc", "Exhibit No. 1004"), texts(card).take(2))
        m.findViewById<View>(R.id.tvXiangqing).performClick()
        assertEquals(4, startedDetail())

        m.findViewById<View>(R.id.ivCardPlay).performClick()
        idleUntil { HDExoPlayer.isPlaying() }
        assertEquals(listOf(audio(4)), sources)
        val v = f.view!!
        assertEquals("Now playing: Jade Bi Disc", v.findViewById<TextView>(R.id.tvNowPlayName).text.toString())
        idleFor(6000)
        assertTrue(v.findViewById<SeekBar>(R.id.seekBar).progress in 80..120)
        m.findViewById<View>(R.id.ivCloseCard).performClick()
        // Closing the card hides it with INVISIBLE, keeping its space; closing the player bar
        // stops playback and removes the tip with GONE.
        assertEquals(View.INVISIBLE, card.visibility)
        v.findViewById<View>(R.id.ivPlayClose).performClick()
        idleFor(100)
        assertFalse(HDExoPlayer.isPlaying())
        assertEquals(View.GONE, v.findViewById<View>(R.id.flTip).visibility)
    }

    @Test
    fun multiExhibitListRowsPlayDetailsAndPauseOverServices() {
        val f = mapTab().also { map = it }
        val sources = bindPlayer()
        val v = f.view!!
        // Marker 21001 holds three exhibits and opens the list instead of a card; the third has no
        // audio, so its music button is gone.
        marker(f, 21001).findViewById<View>(R.id.ivMarker).performClick()
        idleFor(100)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.llListWithNum).visibility)
        assertEquals("3 exhibits here", v.findViewById<TextView>(R.id.tvEXNum).text.toString())
        val rv = v.findViewById<RecyclerView>(R.id.rvEx)
        assertEquals(listOf("Bronze Ding Tripod", "Bronze Chime Bells", "Bronze Mirror with Dragon Pattern"),
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() })
        assertEquals(View.GONE, rv.getChildAt(2).findViewById<View>(R.id.ivMusic).visibility)

        rv.getChildAt(1).findViewById<View>(R.id.ivMusic).performClick()
        idleUntil { HDExoPlayer.isPlaying() }
        assertEquals(listOf(audio(2)), sources)
        assertEquals(2, HDExoPlayer.getCurrentTrackId())
        assertEquals("Now playing: Bronze Chime Bells", v.findViewById<TextView>(R.id.tvNowPlayName).text.toString())
        // A row tap, unlike its music button, opens the detail page.
        rv.getChildAt(0).performClick()
        assertEquals(1, startedDetail())
        v.findViewById<View>(R.id.ivBackClose).performClick()
        assertEquals(View.GONE, v.findViewById<View>(R.id.llListWithNum).visibility)

        // Switching to services replaces the exhibit markers with three untagged service markers;
        // tapping the tip then pauses the audio still playing.
        v.findViewById<CheckBox>(R.id.cbService).performClick()
        await { markers(f).size == 3 && markers(f).all { it.tag == null } }
        v.findViewById<View>(R.id.flTip).performClick()
        idleFor(100)
        assertFalse(HDExoPlayer.isPlaying())
    }

    @Test
    fun serviceAndRouteCheckboxes() {
        val f = mapTab().also { map = it }
        val v = f.view!!
        v.findViewById<CheckBox>(R.id.cbService).performClick()
        await { markers(f).size == 3 && markers(f).all { it.tag == null && it.width > 0 } }
        // Service markers are centred on their point: dividing the centre by the scale gives map
        // coordinates, for example (300, 1200) for the first.
        assertEquals(listOf(300 to 1200, 1000 to 1300, 1800 to 1200), markers(f).map {
            ((it.left + it.width / 2) / f.mapView.scale).toInt() to ((it.top + it.height / 2) / f.mapView.scale).toInt()
        })
        v.findViewById<CheckBox>(R.id.cbService).performClick()
        awaitFloor(f, 1)
        // Turning services off brings back floor 1's exhibit markers.
        assertEquals(setOf(21001, 21002, 21003), markers(f).map { (it.tag as ExhibitPOI).autonum }.toSet())

        v.findViewById<CheckBox>(R.id.cbRoute).performClick()
        assertEquals(f.mapView, f.routeImg.parent)
        await { f.routeImg.drawable != null }
        v.findViewById<CheckBox>(R.id.cbRoute).performClick()
        // Turning the route off detaches the image from mapView.
        assertNull(f.routeImg.parent)
    }

    @Test
    fun mapActivityShowsTheMapAlone() {
        // Evaluated for its side effect alone, before the activity is built.
        Api.server
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ALL_PERMISSIONS)
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        val f = activity.supportFragmentManager.fragments.filterIsInstance<MapFragment>().single().also { map = it }
        awaitFloor(f, 1)
        // The last six texts are four floor labels, ending with B1, then the route and service
        // labels.
        assertEquals(listOf("1F", "2F", "3F", "B1", "Route", "Services"), texts(activity.window.decorView).takeLast(6))
    }
}
