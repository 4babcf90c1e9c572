package com.calvonex.basic.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import me.yokeyword.fragmentation.SupportFragment

abstract class BaseFragment : SupportFragment() {

    abstract fun getLayoutId(): Int

    /**
     * Runs from onViewCreated, so getView() and requireView() already return the inflated layout.
     */
    abstract fun initUIData(view: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUIData(view)
    }

    /**
     * The support Fragment 28.0.0 has no requireView(); this throws like the later one does.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
    }
}
