// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
// No ad is fetched or shown; initialising succeeds at once and a banner is an empty view.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

class AdError

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * Height is always 50 here; the SDK derives it from the device and the given width.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

class AdView(context: Context) : View(context) {
    var adUnitId = ""

    fun setAdSize(adSize: AdSize) {}

    fun loadAd(request: AdRequest) {}
}
