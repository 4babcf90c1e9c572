/*
 * Each row of item_rv_exhibit_exhibition_detail shows one ExhibitBean's exhibit_img in ivImg.
 */
package com.calvonex.smart.module.search.ui

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitBean

class ExhibitAdapter : BaseQuickAdapter<ExhibitBean, BaseViewHolder>(R.layout.item_rv_exhibit_exhibition_detail) {
    override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
        val imageView = helper.getView<ImageView>(R.id.ivImg)
        // exhibit_img is passed to Glide as it is, without the host prefix that the banner adds.
        Glide.with(mContext).load(item.exhibit_img).into(imageView)
    }
}
