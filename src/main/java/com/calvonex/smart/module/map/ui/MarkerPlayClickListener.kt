/*
 * Toggles an exhibit's audio from the play button on a marker card, using the same HDExoPlayer
 * state checks as the list rows. Every tap sets the fragment's selectionPosition to -1, so no list
 * row stays marked as selected. The card's ivCardPlay shows ic_playgif while its exhibit plays and
 * ic_gif_play when paused. When playback starts or resumes, the fragment's now-playing tip is
 * shown with the exhibit name.
 */
package com.calvonex.smart.module.map.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.model.MusicTrack
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.bean.Exhibit

//marker上的播放按钮的监听器
internal class MarkerPlayClickListener(private val nowEx: Exhibit, private val ivCardPlay: ImageView, private val fragment: MapFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // This runs before any branch, so every path leaves no list position selected.
        fragment.selectionPosition = -1
        if (HDExoPlayer.isPlaying()) {//:::::::::::::正在播放::::::::::::::::::::::
            // For the track that is already playing, the card switches to the idle gif and pauses,
            // and the tip is left unchanged.
            if (HDExoPlayer.getCurrentTrackId() == nowEx.exhibit_id) {//:::::::正在播放的和对应播放的相同:::::::::::::::::
                Glide.with(fragment._mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
                HDExoPlayer.pause()

            } else { //:::::::正在播放的和对应播放的不同::::::::::::::::::::::::::

                //更新正在播放的提示
                fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).text = String.format(fragment._mActivity.resources.getString(R.string.map_now_play), nowEx.exhibit_name)
                fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
                fragment.requireView().findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE

                Glide.with(fragment._mActivity).load(R.mipmap.ic_playgif).into(ivCardPlay)
                fragment.requireView().findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE

                //开始播放对应展品
                HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id, nowEx.exhibit_name, nowEx.audio, R.drawable.def_placeholder, true), true)

            }
        } else {//::::::::::::::::::::::不在播放:::::::::::::::::::::::::::::::::::
            // Here -1 means no track id is held. Any other id is a track that was set while
            // nothing is playing.
            if (HDExoPlayer.getCurrentTrackId() != -1) {//:::::::有正准备播放的:::::::::::::::::
                if (HDExoPlayer.getCurrentTrackId() == nowEx.exhibit_id) {//:::::::正准备播放的和对应播放的相同:::::::::::::::::
                    // For the same exhibit, playback resumes and the track is not prepared again.
                    HDExoPlayer.play()

                } else { //:::::::正准备播放的和对应播放的不同:::::::::::::::::

                    //开始播放对应展品
                    HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                    HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id, nowEx.exhibit_name, nowEx.audio, R.drawable.def_placeholder, true), true)
                }
            } else { //:::::::没有准备播放的:::::::::::::::::::::

                //开始播放对应展品
                HDExoPlayer.setCurrentTrackId(nowEx.exhibit_id)
                HDExoPlayer.prepare(MusicTrack(nowEx.exhibit_id, nowEx.exhibit_name, nowEx.audio, R.drawable.def_placeholder, true), true)
            }
            // This runs after every not-playing case, so both resumes and new starts show the tip
            // and the playing gif.
            fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).text = String.format(fragment._mActivity.resources.getString(R.string.map_now_play), nowEx.exhibit_name)
            fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.ivGif).visibility = View.VISIBLE

            fragment.requireView().findViewById<FrameLayout>(R.id.flTip).visibility = View.VISIBLE
            Glide.with(fragment._mActivity).load(R.mipmap.ic_playgif).into(ivCardPlay)

        }
    }
}
