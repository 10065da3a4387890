/*
 * A plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), used because that SDK
 * is not served by any registry reachable here. Only the members AdUtil calls.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback mCallback;

    private RewardedAd() {
    }

    /**
     * Always gives an ad, on the main looper.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Shows, earns the reward, then dismisses; each step on the main looper, in that order.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        final FullScreenContentCallback callback = mCallback;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "reward";
                    }
                });
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
