// Stand-in for the AdMob SDK's AdRequest (an ad service, not rebuilt here): a request carries
// nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
