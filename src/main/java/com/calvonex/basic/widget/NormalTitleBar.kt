/*
 * A concrete title bar that inflates normal_toolbar. Its bindView fills the title, left and right
 * texts and the two icons from the Builder, and wires clicks on those four ids only; the title
 * gets no listener. Its Builder attaches the bar either to the Activity's content frame or to a
 * given container, and build() attaches it at once.
 */
package com.calvonex.basic.widget

import android.content.Context
import android.view.ViewGroup
import com.calvonex.basic.R

class NormalTitleBar(builder: Builder) : BaseTitleBar(builder) {
    override fun bindLayout(): Int {
        return R.layout.normal_toolbar
    }

    override fun bindView() {
        setText(R.id.tv_title, mBuilder.mTitle)
        setText(R.id.tv_left, mBuilder.mLeftText)
        setText(R.id.tv_right, mBuilder.mRightText)
        setIcon(R.id.iv_left, mBuilder.mLeftIcon)
        setIcon(R.id.iv_right, mBuilder.mRightIcon)
        setClickListener(R.id.iv_left)
        setClickListener(R.id.iv_right)
        setClickListener(R.id.tv_left)
        setClickListener(R.id.tv_right)
    }

    class Builder : BaseTitleBar.Builder {
        /**
         * 不依附于容器
         */
        constructor(context: Context) : super(context, null)


        /**
         * 有依附于容器
         *
         * @param context
         * @param parent
         */
        constructor(context: Context, parent: ViewGroup) : super(context, parent)

        override fun build(): BaseTitleBar {
            return NormalTitleBar(this)
        }
    }
}
