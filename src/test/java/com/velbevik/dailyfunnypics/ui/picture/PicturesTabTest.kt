/*
 * Drives the pictures tab of the main screen while StandInSite serves the pages. It covers the
 * list's rows and images, the category strip, paging through BaseLoadMoreAdapter's loading row,
 * pull to refresh, and the error layout for no network and for a stopped site. Each test launches
 * the app through AppDriver and runs the looper until the adapter has rows. It then reads the
 * screen, or the fragment's mPage and mMenu. The last test calls PicturesPresenterImpl directly,
 * with a view that records what it is handed.
 */
package com.velbevik.dailyfunnypics.ui.picture

import android.app.Activity
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.velbevik.dailyfunnypics.AppDriver
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.base.BaseLoadMoreAdapter
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.base.BaseView
import com.velbevik.dailyfunnypics.model.MediaObject
import com.velbevik.dailyfunnypics.model.PictureMenu
import com.velbevik.dailyfunnypics.site.StandInSite
import com.velbevik.dailyfunnypics.ui.ListMenuAdapter
import com.velbevik.dailyfunnypics.ui.picture.list.PicturesContract
import com.velbevik.dailyfunnypics.ui.picture.list.PicturesFragment
import com.velbevik.dailyfunnypics.ui.picture.list.PicturesPresenterImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PicturesTabTest {
    private var site = StandInSite.start()
    /**
     * Kept in catalogue order, which is the order the list is expected to show.
     */
    private val pictures = StandInSite.catalogue().filter { it.type == "picture" }

    @After
    fun stopSite() = site.stop()

    /**
     * The list shows titles with just the first letter raised, so expected titles go through the
     * same change.
     */
    private fun capital(title: String) = title.replaceFirstChar { it.uppercaseChar() }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.mRcPictures)

    private fun launchLoaded(): Activity {
        val activity = AppDriver.launch().get()
        AppDriver.waitFor("pictures") { (list(activity).adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    @Test
    fun listShowsPictureTitlesAndFullSizeImages() {
        val activity = launchLoaded()
        val rows = AppDriver.rows(list(activity))
        // Each row holds a single text, its title. The rows that fit the 480×800 layout must be
        // the first pictures in catalogue order.
        assertEquals(pictures.take(rows.size).map { listOf(capital(it.title)) }, rows)
        val image = Uri.parse("${Define.BASE_DAILY_HAHA_URL}/images/${pictures[0].slug}.jpg")
        AppDriver.waitFor("the first full-size image") { Fresco.getImagePipeline().isInBitmapMemoryCache(image) }
        // The list loads full-size files, so no picture's "_th" thumbnail may have been requested.
        assertFalse(pictures.any { "/images/${it.slug}_th.jpg" in site.requests })
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.mSwPicture).isRefreshing)
    }

    @Test
    fun categoryStripLoadsThatCategory() {
        val activity = launchLoaded()
        val strip = activity.findViewById<RecyclerView>(R.id.mRcPictureMenu)
        val entries = (strip.adapter as ListMenuAdapter).mData!!
        // The "All Pictures" entry comes first, then one entry per category.
        assertEquals(listOf("All Pictures", "Animals", "People", "Signs"), entries.map { it.titleMenu })
        // Laying out the strip creates its holders; position 3 is "Signs".
        AppDriver.rows(strip)[0]
        strip.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val signs = pictures.filter { it.category == "signs" }.map { capital(it.title) }
        // The list is replaced, not appended to, so its count becomes the number of signs
        // pictures.
        AppDriver.waitFor("signs") { list(activity).adapter!!.itemCount == signs.size }
        assertEquals(signs.first(), AppDriver.rows(list(activity))[0][0])
    }

    @Test
    fun scrollingToTheEndAppendsTheNextPageUntilAnEmptyOne() {
        val activity = launchLoaded()
        val fragment = AppDriver.fragment<PicturesFragment>(activity)
        val adapter = list(activity).adapter!!
        // A large scroll reaches the last row with dy > 0, so BaseLoadMoreAdapter posts the
        // insertion of its loading row. Idling 100 ms runs that post.
        list(activity).scrollBy(0, 100000)
        AppDriver.idle(100)
        // With a first page of PAGE_SIZE pictures, the loading row sits at position PAGE_SIZE, one
        // past the data.
        assertEquals(StandInSite.PAGE_SIZE + 1, adapter.itemCount)
        assertEquals(BaseLoadMoreAdapter.VIEW_TYPE_LOADING, adapter.getItemViewType(StandInSite.PAGE_SIZE))
        AppDriver.waitFor("page 2") { adapter.itemCount == pictures.size }
        // mPage counts the pages loaded so far.
        assertEquals(2, fragment.mPage)
        // page 3 is past the end: the loading row goes and the page steps back
        list(activity).scrollBy(0, 100000)
        // Page 3 must actually be requested before the loading row's removal is checked.
        AppDriver.waitFor("page 3") { "/pictures/page_3.htm" in site.requests }
        AppDriver.waitFor("the loading row to go") { adapter.itemCount == pictures.size }
        assertEquals(2, fragment.mPage)
        // offline, the loading row stays 2 s, then goes with an alert
        AppDriver.setOnline(false)
        // At the bottom, another downward scroll moves nothing, and BaseLoadMoreAdapter only
        // reacts to dy > 0. Stepping up 100 px first makes the next scroll a real downward one.
        list(activity).scrollBy(0, -100)
        AppDriver.idle(100)
        list(activity).scrollBy(0, 100000)
        AppDriver.idle(1000)
        // After 1 s offline the loading row is still there, one past the data. By 2.1 s it has
        // gone, mPage is unchanged and the connect-error alert is showing.
        assertEquals(pictures.size + 1, adapter.itemCount)
        AppDriver.idle(1100)
        assertEquals(pictures.size, adapter.itemCount)
        assertEquals(2, fragment.mPage)
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.error_connect), alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun pullToRefreshReloadsPageOneOfTheCategory() {
        val activity = launchLoaded()
        val fragment = AppDriver.fragment<PicturesFragment>(activity)
        // Category and page are set straight on the fragment. The refresh must load mMenu's
        // category and put mPage back from 2 to 1.
        fragment.mMenu = PictureMenu.Menu("People", "/pictures/people/")
        fragment.mPage = 2
        (fragment as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        val people = pictures.filter { it.category == "people" }
        // The refresh replaces the list with only the people pictures.
        AppDriver.waitFor("people") { list(activity).adapter!!.itemCount == people.size }
        assertEquals(1, fragment.mPage)
        assertTrue("/pictures/people/" in site.requests)
    }

    @Test
    fun offlineShowsConnectErrorAndTryAgainReloads() {
        // The network is taken away before launch, so the error layout shows the connect message;
        // no wait is needed, only 100 ms of looper time.
        AppDriver.setOnline(false)
        val activity = AppDriver.launch().get()
        AppDriver.idle(100)
        val message = activity.findViewById<TextView>(R.id.mErrorMsgListPics)
        assertEquals(activity.getString(R.string.error_connect), message.text.toString())
        AppDriver.setOnline(true)
        activity.findViewById<View>(R.id.mTryAgainListPics).performClick()
        AppDriver.waitFor("pictures") { (list(activity).adapter?.itemCount ?: 0) > 0 }
        // After a good reload, the error layout is hidden and the swipe layout holding the list
        // shows again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.mLnErrorMsgListPics).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mSwPicture).visibility)
    }

    @Test
    fun failedFirstPageShowsServerError() {
        // The site is down before launch, so the first request fails at the server, not at the
        // network check, and the server message shows.
        site.stop()
        val activity = AppDriver.launch().get()
        val message = activity.findViewById<TextView>(R.id.mErrorMsgListPics)
        AppDriver.waitFor("the error") { message.isShown }
        assertEquals(activity.getString(R.string.error_connect_server), message.text.toString())
        // Reassigned so that @After stops the new site.
        site = StandInSite.start()
        activity.findViewById<View>(R.id.mTryAgainListPics).performClick()
        AppDriver.waitFor("pictures") { (list(activity).adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun presenterKeepsOnlyPictureItems() {
        var shown: List<MediaObject>? = null
        val presenter = PicturesPresenterImpl(RuntimeEnvironment.getApplication())
        // Kotlin delegation gives this view NoView's empty loading and error methods; only
        // showPictures and errorServer are written here.
        presenter.attachView(object : PicturesContract.PicturesView, BaseView by NoView {
            override fun showPictures(menus: ArrayList<PictureMenu>?, pictures: ArrayList<MediaObject>, page: Int) {
                shown = pictures
            }

            override fun errorServer(page: Int) {}
        })
        // a search page lists pictures and GIFs together
        presenter.requestPictures(PictureMenu.Menu("dog", "/search/?q=dog"), 1)
        AppDriver.waitFor("the reply") { shown != null }
        val expected = StandInSite.catalogue().filter { it.type == "picture" && "dog" in it.title }
        assertEquals(expected.map { it.link }, shown!!.map { it.linkDetail })
    }

    /**
     * Ignores every BaseView callback, so the presenter can run with no screen behind it.
     */
    private object NoView : BaseView {
        override fun showLoading() {}
        override fun dismissLoading() {}
        override fun showError(message: String?) {}
        override fun showErrorConnect() {}
    }
}
