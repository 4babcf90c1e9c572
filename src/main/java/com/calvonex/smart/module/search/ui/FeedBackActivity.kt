/*
 * Collects user feedback and posts it. The activity watches the content field to update a
 * character counter. On commit, it requires a non-blank phone and then non-blank content, and
 * shows the empty field's hint as a toast if either check fails. postData sends the username,
 * content and phone only when a network is connected. On success it opens FeedBackSuccessActivity
 * and closes the form.
 */
package com.calvonex.smart.module.search.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.calvonex.basic.base.BaseActivity
import com.calvonex.basic.http.HttpCallback
import com.calvonex.basic.http.HttpSubsciber
import com.calvonex.basic.tool.CommonUtil
import com.calvonex.basic.widget.NormalTitleBar
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.net.HttpHelper
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_feed_back.*
import org.jetbrains.anko.startActivity

class FeedBackActivity : BaseActivity(), TextWatcher {



    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initUIData() {
        StatusBarUtil.setLightMode(this)

        NormalTitleBar.Builder(this).setTitle(getString(R.string.info_feedback)).setLeftIcon(R.mipmap.ic_common_back).build()
        // The activity is its own TextWatcher; only afterTextChanged does any work.
        etContent.addTextChangedListener(this)

        tvCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var s = etPhone.text.toString()
                // Phone is checked before content, so with both empty only the phone hint appears.
                if (s.isBlank()) {
                    Toast.makeText(this@FeedBackActivity, etPhone.hint.toString(), Toast.LENGTH_SHORT).show()
                    return
                }
                // The same variable is reused for the content check.
                s = etContent.text.toString()
                if (s.isBlank()) {
                    Toast.makeText(this@FeedBackActivity, etContent.hint.toString(), Toast.LENGTH_SHORT).show()
                    return
                }

                postData()
            }

        })
    }

    fun postData() {
        if(CommonUtil.isNetworkConnected()){
            // The order is username, content, phone, and the username is sent without any check.
            HttpHelper.feedback(etUsername.text.toString(),etContent.text.toString(),etPhone.text.toString()).subscribe(HttpSubsciber(object : HttpCallback<Any>() {
                override fun onSuccess(t:Any) {
                    this@FeedBackActivity.startActivity<FeedBackSuccessActivity>()
                    // Finishing the form means Back from the success screen does not return to it.
                    this@FeedBackActivity.finish()
                }

                override fun onError(vararg msg: String) {
                    Toast.makeText(this@FeedBackActivity, msg[1], Toast.LENGTH_SHORT).show()
                }

            }, this.lifecycle))
        }else{
            // While offline no request is made; a shared error string from the basic module is
            // shown instead.
            Toast.makeText(this@FeedBackActivity, getString(com.calvonex.basic.R.string.common_net_error_p), Toast.LENGTH_SHORT).show()
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // Shows the current content length against 200; for example, 12 characters shows "12/200".
        tvCount.text = "${etContent.text.length}/200"
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
