/*
 * Drives search while StandInSite serves the results. The query is typed into the
 * MaterialSearchView that a toolbar's search action opens, then submitted the way the keyboard's
 * search key submits it. From the main screen this starts SearchActivity; from SearchActivity's
 * own toolbar it reloads the same screen. Expected results come from matching the query words
 * against the catalogue titles. The grid, its paging requests, its error messages and the detail
 * screen of a tapped result are all checked against them.
 */
package com.velbevik.dailyfunnypics.ui.search

import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.velbevik.dailyfunnypics.AppDriver
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.site.StandInSite
import com.velbevik.dailyfunnypics.ui.gif.detail.DetailGifActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * A val, since no test here restarts the site.
     */
    private val site = StandInSite.start()
    private val catalogue = StandInSite.catalogue()

    @After
    fun stopSite() = site.stop()

    /**
     * Every space-separated word must occur in the title exactly as written, case included.
     * Catalogue order is kept, which is the order the grid is expected to show.
     */
    private fun matches(words: String) = catalogue.filter { item -> words.split(" ").all { it in item.title } }

    /** Opens the search view from the toolbar's action and submits [words]. */
    private fun search(activity: Activity, toolbar: Int, searchView: Int, words: String) {
        AppDriver.idle(100)
        activity.findViewById<Toolbar>(toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        val view = activity.findViewById<MaterialSearchView>(searchView)
        assertEquals(View.VISIBLE, view.visibility)
        // Relies on the search view's first child being its text field.
        val text = view.getChildAt(0) as EditText
        text.setText(words)
        // Makes the same call the keyboard's search key makes, which submits the query.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun searchFromMain(words: String): SearchActivity {
        val main = AppDriver.launch().get()
        search(main, R.id.mToolBarMain, R.id.mSearchViewMain, words)
        return AppDriver.next(main, SearchActivity::class.java)
    }

    private fun grid(activity: Activity) = activity.findViewById<RecyclerView>(R.id.mRcSearch)

    @Test
    fun typedWordsShowMatchingItemsInTwoColumns() {
        val activity = searchFromMain("funny dog")
        val expected = matches("funny dog")
        // More than one match, so the grid's order is checked, not just a single cell.
        assertTrue(expected.size > 1)
        assertEquals("funny dog", activity.supportActionBar!!.title)
        AppDriver.waitFor("results") { (grid(activity).adapter?.itemCount ?: 0) > 0 }
        // The grid has two columns. AppDriver.rows gives one entry per cell, each holding the
        // item's capitalised title.
        assertEquals(2, (grid(activity).layoutManager as GridLayoutManager).spanCount)
        assertEquals(expected.map { listOf(it.title.replaceFirstChar { c -> c.uppercaseChar() }) }, AppDriver.rows(grid(activity)).take(expected.size))
        val image = grid(activity).getChildAt(0).findViewById<ImageView>(R.id.mImgSearch)
        // Grid cells load the "_th" thumbnail, unlike the pictures list. The wait also needs the
        // ImageView to hold a drawable.
        AppDriver.waitFor("the first image") { "/images/${expected[0].slug}_th.jpg" in site.requests && image.drawable != null }
        // the results fit on the screen: nothing was scrolled, so no page 2
        assertTrue(site.requests.none { "page=2" in it })
    }

    @Test
    fun newQueryPagesAndNoMatchOrNoNetworkShowErrors() {
        val activity = searchFromMain("funny dog")
        AppDriver.waitFor("results") { (grid(activity).adapter?.itemCount ?: 0) > 0 }
        // The second search comes from the search screen's own toolbar, so it stays in the same
        // activity.
        search(activity, R.id.mToolBarSearch, R.id.mSearchViewSearch, "a")
        val expected = matches("a")
        // "a" matches more than one page, so the first reply fills exactly PAGE_SIZE cells.
        AppDriver.waitFor("page 1") { grid(activity).adapter?.itemCount == StandInSite.PAGE_SIZE }
        grid(activity).scrollBy(0, 100000)
        AppDriver.waitFor("page 2") { grid(activity).adapter?.itemCount == expected.size }
        AppDriver.idle(1000)
        // After a second of idling, page 2 must have been requested just once and the count must
        // be unchanged.
        assertEquals(1, site.requests.count { it == "/search/?q=a&page=2" })
        assertEquals(expected.size, grid(activity).adapter!!.itemCount)

        search(activity, R.id.mToolBarSearch, R.id.mSearchViewSearch, "zebra")
        val message = activity.findViewById<TextView>(R.id.mErrorMsgSearch)
        // "zebra" matches nothing, so the grid hides and the message says there is no result.
        AppDriver.waitFor("no result") { message.isShown }
        assertEquals(activity.getString(R.string.search_no_result), message.text.toString())
        assertEquals(View.GONE, grid(activity).visibility)
        AppDriver.setOnline(false)
        activity.findViewById<View>(R.id.mTryAgainSearch).performClick()
        // With the network gone, Try again shows the connect error at once, with no looper time in
        // between.
        assertEquals(activity.getString(R.string.error_connect), message.text.toString())
    }

    @Test
    fun tappedResultOpensItsDetail() {
        val activity = searchFromMain("funny dog")
        AppDriver.waitFor("results") { (grid(activity).adapter?.itemCount ?: 0) > 0 }
        AppDriver.rows(grid(activity))
        grid(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first "funny dog" match opens DetailGifActivity.
        val detail = AppDriver.next(activity, DetailGifActivity::class.java)
        val item = matches("funny dog")[0]
        // Its page is shown once the picture view of the GIF detail screen turns visible. The
        // title and the item's link are then checked.
        AppDriver.waitFor("the picture page") { detail.findViewById<View>(R.id.mDetailPicInGif).visibility == View.VISIBLE }
        assertEquals(item.title.replaceFirstChar { it.uppercaseChar() }, detail.findViewById<TextView>(R.id.mDetailGifTitle).text.toString())
        assertTrue(item.link in site.requests)
    }
}
