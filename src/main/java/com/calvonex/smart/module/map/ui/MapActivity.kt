/*
 * Hosts the map screen by loading one MapFragment into the fl_container layout.
 */
package com.calvonex.smart.module.map.ui

import com.calvonex.basic.base.BaseActivity
import com.calvonex.smart.module.map.R

class MapActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_map
    }

    override fun initUIData() {
        // Loads the fragment only when none is found, so no second MapFragment is added.
        if (findFragment(MapFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MapFragment.newInstance())
        }
    }

}
