package com.velbevik.dailyfunnypics.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectUtil {
    companion object {
        /**
         * True when the device has an active network that is connected; false without a context.
         */
        fun isConnected(context: Context?): Boolean {
            val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            val info = manager?.activeNetworkInfo
            return info != null && info.isConnected
        }
    }
}
