/*
 * Confirmation screen shown after feedback is sent, under the same feedback title. Its commit
 * button just finishes the activity, and the form has already been closed behind it.
 */
package com.calvonex.smart.module.search.ui

import android.view.View

import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.widget.NormalTitleBar
import com.calvonex.smart.module.search.R
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_feed_back_success.*

class FeedBackSuccessActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back_success
    }

    override fun initUIData() {
        StatusBarUtil.setLightMode(this)

        NormalTitleBar.Builder(this).setTitle(getString(R.string.info_feedback)).setLeftIcon(R.mipmap.ic_common_back).build()

        tvCommit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                this@FeedBackSuccessActivity.finish()
            }

        })
    }
}
