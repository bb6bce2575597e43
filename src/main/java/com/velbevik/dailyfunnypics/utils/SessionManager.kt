/*
 * A lazily created, process-wide singleton that holds the Context given to init. getInstance is
 * synchronized, so concurrent first calls still share one instance. Until init runs, the context
 * stays null.
 */
package com.velbevik.dailyfunnypics.utils

import android.content.Context

class SessionManager {
    private var mContext: Context? = null

    /**
     * Keeps the application context that BaseApp hands in.
     */
    fun init(context: Context) {
        mContext = context
    }

    companion object {
        private var sInstance: SessionManager? = null

        @Synchronized
        fun getInstance(): SessionManager {
            if (sInstance == null) {
                sInstance = SessionManager()
            }
            return sInstance as SessionManager
        }
    }
}
