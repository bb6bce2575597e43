/*
 * Robolectric tests of the launcher against a StandInSite server started for each test instance.
 * One test checks the tabs and the first page of pictures as the rows show them. The other leaves
 * before the network work runs and expects nothing to fail. After each test the site stops and
 * RxJava's hooks are reset, so a swapped io scheduler does not reach the next test.
 */
package com.velbevik.dailyfunnypics

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import com.velbevik.dailyfunnypics.site.StandInSite
import org.junit.After
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val site = StandInSite.start()

    @After
    fun stopSite() {
        site.stop()
        RxJavaPlugins.reset()
    }

    @Test
    fun launcherShowsTabsAndFirstPictures() {
        val app = RuntimeEnvironment.getApplication()
        // The application object is its own singleton accessor.
        assertSame(app, (app as BaseApp).getInstance())
        val activity = AppDriver.launch().get()
        assertTrue(activity is MainActivity)
        val tabs = activity.findViewById<TabLayout>(R.id.mTabMain)
        assertEquals(listOf("PICTURES", "GIF"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val pictures = activity.findViewById<RecyclerView>(R.id.mRcPictures)
        AppDriver.waitFor("pictures") { (pictures.adapter?.itemCount ?: 0) > 0 }
        // The first letter is upper-cased the way the rows show titles.
        val expected = StandInSite.catalogue().filter { it.type == "picture" }.take(StandInSite.PAGE_SIZE)
                .map { it.title.replaceFirstChar { c -> c.uppercaseChar() } }
        assertEquals(StandInSite.PAGE_SIZE, pictures.adapter!!.itemCount)
        assertEquals(expected.take(2), AppDriver.rows(pictures).take(2).map { it.first() })
    }

    @Test
    fun leavingBeforeTheListsLoadIsQuiet() {
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        // The io scheduler holds the page requests until after destroy. Running them then, plus
        // the main looper, passes only if no late result throws, since AppDriver rethrows uncaught
        // errors.
        AppDriver.launch().pause().stop().destroy()
        io.triggerActions()
        AppDriver.idle(500)
    }
}
