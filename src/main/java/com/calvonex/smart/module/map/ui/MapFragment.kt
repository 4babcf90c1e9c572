/*
 * Shows one floor of an indoor map as tiled images with a marker for each exhibit point, and plays
 * exhibit audio through the static HDExoPlayer. Loading is a chain: getAllPoi fills allPoi, then
 * getAllMapInfo requests the floor list, and toggleFloor builds a fresh TileView for one floor and
 * calls addMarker to place pins. Beacon numbers from BleObserver arrive in onNumChange, which
 * zooms to the matching marker and clicks it, or offers a floor change. Playback state is shared
 * through HDExoPlayer's current track id, where -1 means no track, and PlaybackStatus broadcasts
 * keep the seek bar, tip bar, list rows and card icons in step.
 */
package com.calvonex.smart.module.map.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.calvonex.basic.base.BaseFragment
import com.calvonex.basic.factory.MyDefaultCalculateFactory
import com.calvonex.basic.factory.MyDefaultConfigFactory
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.frame.tileview.bitmaploader.HttpBitmapProviderWithPicasso
import com.calvonex.library.ble.BleManager
import com.calvonex.library.ble.observer.BleObserver
import com.calvonex.library.ble.observer.OnBleChangeListener
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.bean.Exhibit
import com.calvonex.smart.module.map.bean.ExhibitPOI
import com.calvonex.smart.module.map.bean.MapInfo
import com.calvonex.smart.module.map.bean.MapService
import com.calvonex.smart.module.map.net.HttpHelper
import com.othershe.nicedialog.NiceDialog
import com.othershe.nicedialog.Utils
import com.qozix.tileview.TileView
import com.qozix.tileview.widgets.ZoomPanLayout
import com.skybeacon.sdk.locate.SKYBeacon
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_map.*

@Route(path = "/map/MapFragment")
class MapFragment : BaseFragment(), OnBleChangeListener {

    // Created and registered on the host activity by initPlaybackStatus and unregistered in
    // onDestroy, so both must run on the same activity.
    private var mPlaybackStatus: PlaybackStatus? = null
    // Replaced by a new TileView on every real floor change, so markers and views added to it last
    // only until the next toggleFloor; reading it before the first assignment throws
    // UninitializedPropertyAccessException.
    lateinit var mapView: TileView
    lateinit var routeImg: ImageView
    // True while the user holds the seek bar, so player progress broadcasts do not move the thumb
    // under the finger.
    private var dragging: Boolean = false
    // Rebuilt each time the location and storage permissions are granted in onSupportVisible.
    private var manager: BleManager? = null
    var isShowRoute = false
    // While true, the map shows service icons instead of exhibit pins: beacon events are ignored
    // and card icon updates are skipped, because service markers are plain ImageViews without card
    // views.
    var isShowService = false
    // Set just before opening the detail screen so the following invisible and visible callbacks
    // keep playback and the list panel instead of resetting them.
    var isToDetail = false
    // Guards showFloorDialog so repeated beacon reports cannot stack several floor dialogs.
    var showDialog = false

    private val adapter: MapExhibitAdapter by lazy { MapExhibitAdapter() }

    override fun getLayoutId() = R.layout.fragment_map

