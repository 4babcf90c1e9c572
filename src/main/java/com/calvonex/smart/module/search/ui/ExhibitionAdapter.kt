/*
 * Binds each ExhibitionBean to a row of item_rv_exhibition for ExhibitionActivity's list. Glide
 * loads exhibition_img into ivBg, and tvName and tvLoc show the name and the address after fixed
 * labels.
 */
package com.calvonex.smart.module.search.ui

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitionBean

class ExhibitionAdapter : BaseQuickAdapter<ExhibitionBean, BaseViewHolder>(R.layout.item_rv_exhibition) {
    override fun convert(helper: BaseViewHolder, item: ExhibitionBean) {
        item.apply {
            val imageView = helper.getView<ImageView>(R.id.ivBg)
            Glide.with(mContext).load(exhibition_img).into(imageView)
            helper.setText(R.id.tvName, "展厅名称：${exhibition_name}")
            helper.setText(R.id.tvLoc, "展厅位置：${exhibition_address}")
            // A new listener is set on every bind. It replaces the recycled row's old listener, so
            // a tap opens the current item's exhibition.
            helper.itemView.setOnClickListener {
                ExhibitionDetailActivity.open(mContext, exhibition_id)
            }
        }
    }
}
