/*
 * Robolectric tests of the audio guide at three levels. DetailActivity screens are driven through
 * HDExoPlayer. MusicService is used directly over its binder, with ShadowMediaPlayer media and a
 * log of broadcasts. The ControllerUtil helpers are checked last. openDetail routes to an exhibit
 * by id and records each controller in opened, so the second test can destroy those screens and
 * check that they stop reacting. The seek bar counts thousandths of the track.
 */
package com.calvonex.smart

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.IMediaService
import com.calvonex.frame.hdplayer.MusicService
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.ui.DetailActivity
import com.calvonex.smart.module.search.ui.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class AudioGuideTest : AppTest() {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The play button's state is read as the resource id its drawable was created from.
     */
    private fun Activity.icon() = shadowOf(findViewById<ImageView>(R.id.ivPlay).drawable).createdFromResId

    private val opened = mutableListOf<ActivityController<DetailActivity>>()

    /** Opens the detail of exhibit [id] and waits until the API has answered and [loaded] holds. */
    private fun openDetail(main: Activity, id: Int, loaded: (DetailActivity) -> Boolean = { it.text(R.id.tvDes).isNotEmpty() }): DetailActivity {
        ARouter.getInstance().build("/map/DetailActivity").withInt("EXHIBIT_ID", id).navigation()
        // The default condition waits for a non-empty description, which appears once the exhibit
        // request has answered; callers pass their own condition when no description will come.
        return next(main, DetailActivity::class.java).also { opened += it }.get().also { d -> idleUntil { loaded(d) } }
    }

    @Test
    fun featuredExhibitOpensDetailAndPlaysItsAudio() {
        val main = AppStart().run()
        val home = main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)!!
        val rv = home.view!!.findViewById<RecyclerView>(R.id.rvEx)
        idleUntil { rv.findViewHolderForAdapterPosition(1) != null }
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val d = next(main, DetailActivity::class.java).get()
        idleUntil { d.text(R.id.tvDes) == "Bronze Chime Bells" }
        assertEquals("Exhibit No. 1002", d.text(R.id.tvExNum))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.rlPlayer).visibility)
        assertEquals(2, d.findViewById<android.view.ViewGroup>(R.id.mDotsLl).childCount)

        d.findViewById<View>(R.id.ivPlay).performClick()
        // After 3.5 s of play the screen shows 00:03 and progress 25, since 3000 ms of 120000 ms
        // is 25 thousandths.
        idleFor(3500)
        assertTrue(HDExoPlayer.isPlaying())
        assertEquals(2, HDExoPlayer.getCurrentTrackId())
        assertEquals(R.mipmap.ic_playgif, d.icon())
        assertEquals("00:03" to "02:00", d.text(R.id.tv_currenttime) to d.text(R.id.tv_totletime))
        val bar = d.findViewById<SeekBar>(R.id.seekbar)
        assertEquals(25, bar.progress)

        bar.progress = 500
        // Setting progress in code does not call onStopTrackingTouch, so the test calls the
        // listener as a finger lift would. 500 thousandths of 02:00 is 01:00.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        idleFor(10)
        assertEquals("01:00", d.text(R.id.tv_currenttime))
        d.findViewById<View>(R.id.ivPlay).performClick()
        // After the second tap, 3 s pass with the time still at 01:00 and the bar still at 500, so
        // the tap paused playback.
        idleFor(3000)
        assertFalse(HDExoPlayer.isPlaying())
        assertEquals(R.mipmap.ic_gif_play, d.icon())
        assertEquals("01:00" to 500, d.text(R.id.tv_currenttime) to bar.progress)

        // 990 thousandths is 1:58.8, so 3 s of play runs past the end and the track completes with
        // the paused icon.
        bar.progress = 990
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        d.findViewById<View>(R.id.ivPlay).performClick()
        idleFor(3000)
        assertTrue(HDExoPlayer.isComplete())
        assertFalse(HDExoPlayer.isPlaying())
        assertEquals(R.mipmap.ic_gif_play, d.icon())
    }

    @Test
    fun detailWithoutAudioUnknownExhibitPlayErrorAndRinging() {
        val main = AppStart().run()
        // Exhibit 3 has no audio, so its player row is GONE.
        assertEquals(View.GONE, openDetail(main, 3).findViewById<View>(R.id.rlPlayer).visibility)
        // Exhibit 999 never gets a description, so the wait is for the error toast instead.
        openDetail(main, 999) { ShadowToast.getTextOfLatestToast() == "Exhibit 999 not found" }

        // The shadow player throws IOException when this URL is set as the data source, and the
        // detail reports that as a failed-playback toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://museum.example/audio/4.mp3"), IOException())
        openDetail(main, 4).findViewById<View>(R.id.ivPlay).performClick()
        idleFor(100)
        assertEquals("Playback failed", ShadowToast.getTextOfLatestToast())

        val d = openDetail(main, 5)
        d.findViewById<View>(R.id.ivPlay).performClick()
        idleFor(1500)
        assertEquals(5, HDExoPlayer.getCurrentTrackId())
        assertTrue(HDExoPlayer.isPlaying())
        val phone = shadowOf(d.getSystemService(TelephonyManager::class.java))
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        idleFor(10)
        assertFalse(HDExoPlayer.isPlaying())

        // Closed detail pages no longer take player broadcasts or pause for a call.
        opened.forEach { it.pause().stop().destroy() }
        // Each PlaybackStatus receiver was unregistered when its page was destroyed.
        assertTrue(shadowOf(main.application).registeredReceivers.none { it.broadcastReceiver is DetailActivity.PlaybackStatus })
        HDExoPlayer.play()
        // Setting idle and then ringing again starts a new incoming call; with no page listening,
        // playback goes on.
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE)
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING)
        idleFor(10)
        assertTrue(HDExoPlayer.isPlaying())
    }

    @Test
    fun serviceProgressRulesToggleAndUnboundDefaults() {
        // With no bound service the queries give false, false, -1, 0 and 0, and play returns
        // without effect.
        HDExoPlayer.mService = null
        assertEquals(listOf<Any>(false, false, -1, 0L, 0L),
            listOf(HDExoPlayer.isPlaying(), HDExoPlayer.isComplete(), HDExoPlayer.getCurrentTrackId(), HDExoPlayer.getDuration(), HDExoPlayer.getPosition()))
        HDExoPlayer.play()

        val app = RuntimeEnvironment.getApplication()
        val url = "http://museum.example/audio/1.mp3"
        // MediaInfo takes a duration and a preparation delay: this URL is a 10 s track ready after
        // 100 ms, while the slow source takes 5000 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(10000, 100))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("slow"), ShadowMediaPlayer.MediaInfo(10000, 5000))
        // The service is created directly and its binder is wrapped as IMediaService, so these
        // calls bypass HDExoPlayer.
        val player = IMediaService.Stub.asInterface(Robolectric.buildService(MusicService::class.java).create().get().onBind(null))
        val log = mutableListOf<String>()
        var t0 = SystemClock.uptimeMillis()
        val filter = IntentFilter()
        listOf("play", "pause", "changed", "buffering", "completed", "error").forEach { filter.addAction("com.calvonex.player.listener.$it") }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                log += "${SystemClock.uptimeMillis() - t0} ${i.action!!.substringAfterLast('.')}" +
                    if (i.hasExtra("position")) " " + i.getLongExtra("position", -1) else ""
            }
        }, filter)
        // take advances the clock, returns the log and restarts t0, so each expected time counts
        // from the previous take.
        fun take(ms: Long): List<String> {
            idleFor(ms)
            return log.toList().also { log.clear(); t0 = SystemClock.uptimeMillis() }
        }

        player.prepare(MusicTrack(1, "a", url, 0, true), false)
        assertEquals(listOf<String>(), take(2000))
        player.play()
        // Play sends play and the position at once, then a changed broadcast every 1000 ms.
        assertEquals(listOf("0 play", "0 changed 0", "1000 changed 1000", "2000 changed 2000"), take(2500))
        player.seekTo(3850)
        // After the seek to 3850, the next tick comes 1150 ms later at 5000, so ticks fall on
        // whole seconds of the track.
        assertEquals(listOf("0 changed 3850", "1150 changed 5000"), take(2000))
        player.pause()
        assertEquals(listOf("0 pause"), take(2000))
        player.seekTo(3000)
        // Paused, 2 s passed with no ticks. A seek then reports 3000 at once and again 1000 ms
        // later, with the position unchanged.
        assertEquals(listOf("0 changed 3000", "1000 changed 3000"), take(1500))

        // Each TOGGLEPAUSE_ACTION broadcast flips the state: the first starts playback and the
        // second stops it.
        app.sendBroadcast(Intent(MusicService.TOGGLEPAUSE_ACTION))
        idleFor(10)
        assertTrue(player.isPlaying)
        app.sendBroadcast(Intent(MusicService.TOGGLEPAUSE_ACTION))
        take(10)
        assertFalse(player.isPlaying)
        player.seekTo(9500)
        player.play()
        // From 9500 of 10000 ms, completion arrives 500 ms after play and leaves the player
        // stopped and complete.
        assertEquals(listOf("0 play", "0 changed 9500", "500 completed"), take(3000))
        assertFalse(player.isPlaying)
        assertTrue(player.isComplete)

        player.prepare(MusicTrack(2, "b", "slow", 0, false), true)
        // With true, play is sent at once. The slow source is still preparing, so it reports
        // buffering every 1000 ms.
        assertEquals(listOf("0 play", "1000 buffering", "2000 buffering", "3000 buffering"), take(3500))
        player.prepare(MusicTrack(3, "c", "http://museum.example/none.mp3", 0, false), true)
        // A URL with no media info reports an error 1000 ms after play, and the current track id
        // stays 3.
        assertEquals(listOf("0 play", "1000 error"), take(3000))
        assertEquals(3, player.currentTrackId)

        // After release, a toggle or a command does nothing and queries give defaults.
        player.release()
        app.sendBroadcast(Intent(MusicService.TOGGLEPAUSE_ACTION))
        player.play()
        assertEquals(listOf<Any>(false, 0L), listOf(player.isPlaying, player.duration()))
        assertEquals(listOf<String>(), take(2000))
    }

    @Test
    fun controllerUtilEdges() {
        // The pairs act as duration then position and give thousandths: 250 of 1000 is 250, a
        // position past the end caps at 1000, and a zero or negative duration or a negative
        // position gives 0.
        assertEquals(listOf(0, 0, 250, 1000, 0), listOf(0L to 10L, -5L to 1L, 1000L to 250L, 1000L to 2000L, 1000L to -5L)
            .map { ControllerUtil.progressBarValue(it.first, it.second) })
        // Seconds are truncated and minutes and seconds are padded to two digits. An unpadded hour
        // field appears from 3600000 ms on, and negative time shows 00:00.
        assertEquals(listOf("00:00", "00:59", "01:01", "59:59", "1:00:00", "00:00"),
            listOf(0L, 59999L, 61000L, 3599000L, 3600000L, -1000L).map { ControllerUtil.stringForTime(it) })
    }
}
