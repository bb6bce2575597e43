package com.velbevik.dailyfunnypics.service.core

import com.velbevik.dailyfunnypics.base.Define
import com.velbevik.dailyfunnypics.service.ContentService
import pl.droidsonroids.retrofit2.JspoonConverterFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class ApiContent {
    private var mService: ContentService? = null

    /**
     * Builds the Retrofit client on the site's host: pages are parsed with the jspoon selectors of
     * the response classes and delivered as RxJava 2 Singles.
     */
    fun init() {
        val retrofit = Retrofit.Builder()
                .baseUrl(Define.BASE_DAILY_HAHA_URL)
                .addConverterFactory(JspoonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        mService = retrofit.create(ContentService::class.java)
    }

    companion object {
        private var sInstance: ApiContent? = null

        @Synchronized
        fun getInstance(): ApiContent {
            if (sInstance == null) {
                sInstance = ApiContent()
            }
            return sInstance as ApiContent
        }

        fun getService(): ContentService = getInstance().mService!!
    }
}
