/*
 * Shows a web page in an AgentWeb view under a title bar, taking the title and page address from
 * the intent extras that the companion open() sets. initUIData calls initView, which reads those
 * extras and passes the address to initWeb. initWeb builds the AgentWeb, makes its layers
 * transparent and registers a script bridge. A main-frame load error switches the ViewAnimator to
 * another child, and the lifecycle overrides forward to the AgentWeb.
 */
package com.calvonex.smart.module.search.ui

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewAnimator

import com.calvonex.basic.base.BaseActivity
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.util.AndroidInterface

import org.jetbrains.anko.internals.AnkoInternals

class HomeWebActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_home_web_view
    }

    override fun initUIData() {
        initView()
    }

    /**
     * Assigned only in initWeb, and every lifecycle override reads it, so onResume, onPause or
     * onDestroy before initWeb would throw UninitializedPropertyAccessException.
     */
    lateinit var mAgentWeb: com.just.agentweb.AgentWeb
    lateinit var mWebView: WebView
    fun initView() {

        findViewById<ImageView>(R.id.ivLeft).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra(TITLE)
        val url = intent.getStringExtra(URL)
        initWeb(url)

    }





    /**
     * Created when the activity instance is constructed, so it already exists when initWeb hands
     * it to the builder; the view lookup inside runs only once an error arrives.
     */
    private val mWebViewClient = object : WebViewClient() {
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // Show the error page of the animator, only when the page itself fails
            if (request?.isForMainFrame != true) return
            var va_web = findViewById<ViewAnimator>(R.id.va_web)
            // Index 1 is the animator's second child.
            va_web.setDisplayedChild(1)
        }
    }


    fun initWeb(url: String) {
        // The builder attaches the WebView to web_container at full size, colours the progress
        // indicator with colorAccent, installs mWebViewClient and starts loading url with go().
        mAgentWeb = com.just.agentweb.AgentWeb.with(this)//传入Activity
            .setAgentWebParent(
                findViewById<LinearLayout>(R.id.web_container),
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
            .useDefaultIndicator(
                ContextCompat.getColor(
                    this,
                    R.color.colorAccent
                ), 0
            )// 使用默认进度条
            .setWebViewClient(mWebViewClient)
            .setSecurityType(com.just.agentweb.AgentWeb.SecurityType.STRICT_CHECK) //严格模式
            .createAgentWeb()
            .ready()
            .go(url)

        mWebView = mAgentWeb.getWebCreator().getWebView()
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        // The container, the WebView and AgentWeb's parent layout are each made transparent, so
        // none of the three layers covers what lies behind the page.
        findViewById<LinearLayout>(R.id.web_container).setBackgroundColor(Color.TRANSPARENT)
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mAgentWeb.webCreator.webParentLayout.setBackgroundColor(Color.TRANSPARENT)

        // Page scripts reach the AndroidInterface, built from this AgentWeb and this activity,
        // under the name "android".
        mAgentWeb.jsInterfaceHolder.addJavaObject(
            "android",
            AndroidInterface(mAgentWeb, this)
        )

    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }


    companion object {
        const val TITLE = "HomeWebActivity:TITLE"
        const val URL = "HomeWebActivity:URL"

        /**
         * Puts title and url into the extras under TITLE and URL, the keys that initView reads
         * back.
         */
        fun open(context: Context, title: String, url: String) {
            AnkoInternals.internalStartActivity(
                context,
                HomeWebActivity::class.java,
                arrayOf(TITLE to title, URL to url)
            )
        }
    }
}
