/*
 * Sets up the app's ads in one call: a banner added to a given layout, and an interstitial that
 * shows itself once it has loaded.
 */
package com.elrenia.weatheralerts.utils

import android.content.Context
import android.widget.LinearLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.elrenia.weatheralerts.R

class AdmobAds {
    companion object {
        /**
         * Adds a banner of adSize to the layout and loads it; the interstitial is shown as soon as
         * it has loaded.
         */
        fun setupBannerAndInterstitialAd(layout: LinearLayout, adSize: AdSize, mContext: Context) {
            // The banner's size and unit id are set before loadAd, since an AdView needs both
            // before it can request an ad.
            val adView = AdView(mContext)
            adView.adSize = adSize
            adView.adUnitId = mContext.getString(R.string.banner_ad_unit_id)
            layout.addView(adView)
            adView.loadAd(AdRequest.Builder().build())

            val interstitialAd = InterstitialAd(mContext)
            interstitialAd.adUnitId = mContext.getString(R.string.interstitial_ad_unit_id)
            // Because the interstitial is shown from its load callback, it appears as soon as the
            // ad arrives, whatever screen is then in front.
            interstitialAd.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    interstitialAd.show()
                }
            }
            interstitialAd.loadAd(AdRequest.Builder().build())
        }
    }
}
