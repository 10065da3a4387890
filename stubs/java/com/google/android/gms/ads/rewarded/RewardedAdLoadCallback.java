/*
 * A plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), used because that SDK
 * is not served by any registry reachable here. Only the members AdUtil calls.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
