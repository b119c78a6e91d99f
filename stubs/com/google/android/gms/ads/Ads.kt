// Stand-in for the Google Mobile Ads SDK (play-services-ads, legacy API), which no registry here
// serves: it serves no ad, so no listener is ever called, banners stay hidden and
// InterstitialAd.isLoaded stays false. It declares only the members the app calls.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context) {}
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {}
    fun show() {}
}

/**
 * An empty banner. adListener is a field, so setAdListener, which callers also use, does not
 * clash with a generated setter.
 */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    @JvmField var adListener: AdListener? = null

    fun setAdListener(listener: AdListener?) {
        adListener = listener
    }

    fun loadAd(request: AdRequest) {}
}
