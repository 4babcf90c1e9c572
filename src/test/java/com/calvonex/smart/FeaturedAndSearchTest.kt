/*
 * Drives the featured-exhibits list and the search screen from the app's start, checking what each
 * row shows and how its play button controls HDExoPlayer. Small extension helpers turn a row into
 * plain values: its countdown text, its centre icon's resource id and the sweep of the ring drawn
 * on its play button. The featured test plays, switches, pauses, resumes and lets a track finish,
 * then opens a detail page and the search and scan screens. The search test covers blank input,
 * matches, row playback, no matches and clearing.
 */
package com.calvonex.smart

import android.app.Activity
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewAnimator
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.module.map.ui.DetailActivity
import com.calvonex.smart.module.qrcode.ui.CaptureActivity
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.ui.HomeFragment
import com.calvonex.smart.module.search.ui.JPActivity
import com.calvonex.smart.module.search.ui.SearchActivity
import com.calvonex.smart.module.search.ui.SearchAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeaturedAndSearchTest : AppTest() {

    /**
     * Throws if the row is not laid out yet, so callers first wait for a holder at the highest
     * position they read.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun RecyclerView.names() = (adapter as SearchAdapter).data.map { it.exhibit_name }
    private fun View.time() = findViewById<TextView>(R.id.tvTime).text.toString()
    private fun View.icon() = shadowOf(findViewById<ImageView>(R.id.ivCenter).drawable).createdFromResId
    /**
     * Draws the play button onto a shadow canvas and returns the sweep angle of the first arc
     * drawn, which is how far the ring around the button has filled.
     */
    private fun View.ring(): Float {
        val c = Canvas()
        findViewById<View>(R.id.iv_play).draw(c)
        return shadowOf(c).getDrawnArc(0).sweepAngle
    }
    /**
     * Takes the next activity started from the given activity's shadow; each call consumes one
     * start.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity.component!!.className

    @Test
    fun featuredListPlaysSwitchesFollowsProgressAndOpensDetail() {
        val main = AppStart().run()
        val home = main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)!!
        idleUntil { texts(home.view!!).any { it.contains("Bronze") } }
        home.view!!.findViewById<View>(R.id.tvAllex).performClick()
        val jp = next(main, JPActivity::class.java).get()
        val rv = jp.findViewById<RecyclerView>(R.id.rv)
        idleUntil { rv.findViewHolderForAdapterPosition(2) != null }
        assertEquals(listOf("Bronze Ding Tripod", "Bronze Chime Bells", "Celadon Lotus Bowl", "Tri-colour Glazed Horse",
            "Lacquered Tiger Drum Stand", "Silk Embroidered Robe"), rv.names())
        // The row shows time left: 01:35 before playing and 01:33 after 2.5 s of play, so the text
        // counts down.
        assertEquals("01:35", rv.row(0).time())

        rv.row(0).findViewById<View>(R.id.iv_play).performClick()
        idleFor(2500)
        assertEquals(1, HDExoPlayer.getCurrentTrackId())
        assertEquals("01:33" to R.mipmap.ic_list_pause, rv.row(0).time() to rv.row(0).icon())

        rv.row(1).findViewById<View>(R.id.iv_play).performClick()
        idleFor(2500)
        assertEquals(2, HDExoPlayer.getCurrentTrackId())
        assertEquals("01:58" to R.mipmap.ic_list_pause, rv.row(1).time() to rv.row(1).icon())
        // Starting row 1 stops row 0, whose time and icon return to their idle values and whose
        // ring is drawn empty.
        assertEquals("01:35" to R.mipmap.ic_list_play, rv.row(0).time() to rv.row(0).icon())
        assertEquals(6f to 0f, rv.row(1).ring() to rv.row(0).ring())

        rv.row(1).findViewById<View>(R.id.iv_play).performClick()
        idleFor(10)
        assertFalse(HDExoPlayer.isPlaying())
        assertEquals(R.mipmap.ic_list_play, rv.row(1).icon())
        rv.row(1).findViewById<View>(R.id.iv_play).performClick()
        // Resuming and seeking to 1 s before the end of row 1's 02:00 track lets it finish within
        // the idled 3 s; afterwards no track is current and the row shows its full length again.
        HDExoPlayer.seekTo(119000)
        idleFor(3000)
        assertEquals(-1, HDExoPlayer.getCurrentTrackId())
        assertEquals("02:00" to R.mipmap.ic_list_play, rv.row(1).time() to rv.row(1).icon())

        // The panel, not the play button, opens the detail page for the third exhibit.
        rv.row(2).findViewById<View>(R.id.item_panel).performClick()
        val d = next(jp, DetailActivity::class.java).get()
        idleUntil { texts(d.window.decorView).contains("Celadon Lotus Bowl") }
        jp.findViewById<View>(R.id.llSearch).performClick()
        assertEquals(SearchActivity::class.java.name, started(jp))
        jp.findViewById<View>(R.id.ivqr).performClick()
        assertEquals(CaptureActivity::class.java.name, started(jp))
    }

    @Test
    fun searchShowsMatchesEmptyViewHintClearAndPlaysRows() {
        val main = AppStart().run()
        main.findViewById<View>(com.calvonex.smart.module.main.R.id.llSearch).performClick()
        val s = next(main, SearchActivity::class.java).get()
        val et = s.findViewById<EditText>(R.id.etSearch)
        val va = s.findViewById<ViewAnimator>(R.id.vaSearch)
        val clear = s.findViewById<View>(R.id.ivClear)
        val rv = s.findViewById<RecyclerView>(R.id.rvSearch)
        // A blank query is refused with a toast, and whitespace alone does not reveal the clear
        // button.
        et.setText(" ")
        s.findViewById<View>(R.id.tvSearch).performClick()
        assertEquals("Enter an exhibit name or number", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, clear.visibility)

        et.setText("bronze")
        assertEquals(View.VISIBLE, clear.visibility)
        // Enter in the field searches like the search button.
        et.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idleUntil { rv.findViewHolderForAdapterPosition(3) != null }
        assertEquals(listOf("Bronze Ding Tripod", "Bronze Chime Bells", "Bronze Mirror with Dragon Pattern", "Ba Warrior Bronze Sword"), rv.names())
        // The count still includes only the blank query's toast, so a search with results shows no
        // toast.
        assertEquals(1, ShadowToast.shownToastCount())

        rv.row(0).findViewById<View>(R.id.iv_play).performClick()
        idleFor(1500)
        assertEquals(1, HDExoPlayer.getCurrentTrackId())
        // Row 3 takes over from row 0: the player switches to track 11 and keeps playing.
        rv.row(3).findViewById<View>(R.id.iv_play).performClick()
        idleFor(2500)
        assertTrue(HDExoPlayer.isPlaying())
        assertEquals(11, HDExoPlayer.getCurrentTrackId())
        assertEquals("01:15" to R.mipmap.ic_list_pause, rv.row(3).time() to rv.row(3).icon())

        // A query with no matches shows the animator's second child and stops playback.
        et.setText("zzz")
        s.findViewById<View>(R.id.tvSearch).performClick()
        idleUntil { va.displayedChild == 1 }
        assertFalse(HDExoPlayer.isPlaying())
        // Clearing empties the field, returns to the first child and hides the button again.
        clear.performClick()
        assertEquals("" to 0, et.text.toString() to va.displayedChild)
        assertEquals(View.GONE, clear.visibility)
    }
}
