/*
 * Shows a list of exhibits fetched through HttpHelper.jpList and lets each row either play its
 * audio or open the exhibit detail screen. A tap on a row's CircleProgressView drives the shared
 * HDExoPlayer with prepare, pause or play, depending on whether it is playing, whether a track id
 * is set and whether the row matches selectPosition. Player broadcasts reach PlaybackStatus, which
 * feeds progress and play state back into mAdapter. isDetail is set by onPause and cleared by
 * onResume, and it decides whether a completed track is cleared. The receiver is registered only
 * after a successful load, and onDestroy pauses playback and unregisters it.
 */
package com.calvonex.smart.module.search.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.basic.widget.NormalTitleBar
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitBean
import com.calvonex.smart.module.search.net.HttpHelper
import com.calvonex.smart.module.search.view.CircleProgressView
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_jp.*

@Suppress("DEPRECATION")
class JPActivity : BaseActivity() {
    // Assigned only in initPlaybackStatus; if loading failed it stays uninitialized, and the try
    // in onDestroy absorbs the resulting exception on unregister.
    private lateinit var mPlaybackStatus: PlaybackStatus
    val mAdapter: SearchAdapter by lazy { SearchAdapter() }
    private var isDetail = false
    // Adapter index of the row whose track was last chosen, or -1 for none; it is the row passed
    // to updatePlayStatus.
    var selectPosition = -1;

    override fun getLayoutId(): Int {
        return R.layout.activity_jp
    }

    override fun initUIData() {
        StatusBarUtil.setLightMode(this)//黑色字体
        NormalTitleBar.Builder(this)
            .setTitle(getString(R.string.main_exhibits))
            .setLeftIcon(R.mipmap.ic_common_back)
            .build()
        // Before search opens, the play marker is cleared, playback paused and the track id reset
        // to -1, so a later tap takes the fresh-prepare branch below.
        llSearch.setOnClickListener {
            mAdapter.updatePlayStatus(-1);
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
            mAdapter.notifyDataSetChanged();
            ARouter.getInstance().build("/search/SearchActivity").navigation()
        }
        ivqr.setOnClickListener {
            ARouter.getInstance().build("/qrcode/CaptureActivity").navigation()
        }
        getData()
    }


