/*
 * Lets the user type a keyword, fetches matching exhibits from the network and lists them. Each
 * row either opens an exhibit detail screen or plays its audio through the shared HDExoPlayer.
 * Taps on a play control go through selectPosition, which the activity mirrors into the adapter.
 * Player broadcasts, caught by the inner receiver, push progress and play or pause state into the
 * adapter. A new search first stops playback and clears the selection. The receiver is registered
 * from initUIData and unregistered in onDestroy.
 */
package com.calvonex.smart.module.search.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.calvonex.basic.R as BasicR
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.basic.tool.KeyboardUtil
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.module.search.KTextWatcher
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.Exhibit
import com.calvonex.smart.module.search.bean.ExhibitBean
import com.calvonex.smart.module.search.net.HttpHelper
import com.calvonex.smart.module.search.view.CircleProgressView
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_search.*

@Route(path = "/search/SearchActivity")
class SearchActivity : BaseActivity() {
    private val mAdapter by lazy { SearchAdapter() }
    private lateinit var mPlaybackStatus: PlaybackStatus
    // True from onPause until the next onResume, that is while another screen covers this one; the
    // completion handler reads it to decide whether to forget the current track.
    private var isDetail = false

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initUIData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        // An empty field hides the clear button and switches the view animator back to child 0, so
        // an earlier empty-result page does not linger.
        etSearch.addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                if (it.isNullOrBlank()) {
                    ivClear.visibility = View.GONE
                    vaSearch.displayedChild = 0
                } else {
                    ivClear.visibility = View.VISIBLE
                }
            }
        })
        ivBack.setOnClickListener { finish() }
        ivClear.setOnClickListener { etSearch.setText("") }
        etSearch.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                KeyboardUtil.closeKeyboard(etSearch, this@SearchActivity)
                doSearch(etSearch.text.toString())
            }
            // Returning false leaves the key event unconsumed, so the field still handles it
            // normally.
            false
        }
        tvSearch.setOnClickListener {
            doSearch(etSearch.text.toString())
        }
        rvSearch.run {
            layoutManager = LinearLayoutManager(this@SearchActivity)
            adapter = mAdapter
        }
        // Child clicks come from iv_play and item_panel, registered in the adapter's convert; a
        // CircleProgressView click is the play control, and any other view opens the detail
        // screen.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ExhibitBean
            if (view is CircleProgressView) {
                // Play button: toggle the current track or switch to the tapped one
                if (HDExoPlayer.isPlaying()) {
                    if (selectPosition != position) {
                        selectPosition = position
                        HDExoPlayer.prepare(MusicTrack(bean.exhibit_id, bean.exhibit_name, bean.audio, R.drawable.def_placeholder, true), true)
                        // Clears the drawn progress so the old track's percentage is not shown on
                        // the new row before its first changed broadcast.
                        mAdapter.updateProgress(0f, 0)
                    } else {
                        HDExoPlayer.pause()
                    }
                } else if (HDExoPlayer.getCurrentTrackId() != -1) {
                    if (selectPosition != position) {
                        selectPosition = position
                        HDExoPlayer.prepare(MusicTrack(bean.exhibit_id, bean.exhibit_name, bean.audio, R.drawable.def_placeholder, true), true)
                    } else {
                        HDExoPlayer.play()
                    }
                } else {
                    selectPosition = position
                    HDExoPlayer.prepare(MusicTrack(bean.exhibit_id, bean.exhibit_name, bean.audio, R.drawable.def_placeholder, true), true)
                }
            } else {
                // Set before navigating so that, if the track completes while the detail screen is
                // open, the kept selection still points at this row.
                selectPosition = position
                ARouter.getInstance().build("/map/DetailActivity").withInt("EXHIBIT_ID", bean.exhibit_id).navigation()
            }
        }
        initPlaybackStatus()
    }

    override fun onResume() {
        super.onResume()
        isDetail = false
        // Rebinds every row on return, so play icons reflect player changes made while away.
        mAdapter.notifyDataSetChanged()
    }

    private fun doSearch(keyword: String) {
        // Playback is stopped and the track id reset before the keyword is checked, so even a
        // blank or offline search clears the selection.
        HDExoPlayer.pause()
        HDExoPlayer.setCurrentTrackId(-1)
        selectPosition = -1
        mAdapter.updatePlayStatus(selectPosition)
        mAdapter.updateProgress(0f, 0)
        mAdapter.notifyDataSetChanged()
        if (keyword.isBlank()) {
            // A blank keyword only shows the field's hint as a toast; no request is sent.
            Toast.makeText(this, etSearch.hint, Toast.LENGTH_SHORT).show()
        } else {
            if (CommonUtil.isNetworkConnected()) {
                HttpHelper.search(keyword).subscribe(HttpSubsciber(object : HttpCallback<List<ExhibitBean>>() {
                    override fun onSuccess(t: List<ExhibitBean>) {
                        // An empty result switches to child 1 and leaves the previous list data in
                        // the adapter; a non-empty one switches back to child 0 and replaces the
                        // data.
                        if (t.isEmpty()) {
                            vaSearch.displayedChild = 1
                        } else {
                            vaSearch.displayedChild = 0
                            mAdapter.setNewData(t)
                        }
                    }

                    override fun onError(vararg msg: String) {
                        // Reads msg[1], so this callback needs at least two message strings.
                        Toast.makeText(this@SearchActivity, msg[1], Toast.LENGTH_SHORT).show()
                    }
                }, lifecycle))
            } else {
                Toast.makeText(this, getString(BasicR.string.common_net_error_p), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private var data = mutableListOf<Exhibit>()
    // Row index of the selected track, or -1 for none; passed to the adapter on every play, pause
    // and completion broadcast.
    private var selectPosition: Int = -1

    private fun initPlaybackStatus() {
        //注册广播接收
        val intentFilter = IntentFilter()
        // These action strings must match the player's broadcasts; buffering is registered but
        // handled with an empty branch.
        intentFilter.addAction("com.calvonex.player.listener.changed")
        intentFilter.addAction("com.calvonex.player.listener.buffering")
        intentFilter.addAction("com.calvonex.player.listener.error")
        intentFilter.addAction("com.calvonex.player.listener.completed")
        intentFilter.addAction("com.calvonex.player.listener.play")
        intentFilter.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        registerReceiver(mPlaybackStatus, intentFilter)
    }

    override fun onPause() {
        super.onPause()
        isDetail = true
    }

    override fun onDestroy() {
        super.onDestroy()
        isDetail = false
        // Playback is stopped only if it is running; a paused track keeps its id.
        unregisterReceiver(mPlaybackStatus)
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
    }

    inner class PlaybackStatus : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.calvonex.player.listener.changed" -> {
                    val duration = intent.extras.getLong("duration")
                    val position = intent.extras.getLong("position")
                    // Percent comes from position over duration, e.g. 30000 of 120000 ms gives 25f
                    // and 90000 ms remaining for the time label; the division is floating-point,
                    // so a zero duration yields NaN or Infinity rather than an exception.
                    mAdapter.updateProgress(position.toFloat() / duration * 100, duration - position)
                }
                "com.calvonex.player.listener.buffering" -> {

                }
                "com.calvonex.player.listener.error" -> {
                    Toast.makeText(this@SearchActivity, "播放失败", Toast.LENGTH_SHORT).show()
                }
                "com.calvonex.player.listener.completed" -> {
                    HDExoPlayer.pause()
                    // While another screen covers this one, the track id and row are kept so the
                    // row still shows as selected on return; otherwise both reset to -1.
                    if (!isDetail) {
                        HDExoPlayer.setCurrentTrackId(-1)
                        selectPosition = -1
                    }
                    mAdapter.updatePlayStatus(selectPosition)
                }
                "com.calvonex.player.listener.play" -> {
                    mAdapter.updatePlayStatus(selectPosition)
                }
                "com.calvonex.player.listener.pause" -> {
                    mAdapter.updatePlayStatus(selectPosition)

                }
            }

        }
    }
}
