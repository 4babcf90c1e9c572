/*
 * Shows the exhibition list screen. open starts the screen. initUIData sets up a light status bar,
 * the title bar and a vertical RecyclerView with dividers, backed by a lazily built
 * ExhibitionAdapter, and then requests the data once. fetchExhibitions subscribes to
 * HttpHelper.exhibitions. It then either replaces the adapter's rows or shows a toast.
 */
package com.calvonex.smart.module.search.ui

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.widget.NormalTitleBar
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitionBean
import com.calvonex.smart.module.search.net.HttpHelper
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_exhibition.*

import org.jetbrains.anko.startActivity

class ExhibitionActivity : BaseActivity() {

    companion object {
        /**
         * Opens the exhibition list.
         */
        fun open(context: Context) {
            context.startActivity<ExhibitionActivity>()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exhibition
    }

    /**
     * The adapter is first built when initUIData attaches it to the RecyclerView. Later, onSuccess
     * fills that same instance.
     */
    private val adapter by lazy {
        ExhibitionAdapter()
    }

    override fun initUIData() {
        ARouter.getInstance().inject(this)
        StatusBarUtil.setLightMode(this)

        NormalTitleBar.Builder(this)
                .setTitle(getString(R.string.main_hot))
                .setLeftIcon(R.mipmap.ic_common_back)
                .build()

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        val itemDecoration = DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.adapter = adapter

        // This call comes last, so the adapter is already attached when the results arrive.
        fetchExhibitions()
    }

    private fun fetchExhibitions() {
        // The activity's lifecycle is handed to HttpSubsciber together with the callback.
        HttpHelper.exhibitions().subscribe(HttpSubsciber(object : HttpCallback<List<ExhibitionBean>>() {
            override fun onSuccess(t: List<ExhibitionBean>) {
                // setNewData replaces the whole list instead of adding to it, so an empty result
                // clears the screen.
                adapter.setNewData(t)
            }

            override fun onError(vararg msg: String) {
                // The toast shows the second string in msg, so onError needs at least two
                // messages.
                Toast.makeText(this@ExhibitionActivity, msg[1], Toast.LENGTH_SHORT).show()
            }
        }, lifecycle))
    }
}
