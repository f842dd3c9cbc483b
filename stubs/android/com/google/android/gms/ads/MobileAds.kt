// Stand-in for Google Mobile Ads (play-services-ads, not served by any registry): the part that
// AdmobAds uses. No ad is ever requested from a network and none ever fills: the banner stays an
// empty view and the interstitial reports ERROR_CODE_NO_FILL to its listener.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdSize private constructor() {
    companion object {
        @JvmField
        val BANNER = AdSize()

        @JvmField
        val MEDIUM_RECTANGLE = AdSize()
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}

open class AdListener {
    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(errorCode: Int) {
    }
}

class AdView(context: Context) : View(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null

    fun loadAd(adRequest: AdRequest) {
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null

    fun loadAd(adRequest: AdRequest) {
        adListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
    }

    fun show() {
    }
}
