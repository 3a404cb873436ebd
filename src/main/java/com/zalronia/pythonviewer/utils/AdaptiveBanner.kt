/*
 * Each call builds a fresh banner, replaces whatever the container held, sizes the banner to the
 * current width and requests an ad at once.
 */
package com.zalronia.pythonviewer.utils

import android.app.Activity
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zalronia.pythonviewer.R

object AdaptiveBanner {
    /** Puts an anchored adaptive banner, as wide as the container (or the window), into the container. */
    fun show(activity: Activity, container: FrameLayout) {
        val metrics = activity.resources.displayMetrics
        // An unmeasured container reports 0, so the screen width is used instead.
        val width = if (container.width > 0) container.width else metrics.widthPixels
        val adView = AdView(activity)
        adView.adUnitId = activity.getString(R.string.banner_ad)
        // The size call takes dp: 1080 px at density 2.75 gives 392.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (width / metrics.density).toInt()))
        container.removeAllViews()
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
