/*
 * Tests the hall screens. The home link opens ExhibitionActivity with five halls, and a row opens
 * ExhibitionDetailActivity. There the banner dots follow the pager, and the exhibit grid starts
 * DetailActivity with the exhibit id and from set to first. The other tests build the detail
 * directly by id, to fold and unfold the description and to read the server's error toast.
 */
package com.calvonex.smart

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.calvonex.basic.widget.ExpandTextView
import com.calvonex.smart.HallViews.pager
import com.calvonex.smart.HallViews.row
import com.calvonex.smart.HallViews.selectedDots
import com.calvonex.smart.HallViews.startedFromApp
import com.calvonex.smart.module.map.ui.DetailActivity
import com.calvonex.smart.module.search.R
import com.calvonex.smart.module.search.bean.ExhibitBean
import com.calvonex.smart.module.search.bean.ExhibitionBean
import com.calvonex.smart.module.search.ui.ExhibitionActivity
import com.calvonex.smart.module.search.ui.ExhibitionDetailActivity
import com.calvonex.smart.module.search.ui.HomeFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExhibitionTest : AppTest() {

    @Suppress("UNCHECKED_CAST")
    private fun <T> data(list: RecyclerView) = (list.adapter as BaseQuickAdapter<T, *>).data

    private fun detail(id: Int): ExhibitionDetailActivity {
        Api.server
        // The id travels in the exhibitionId extra, and setup runs the activity up to resumed.
        val intent = Intent(RuntimeEnvironment.getApplication(), ExhibitionDetailActivity::class.java).putExtra("exhibitionId", id)
        return Robolectric.buildActivity(ExhibitionDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun allHallsListToDetailWithBannerTextsAndExhibitGrid() {
        val main = AppStart().run()
        main.supportFragmentManager.findFragmentByTag(HomeFragment::class.java.name)!!.view!!
            .findViewById<View>(R.id.tvAllHall).performClick()
        val list = next(main, ExhibitionActivity::class.java).get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Halls load asynchronously, so the looper runs until all five rows are in the adapter.
        idleUntil { data<ExhibitionBean>(rows).size == 5 }
        assertEquals(listOf(1, 2, 3, 4, 5), data<ExhibitionBean>(rows).map { it.exhibition_id })
        assertTrue(texts(list.window.decorView).containsAll(listOf("Exhibitions", "展厅名称：Ancient Bronzes", "展厅位置：1F East Hall")))

        // The row at index 2 is exhibition 3 in the list above.
        row(rows, 2).performClick()
        val detail = next(list, ExhibitionDetailActivity::class.java).get()
        idleUntil { detail.findViewById<TextView>(R.id.tvName).text == "Ba and Chu Culture" }
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Exhibition Details", "Permanent exhibition", "3F Central Hall")))
        assertTrue(texts(detail.window.decorView).any { it.contains("The Ba people of the mountains") })
        val dots = detail.findViewById<LinearLayout>(R.id.mDotsLl)
        assertEquals(4, pager(detail.findViewById(R.id.imgBanner)).adapter!!.count)
        assertEquals(4, dots.childCount)
        // There is one dot per banner page, and only the current page's dot is selected; it moves
        // to index 3 with the pager.
        assertEquals(listOf(0), selectedDots(dots))
        pager(detail.findViewById(R.id.imgBanner)).currentItem = 3
        assertEquals(listOf(3), selectedDots(dots))

        val grid = detail.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf(9, 10, 11, 12), data<ExhibitBean>(grid).map { it.exhibit_id })
        // Grid row 1 is exhibit 10, and tapping it starts DetailActivity with that id.
        row(grid, 1).performClick()
        val exhibit = startedFromApp()
        assertEquals(DetailActivity::class.java.name, exhibit.component!!.className)
        assertEquals(10, exhibit.getIntExtra("EXHIBIT_ID", 0))
        assertEquals("first", exhibit.getStringExtra("from"))

        detail.findViewById<View>(com.calvonex.basic.R.id.iv_left).performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun descriptionUnfoldsAndFoldsOnItsHint() {
        val detail = detail(1)
        idleUntil { detail.findViewById<TextView>(R.id.tvName).text == "Ancient Bronzes" }
        val expand = detail.findViewById<ExpandTextView>(R.id.etv)
        // Robolectric's text layout breaks lines only at newlines.
        expand.setContent((1..8).joinToString("\n") { "Line $it" })
        idleFor(100)
        val content = expand.getChildAt(0)
        val hint = expand.getChildAt(1) as TextView
        // The folded height is kept to check that it grows and then comes back exactly.
        val folded = content.layoutParams.height
        assertEquals("Show more", hint.text)

        hint.performClick()
        // 600 ms of looper time passes before the height and hint are read.
        idleFor(600)
        assertTrue(content.layoutParams.height > folded)
        assertEquals("Show less", hint.text)

        hint.performClick()
        idleFor(600)
        assertEquals(folded, content.layoutParams.height)
        assertEquals("Show more", hint.text)
    }

    @Test
    fun unknownExhibitionShowsTheServersMessage() {
        detail(7)
        // The toast text is the server's answer for id 7.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Exhibition 7 not found" }
    }
}
