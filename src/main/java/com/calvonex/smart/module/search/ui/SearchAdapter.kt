/*
 * Binds each exhibit row with its image, name, code and audio length, and draws its play control.
 * Only the row at selectionPosition shows live progress and a pause icon, and only while the
 * player is playing. The activity pushes state in through updatePlayStatus and updateProgress, and
 * each call rebinds every row.
 */
package com.calvonex.smart.module.search.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.frame.hdplayer.HDExoPlayer
import com.calvonex.frame.hdplayer.util.ControllerUtil
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitBean
import com.calvonex.smart.module.search.view.CircleProgressView

class SearchAdapter : BaseQuickAdapter<ExhibitBean, BaseViewHolder>(R.layout.item_rv_exhibit) {
    var selectionPosition = -1
        private set
    private var currentProgress = 0f
    /**
     * Remaining milliseconds from the activity, formatted with ControllerUtil.stringForTime on the
     * selected row.
     */
    private var nowTime: Long = 0

    override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
        helper.getView<ImageView>(R.id.ivTop).run {
            Glide.with(this@SearchAdapter.mContext).load(item.exhibit_img).into(this)
        }
        helper.getView<CircleProgressView>(R.id.iv_play).run {
            helper.setText(R.id.tvName, item.exhibit_name)
            helper.setText(R.id.tvPlace, this@SearchAdapter.mContext.getString(R.string.exhibit_code) + item.exhibit_num)
            // When the selected row is paused, neither setPercent nor the time text is updated;
            // only the icon switches to play.
            if (selectionPosition == helper.layoutPosition) {
                if (HDExoPlayer.isPlaying()) {
                    setPercent(currentProgress)
                    helper.setText(R.id.tvTime, ControllerUtil.stringForTime(nowTime))
                    helper.getView<ImageView>(R.id.ivCenter).setImageResource(R.mipmap.ic_list_pause)
                } else {
                    helper.getView<ImageView>(R.id.ivCenter).setImageResource(R.mipmap.ic_list_play)
                }
            } else {
                setPercent(0f)
                // Unselected rows show the item's own audio_time string instead of the live
                // countdown.
                helper.setText(R.id.tvTime, item.audio_time)
                helper.getView<ImageView>(R.id.ivCenter).setImageResource(R.mipmap.ic_list_play)
            }
        }
        // Registers both views for child clicks; the activity tells them apart by whether the
        // clicked view is a CircleProgressView.
        helper.addOnClickListener(R.id.iv_play)
        helper.addOnClickListener(R.id.item_panel)
    }

    fun updatePlayStatus(p: Int) {
        this.selectionPosition = p
        // notifyDataSetChanged rebinds all rows, so every progress broadcast redraws the whole
        // list.
        this.notifyDataSetChanged()
    }

    fun updateProgress(progress: Float, time: Long) {
        this.currentProgress = progress
        this.nowTime = time
        this.notifyDataSetChanged()
    }
}
