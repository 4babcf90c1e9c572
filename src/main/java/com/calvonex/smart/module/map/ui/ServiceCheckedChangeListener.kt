/*
 * Calls the fragment's showService when the service checkbox is checked and addMarker when it is
 * unchecked, recording the state in isShowService.
 */
package com.calvonex.smart.module.map.ui

import android.widget.CompoundButton

//服务点的复选框的监听器
internal class ServiceCheckedChangeListener(private val callback: MapInfoCallback) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            callback.fragment.showService()
            callback.fragment.isShowService = true
        } else {
            callback.fragment.addMarker()
            callback.fragment.isShowService = false
        }
    }
}
