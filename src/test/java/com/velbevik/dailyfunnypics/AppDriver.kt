package com.velbevik.dailyfunnypics

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.app.FragmentActivity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.util.concurrent.TimeUnit

/** Drives the app as a user would under Robolectric: launch, wait for the site, read the screen. */
object AppDriver {

    /** Starts the activity the manifest names as launcher. */
    fun launch(): ActivityController<Activity> {
        // An error that RxJava cannot deliver ends the app on a phone, and fails the test here
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
        addVideoDecoder()
        // Fresco and Glide are singletons that outlive a test: start each with empty caches
        Fresco.getImagePipeline().clearCaches()
        Glide.tearDown()
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().also { shown(it.get()) }
    }

    /**
     * Lists an H.264 decoder, as a phone has, so that ExoPlayer selects and plays the video track
     * of the site's clips; Robolectric lists none. Its frames stay empty: nothing is decoded here.
     */
    private fun addVideoDecoder() {
        val level = MediaCodecInfo.CodecProfileLevel()
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("robolectric.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(arrayOf(level))
                        .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        ShadowMediaCodec.addDecoder("robolectric.avc.decoder", ShadowMediaCodec.CodecConfig(1 shl 16, 1 shl 16) { _, _ -> })
    }

    /**
     * Tells the window it is on screen, as a phone does once it shows it; Robolectric leaves that
     * out, and Fresco only loads the images of a visible window.
     */
    fun <T : Activity> shown(activity: T): T {
        val root = activity.window.decorView.parent
        root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, true)
        return activity
    }

    /** Runs the main looper, 50 ms of its clock at a time, until [done] holds or 15 s have passed. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        }
    }

    fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

    /** The texts of every shown TextView under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lays out [list] and returns the texts of each row it shows. */
    fun rows(list: RecyclerView): List<List<String>> {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    private val manager get() = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var network: NetworkInfo? = null

    /** Takes the active network away, or gives it back. */
    fun setOnline(online: Boolean) {
        if (!online) network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(if (online) network else null)
    }

    /** The fragment of the given class that the activity shows. */
    inline fun <reified T> fragment(activity: Activity): T =
            (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** The activity [activity] started last, built and resumed. */
    fun <T : Activity> next(activity: Activity, type: Class<T>): T {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return shown(Robolectric.buildActivity(type, intent).setup().get())
    }
}
