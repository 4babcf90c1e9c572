/*
 * Toggles audio for one exhibit row in the map's list by reading the shared HDExoPlayer state and
 * then pausing, resuming or preparing that exhibit's track. The fragment's selectionPosition
 * records which row last started audio. When another row takes over, the old position is redrawn
 * through notifyItemChanged before the new position is stored. The row's own button and list gif
 * are updated to match, along with the fragment's flTip, tvNowPlayName and ivGif.
 */
package com.calvonex.smart.module.map.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.bean.Exhibit

//地图信息流播放按钮
internal class MapExhibitPlayClickListener(private val adapter: MapFragment.MapExhibitAdapter, private val item: Exhibit, private val helper: BaseViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (HDExoPlayer.isPlaying()) {     //正在播放
            // Tapping the exhibit that is already playing shows the play icon, hides the row's gif
            // and pauses, and leaves the now-playing tip as it is.
            if (HDExoPlayer.getCurrentTrackId() == item.exhibit_id) {  //点击的播放和当前的播放是同一个音频
                (v as ImageView).setImageResource(R.mipmap.ic_map_play)
                helper.getView<ImageView>(R.id.ivListGif).visibility = View.GONE
                HDExoPlayer.pause()

            } else {       //点击的播放和当前的播放不是同一个音频
                //更新下item监听器
                adapter.notifyItemChanged(adapter.fragment.selectionPosition)
                adapter.fragment.selectionPosition = helper.position

                (v as ImageView).setImageResource(R.mipmap.ic_map_pause)
                helper.getView<ImageView>(R.id.ivListGif).visibility = View.VISIBLE
                adapter.fragment.requireView().findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
                adapter.fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).text = String.format(adapter.fragment._mActivity.resources.getString(R.string.map_now_play), item.exhibit_name)
                adapter.fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
                adapter.fragment.requireView().findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE

                //播放
                HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                // The track id is set before prepare, so a later tap while nothing plays compares
                // against this exhibit. The MusicTrack is built from exhibit_id, exhibit_name and
                // audio.
                HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)
            }
        } else { //没播放
            // Nothing is playing here. The code treats -1 as no current track, so any other id
            // means a track id is still held.
            if (HDExoPlayer.getCurrentTrackId() != -1) { //有音频正在被处理
                if (HDExoPlayer.getCurrentTrackId() == item.exhibit_id) { //请求和当前准备处理的音频为统一音频
                    // For the same exhibit, playback resumes with play() and the track is not
                    // prepared again.
                    HDExoPlayer.play()
                } else {         //请求和当前准备处理的音频不为统一音频

                    //更新监听器
                    adapter.notifyItemChanged(adapter.fragment.selectionPosition)
                    adapter.fragment.selectionPosition = helper.position

                    //播放
                    HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                    HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)

                }
            } else { //正在被处理的音频不存在

                //更新监听器
                adapter.fragment.selectionPosition = helper.position

                //播放
                HDExoPlayer.setCurrentTrackId(item.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(item.exhibit_id, item.exhibit_name, item.audio, R.drawable.def_placeholder, true), true)

            }
            // Every not-playing case ends here. The map_now_play format string is filled with
            // exhibit_name, the tip is shown, and the row switches to the pause icon with its gif
            // visible.
            adapter.fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).text = String.format(adapter.fragment._mActivity.resources.getString(R.string.map_now_play), item.exhibit_name)
            adapter.fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
            adapter.fragment.requireView().findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE
            adapter.fragment.requireView().findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
            (v as ImageView).setImageResource(R.mipmap.ic_map_pause)
            helper.getView<ImageView>(R.id.ivListGif).visibility = View.VISIBLE
        }
    }
}
