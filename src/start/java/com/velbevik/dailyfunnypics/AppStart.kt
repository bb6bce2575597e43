package com.velbevik.dailyfunnypics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.site.StandInSite
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start here (not a test: run by name, see README): the stand-in site on a free
 * loopback port, then the manifest's launcher activity with the real BaseApp under Robolectric.
 * Prints what the screen shows and, once the first picture has loaded, writes
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val site = StandInSite.start()
        val activity = AppDriver.launch().get()
        val tabs = activity.findViewById<TabLayout>(R.id.mTabMain)
        val pictures = activity.findViewById<RecyclerView>(R.id.mRcPictures)
        AppDriver.waitFor("the first page of pictures") { (pictures.adapter?.itemCount ?: 0) > 0 }
        val first = StandInSite.catalogue().first { it.type == "picture" }
        val image = Uri.parse("${Define.BASE_DAILY_HAHA_URL}/images/${first.slug}.jpg")
        AppDriver.waitFor("the first picture") { Fresco.getImagePipeline().isInBitmapMemoryCache(image) }
        AppDriver.idle(1000)
        println("Tabs: " + (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        AppDriver.rows(pictures).forEach { println("Picture row: " + it.joinToString(" | ")) }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // Fresco fades a picture in from its first draw: draw, let the fade run, draw again
        screen.draw(Canvas(bitmap))
        AppDriver.idle(500)
        screen.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
        site.stop()
    }
}
