/*
 * Checks the picture detail screen against the site StandInSite serves. The first picture of the
 * main list is tapped, and AppDriver.next builds DetailPicActivity from the intent that tap
 * started. The screen must show the item's title, its related and popular strips and its full-size
 * image, and a tapped strip entry must reload the screen in place. The expected strips are worked
 * out from StandInSite.catalogue. Error dialogs, and leaving before the page arrives, are driven
 * by taking the network away, stopping the site, or holding back the io scheduler.
 */
package com.velbevik.dailyfunnypics.ui.picture

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.velbevik.dailyfunnypics.AppDriver
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.site.StandInSite
import com.velbevik.dailyfunnypics.ui.picture.detail.DetailPicActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailPicTest {
    private var site = StandInSite.start()
    private val catalogue = StandInSite.catalogue()

    @After
    fun stopSite() {
        site.stop()
        // Removes the io scheduler handler that one test installs, so later tests get the real io
        // scheduler.
        RxJavaPlugins.reset()
    }

    /**
     * Only the first letter is raised, the way TextUtil.setCapitalTitle shows titles: "funny dog"
     * is expected as "Funny dog".
     */
    private fun capital(title: String) = title.replaceFirstChar { it.uppercaseChar() }

    /** Taps the first picture of the list and returns the main screen. */
    private fun tapFirstPicture() = AppDriver.launch().get().also { main ->
        val list = main.findViewById<RecyclerView>(R.id.mRcPictures)
        AppDriver.waitFor("pictures") { (list.adapter?.itemCount ?: 0) > 0 }
        // Before a layout pass, findViewHolderForAdapterPosition finds no holder and returns null,
        // so the list is laid out first.
        AppDriver.rows(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    private fun openFirstPicture() = AppDriver.next(tapFirstPicture(), DetailPicActivity::class.java)

    private fun strip(detail: DetailPicActivity, id: Int) = detail.findViewById<RecyclerView>(id)

    @Test
    fun tappedPictureShowsItsPageWithStripsAndReloadsWithAStripEntry() {
        val detail = openFirstPicture()
        val item = catalogue.first { it.type == "picture" }
        val title = detail.findViewById<TextView>(R.id.mDetailPicTitle)
        assertEquals(capital(item.title), title.text.toString())
        AppDriver.waitFor("the strips") { strip(detail, R.id.mRcRelatedPics).adapter != null }
        // Related entries share the item's type and category, leave out the item itself and keep
        // catalogue order. Popular entries may be of any type and are taken highest views first.
        val related = catalogue.filter { it.type == item.type && it.category == item.category && it != item }.take(StandInSite.STRIP_SIZE)
        val popular = catalogue.filter { it != item }.sortedByDescending { it.views }.take(StandInSite.STRIP_SIZE)
        assertEquals(related.size, strip(detail, R.id.mRcRelatedPics).adapter!!.itemCount)
        assertEquals(capital(related[0].title), AppDriver.rows(strip(detail, R.id.mRcRelatedPics))[0][0])
        assertEquals(capital(popular[0].title), AppDriver.rows(strip(detail, R.id.mRcPopularPics))[0][0])
        // The detail screen requests the full-size file, not the "_th" thumbnail.
        AppDriver.waitFor("the full-size image") { "/images/${item.slug}.jpg" in site.requests }
        AppDriver.waitFor("the image shown") { detail.findViewById<SimpleDraweeView>(R.id.mDetailPic).hierarchy.hasImage() }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.mLnBannerDetailPic).visibility)

        // Tapping a related entry keeps the same activity: the title only changes to that entry's,
        // and its link shows up among the site's requests.
        strip(detail, R.id.mRcRelatedPics).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppDriver.waitFor("the related page") { title.text.toString() == capital(related[0].title) }
        assertTrue(related[0].link in site.requests)
    }

    @Test
    fun errorDialogsOfferTryAgainWhichReloadsTheItem() {
        val main = tapFirstPicture()
        // The network goes only after the main list has loaded, so only the detail screen's own
        // request meets the missing network.
        AppDriver.setOnline(false)
        val detail = AppDriver.next(main, DetailPicActivity::class.java)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(detail.getString(R.string.error_connect), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())

        AppDriver.setOnline(true)
        // Now the network is back but the site is down, so Try again fails at the server and a
        // second dialog appears. The wait compares by identity, so the old dialog never satisfies
        // it.
        site.stop()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.waitFor("the server error") { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog() is AlertDialog }
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(detail.getString(R.string.error_connect_server), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Reassigned so that @After stops this new site.
        site = StandInSite.start()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.waitFor("the page") { detail.findViewById<RecyclerView>(R.id.mRcRelatedPics).adapter != null }
    }

    @Test
    fun leftWhileItsPageLoadsGetsNoStrips() {
        // Work scheduled on a TestScheduler runs only when triggerActions is called.
        val io = TestScheduler()
        val main = tapFirstPicture()
        // The handler is set after the main list has loaded, so only the work the detail screen
        // schedules on Schedulers.io() is held back.
        RxJavaPlugins.setIoSchedulerHandler { io }
        // The activity goes from create to destroy before any of its held io work has run.
        val detail = Robolectric.buildActivity(DetailPicActivity::class.java, shadowOf(main).nextStartedActivity).setup().pause().stop().destroy().get()
        io.triggerActions()
        // Lets anything the released work posts to the main thread run. After that, the strip must
        // still have no adapter.
        AppDriver.idle(500)
        assertNull(strip(detail, R.id.mRcRelatedPics).adapter)
    }
}
