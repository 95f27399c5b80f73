// Stand-in for com.google.android.gms:play-services-ads (not served here): the members AdsManager calls,
// answering as a device where the ads service has nothing to serve (every load ends in "no fill").
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