    // The adapter, layout manager, click listener and receiver are attached only in onSuccess, so
    // with no network or a failed request the list stays empty.
    @SuppressLint("CheckResult")
    private fun getData() {
        if (CommonUtil.isNetworkConnected()) {
            val observable = HttpHelper.jpList()
            val callback = object : HttpCallback<List<ExhibitBean>>() {
                override fun onError(vararg msg: String?) {
                    Toast.makeText(this@JPActivity, msg[1].toString(), Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(t: List<ExhibitBean>) {
                    mAdapter.setNewData(t)
                    rv.layoutManager = LinearLayoutManager(this@JPActivity)
                    rv.adapter = mAdapter
                    // A CircleProgressView child acts as the audio control; any other clickable
                    // child opens the detail screen.
                    mAdapter.setOnItemChildClickListener { adapter, view, position ->
                        val item: ExhibitBean = adapter.data[position] as ExhibitBean
                        if (view is CircleProgressView) {
                            // Cases: playing and another row means prepare the new track; playing
                            // and the same row means pause; stopped with id -1 means prepare;
                            // stopped and another row means prepare; stopped and the same row
                            // means play again.
                            if (HDExoPlayer.isPlaying()) {
                                if (selectPosition != position) {
                                    selectPosition = position
                                    HDExoPlayer.prepare(
                                        MusicTrack(
                                            item.exhibit_id,
                                            item.exhibit_name,
                                            item.audio,
                                            R.drawable.def_placeholder,
                                            true
                                        ), true
                                    )
                                    // Example: row 0 plays and row 2 is tapped, so selectPosition
                                    // becomes 2, row 2's track is prepared and the shown progress
                                    // resets to 0f with 0 remaining.
                                    mAdapter.updateProgress(0f, 0)
                                } else {
                                    HDExoPlayer.pause()
                                }
                            } else {
                                // An id of -1 is set by the search click, by completion while
                                // visible and by onDestroy, and it forces a prepare whatever
                                // selectPosition holds.
                                if (HDExoPlayer.getCurrentTrackId() == -1) {
                                    selectPosition = position
                                    HDExoPlayer.prepare(
                                        MusicTrack(
                                            item.exhibit_id,
                                            item.exhibit_name,
                                            item.audio,
                                            R.drawable.def_placeholder,
                                            true
                                        ), true
                                    )
                                } else {
                                    if (selectPosition != position) {
                                        selectPosition = position
                                        HDExoPlayer.prepare(
                                            MusicTrack(
                                                item.exhibit_id,
                                                item.exhibit_name,
                                                item.audio,
                                                R.drawable.def_placeholder,
                                                true
                                            ), true
                                        )
                                    } else {
                                        HDExoPlayer.play()
                                    }
                                }
                            }
                        } else {
                            // The row is recorded before navigating; onPause then sets isDetail,
                            // so a track finishing during the detail screen keeps this selection.
                            selectPosition = position
                            ARouter.getInstance().build("/map/DetailActivity")
                                .withInt("EXHIBIT_ID", item.exhibit_id)
                                .navigation()
                        }
                    }
                    initPlaybackStatus();
                }
            }
            observable.subscribe(HttpSubsciber(callback, lifecycle))
        } else {
            Toast.makeText(this, getString(com.calvonex.basic.R.string.common_net_error_p), Toast.LENGTH_SHORT)
                .show()
        }
    }

    // Redraws every row so that play state changed while another screen was in front shows again.
    override fun onResume() {
        super.onResume()
        isDetail = false
        mAdapter.notifyDataSetChanged()

    }

    // Subscribes PlaybackStatus to the six player actions it handles.
    fun initPlaybackStatus() {
        val filters = IntentFilter()
        filters.addAction("com.calvonex.player.listener.changed")
        filters.addAction("com.calvonex.player.listener.buffering")
        filters.addAction("com.calvonex.player.listener.error")
        filters.addAction("com.calvonex.player.listener.completed")
        filters.addAction("com.calvonex.player.listener.play")
        filters.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        registerReceiver(mPlaybackStatus, filters)
    }

    override fun onPause() {
        super.onPause()
        isDetail = true;
    }

    // The track id is cleared only when something was playing; a paused track keeps its id.
    override fun onDestroy() {
        super.onDestroy()
        isDetail = false
        try {
            if (HDExoPlayer.isPlaying()) {
                HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
            }
            unregisterReceiver(mPlaybackStatus)
        } catch (e: Exception) {
        }
    }

    // An inner class, so it can read and change mAdapter, selectPosition and isDetail.
    inner class PlaybackStatus : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when (action) {
                "com.calvonex.player.listener.buffering" -> {
                }
                "com.calvonex.player.listener.changed" -> {
                    // The percent is position / duration * 100 and the second value is duration
                    // minus position; with duration 200000 and position 50000 this gives 25f and
                    // 150000.
                    val total = intent.extras!!.getLong("duration")
                    val current = intent.extras!!.getLong("position")
                    mAdapter.updateProgress(current * 1f / total * 100, total - current)
                }
                "com.calvonex.player.listener.completed" -> {
                    // While the list is visible, the id and selection are cleared, so
                    // updatePlayStatus gets -1 and the next tap prepares afresh; while paused, the
                    // selected row stays marked.
                    HDExoPlayer.pause()
                    if (!isDetail) {
                        HDExoPlayer.setCurrentTrackId(-1)
                        selectPosition = -1
                    }
                    mAdapter.updatePlayStatus(selectPosition)
                }
                "com.calvonex.player.listener.error" -> {
                    Toast.makeText(
                        this@JPActivity,
                        this@JPActivity.getString(R.string.play_fail),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                "com.calvonex.player.listener.pause" -> {
                    // Same call as the play branch; which of the two actions arrived is not passed
                    // on.
                    mAdapter.updatePlayStatus(selectPosition)
                }
                "com.calvonex.player.listener.play" -> {
                    mAdapter.updatePlayStatus(selectPosition)
                }
                else -> {

                }
            }
        }
    }


}
