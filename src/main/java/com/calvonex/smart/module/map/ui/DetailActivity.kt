/*
 * Shows one exhibit's details and an audio player bar for it. initUIData injects the routed
 * EXHIBIT_ID and from extras, wires the seek bar, registers a broadcast receiver for player events
 * and a call-state listener, then getData fetches the exhibit and fills the text, web content,
 * image banner with its dot row, and the play button. Playback itself lives in the shared
 * HDExoPlayer; this screen sends it commands and mirrors its state from the broadcasts. onDestroy
 * must undo both registrations made during initUIData.
 */
package com.calvonex.smart.module.map.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.support.v4.view.ViewPager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.bean.Exhibit
import com.calvonex.smart.module.map.net.HttpHelper
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_detail.*

import kotlin.jvm.JvmField

@Route(path = "/map/DetailActivity")
class DetailActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

    /**
     * Filled from the EXHIBIT_ID intent extra by the ARouter inject call; it stays 0 when the
     * extra is missing.
     */
    @Autowired(name = "EXHIBIT_ID")
    @JvmField
    var exhibit_id: Int = 0

    lateinit var mBitmap: Bitmap

    private var mPlaybackStatus: PlaybackStatus? = null
    /**
     * Image URLs of the current exhibit; its size also sets how many dots are created and how many
     * changeTextAndDot walks.
     */
    var datas = mutableListOf<String>()
    /**逆向跳转标志**/
    @Autowired(name = "from")
    @JvmField
    var from: String = ""

    override fun initUIData() {
        // Must run first so exhibit_id and from hold the routed extras before they are compared
        // and fetched below.
        ARouter.getInstance().inject(this)
        //返回
        ivLeft.setOnClickListener { finish() }
        tvTitle.text = resources.getString(R.string.detail)
        // A different exhibit's track is paused and the id reset to -1, which later makes the play
        // button prepare this exhibit's audio; e.g. current track 7 with exhibit 3 resets, while 3
        // with 3 keeps playing.
        if (exhibit_id != HDExoPlayer.getCurrentTrackId()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
        // Progress is kept in thousandths of the duration and converted back on release: progress
        // 250 with a duration of 200000 seeks to 50000.
        seekbar.setMax(1000)
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // While true, the changed broadcasts stop moving the bar so they don't fight the
                // user's thumb.
                dragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                dragging = false
                HDExoPlayer.seekTo(seekbar!!.getProgress() * HDExoPlayer.getDuration() / 1000)
            }
        })

        initPlaybackStatus()
        registerPhoneStateListener()

        // Sets the icon to the player's current state, since a track may still be playing when
        // this screen opens.
        if (HDExoPlayer.isPlaying()) {
            ivPlay!!.setImageResource(R.mipmap.ic_playgif)
        } else {
            ivPlay!!.setImageResource(R.mipmap.ic_gif_play)
        }
        getData()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getData() {
        // Without a network no request is made and only a toast is shown, leaving the screen
        // unfilled.
        if (CommonUtil.isNetworkConnected()) {
            // The subscriber is tied to lifecycle, and every view update for the exhibit happens
            // in onSuccess.
            HttpHelper.exhibitInfo(exhibit_id).subscribe(HttpSubsciber(object : HttpCallback<Exhibit>() {
                override fun onSuccess(t: Exhibit) {
                    tvDes.setText(t.exhibit_name)
                    tvDetail.loadUrl(t.content_url)
                    tvExNum.text = getString(R.string.exhibit_code) + t.exhibit_num

                    datas.clear()
                    datas.addAll(t.exhibit_imgs)
                    // One dot per image, the first one filled; changeTextAndDot relies on the dot
                    // children matching datas index by index.
                    for (i in 0 until datas.size) {
                        newDot(i)
                    }
                    initBanner()

                    // The player rows appear only when the exhibit has a non-empty audio value.
                    if (t.audio.isNullOrEmpty()) {
                        rlPlayer.visibility = View.GONE
                        vPlayer.visibility = View.GONE
                    } else {
                        rlPlayer.visibility = View.VISIBLE
                        vPlayer.visibility = View.VISIBLE
                    }
                    // The listener is set here so it captures this exhibit t; a tap prepares a new
                    // track only when none is current (id -1), otherwise it plays whichever track
                    // HDExoPlayer already holds.
                    ivPlay.setOnClickListener {
                        if (HDExoPlayer.isPlaying()) {
                            HDExoPlayer.pause()
                        } else {
                            if (HDExoPlayer.getCurrentTrackId() == -1) {
                                HDExoPlayer.prepare(MusicTrack(t.exhibit_id, t.exhibit_name, t.audio, R.drawable.def_placeholder, true), true)
                            }
                            HDExoPlayer.play()
                        }
                    }
                }

                override fun onError(vararg msg: String?) {
                    Toast.makeText(this@DetailActivity, msg.get(1).toString(), Toast.LENGTH_SHORT).show()
                }
            }, lifecycle))
        } else {
            Toast.makeText(this, getString(R.string.common_net_error_p), Toast.LENGTH_SHORT).show()
        }
    }

    /**初始化banner**/
    private fun initBanner() {
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(outMetrics)
        val width = outMetrics.widthPixels
        banner.layoutParams.width = width
        // The banner is 4:5 of the screen width, e.g. 1080 px wide gives 864 px tall for both the
        // banner and its frame.
        banner.layoutParams.height = width * 4 / 5
        flBanner.layoutParams.height = width * 4 / 5
        banner.setImageLoader(ImageLoder())
        banner.setImages(datas)
        banner.setBannerStyle(0)
        // Pages advance on their own every 3500 ms.
        banner.isAutoPlay(true)
        banner.setDelayTime(3500)
        banner.start()
        banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(position: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the dot row in step with the page shown, whether swiped or autoplayed.
            override fun onPageSelected(position: Int) {
                changeTextAndDot(position)
            }
        })
    }

    private fun initPlaybackStatus() {

        // Listens to six player actions; the receiver is kept in mPlaybackStatus so onDestroy can
        // unregister the same instance.
        val f = IntentFilter()
        f.addAction("com.calvonex.player.listener.changed")
        f.addAction("com.calvonex.player.listener.buffering")
        f.addAction("com.calvonex.player.listener.error")
        f.addAction("com.calvonex.player.listener.completed")
        f.addAction("com.calvonex.player.listener.play")
        f.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        registerReceiver(mPlaybackStatus, f) // callback use
    }

    private var dragging: Boolean = false

    /**
     * Maps player broadcasts onto this screen's controls; the buffering action is received but
     * changes nothing.
     */
    inner class PlaybackStatus : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.calvonex.player.listener.error") {
                Toast.makeText(this@DetailActivity, getString(R.string.play_fail), Toast.LENGTH_SHORT).show()
            } else if (action == "com.calvonex.player.listener.completed") {
                // Pausing leaves the track id set, so the next tap calls play without preparing
                // again.
                HDExoPlayer.pause()
            } else if (action == "com.calvonex.player.listener.changed") {
                // Times arrive as longs in the extras; ControllerUtil turns them into bar values
                // and time text.
                val duration = intent.getExtras().getLong("duration")
                val position = intent.getExtras().getLong("position")
                val bufferedPosition = intent.getExtras().getLong("bufferedPosition")
                if (!dragging) {
                    seekbar!!.setProgress(ControllerUtil.progressBarValue(duration, position))
                    seekbar!!.setSecondaryProgress(ControllerUtil.progressBarValue(duration, bufferedPosition))
                    tv_currenttime.text = ControllerUtil.stringForTime(position)
                    tv_totletime.text = ControllerUtil.stringForTime(duration)
                }

            } else if (action == "com.calvonex.player.listener.buffering") {

            } else if (action == "com.calvonex.player.listener.play") {
                // Icons follow the player's own play and pause events, not the button tap itself.
                ivPlay.setImageResource(R.mipmap.ic_playgif)
            } else if (action == "com.calvonex.player.listener.pause") {
                ivPlay.setImageResource(R.mipmap.ic_gif_play)
            }
        }
    }

    /*创建小圆点方法*/
    private fun newDot(i: Int) {
        // Margins are in pixels, so 16 gives the same pixel gap on any screen density.
        val imgView = ImageView(this@DetailActivity)
        //第一个为实心点
        if (i == 0) {
            imgView.setImageResource(R.drawable.shape_banner_home_selected)
        } else {
            imgView.setImageResource(R.drawable.shape_banner_home_unselected)
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.leftMargin = 16
        imgView.layoutParams = params
        mDotsLl.addView(imgView)
    }

    /*切换选中的点*/
    fun changeTextAndDot(position: Int) {
        // position is the banner's page index; the cast expects each child of mDotsLl to be an
        // ImageView made by newDot.
        for (i in 0 until datas.size) {
            val dos = mDotsLl.getChildAt(i) as ImageView
            dos.setImageResource(if (i == position) R.drawable.shape_banner_home_selected else R.drawable.shape_banner_home_unselected)
        }
    }

    /**
     * banner图片加载器
     */
    private class ImageLoder : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // Glide loads whatever the banner passes, here the URL strings from datas.
            Glide.with(context).load(path).into(imageView)
        }

    }

    /**
     * Created with the activity so the same instance can be switched off in onDestroy.
     */
    private val mPhoneStateListener = CustomPhoneStateListener()

    private fun registerPhoneStateListener() {
        val mTelephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    inner class CustomPhoneStateListener : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                // Only a ringing call pauses playback; other call states change nothing, and
                // nothing here restarts play afterwards.
                TelephonyManager.CALL_STATE_RINGING -> {
                    if (HDExoPlayer.isPlaying()) {
                        HDExoPlayer.pause()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver and the call listener from initUIData are removed here; the listener is
        // switched off with LISTEN_NONE.
        unregisterReceiver(mPlaybackStatus)
        (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        // Only when from is "first" is a playing track also paused and its id reset to -1.
        if (from == "first") {
            if (HDExoPlayer.isPlaying()) {
                HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
            }
        }
    }
}
