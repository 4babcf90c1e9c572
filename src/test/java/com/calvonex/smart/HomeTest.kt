/*
 * Checks the Home tab: the banner, hall and exhibit lists filled from the data, the error page
 * while offline, and the links to web pages, map apps and the featured list. HallViews holds view
 * helpers also used by ExhibitionTest; HomeTest adds v and data, which look up views and adapter
 * items inside the Home fragment's view. Each test must call startHome before using v or data,
 * since both read the lateinit home.
 */
package com.calvonex.smart

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ViewAnimator
import com.calvonex.smart.HallViews.pager
import com.calvonex.smart.HallViews.row
import com.calvonex.smart.HallViews.selectedDots
import com.calvonex.smart.HallViews.startedFromApp
import com.calvonex.smart.module.main.ui.MainActivity
import com.calvonex.smart.module.map.ui.DetailActivity
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitBean
import com.calvonex.smart.module.search.bean.ThemeBean
import com.calvonex.smart.module.search.ui.ExhibitionDetailActivity
import com.calvonex.smart.module.search.ui.HomeFragment
import com.calvonex.smart.module.search.ui.HomeWebActivity
import com.calvonex.smart.module.search.ui.JPActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Views of the Home tab and the exhibition screens, shared with ExhibitionTest. */
object HallViews {
    /** Indexes of the dots drawn selected. */
    fun selectedDots(dots: LinearLayout) = (0 until dots.childCount).filter {
        shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.shape_banner_home_selected
    }

    /**
     * The banner's first child is taken as its ViewPager.
     */
    fun pager(banner: ViewGroup) = banner.getChildAt(0) as ViewPager

    /**
     * Scrolls first, because a RecyclerView only has a holder for laid-out positions; the !! fails
     * the test if the row is still missing after 100 ms of idling.
     */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idleFor(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Reads starts made through the application rather than an activity; exhibit rows start their
     * detail page this way, hall rows through MainActivity.
     */
    fun startedFromApp(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class HomeTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var home: HomeFragment

    private fun <T : View> v(id: Int): T = home.view!!.findViewById(id)

    /**
     * The cast is unchecked: T must match the adapter's item type or reading an item fails with
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> data(id: Int) = (v<RecyclerView>(id).adapter as BaseQuickAdapter<T, *>).data

    private fun startHome() {
        main = AppStart().run()
        home = main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name) as HomeFragment
    }

    @Test
    fun bannerHallsAndExhibitsFromTheDataOpenTheirDetails() {
        startHome()
        idleUntil { data<ThemeBean>(R.id.rvHall).size == 3 }
        assertEquals(listOf(1, 2, 3), data<ThemeBean>(R.id.rvHall).map { it.exhibition_id })
        assertEquals(listOf(1, 2, 5, 8, 9, 13), data<ExhibitBean>(R.id.rvEx).map { it.exhibit_id })
        assertTrue(texts(home.view!!).containsAll(listOf("Hall: Ancient Bronzes", "Location: 1F East Hall", "Bronze Ding Tripod")))

        val dots = v<LinearLayout>(R.id.mDotsLl)
        // One banner page and one dot per hall: three of each, with the first dot selected, and
        // moving the pager to page 2 moves the selection with it.
        assertEquals(3, pager(v(R.id.banner)).adapter!!.count)
        assertEquals(3, dots.childCount)
        assertEquals(listOf(0), selectedDots(dots))
        pager(v(R.id.banner)).currentItem = 2
        assertEquals(listOf(2), selectedDots(dots))

        // Row 1 of the hall list is the second hall, so the extra is its id 2; row 2 of the
        // exhibit list is the third exhibit, id 5, and its detail page also gets from set to
        // first.
        row(v(R.id.rvHall), 1).performClick()
        val hall = shadowOf(main).nextStartedActivity
        assertEquals(ExhibitionDetailActivity::class.java.name, hall.component!!.className)
        assertEquals(2, hall.getIntExtra("exhibitionId", 0))

        row(v(R.id.rvEx), 2).performClick()
        val exhibit = startedFromApp()
        assertEquals(DetailActivity::class.java.name, exhibit.component!!.className)
        assertEquals(5, exhibit.getIntExtra("EXHIBIT_ID", 0))
        assertEquals("first", exhibit.getStringExtra("from"))
    }

    @Test
    fun offlineShowsErrorPageAndRefreshLoadsOnceOnline() {
        // Keeps the current network info so it can be restored after starting the app with no
        // active network.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        startHome()
        idleFor(100)
        val pages = v<ViewAnimator>(R.id.vaHome)
        // Child 1 of the animator is the error page.
        assertEquals(1, pages.displayedChild)
        // Clears earlier toasts so the next assertion sees only the refresh's toast.
        ShadowToast.reset()
        v<View>(R.id.tvRefresh).performClick()
        assertEquals(main.getString(R.string.common_net_error_p), ShadowToast.getTextOfLatestToast())
        assertEquals(1, pages.displayedChild)

        // With the network back, a refresh loads the data, switches to the content page and builds
        // one dot per hall.
        shadowOf(connectivity).setActiveNetworkInfo(online)
        v<View>(R.id.tvRefresh).performClick()
        idleUntil { data<ThemeBean>(R.id.rvHall).size == 3 }
        assertEquals(0, pages.displayedChild)
        assertEquals(3, v<LinearLayout>(R.id.mDotsLl).childCount)
    }

    @Test
    fun linksOpenWebPageMapChooserOrWebMapAndExhibits() {
        startHome()
        v<View>(R.id.tvMuseum).performClick()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(HomeWebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra(HomeWebActivity.URL)!!.endsWith("museumintro?l=1"))

        // With no map app installed, the traffic link opens a web map.
        v<View>(R.id.tvTraffic).performClick()
        assertEquals("api.map.baidu.com", shadowOf(main).nextStartedActivity.data!!.host)

        // Once that package is installed, the chooser dialog shows only its second option, which
        // opens a qqmap URI and dismisses the dialog.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.map" })
        v<View>(R.id.tvTraffic).performClick()
        idleFor(100)
        val dialog = main.supportFragmentManager.findFragmentByTag("NiceDialog") as DialogFragment
        val shown = listOf(R.id.t1, R.id.t2, R.id.t3).map { dialog.view!!.findViewById<View>(it).visibility == View.VISIBLE }
        assertEquals(listOf(false, true, false), shown)
        dialog.view!!.findViewById<View>(R.id.t2).performClick()
        assertEquals("qqmap", shadowOf(main).nextStartedActivity.data!!.scheme)
        idleFor(100)
        assertTrue(main.supportFragmentManager.findFragmentByTag("NiceDialog") == null)

        v<View>(R.id.tvAllex).performClick()
        assertEquals(JPActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
