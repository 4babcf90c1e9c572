/*
 * Builds a title bar view and attaches it as soon as a subclass is constructed: the init block
 * calls onCreate, which inflates the subclass's bindLayout layout into the Builder's parent (or
 * the Activity's content frame when no parent is given), adds it, then calls bindView. Builder
 * holds all settings, and a subclass Builder's build() creates the bar. The protected helpers look
 * views up by id inside mParent: they show a text only when it is non-empty and an icon only when
 * its resource id is non-zero. Clicks go to the OnTitleListener, and a left-icon click with no
 * listener finishes the Activity. bindLayout and bindView run inside the base constructor, before
 * any subclass property initializer, so overrides should read only mBuilder.
 */
package com.calvonex.basic.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.basic.R

/**
 * 标题栏基类
 */
abstract class BaseTitleBar(//builder
    var mBuilder: Builder
) {


    /**
     * 绑定layout布局
     * @return
     */
    protected abstract fun bindLayout(): Int

    /**
     * 绑定事件
     */
    protected abstract fun bindView()

    /**
     * 需要调用onCreate方法才能正常显示
     */
    private fun onCreate() {
        //没有容器时默认放到activity的content中
        if (mBuilder.mParent == null) {
            // With no parent, mContext must be an Activity, otherwise this cast throws
            // ClassCastException.
            mBuilder.mParent = (mBuilder.mContext as Activity).findViewById(android.R.id.content)
        }
        // If no container is found, nothing is inflated and bindView is skipped; mParent stays
        // null, so every helper returns early.
        val parent: ViewGroup = mBuilder.mParent ?: return
        // Inflating with attachToRoot false still lets the parent supply the LayoutParams; the
        // view is then appended as the parent's last child.
        val view = LayoutInflater.from(mBuilder.mContext).inflate(bindLayout(), parent, false)
        parent.addView(view)
        // Runs after addView so the helpers' findViewById on mParent can reach the inflated views.
        bindView()
    }

    /**
     * 设置图标
     * @param viewId
     * @param resourceId
     */
    protected fun setIcon(viewId: Int, resourceId: Int) {
        //mParent为空说明不显示toolbar
        if (mBuilder.mParent == null) {
            // Every helper searches the whole mParent, so the ids in the layout must not clash
            // with other views already in that container.
            return
        }
        val icon = mBuilder.mParent!!.findViewById<ImageView>(viewId)
        // Zero means no icon was set (the Builder default), so the view keeps the visibility from
        // its layout; for example, never calling setLeftIcon leaves iv_left untouched.
        if (resourceId != 0) {
            icon.visibility = View.VISIBLE
            icon.setImageResource(resourceId)
        }
    }

    /**
     * 设置文字
     * @param viewId
     * @param text
     */
    protected fun setText(viewId: Int, text: String) {
        //mParent为空说明不显示toolbar
        if (mBuilder.mParent == null) {
            return
        }
        val textView = mBuilder.mParent!!.findViewById<TextView>(viewId)
        // The Builder defaults texts to "", so only texts that were set become visible; an unset
        // one keeps its layout visibility.
        if (TextUtils.isEmpty(text)) {
            return
        }
        textView.visibility = View.VISIBLE
        textView.text = text
    }

    /**
     * 设置点击事件
     * @param viewId
     */
    protected fun setClickListener(viewId: Int) {
        //mParent为空说明不显示toolbar
        if (mBuilder.mParent == null) {
            return
        }
        val view = mBuilder.mParent!!.findViewById<View>(viewId)
        // One lambda serves all four ids by switching on the clicked view's id; any other id falls
        // through to the empty branch.
        view.setOnClickListener { v: View ->
            when (v.id) {
                R.id.tv_left ->                     //左边文本
                    mBuilder.mListener?.onLeftText()
                R.id.tv_right ->                     //右边文本
                    mBuilder.mListener?.onRightText()
                R.id.iv_left ->                     //左边图标
                    if (mBuilder.mListener != null) {
                        mBuilder.mListener?.onLeftIcon()
                    } else {
                        //没有自定义 默认关闭activity
                        (mBuilder.mContext as Activity).finish()
                    }
                R.id.iv_right ->                     //右边图标
                    mBuilder.mListener?.onRightIcon()
                else -> {
                }
            }
        }
    }

    /**
     * 建造者模式,主要作用是接收参数
     */
    abstract class Builder(
        var mContext: Context, //上下文
        var mParent: ViewGroup? //存放View容器
    ) {
        /**
         * Empty strings and zero resource ids are the "hide this element" values that setText and
         * setIcon skip.
         */
        var mTitle = "" //标题
        var mLeftText = "" //左边
        var mRightText = "" //右边
        var mLeftIcon = 0 //左边图标
        var mRightIcon = 0 //右边图标

        /**
         * 构建者模式生成TitleBar
         * @param title
         * @return
         */
        fun setTitle(title: String): Builder {
            // Each setter returns this for chaining; calling the same setter again overwrites the
            // earlier value.
            mTitle = title
            return this
        }

        /**
         * 构建者模式生成TitleBar
         * @param leftText
         * @return
         */
        fun setLeftText(leftText: String): Builder {
            mLeftText = leftText
            return this
        }

        /**
         * 构建者模式生成TitleBar
         * @param rightText
         * @return
         */
        fun setRightText(rightText: String): Builder {
            mRightText = rightText
            return this
        }

        /**
         * 构建者模式生成TitleBar
         * @param leftIcon
         * @return
         */
        fun setLeftIcon(leftIcon: Int): Builder {
            mLeftIcon = leftIcon
            return this
        }

        /**
         * 构建者模式生成TitleBar
         * @param rightIcon
         * @return
         */
        fun setRightIcon(rightIcon: Int): Builder {
            mRightIcon = rightIcon
            return this
        }

        /**
         * 构建者模式生成TitleBar
         * @param listener
         * @return
         */
        fun addListener(listener: OnTitleListener): Builder {
            // Only one listener is kept; a second call replaces the first.
            mListener = listener
            return this
        }

        //listener
        var mListener: OnTitleListener? = null

        /**
         * 具体构建Titlebar
         * @return
         */
        abstract fun build(): BaseTitleBar
    }

    /**
     * Because this runs in the constructor, build() already inflates and attaches the bar; there
     * is no separate show step.
     */
    init {
        onCreate()
    }
}
