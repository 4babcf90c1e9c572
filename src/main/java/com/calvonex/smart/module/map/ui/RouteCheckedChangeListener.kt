package com.calvonex.smart.module.map.ui

import android.widget.CompoundButton
import com.calvonex.smart.module.map.bean.MapInfo
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

//路线的复选框的监听器
internal class RouteCheckedChangeListener(private val callback: MapInfoCallback, private val t: List<MapInfo>) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (t.any { it.map_id == callback.fragment.nowFloor }) {
                // Uses the first entry whose map_id equals nowFloor; a floor with none gets no
                // route image. NO_CACHE and NO_STORE make the route image load fresh each time.
                Picasso.with(callback.fragment._mActivity).load(t.filter { it.map_id == callback.fragment.nowFloor }[0].map_route)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(callback.fragment.routeImg)
            }
            // Inserted at child index 3 of mapView, so its layering depends on the children before
            // it. Unchecking removes this same routeImg.
            callback.fragment.mapView.addView(callback.fragment.routeImg, 3)
        } else {
            callback.fragment.mapView.removeView(callback.fragment.routeImg)
        }
        callback.fragment.isShowRoute = isChecked
    }
}
