/*
 * Hides a marker's card by setting the card layout INVISIBLE, so it keeps its layout space.
 */
package com.calvonex.smart.module.map.ui

import android.view.View
import android.widget.RelativeLayout

//单个marker的卡片的关闭按钮的监听器
internal class CardCloseClickListener(private val llCard: RelativeLayout) : View.OnClickListener {

    override fun onClick(v: View?) {
        llCard.visibility = View.INVISIBLE
    }
}
