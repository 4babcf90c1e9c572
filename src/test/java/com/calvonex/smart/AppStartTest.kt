/*
 * AppStart.run returns the main activity and keeps controllers for it and for the language screen.
 * The first test checks the language config and switches the three tabs by their radio buttons. It
 * then backs out and passes main's result on to the language screen, which finishes in turn. The
 * second test builds only the language screen and taps its image with the permission declined.
 */
package com.calvonex.smart

import android.app.Activity
import android.view.KeyEvent
import android.widget.RadioButton
import com.calvonex.basic.base.AppConfig
import com.calvonex.smart.module.main.R
import com.calvonex.smart.module.main.ui.LanguageActivity
import com.calvonex.smart.module.map.ui.MapFragment
import com.calvonex.smart.module.search.ui.HomeFragment
import com.calvonex.smart.module.search.ui.InfoFragment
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

/** The start job; run alone it is also the README's start command, printing each screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {

    @Test
    fun splashLanguageMainTabsAndBack() {
        val start = AppStart()
        val main = start.run()
        // Each resume binds the player service anew and lets go of the earlier binding.
        start.main.pause().resume()
        assertEquals(1, shadowOf(main.application).boundServiceConnections.size)
        assertTrue(RuntimeEnvironment.getApplication() is YcsbwgApp)
        assertEquals(1, AppConfig.language)
        assertEquals("CHINESE", AppConfig.languageStr)
        val home = main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)!!
        val map = main.supportFragmentManager.findFragmentByTag(MapFragment::class.java.name)!!
        val info = main.supportFragmentManager.findFragmentByTag(InfoFragment::class.java.name)!!
        // Home content loads asynchronously, so the looper runs until some text in the home view
        // mentions Bronze before any tab is checked.
        idleUntil { texts(home.view!!).any { it.contains("Bronze") } }
        println("== MainActivity, Home tab: " + texts(main.window.decorView))
        assertFalse(home.isHidden)
        assertTrue(map.isHidden && info.isHidden)

        // Tapping rb2 hides home and shows the map, and rb3 then hides the map for info; each
        // check covers only the pair of tabs that changed.
        main.findViewById<RadioButton>(R.id.rb2).performClick()
        assertTrue(home.isHidden && !map.isHidden)
        println("== MainActivity, Map tab: " + texts(main.window.decorView))
        main.findViewById<RadioButton>(R.id.rb3).performClick()
        assertTrue(map.isHidden && !info.isHidden)
        println("== MainActivity, Info tab: " + texts(main.window.decorView))

        // Back on main finishes it with RESULT_OK. That result is then handed to the language
        // activity, which must finish as well.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(main).resultCode)
        shadowOf(start.language.get()).receiveResult(main.intent, Activity.RESULT_OK, null)
        assertTrue(start.language.get().isFinishing)
    }

    @Test
    fun declinedPermissionShowsToastAndOpensNothing() {
        val language = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        // Setup already starts the next screen, so the queue is emptied and the final null check
        // sees only what the tap started.
        shadowOf(language).clearNextStartedActivities() // the default Chinese start
        language.findViewById<android.view.View>(R.id.imageView).performClick()
        // 100 ms of looper time passes so anything the tap posted has run before the toast is
        // read.
        idleFor(100)
        assertEquals("请授予本应用权限", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(language).nextStartedActivity)
    }
}
