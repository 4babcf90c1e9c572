/*
 * Binds each ExhibitBean to an item_rv_main_ex row: Glide loads the image, a fixed host joined to
 * exhibit_img, into ivTop, and tvName shows the exhibit name.
 */
package com.calvonex.smart.module.search.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitBean

class MainEXAdapter : BaseQuickAdapter<ExhibitBean, BaseViewHolder>(R.layout.item_rv_main_ex) {
    override fun convert(helper: BaseViewHolder, item: ExhibitBean) {
        val ivTop = helper.getView<ImageView>(R.id.ivTop)
        Glide.with(mContext).load("http://museum.example" + item.exhibit_img).into(ivTop)
        helper.setText(R.id.tvName,item.exhibit_name)
    }
}
