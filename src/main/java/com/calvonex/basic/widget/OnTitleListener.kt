package com.calvonex.basic.widget

/**
 * TitleBar对外回调接口
 */
abstract class OnTitleListener {
    /**
     * 左边文字点击事件
     */
    open fun onLeftText() {}

    /**
     * 左边图片点击事件
     */
    open fun onLeftIcon() {}

    /**
     * 右边文字点击事件
     */
    open fun onRightText() {}

    /**
     * 右边图片点击事件
     */
    open fun onRightIcon() {}
}
