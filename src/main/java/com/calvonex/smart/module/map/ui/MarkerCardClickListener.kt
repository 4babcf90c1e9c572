/*
 * Opens one marker's card: it raises the marker view, hides other cards through hintCard, shows
 * this card, and picks the card's play gif from the shared HDExoPlayer state. It also sets the
 * detail link's click listener, which sets isToDetail, updates the now-playing name and navigates
 * through ARouter with the exhibit id.
 */
package com.calvonex.smart.module.map.ui

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.bean.Exhibit

//单个marker的卡片的监听器
internal class MarkerCardClickListener(private val markerView: View, private val llCard: RelativeLayout, private val nowEx: Exhibit, private val ivCardPlay: ImageView, private val tvXiangqing: TextView, private val fragment: MapFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        //提升图层防止被其他图层挡住
        markerView.bringToFront()

        fragment.hintCard()  //要显示卡片先把其他卡片隐藏

        llCard.visibility = View.VISIBLE
        //判断遍历下哪个正在播放把gif切成正确的
        if (HDExoPlayer.isPlaying()) {
            if (nowEx.exhibit_id == HDExoPlayer.getCurrentTrackId()) {
                Glide.with(fragment._mActivity).load(R.mipmap.ic_playgif).into(ivCardPlay)
            } else {
                Glide.with(fragment._mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
            }
        } else {
            Glide.with(fragment._mActivity).load(R.mipmap.ic_gif_play).into(ivCardPlay)
        }
        // This listener is set again on every card open and replaces the previous one.
        tvXiangqing.setOnClickListener {
            fragment.isToDetail = true
            fragment.requireView().findViewById<TextView>(R.id.tvNowPlayName).text = String.format(fragment._mActivity.resources.getString(R.string.map_now_play), nowEx.exhibit_name)
            ARouter.getInstance().build("/map/DetailActivity").withInt("EXHIBIT_ID", nowEx.exhibit_id).navigation()
        }
    }
}
