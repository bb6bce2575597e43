// Stand-in for the AdMob SDK's MobileAds (an ad service, not rebuilt here): it keeps no state and
// reaches no network.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationCode: String) {
    }
}
