/*
 * Handles a tap on a marker's ripple by hiding any open card first and then showing the list for
 * that POI.
 */
package com.calvonex.smart.module.map.ui

import android.view.View
import com.calvonex.smart.module.map.bean.ExhibitPOI

//波纹监听器
internal class MarkerClickListener(private val nowPoi: ExhibitPOI, private val fragment: MapFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.hintCard()  //先隐藏卡片防止有卡片在

        fragment.showList(nowPoi)
    }

}
