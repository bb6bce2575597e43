/*
 * Robolectric tests of the launcher's GIF tab against a StandInSite server. They cover the list's
 * data, titles, previews and category strip. They cover playback of the row at rest, its pause on
 * tap and its stop when the screen goes, and which row findPlayPosition picks. They cover the
 * offline error with try again, paging and refresh, and leaving during an offline load more.
 * openGifTab switches the ViewPager to page 1, then waits for the first page and half a second of
 * looper time before a test reads rows.
 */
package com.velbevik.dailyfunnypics.ui.gif

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.velbevik.dailyfunnypics.AppDriver
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.site.StandInSite
import com.velbevik.dailyfunnypics.ui.ListMenuAdapter
import com.velbevik.dailyfunnypics.ui.gif.detail.DetailGifActivity
import com.velbevik.dailyfunnypics.wiget.ExoPlayerRecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GifTabTest {
    private val site = StandInSite.start()
    /**
     * The tests expect the list in catalogue order: the first PAGE_SIZE entries form page one, and
     * two pages hold them all.
     */
    private val gifs = StandInSite.catalogue().filter { it.type == "gif" }

    @After
    fun stopSite() = site.stop()

    private fun list(activity: Activity) = activity.findViewById<ExoPlayerRecyclerView>(R.id.mRcGif)

    private fun openGifTab() = AppDriver.launch().also { controller ->
        controller.get().findViewById<ViewPager>(R.id.mVpMain).currentItem = 1
        AppDriver.waitFor("gifs") { (list(controller.get()).adapter?.itemCount ?: 0) > 0 }
        AppDriver.idle(500)
    }

    /**
     * In a row's media frame, child 0 is the preview; the player view, once added, is child 1.
     */
    private fun frame(activity: Activity, position: Int) =
            list(activity).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<FrameLayout>(R.id.mFlMediaGif)

    @Test
    fun listShowsTitlesPreviewsMp4VideosAndAllGifsStrip() {
        val activity = openGifTab().get()
        val adapter = list(activity).adapter as GifAdapter
        // Row videos are the _th.mp4 clips on the site's fixed host.
        assertEquals(gifs.take(StandInSite.PAGE_SIZE).map { "http://www.dailyhaha.com/images/${it.slug}_th.mp4" },
                adapter.mData!!.map { it.videoUrl })
        assertEquals(gifs.take(StandInSite.PAGE_SIZE).map { it.title.replaceFirstChar { c -> c.uppercaseChar() } }, adapter.mData!!.map { it.title })
        assertEquals(gifs[0].title.replaceFirstChar { it.uppercaseChar() }, AppDriver.rows(list(activity))[0][0])
        val preview = list(activity).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.mThumbnailGif)
        // Waits for both the preview request on the server and the image landing in the row.
        AppDriver.waitFor("the preview") { "/images/${gifs[0].slug}_th.jpg" in site.requests && preview.drawable != null }
        val strip = activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.mRcGifMenu).adapter as ListMenuAdapter
        assertEquals(listOf("All Gifs", "Animals", "Fails", "Sports"), strip.mData!!.map { it.titleMenu })
    }

    @Test
    fun rowAtRestPlaysPausesOnTapAndStopsWhenLeft() {
        val controller = openGifTab()
        val activity = controller.get()
        // A one-pixel smooth scroll ends in SCROLL_STATE_IDLE, which is what makes the list pick
        // and play a row; layout alone plays nothing.
        list(activity).smoothScrollBy(0, 1)
        // Two children means the READY callback has put the player view beside the preview.
        AppDriver.waitFor("the video in row 0") { frame(activity, 0).childCount == 2 }
        val player = (frame(activity, 0).getChildAt(1) as PlayerView).player!!
        assertTrue("/images/${gifs[0].slug}_th.mp4" in site.requests)
        assertEquals(View.GONE, frame(activity, 0).getChildAt(0).visibility)
        assertTrue(player.playWhenReady)

        // The tap pauses the shared player, and the detail screen it starts must be
        // DetailGifActivity.
        list(activity).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertFalse(player.playWhenReady)
        AppDriver.next(activity, DetailGifActivity::class.java)

        // Stopping the screen takes the player view out, which leaves only the preview.
        controller.pause().stop()
        assertEquals(1, frame(activity, 0).childCount)
        controller.destroy()
        // Destroy leaves the player idle with no error.
        assertNull(player.playerError)
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun playsTheRowMostInView() {
        val rows = list(openGifTab().get())
        // Row 0 wins at rest. Scrolling by three quarters of a row leaves row 0 a quarter in view
        // while row 1 shows more, so row 1 wins.
        assertEquals(0, rows.findPlayPosition())
        rows.scrollBy(0, rows.getChildAt(0).height * 3 / 4)
        assertEquals(1, rows.findPlayPosition())
    }

    @Test
    fun offlineErrorTryAgainPagingAndRefresh() {
        // Offline before launch, so the first load fails with the connection message.
        AppDriver.setOnline(false)
        val activity = AppDriver.launch().get()
        AppDriver.idle(100)
        assertEquals(activity.getString(R.string.error_connect), activity.findViewById<TextView>(R.id.mErrorMsgListGifs).text.toString())
        AppDriver.setOnline(true)
        activity.findViewById<View>(R.id.mTryAgainListGifs).performClick()
        activity.findViewById<ViewPager>(R.id.mVpMain).currentItem = 1
        val adapter = list(activity).also { AppDriver.waitFor("gifs") { (it.adapter?.itemCount ?: 0) > 0 } }.adapter!!
        // Scrolls far past the end so that the last row shows and load more asks for page 2.
        list(activity).scrollBy(0, 100000)
        AppDriver.waitFor("page 2") { adapter.itemCount == gifs.size }
        val fragment = AppDriver.fragment<GifFragment>(activity)
        // mPage counts the pages loaded; refresh sets it back to 1 and the list back to one page.
        assertEquals(2, fragment.mPage)
        fragment.onRefresh()
        AppDriver.waitFor("page 1 again") { adapter.itemCount == StandInSite.PAGE_SIZE }
        assertEquals(1, fragment.mPage)
    }

    @Test
    fun leavingDuringOfflineLoadMoreIsQuiet() {
        val controller = openGifTab()
        AppDriver.setOnline(false)
        // Load more fails while offline. Destroying right after, then running 2.5 s of looper
        // time, passes only if the late failure throws nowhere.
        list(controller.get()).scrollBy(0, 100000)
        AppDriver.idle(100)
        controller.pause().stop().destroy()
        AppDriver.idle(2500)
    }
}
