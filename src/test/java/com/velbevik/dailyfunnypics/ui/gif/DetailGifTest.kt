/*
 * Robolectric tests of the GIF detail screen, reached as a user reaches it: open the GIF tab of
 * the launcher and tap its first row. Each test gets a fresh StandInSite server. A TestScheduler
 * installed as RxJava's io scheduler after the tap can hold the detail page's request, so a test
 * can leave or stop the screen before the result lands. The tests cover a late result after
 * destroy, stopping while the video buffers, play, stop and replay with both strips, and the
 * server error dialog with its retry.
 */
package com.velbevik.dailyfunnypics.ui.gif

import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.velbevik.dailyfunnypics.AppDriver
import com.velbevik.dailyfunnypics.R
import com.velbevik.dailyfunnypics.site.StandInSite
import com.velbevik.dailyfunnypics.ui.gif.detail.DetailGifActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DetailGifTest {
    /**
     * A var because the error test stops this server and starts another, which stopSite must then
     * stop.
     */
    private var site = StandInSite.start()
    /**
     * The tests expect the catalogue's first GIF in row 0 of the tab.
     */
    private val gif = StandInSite.catalogue().first { it.type == "gif" }

    @After
    fun stopSite() {
        site.stop()
        RxJavaPlugins.reset()
    }

    /** Taps the first row of the GIF tab and returns the detail screen it starts, not yet created. */
    private fun tapFirstGif() = AppDriver.launch().get().let { main ->
        main.findViewById<ViewPager>(R.id.mVpMain).currentItem = 1
        val list = main.findViewById<RecyclerView>(R.id.mRcGif)
        AppDriver.waitFor("gifs") { (list.adapter?.itemCount ?: 0) > 0 }
        // Lets the rows lay out and bind, so that row 0 has a view holder to click.
        AppDriver.idle(500)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Built from the Intent the click started but not yet set up, so a caller can change
        // RxJava's hooks before onCreate runs.
        Robolectric.buildActivity(DetailGifActivity::class.java, shadowOf(main).nextStartedActivity)
    }

    /** The detail of the first GIF, set up with its page request held until [io] runs it. */
    private fun heldDetail(io: TestScheduler) = tapFirstGif().also { RxJavaPlugins.setIoSchedulerHandler { io } }.setup()

    @Test
    fun leftWhileItsPageLoadsShowsNothing() {
        val io = TestScheduler()
        // Leaves before the held request runs. Running it afterwards must not reach the destroyed
        // screen, so the title stays empty.
        val controller = heldDetail(io).pause().stop().destroy()
        io.triggerActions()
        AppDriver.idle(500)
        assertEquals("", controller.get().findViewById<TextView>(R.id.mDetailGifTitle).text.toString())
    }

    @Test
    fun stoppedWhileBufferingStaysStopped() {
        val io = TestScheduler()
        val controller = heldDetail(io)
        // The page result is delivered and the video starts loading. The screen is then stopped
        // before buffering can finish.
        io.triggerActions()
        AppDriver.idle(0)
        controller.pause().stop()
        // Real time passes so the player's own thread could finish buffering, then the looper runs
        // whatever it posted. The frame must stay empty and the play button shown.
        Thread.sleep(1000)
        AppDriver.idle(1000)
        assertEquals(0, controller.get().findViewById<FrameLayout>(R.id.mFlDetailGif).childCount)
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.mPlayGifDetail).visibility)
    }

    @Test
    fun tappedGifPlaysItsVideoWithStripsStopsAndPlaysAgain() {
        val controller = tapFirstGif().setup()
        val detail = AppDriver.shown(controller.get())
        val frame = detail.findViewById<FrameLayout>(R.id.mFlDetailGif)
        // The frame's single child is then read as the PlayerView.
        AppDriver.waitFor("the video") { frame.childCount == 1 }
        assertEquals(gif.title.replaceFirstChar { it.uppercaseChar() }, detail.findViewById<TextView>(R.id.mDetailGifTitle).text.toString())
        // The clip without the _th suffix, unlike the list rows, was fetched from the site.
        assertTrue("/images/${gif.slug}.mp4" in site.requests)
        val player = (frame.getChildAt(0) as PlayerView).player!!
        // Playing, or set to play once ready, both pass.
        assertTrue(player.isPlaying || player.playWhenReady)
        assertEquals(StandInSite.STRIP_SIZE, detail.findViewById<RecyclerView>(R.id.mRcPopularGifs).adapter!!.itemCount)
        assertTrue(detail.findViewById<RecyclerView>(R.id.mRcMoreGifs).adapter!!.itemCount > 0)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.mLnBannerDetailGif).visibility)

        // Stopping takes the player view out of the frame and shows the play button. Resuming
        // alone does not bring the video back; the button tap does.
        controller.pause().stop()
        assertEquals(0, frame.childCount)
        val play = detail.findViewById<View>(R.id.mPlayGifDetail)
        assertEquals(View.VISIBLE, play.visibility)
        controller.start().resume()
        play.performClick()
        AppDriver.waitFor("the video again") { frame.childCount == 1 }
        controller.pause().stop().destroy()
        // After destroy the same player object reports idle.
        assertEquals(com.google.android.exoplayer2.Player.STATE_IDLE, player.playbackState)
    }

    @Test
    fun failedPageShowsServerErrorWithTryAgain() {
        val controller = tapFirstGif()
        // The server goes away after the tap but before setup, so the detail page request fails.
        site.stop()
        val detail = AppDriver.shown(controller.setup().get())
        AppDriver.waitFor("the error") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(detail.getString(R.string.error_connect_server), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // A new server on which the retry succeeds, kept in site so that stopSite stops it.
        site = StandInSite.start()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Try again reloads the page, and the video then plays in the frame.
        AppDriver.waitFor("the video") { detail.findViewById<FrameLayout>(R.id.mFlDetailGif).childCount == 1 }
    }
}
