// Stand-in for the AdMob SDK's AdListener (an ad service, not rebuilt here).
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {
    }

    open fun onAdLoaded() {
    }
}
