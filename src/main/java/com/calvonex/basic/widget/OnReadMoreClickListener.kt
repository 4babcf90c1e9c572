package com.calvonex.basic.widget

/**
 * 更多文本点击事件
 */
interface OnReadMoreClickListener {
    /**
     * 展开
     */
    fun onExpand()

    /**
     * 折叠
     */
    fun onFold()

}
