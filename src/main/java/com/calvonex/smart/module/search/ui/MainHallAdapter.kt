/*
 * Binds each ThemeBean to an item_rv_main_hall row: Glide loads list_img from a fixed host through
 * GlideRoundTransform into ivTop, and name and address each follow a localized label.
 */
package com.calvonex.smart.module.search.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.basic.tool.GlideRoundTransform
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ThemeBean

class MainHallAdapter : BaseQuickAdapter<ThemeBean, BaseViewHolder>(R.layout.item_rv_main_hall) {
    override fun convert(helper: BaseViewHolder, item: ThemeBean) {
        val ivTop = helper.getView<ImageView>(R.id.ivTop)
        Glide.with(mContext).load("http://museum.example" + item.list_img).apply(RequestOptions().transforms(GlideRoundTransform(mContext))).into(ivTop)
        // Label and value are joined with no separator, so any spacing must come from the string
        // resource.
        helper.setText(R.id.tvName,mContext.getString(R.string.hall_name)+ item.exhibition_name)
        helper.setText(R.id.tvDesc,mContext.getString(R.string.hall_place)+ item.exhibition_address)
    }
}
