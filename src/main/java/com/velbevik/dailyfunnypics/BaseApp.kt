/*
 * Sets up process-wide libraries once, before any screen runs: MultiDex, the Fresco image
 * pipeline, the ApiContent singleton, AdMob with the id from string resources, and then the
 * SessionManager singleton with the application context.
 */
package com.velbevik.dailyfunnypics

import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.util.Log
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.MobileAds
import com.velbevik.dailyfunnypics.service.core.ApiContent
import com.velbevik.dailyfunnypics.utils.SessionManager

class BaseApp : MultiDexApplication() {

    private var sInstance: BaseApp? = null
    private val TAG = BaseApp::class.java.simpleName

    /**
     * Returns this object, since sInstance is a per-instance field that is set to this on the
     * first call.
     */
    @Synchronized
    fun getInstance(): BaseApp {
        if (sInstance == null) {
            sInstance = this
        }
        return sInstance as BaseApp
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate: ")
        MultiDex.install(applicationContext)
        Fresco.initialize(this)
        ApiContent.getInstance().init()
        // init AdMob
        MobileAds.initialize(applicationContext, getString(R.string.app_admod_id))
        SessionManager.getInstance().init(applicationContext)
    }
}
