/*
 * Manages AdMob banner and interstitial ads, doing nothing while the admob config flag is off.
 * init starts the SDK once. loadInterstitial fetches a single interstitial into the shared
 * interstitial field, and the loadingInterstitial flag stops a second load from starting while one
 * is pending. maybeShowInterstitialOnPage counts page visits and calls showInterstitial on every
 * pageLimit-th visit, which shows the cached ad and, once it is dismissed or fails to show, clears
 * it and starts the next load. attachBanner separately adds a banner to a given container and
 * loads it.
 */
package vikas.guru.web2app.feature

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import vikas.guru.web2app.config.AppConfig.INSTANCE as AppConfig

/**
 * AdMob banner + interstitial, gated by [AppConfig.admob].
 */
object AdsManager {
    private const val TAG = "AdsManager"

    /**
     * Set before MobileAds.initialize runs, so repeated init calls skip the SDK even if the first
     * call threw.
     */
    @Volatile
    private var initialized = false

    /**
     * Holds at most one loaded interstitial, and null means none is ready. It is cleared when the
     * ad is dismissed, fails to show, or throws on show.
     */
    @Volatile
    var interstitial: InterstitialAd? = null

    /**
     * True from the start of a load until its callback or a synchronous exception; together with
     * interstitial it keeps loads to one at a time.
     */
    @Volatile
    var loadingInterstitial = false

    /**
     * Page visits counted since the last show attempt, reset to 0 when the count reaches
     * pageLimit.
     */
    private var pageGate = 0

    fun init(context: Context) {
        if (AppConfig.admob && !initialized) {
            initialized = true
            try {
                MobileAds.initialize(context, ::onInitComplete)
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onInitComplete(status: InitializationStatus) {
        // SDK ready
    }

    fun loadInterstitial(context: Context) {
        if (!AppConfig.admob) return
        // Returns early when an ad is cached or a load is pending, so frequent page calls do not
        // issue duplicate requests.
        if (interstitial != null || loadingInterstitial) return
        loadingInterstitial = true
        try {
            InterstitialAd.load(
                context,
                AppConfig.admobInterstitialId,
                AdRequest.Builder().build(),
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitial = ad
                        loadingInterstitial = false
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        interstitial = null
                        loadingInterstitial = false
                        android.util.Log.w(TAG, "Interstitial failed to load: ${error.message}")
                    }
                },
            )
        } catch (e: Exception) {
            // A synchronous throw means no load callback will clear the flag, so it is reset here
            // to let a later call retry.
            loadingInterstitial = false
        }
    }

    /**
     * Banner hugging the bottom of the screen (centered horizontally).
     */
    fun attachBanner(activity: Activity, container: ViewGroup) {
        if (!AppConfig.admob) return
        try {
            val banner = AdView(activity).apply {
                adUnitId = AppConfig.admobBannerId
                setAdSize(AdSize.BANNER)
            }
            // The gravity in these FrameLayout params pins the banner to the bottom centre when
            // the container is a FrameLayout.
            container.addView(
                banner,
                android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                ),
            )
            banner.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Shows an interstitial every [pageLimit] page visits.
     */
    fun maybeShowInterstitialOnPage(activity: Activity, pageLimit: Int = 3) {
        if (!AppConfig.admob) return
        // Preloads on every visit so an ad is likely ready when the counter fires; the call
        // returns early if an ad is cached or loading.
        loadInterstitial(activity)

        // With pageLimit 3, visits one and two raise pageGate to 1 and 2, and the third visit
        // reaches 3, resets it to 0 and tries to show. A pageLimit of 1 or less tries on every
        // visit. If no ad is loaded at that moment, the turn is used up anyway.
        pageGate++
        if (pageGate >= pageLimit) {
            pageGate = 0
            showInterstitial(activity)
        }
    }

    /**
     * Shows the loaded interstitial right away, if there is one.
     */
    fun showInterstitial(activity: Activity) {
        val ad = interstitial ?: return
        if (!AppConfig.admob) return
        // The callback is set on each show, so the reload after dismissal uses the activity passed
        // to this call.
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitial = null
                loadInterstitial(activity)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                interstitial = null
                loadInterstitial(activity)
            }
        })
        try {
            ad.show(activity)
        } catch (e: Exception) {
            // Dropping the ad here starts no new load; the next maybeShowInterstitialOnPage call
            // starts one.
            interstitial = null
        }
    }
}