    // Wires the list, tip bar, seek bar and floor buttons, then registers the playback receiver
    // and starts the network load chain.
    override fun initUIData(view: View) {
        rvEx.layoutManager = LinearLayoutManager(_mActivity)
        rvEx.adapter = adapter
        routeImg = ImageView(_mActivity)

        Glide.with(_mActivity).load(R.mipmap.ic_shengyin).into(ivGif)

        // Closes only the list panel; the tip bar stays while a track is selected so playback
        // controls remain reachable.
        ivBackClose.setOnClickListener {
            llListWithNum.visibility = View.GONE
            ivBackClose.visibility = View.GONE
            flback.visibility = View.GONE
            if (HDExoPlayer.getCurrentTrackId() == -1)
                flTip.visibility = View.GONE
        }

        // Stops playback and clears the track id to -1, which every other check treats as nothing
        // to play.
        ivPlayClose.setOnClickListener {
            flTip.visibility = View.GONE
            llListWithNum.visibility = View.GONE
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
            seekBar.progress = 0
        }

        // Tapping the tip bar toggles playback but resumes only when a track is set; rows and card
        // icons are then redrawn to match the new state.
        flTip.setOnClickListener {
            if (HDExoPlayer.isPlaying()) {
                HDExoPlayer.pause()
            } else {
                if (HDExoPlayer.getCurrentTrackId() != -1) {
                    HDExoPlayer.play()
                }
            }
            adapter.notifyDataSetChanged()
            if (!isShowService)
                refreshCard()
        }

        // A max of 1000 makes progress per-mille: with duration 200000 and progress 250, seekTo
        // gets 250 * 200000 / 1000 = 50000, a quarter of the way in. Multiplying before dividing
        // keeps the integer result exact.
        seekBar.max = 1000
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(p0: SeekBar?) {
                dragging = false
                HDExoPlayer.seekTo(seekBar.progress * HDExoPlayer.getDuration() / 1000)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                dragging = true
            }

            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {

            }

        })

        // Each radio button maps to floor numbers 1 to 4; nothing happens until mapList has
        // entries, and views on the current map are cleared before the floor is rebuilt.
        rgFloor.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rbFloor1 -> {
                    if (mapList.isEmpty()) return@setOnCheckedChangeListener
                    mapView.removeAllViews()
                    toggleFloor(1)
                }
                R.id.rbFloor2 -> {
                    if (mapList.isEmpty()) return@setOnCheckedChangeListener
                    mapView.removeAllViews()
                    toggleFloor(2)
                }
                R.id.rbFloor3 -> {
                    if (mapList.isEmpty()) return@setOnCheckedChangeListener
                    mapView.removeAllViews()
                    toggleFloor(3)
                }
                R.id.rbFloor4 -> {
                    if (mapList.isEmpty()) return@setOnCheckedChangeListener
                    mapView.removeAllViews()
                    toggleFloor(4)
                }
            }
        }

        initPlaybackStatus()

        getAllPoi()
    }

    // Points for every floor; a point's floor is taken from the map_id of its first exhibit.
    var allPoi = mutableListOf<ExhibitPOI>()
    var mapList = mutableListOf<MapInfo>()
    // -1 means no floor has been built yet, so the first toggleFloor call never hits the
    // same-floor early return.
    var nowFloor = -1
    // Views placed on the current mapView, kept so removeAllMarkers can take them off and beacon
    // handling can find pins by tag.
    private var markerViews = mutableListOf<View>()

    // First step of the load chain: on success allPoi is replaced whole and only then is the map
    // list requested. With no network it just shows a toast; onSupportVisible tries again while
    // allPoi is still empty.
    private fun getAllPoi() {
        if (CommonUtil.isNetworkConnected()) {
            val http = HttpHelper.reqExhibitsMapId()
            val callback = object : HttpCallback<List<ExhibitPOI>>() {
                override fun onSuccess(t: List<ExhibitPOI>) {
                    allPoi.clear()
                    allPoi.addAll(t)
                    getAllMapInfo()
                }

                override fun onError(vararg msg: String) {
                    Toast.makeText(_mActivity, msg[1], Toast.LENGTH_SHORT).show()
                }
            }
            http.subscribe(HttpSubsciber(callback, this.lifecycle))
        } else {
            Toast.makeText(
                _mActivity,
                _mActivity.getString(com.calvonex.basic.R.string.common_net_error_p),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun getAllMapInfo() {
        if (CommonUtil.isNetworkConnected()) {
            val http = HttpHelper.mapList()
            http.subscribe(HttpSubsciber(MapInfoCallback(this), this.lifecycle))
        } else {
            Toast.makeText(
                _mActivity,
                _mActivity.getString(com.calvonex.basic.R.string.common_net_error_p),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Swaps exhibit pins for service icons of nowFloor. Existing markers are removed before the
    // request, so on failure the floor is left without markers.
    fun showService() {
        removeAllMarkers()
        if (CommonUtil.isNetworkConnected()) {
            val http = HttpHelper.mapServicePoint(nowFloor)
            val callback = object : HttpCallback<List<MapService>>() {
                override fun onSuccess(t: List<MapService>) {
                    for (item in t) {
                        val iv = ImageView(_mActivity)
                        Picasso.with(_mActivity).load(item.img).memoryPolicy(
                            MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(iv)
                        // Anchors of -0.5 on both axes shift the icon by half its width and
                        // height, centring it on the point.
                        mapView.addMarker(iv, item.x.toDouble(), item.y.toDouble(), -0.5f, -0.5f)
                        markerViews.add(iv)
                    }
                }

                override fun onError(vararg msg: String) {
                    Toast.makeText(_mActivity, msg[1], Toast.LENGTH_SHORT).show()
                }
            }
            http.subscribe(HttpSubsciber(callback, this.lifecycle))
        } else {
            Toast.makeText(
                _mActivity,
                _mActivity.getString(com.calvonex.basic.R.string.common_net_error_p),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Service icons are cleared and the checkbox unchecked before the same-floor check, so
    // choosing the current floor still returns to exhibit pins without rebuilding the map.
    fun toggleFloor(floor: Int) {
        if (isShowService) {
            cbService.isChecked = false
            removeAllMarkers()
        }
        if (nowFloor == floor) return
        // nowFloor changes before the MapInfo lookup; if no entry has this map_id, the method
        // returns with the container empty and no markers placed.
        nowFloor = floor
        flMap.removeAllViews()
        mapView = TileView(_mActivity)
        val mapInfoList = mapList.filter { it.map_id == floor }
        if (mapInfoList.isEmpty()) return
        val mapInfo = mapInfoList[0]
        val minimap = ImageView(_mActivity)
        Picasso.with(_mActivity).load("http://mapserver.example/resource_zip/map/$floor/img.png").into(minimap)
        // Inserted as the first child, so it is drawn underneath anything added later.
        mapView.addView(minimap, 0)
        // Full-resolution size of the floor image; marker x and y coordinates are in this space.
        mapView.setSize(mapInfo.width.toInt(), mapInfo.height.toInt())
        mapView.setScaleLimits(0.5f, 3f)
        // Four detail levels, each half the scale of the previous one; TileView chooses the level
        // that fits the current scale, and the bitmap provider fills the two %d slots with tile
        // coordinates. The start scale of 0.5 matches the second level.
        mapView.addDetailLevel(
            1f,
            "http://mapserver.example/resource_zip/map/$floor/1_1000_%d_%d.png"
        )
        mapView.addDetailLevel(
            0.5f,
            "http://mapserver.example/resource_zip/map/$floor/1_500_%d_%d.png"
        )
        mapView.addDetailLevel(
            0.25f,
            "http://mapserver.example/resource_zip/map/$floor/1_250_%d_%d.png"
        )
        mapView.addDetailLevel(
            0.125f,
            "http://mapserver.example/resource_zip/map/$floor/1_125_%d_%d.png"
        )
        mapView.setBitmapProvider(HttpBitmapProviderWithPicasso())
        // With NONE the view can zoom out to the 0.5 limit even when the map no longer fills the
        // screen.
        mapView.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.NONE)
        mapView.scale = 0.5f
        flMap.addView(mapView)
        if (isShowRoute) {
            cbRoute.isChecked = false
        }
        addMarker()
    }

    // Rebuilds pins for nowFloor from POIs that have at least one exhibit on this floor.
    // Single-exhibit points get an inline card with title, code and play button; points with more
    // exhibits open the list through MarkerClickListener instead.
    fun addMarker() {
        removeAllMarkers()
        allPoi.filter { it.exhibit.size > 0 }.filter { it.exhibit[0].map_id == nowFloor }.forEach { item ->
            val markerView = View.inflate(context, R.layout.marker_layout_map, null)
            val markerIv = markerView.findViewById<ImageView>(R.id.ivMarker)
            //弹出框
            val card = markerView.findViewById<RelativeLayout>(R.id.llCard)
            val closeCard = markerView.findViewById<ImageView>(R.id.ivCloseCard)
            val icCardPlay = markerView.findViewById<ImageView>(R.id.ivCardPlay)
            val tvName = markerView.findViewById<TextView>(R.id.tvName)
            tvName.text = item.exhibit[0].exhibit_name
            // A count of 1 uses the exhibit's own icon, and 2 to 8 use numbered icons resized to
            // 248 by 274; any other count leaves the icon empty.
            when (item.exhibit_count) {
                1 -> Picasso.with(_mActivity).load(item.exhibit[0].exhibit_icon1).memoryPolicy(
                    MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(markerIv)
                2 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker2).resize(248, 274).into(markerIv)
                3 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker3).resize(248, 274).into(markerIv)
                4 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker4).resize(248, 274).into(markerIv)
                5 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker5).resize(248, 274).into(markerIv)
                6 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker6).resize(248, 274).into(markerIv)
                7 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker7).resize(248, 274).into(markerIv)
                8 -> Picasso.with(_mActivity).load(R.mipmap.ic_marker8).resize(248, 274).into(markerIv)
            }
            if (item.exhibit_count > 1) {
                markerIv.setOnClickListener(MarkerClickListener(item, this))
            } else {
                val exhibit = item.exhibit[0]
                val tvTitle = markerView.findViewById<TextView>(R.id.tvTitle)
                val tvCardDes = markerView.findViewById<TextView>(R.id.tvCardDes)
                val tvXiangqing = markerView.findViewById<TextView>(R.id.tvXiangqing)
                // The card's play button is hidden and made non-clickable when the exhibit has no
                // audio.
                if (exhibit.audio.isEmpty()) {
                    icCardPlay.visibility = View.GONE
                    icCardPlay.isClickable = false
                } else {
                    icCardPlay.visibility = View.VISIBLE
                    icCardPlay.isClickable = true
                }
                tvTitle.text = exhibit.exhibit_name
                tvCardDes.text = getString(R.string.exhibit_code) + exhibit.exhibit_num
                markerIv.setOnClickListener(MarkerCardClickListener(markerView, card, exhibit, icCardPlay, tvXiangqing, this))
                closeCard.setOnClickListener(CardCloseClickListener(card))
                // The animated playing icon appears only when the player is playing and this
                // exhibit is the current track.
                if (HDExoPlayer.isPlaying()) {
                    if (exhibit.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                        Glide.with(_mActivity).load(R.mipmap.ic_playgif).into(icCardPlay)
                    } else {
                        Glide.with(_mActivity).load(R.mipmap.ic_gif_play).into(icCardPlay)
                    }
                } else {
                    Glide.with(_mActivity).load(R.mipmap.ic_gif_play).into(icCardPlay)
                }

                icCardPlay.setOnClickListener(MarkerPlayClickListener(exhibit, icCardPlay, this))
            }
            // The POI tag lets onNumChange and refreshCard find which point a marker view belongs
            // to.
            markerView.tag = item
            // -0.5 centres the pin horizontally and -0.8 lifts it by 80% of its height, so a point
            // near the bottom of the pin image rests on x and y.
            mapView.addMarker(markerView, item.x, item.y, -0.5f, -0.8f)
            markerViews.add(markerView)
        }
    }

    // Last beacon number handled; the same number reported again in a row is ignored, and it is
    // updated even when no point matches.
    var lastNum = -1
    // Beacon callback: for a point on the current floor it zooms to 2x, centres on the pin, closes
    // any open list and clicks the pin icon as a touch would; a point on another floor raises the
    // floor dialog instead.
    override fun onNumChange(num: Int, rssi: Int, dis: Double) {
        if (isShowService) return
        if (lastNum == num) return
        lastNum = num
        // POIs without exhibits are passed over, as addMarker gives them no marker.
        if (allPoi.any { it.autonum == num && it.exhibit.size > 0 }) {
            val filter = allPoi.filter { it.autonum == num && it.exhibit.size > 0 }
            // The first matching point's first exhibit decides which floor the beacon belongs to.
            if (filter[0].exhibit[0].map_id == nowFloor) {
                markerViews.forEach { item ->
                    if (item.tag is ExhibitPOI) {
                        val poi = item.tag as ExhibitPOI
                        if (poi.autonum == num) {
                            mapView.scale = 2f
                            mapView.scrollToAndCenter(poi.x, poi.y)
                            if (ivBackClose.visibility == View.VISIBLE) {
                                // Closing the open list first keeps the old exhibit list from
                                // covering the card about to open.
                                ivBackClose.performClick()
                            }
                            item.findViewById<ImageView>(R.id.ivMarker).performClick()
                        }
                    }
                }
            } else {
                showFloorDialog(filter[0].exhibit[0].map_id)
            }
        }
    }

    // Hides the card in every marker view; INVISIBLE also drops clickability so hidden cards do
    // not catch taps.
    fun hintCard() {
        markerViews.forEach { item ->
            item.findViewById<RelativeLayout>(R.id.llCard).apply {
                visibility = View.INVISIBLE
                isClickable = false
            }
        }
    }

    // Resets each card play button to the static icon; skipped while service icons are shown
    // because those views have no card button.
    private fun pauseCard() {
        if (isShowService) return
        markerViews.forEach { item ->
            Glide.with(_mActivity).load(R.mipmap.ic_gif_play)
                .into(item.findViewById<ImageView>(R.id.ivCardPlay))
        }
    }

    // Resets every card icon, then animates only the card whose first exhibit is the track now
    // playing.
    private fun refreshCard() {
        markerViews.forEach { item ->
            item.findViewById<ImageView>(R.id.ivCardPlay).setImageResource(R.mipmap.ic_gif_play)
            if (item.tag is ExhibitPOI) {
                val poi = item.tag as ExhibitPOI
                if (HDExoPlayer.isPlaying() && HDExoPlayer.getCurrentTrackId() == poi.exhibit[0].exhibit_id) {
                    Glide.with(_mActivity).load(R.mipmap.ic_playgif).into(
                        item.findViewById<ImageView>(R.id.ivCardPlay))
                }
            }
        }
    }

    // Opens the list panel for a multi-exhibit point. Height follows exhibit count: 2 gives 140dp,
    // 3 gives 210dp, and any other count 250dp. Now-playing views stay hidden while no track is
    // set.
    fun showList(poi: ExhibitPOI) {
        flTip.visibility = View.VISIBLE
        llListWithNum.visibility = View.VISIBLE
        rvEx.visibility = View.VISIBLE
        ivBackClose.visibility = View.VISIBLE
        flback.visibility = View.VISIBLE
        tvEXNum.text =
            String.format(_mActivity.resources.getString(R.string.map_count), poi.exhibit_count.toString())
        if (HDExoPlayer.getCurrentTrackId() == -1) {
            tvNowPlayName.visibility = View.GONE
            ivGif.visibility = View.GONE
            seekBar.visibility = View.GONE
        }
        if (poi.exhibit.size == 2) {
            llrv.layoutParams.height = Utils.dp2px(_mActivity, 140f)
        } else if (poi.exhibit.size == 3) {
            llrv.layoutParams.height = Utils.dp2px(_mActivity, 210f)
        } else {
            llrv.layoutParams.height = Utils.dp2px(_mActivity, 250f)
        }

        adapter.setNewData(poi.exhibit)
        adapter.notifyDataSetChanged()
        // The click listener is replaced on every call, so positions always index the point passed
        // most recently.
        adapter.setOnItemClickListener { _, _, position ->
            tvNowPlayName.text =
                String.format(_mActivity.resources.getString(R.string.map_now_play), poi.exhibit[position].exhibit_name)
            // Set before navigating so onSupportInvisible leaves playback and the list running.
            isToDetail = true
            ARouter.getInstance().build("/map/DetailActivity")
                .withInt("EXHIBIT_ID", poi.exhibit[position].exhibit_id).navigation()
        }


    }

    // Redraws rows so play icons match the player after returning from another screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        adapter.notifyDataSetChanged()
    }

    // Removes markers from the current mapView and clears the list.
    private fun removeAllMarkers() {
        markerViews.forEach { mapView.removeMarker(it) }
        markerViews.clear()
    }

    // setOutCancel(false) stops the dialog closing on an outside tap, so it is closed from its own
    // layout.
    private fun showFloorDialog(floor: Int) {
        if (showDialog) return
        showDialog = true
        NiceDialog.init()
            .setLayoutId(R.layout.dialog_change_floor)
            .setConvertListener(FloorDialogConvertListener(this, floor))
            .setOutCancel(false)
            .setDimAmount(0.7f)
            .show(fragmentManager)
    }

    // Inner class so rows can read the fragment's activity and strings; fragment exposes the outer
    // instance to row listeners.
    inner class MapExhibitAdapter :
        BaseQuickAdapter<Exhibit, BaseViewHolder>(R.layout.item_rv_map) {
        val fragment: MapFragment get() = this@MapFragment

        override fun convert(helper: BaseViewHolder, item: Exhibit) {
            // The divider above a row is hidden for the first row only.
            if (helper.position == 0) {
                helper.getView<View>(R.id.vvD).visibility = View.GONE
            } else {
                helper.getView<View>(R.id.vvD).visibility = View.VISIBLE
            }
            Glide.with(_mActivity).load(R.drawable.playred)
                .into(helper.getView<ImageView>(R.id.ivListGif))
            Glide.with(mContext).load(item.exhibit_image).into(helper.getView<ImageView>(R.id.iv))
            helper.getView<TextView>(R.id.tvExNum).text = getString(R.string.exhibit_code) + item.exhibit_num
            if (item.audio.isEmpty()) {
                helper.getView<View>(R.id.ivMusic).visibility = View.GONE
                helper.getView<View>(R.id.ivMusic).isClickable = false
            } else {
                helper.getView<View>(R.id.ivMusic).visibility = View.VISIBLE
                helper.getView<View>(R.id.ivMusic).isClickable = true
            }
            helper.setText(R.id.tvName, item.exhibit_name)
            val iv = helper.getView<ImageView>(R.id.ivMusic)
            // Only the row of the track now playing shows the pause icon and the animated
            // indicator; every other row shows play.
            if (HDExoPlayer.isPlaying()) {
                if (item.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                    iv.setImageResource(R.mipmap.ic_map_pause)
                    helper.getView<ImageView>(R.id.ivListGif).visibility = View.VISIBLE
                } else {
                    iv.setImageResource(R.mipmap.ic_map_play)
                    helper.getView<ImageView>(R.id.ivListGif).visibility = View.GONE
                }
            } else {
                iv.setImageResource(R.mipmap.ic_map_play)
                helper.getView<ImageView>(R.id.ivListGif).visibility = View.GONE
            }

            // The listener receives the adapter, exhibit and holder so it can start the track and
            // update this row.
            iv.setOnClickListener(MapExhibitPlayClickListener(this, item, helper))

        }
    }

    var floorStr: String = ""
    // Row refreshed when a track completes; -1 means no row to refresh.
    var selectionPosition = -1

    override fun onBeaconsChange(beacons: MutableList<SKYBeacon>?) {
    }

    // Turns player broadcast actions into UI changes; buffering has no effect.
    inner class PlaybackStatus : BroadcastReceiver() {

        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            val action = intent.action
            if (action == "com.calvonex.player.listener.error") {
                Toast.makeText(_mActivity, getString(R.string.play_fail), Toast.LENGTH_SHORT).show()
            } else if (action == "com.calvonex.player.listener.completed") {
                HDExoPlayer.pause()
                HDExoPlayer.setCurrentTrackId(-1)
                pauseCard()
                seekBar.visibility = View.GONE
                tvNowPlayName.visibility = View.GONE
                ivGif.visibility = View.GONE
                if (llListWithNum.visibility == View.VISIBLE) {
                    flTip.visibility = View.VISIBLE
                } else {
                    flTip.visibility = View.GONE
                }
                if (selectionPosition != -1)
                    adapter.notifyItemChanged(selectionPosition)
            } else if (action == "com.calvonex.player.listener.changed") {
                val duration = intent.extras!!.getLong("duration")
                val position = intent.extras!!.getLong("position")
                // Progress from the player is ignored while the user drags, so the thumb stays
                // where the finger is.
                if (!dragging) {
                    seekBar.progress = ControllerUtil.progressBarValue(duration, position)
                }
            } else if (action == "com.calvonex.player.listener.buffering") {

            } else if (action == "com.calvonex.player.listener.play") {
                // A play event shows all now-playing controls and restarts the sound animation.
                flTip.visibility = View.VISIBLE
                seekBar.visibility = View.VISIBLE
                ivPlayClose.visibility = View.VISIBLE
                tvNowPlayName.visibility = View.VISIBLE
                ivGif.visibility = View.VISIBLE
                Glide.with(_mActivity).load(R.mipmap.ic_shengyin).into(ivGif)
            } else if (action == "com.calvonex.player.listener.pause") {
                // Pausing resets card icons and swaps the animation for the paused image.
                pauseCard()
                Glide.with(_mActivity).load(R.mipmap.ic_gif_pause).into(ivGif)
            }
        }
    }

    // Registers for the six player actions handled by PlaybackStatus; the receiver is created
    // here, so this must run before onDestroy unregisters it.
    private fun initPlaybackStatus() {
        val filter = IntentFilter()
        filter.addAction("com.calvonex.player.listener.changed")
        filter.addAction("com.calvonex.player.listener.buffering")
        filter.addAction("com.calvonex.player.listener.error")
        filter.addAction("com.calvonex.player.listener.completed")
        filter.addAction("com.calvonex.player.listener.play")
        filter.addAction("com.calvonex.player.listener.pause")
        mPlaybackStatus = PlaybackStatus()
        _mActivity.registerReceiver(mPlaybackStatus, filter)
    }

    // Coming back from the detail screen keeps the track and redraws icons; any other return
    // clears the track id without pausing the player. The tip bar hides when no track is set but
    // reappears for a detail return with the list still open, and isToDetail is reset only after
    // both checks.
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isToDetail) {
            adapter.notifyDataSetChanged()
            if (!isShowService)
                refreshCard()
        } else {
            HDExoPlayer.setCurrentTrackId(-1)
            flTip.visibility = View.GONE
        }
        if (HDExoPlayer.getCurrentTrackId() == -1)
            flTip.visibility = View.GONE
        if (isToDetail && llListWithNum.visibility == View.VISIBLE) flTip.visibility = View.VISIBLE
        isToDetail = false
        // Beacon events reach this fragment only between this call and the unregister in
        // onSupportInvisible.
        BleObserver.registerBleChangeListener(this)

        askPermission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) {
            manager = BleManager(
                _mActivity,
                5000,
                2000,
                false,
                MyDefaultConfigFactory(true),
                MyDefaultCalculateFactory(true)
            )
        }

        // Retries the load chain when an earlier request failed or ran without network.
        if (allPoi.isEmpty()) {
            getAllPoi()
        }
    }

    // Unless the detail screen is opening, playback stops and every panel closes; beacon listening
    // ends in both cases.
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (!isToDetail) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
            flTip.visibility = View.GONE
            llListWithNum.visibility = View.GONE
            ivBackClose.visibility = View.GONE
            flback.visibility = View.GONE
        }
        BleObserver.unregisterBleChangeListener(this)
    }

    // Unregisters the receiver and stops playback if a track is still playing.
    override fun onDestroy() {
        super.onDestroy()
        _mActivity.unregisterReceiver(mPlaybackStatus)
        if (HDExoPlayer.isPlaying()) {
            HDExoPlayer.pause()
            HDExoPlayer.setCurrentTrackId(-1)
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): MapFragment {
            val fragment = MapFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
