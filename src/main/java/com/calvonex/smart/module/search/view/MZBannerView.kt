package com.calvonex.smart.module.search.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calvonex.smart.module.search.bean.ThemeBean
import com.zhouwei.mzbanner.holder.MZHolderCreator
import com.zhouwei.mzbanner.holder.MZViewHolder

/**
 * A ViewPager of banner pages, each page made by a holder from the creator. Page listeners get
 * the page index.
 */
class MZBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val viewPager = ViewPager(context)

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Shows a copy of pages, so later changes to the caller's list do not reach the pager.
     */
    fun setPages(pages: List<ThemeBean>, creator: MZHolderCreator<MZViewHolder<*>>) {
        val data = pages.toList()
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = data.size

            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                @Suppress("UNCHECKED_CAST")
                val holder = creator.createViewHolder() as MZViewHolder<ThemeBean>
                val view = holder.createView(container.context)
                holder.onBind(container.context, position, data[position])
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
    }

    fun addPageChangeLisnter(listener: ViewPager.OnPageChangeListener) {
        viewPager.addOnPageChangeListener(listener)
    }
}
