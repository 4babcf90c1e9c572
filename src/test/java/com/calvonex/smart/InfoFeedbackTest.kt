/*
 * Covers the Info tab and the screens it opens: the feedback form and its success page, the
 * questionnaire web page, language switching, and the saved search history. infoTab starts the app
 * through the shared AppStart field, clicks the third tab button and returns MainActivity with the
 * Info fragment's view. Keeping AppStart in a field lets a test reach the language activity it
 * holds. click idles 100 ms after each click so posted work and toasts have run before the next
 * assertion.
 */
package com.calvonex.smart

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewAnimator
import com.alibaba.android.arouter.launcher.ARouter
import com.calvonex.basic.base.AppConfig
import com.calvonex.smart.module.main.ui.MainActivity
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.SearchRecord
import com.calvonex.smart.module.search.common.SearchConfig
import com.calvonex.smart.module.search.ui.FeedBackActivity
import com.calvonex.smart.module.search.ui.FeedBackSuccessActivity
import com.calvonex.smart.module.search.ui.HomeWebActivity
import com.calvonex.smart.module.search.ui.InfoFragment
import com.calvonex.smart.module.search.ui.SeaActivity
import com.calvonex.smart.module.search.util.AndroidInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InfoFeedbackTest : AppTest() {

    private val start = AppStart()

    private fun infoTab(): Pair<MainActivity, View> {
        val main = start.run()
        main.findViewById<View>(com.calvonex.smart.module.main.R.id.rb3).performClick()
        return main to main.supportFragmentManager.findFragmentByTag(InfoFragment::class.java.name)!!.view!!
    }

    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idleFor(100)
    }

    @Test
    fun infoTabRows() {
        val (main, info) = infoTab()
        assertTrue(texts(info).containsAll(listOf(main.getString(R.string.info_line1), main.getString(R.string.info_line3))))
        info.findViewById<View>(R.id.rlFeedback).performClick()
        next(main, FeedBackActivity::class.java)
        info.findViewById<View>(R.id.rlQuestionnaire).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(HomeWebActivity::class.java.name, web.component!!.className)
        assertEquals("Questionnaire", web.getStringExtra(HomeWebActivity.TITLE))
        assertTrue(web.getStringExtra(HomeWebActivity.URL)!!.endsWith("question?p=a&l=1"))
        // The language row finishes MainActivity; handing its result to the language screen leaves
        // that screen open.
        info.findViewById<View>(R.id.rlLanguage).performClick()
        assertTrue(main.isFinishing)
        shadowOf(start.language.get()).receiveResult(main.intent, shadowOf(main).resultCode, null)
        assertFalse(start.language.get().isFinishing)

        // With language set to 2, a freshly built MainActivity hides the first and third info
        // lines.
        AppConfig.language = 2
        val en = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val enInfo = en.supportFragmentManager.findFragmentByTag(InfoFragment::class.java.name)!!.view!!
        assertEquals(View.GONE, enInfo.findViewById<View>(R.id.tvInfo1).visibility)
        assertEquals(View.GONE, enInfo.findViewById<View>(R.id.tvInfo3).visibility)
    }

    @Test
    fun feedbackFormAndSuccessScreen() {
        val (main, info) = infoTab()
        info.findViewById<View>(R.id.rlFeedback).performClick()
        val form = next(main, FeedBackActivity::class.java).get()
        // Counts feedback already on the server so later checks compare against it rather than
        // assume zero.
        val posted = Api.server.feedback().size
        val phone = form.findViewById<EditText>(R.id.etPhone)
        val content = form.findViewById<EditText>(R.id.etContent)
        content.setText("Lovely bronzes")
        // The counter shows length out of 200: "Lovely bronzes" is 6 + 1 + 7 = 14 characters.
        assertEquals("14/200", form.findViewById<TextView>(R.id.tvCount).text.toString())
        // Without a phone number the commit toasts the phone field's hint; with a phone but empty
        // content it toasts the content hint instead.
        click(form, R.id.tvCommit)
        assertEquals(phone.hint.toString(), ShadowToast.getTextOfLatestToast())
        phone.setText("13800000000")
        content.setText("")
        assertEquals("0/200", form.findViewById<TextView>(R.id.tvCount).text.toString())
        click(form, R.id.tvCommit)
        assertEquals(content.hint.toString(), ShadowToast.getTextOfLatestToast())
        // Neither refused commit posts feedback or opens another screen.
        assertNull(shadowOf(form).nextStartedActivity)
        assertEquals(posted, Api.server.feedback().size)

        form.findViewById<EditText>(R.id.etUsername).setText("Li")
        content.setText("Lovely bronzes")
        form.findViewById<View>(R.id.tvCommit).performClick()
        // A valid commit posts the form and finishes it; the recorded fields also carry language 1
        // and p=a, which the form never set itself.
        idleUntil { form.isFinishing }
        assertEquals(
            mapOf("language" to "1", "username" to "Li", "content" to "Lovely bronzes", "phone" to "13800000000", "p" to "a"),
            Api.server.feedback().last()
        )
        // The success page's own commit button closes it.
        val success = next(form, FeedBackSuccessActivity::class.java).get()
        click(success, R.id.tvCommit)
        assertTrue(success.isFinishing)
    }

    @Test
    fun feedbackOfflineToasts() {
        // Built directly, without the app's start, then cut off from the network before
        // committing.
        val form = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        val cm = form.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        val posted = Api.server.feedback().size
        form.findViewById<EditText>(R.id.etPhone).setText("13800000000")
        form.findViewById<EditText>(R.id.etContent).setText("Lovely bronzes")
        click(form, R.id.tvCommit)
        // The toast is the network error and the server's count does not change, so no request was
        // sent.
        assertEquals(form.getString(com.calvonex.basic.R.string.common_net_error_p), ShadowToast.getTextOfLatestToast())
        assertEquals(posted, Api.server.feedback().size)
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun webPageTitleUrlJsObjectErrorPageAndBack() {
        val (main, info) = infoTab()
        info.findViewById<View>(R.id.rlQuestionnaire).performClick()
        val web = next(main, HomeWebActivity::class.java).get()
        assertEquals("Questionnaire", web.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The WebView sits two levels down, inside a FrameLayout that is the first child of
        // web_container.
        val view = (web.findViewById<ViewGroup>(R.id.web_container).getChildAt(0) as FrameLayout).getChildAt(0) as WebView
        val shadow = shadowOf(view)
        // The questionnaire URL carries the p and l parameters seen in the Info tab's intent.
        assertEquals("http://app.example/wapp/#/service/feedback/question?p=a&l=1", shadow.lastLoadedUrl)
        assertTrue(shadow.getJavascriptInterface("android") is AndroidInterface)
        val va = web.findViewById<ViewAnimator>(R.id.va_web)
        assertEquals(0, va.displayedChild)
        // Builds a request for the last loaded URL; only the main-frame flag differs between the
        // two error calls.
        fun request(page: Boolean) = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(shadow.lastLoadedUrl)
            override fun isForMainFrame() = page
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP.
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // A failed image or script leaves the page; only the page's own failure shows the error.
        shadow.webViewClient.onReceivedError(view, request(false), error)
        assertEquals(0, va.displayedChild)
        shadow.webViewClient.onReceivedError(view, request(true), error)
        assertEquals(1, va.displayedChild)
        // The back arrow finishes the page.
        click(web, R.id.ivLeft)
        assertTrue(web.isFinishing)
    }

    @Test
    fun searchRecordRoundTripAndSeaRoute() {
        // Read only for its side effect; the value is discarded.
        Api.server
        // With nothing saved, the record reads as an empty list.
        assertEquals(SearchRecord(listOf()), SearchConfig.searchRecord)
        SearchConfig.searchRecord = SearchRecord(listOf("bronze", "jade", "bronze"))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SearchConfig", Context.MODE_PRIVATE)
        // The record is stored as JSON under searchRecord, keeping duplicates and their order, and
        // reads back equal.
        assertEquals("{\"list\":[\"bronze\",\"jade\",\"bronze\"]}", prefs.getString("searchRecord", null))
        assertEquals(SearchRecord(listOf("bronze", "jade", "bronze")), SearchConfig.searchRecord)

        // Navigating by route path starts SeaActivity through the application, so the test builds
        // it from that intent.
        ARouter.getInstance().build("/search/SeaActivity").navigation()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val sea = Robolectric.buildActivity(SeaActivity::class.java, intent).setup().get()
        assertTrue(sea.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is FrameLayout)
    }
}
