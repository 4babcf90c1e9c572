/*
 * Reachable through ARouter as /search/SeaActivity; on creation it only inflates activity_sea and
 * adds no behaviour of its own.
 */
package com.calvonex.smart.module.search.ui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.calvonex.smart.module.search.R

@Route(path = "/search/SeaActivity")
class SeaActivity : AppCompatActivity()  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sea)
    }
}
