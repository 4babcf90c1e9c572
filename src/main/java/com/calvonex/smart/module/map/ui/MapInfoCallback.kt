/*
 * Takes the floor map list from an HTTP response, stores it in the fragment's mapList, shows floor
 * 1, and then attaches the route and service checkbox listeners.
 */
package com.calvonex.smart.module.map.ui

import android.widget.CheckBox
import android.widget.Toast
import com.calvonex.basic.http.HttpCallback
import com.calvonex.smart.module.map.R
import com.calvonex.smart.module.map.bean.MapInfo

/**
 * 地图数据回调
 */
class MapInfoCallback(val fragment: MapFragment) : HttpCallback<List<MapInfo>>() {

    override fun onSuccess(t: List<MapInfo>) {
        // Clearing before adding means a repeated response replaces the entries instead of
        // appending to them.
        fragment.mapList.clear()
        fragment.mapList.addAll(t)
        fragment.toggleFloor(1)  //默认显示1层

        fragment.requireView().findViewById<CheckBox>(R.id.cbRoute).setOnCheckedChangeListener(RouteCheckedChangeListener(this, t))

        fragment.requireView().findViewById<CheckBox>(R.id.cbService).setOnCheckedChangeListener(ServiceCheckedChangeListener(this))

    }

    override fun onError(vararg msg: String) {
        // Shows the second message argument as a short toast.
        Toast.makeText(fragment._mActivity, msg[1], Toast.LENGTH_SHORT).show()
    }
}
