/*
 * Base for activities that inflates the subclass layout, restores fragments, registers with
 * BaseApp, then calls initUIData; onDestroy unregisters it.
 */
package com.calvonex.basic.base

import android.os.Bundle
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity: SupportActivity(), AnkoLogger {
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initFragment(savedInstanceState)
        BaseApp.addActivity(this)
        // Called last, so the layout, fragments and registration are already in place.
        initUIData()
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseApp.removeActivity(this)
    }

    protected open fun initFragment(savedInstanceState: Bundle?){}

    abstract fun initUIData()

}
