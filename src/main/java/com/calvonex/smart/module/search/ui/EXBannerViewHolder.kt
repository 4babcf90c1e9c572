/*
 * Shows one ThemeBean as a page of the MZ banner. createView inflates the page layout and stores
 * its image view in mImageView, so it must run before onBind. If mImageView is null, onBind does
 * nothing. onBind loads the picture with a rounded-corner transform and opens the exhibition
 * detail screen when the picture is tapped.
 */
package com.calvonex.smart.module.search.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.calvonex.basic.tool.GlideRoundTransform
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ThemeBean
import com.zhouwei.mzbanner.holder.MZViewHolder

class EXBannerViewHolder : MZViewHolder<ThemeBean> {

    private var mImageView: ImageView? = null

    override fun createView(context: Context): View {
        // 返回页面布局文件
        val view = LayoutInflater.from(context).inflate(R.layout.item_service_banner, null)
        mImageView = view.findViewById(R.id.banner_image)
        return view
    }

    override fun onBind(context: Context, position: Int, data: ThemeBean) {
        // 数据绑定
        mImageView?.let {
            Glide.with(context)
                    .load("http://exhibits.example" + data.list_img)
                    .apply(RequestOptions().transforms(GlideRoundTransform(context)))
                    .into(it)
            it.setOnClickListener {
                // This opens the detail screen for the page's exhibition_id.
                ExhibitionDetailActivity.open(context, data.exhibition_id)
            }
        }
    }
}
