/*
 * Manages one rewarded video ad from Google Mobile Ads. initAdSdk starts the SDK and, once it
 * reports completion, preloads an ad. showRewardedVideo shows the loaded ad; if none is loaded, it
 * sets a pending flag and starts a load so that onAdLoaded shows the ad when it arrives. Each
 * outcome (reward earned, load failed, show failed, or dismissed) goes through onAdFinish.
 * onAdFinish reports to SdkManager, finishes the requesting activity and clears it, so later
 * callbacks for the same show are ignored. mRewardedAd and isLoading keep at most one ad loaded or
 * loading at a time.
 */
package com.dalmetix.video.util;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dalmetix.video.manager.SdkManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.util.Set;

/**
 * 广告工具类
 */
public class AdUtil {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private RewardedAd mRewardedAd;
    /**
     * True while a load request is outstanding; it blocks a second request.
     */
    private boolean isLoading;
    /**
     * Set when a show is requested with nothing loaded, so that onAdLoaded shows the ad as soon as
     * it arrives.
     */
    private boolean showAd = false;
    /**
     * The activity the current show was requested from; onAdFinish finishes and clears it. Null
     * means no show is waiting for an outcome.
     */
    private Activity adActivity;
    /**
     * Every load request uses this activity as context rather than the one passed in, so initAdSdk
     * must have run before any load.
     */
    private Activity mainActivity;

    /**
     * 初始化广告
     */
    public void initAdSdk(Activity activity) {
        try {
            mainActivity = activity;
            MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    logInfo("ad init finish===" + initializationStatus.getAdapterStatusMap().toString());
                    Set<String> keySet = initializationStatus.getAdapterStatusMap().keySet();
                    // Only logs each adapter's state and description; nothing below depends on
                    // these values.
                    for (String key : keySet) {
                        logInfo("======key=" + key + "===value=" + initializationStatus.getAdapterStatusMap().get(key).getInitializationState());
                        AdapterStatus adapterStatus = initializationStatus.getAdapterStatusMap().get(key);
                        logInfo("adapterStatus====" + adapterStatus.getInitializationState() + "====="
                                + adapterStatus.getDescription());
                    }

                    // Preloads right after init so a later show may find an ad ready. adActivity
                    // is still null here, so a load failure at this point reports nothing.
                    loadRewardedAd(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the advertising ID; nothing is returned or stored, and any failure is logged with
     * its message.
     */
    public void getAid(Context context){
        try {
            logInfo("AdvertisingIdClient===");
            logInfo("AdvertisingIdClient===" + AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        } catch (Exception e) {
            e.printStackTrace();
            logInfo("AdvertisingIdClient==error=" + e.getMessage());
        }
    }

    /**
     * 加载激励广告
     */
    private void loadRewardedAd(Activity adActivity) {
        logInfo("loadRewardedAd");
        // Returns without a request when an ad is already held or one is loading, so repeated
        // calls do not stack requests.
        if (mRewardedAd == null && !isLoading) {
            logInfo("start loadRewardedAd");
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(mainActivity, AD_UNIT_ID, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clearing the flag lets a later showRewardedVideo try again.
                    isLoading = false;
                    logInfo("onAdFailedToLoad===" + loadAdError.getMessage());
                    onAdFinish(false, "广告加载失败");
                }

                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    logInfo("onAdLoaded====" + rewardedAd);
                    isLoading = false;
                    mRewardedAd = rewardedAd;
                    // Shows immediately only if showRewardedVideo was called while nothing was
                    // loaded, on the activity that call gave.
                    if (showAd) {
                        showRewardedVideo(AdUtil.this.adActivity);
                    }
                }
            });
        }
    }

    /**
     * 显示激励广告
     */
    public void showRewardedVideo(Activity adActivity) {
        logInfo("showRewardedVideo");
        // Stored before branching, so both the immediate show and the deferred one in onAdLoaded
        // finish this activity.
        this.adActivity = adActivity;
        if (mRewardedAd == null) {
            showAd = true;
            loadRewardedAd(adActivity);
        } else {
            showAd = false;
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    logInfo("onAdShowedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    logInfo("onAdFailedToShowFullScreenContent===" + adError);
                    // Dropping the failed ad lets the next request load a fresh one.
                    mRewardedAd = null;
                    onAdFinish(false, "广告加载失败");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // After dismissal the next ad is preloaded, so a later show can start without
                    // waiting. Closed before the reward, it reports a failure.
                    mRewardedAd = null;
                    logInfo("onAdDismissedFullScreenContent");
                    onAdFinish(false, "广告未看完");
                    loadRewardedAd(adActivity);
                }
            });

            mRewardedAd.show(adActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    logInfo("onUserEarnedReward" + rewardItem);
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                    logInfo("onUserEarnedReward==rewardAmount=" + rewardAmount + "===rewardType=" + rewardType);
                    // Reports success and finishes adActivity. The dismissal that follows then
                    // finds adActivity null, so no failure is sent after a reward.
                    onAdFinish(true, "show ad success");
                }
            });
        }
    }

    /**
     * The guard on adActivity means each show reports at most once, and a preload failure with no
     * waiting activity reports nothing.
     */
    private void onAdFinish(boolean success, String msg) {
        if (adActivity != null) {
            SdkManager.getInstance().onAdFinish(success, msg);
            adActivity.finish();
            adActivity = null;
        }
    }

    public void logInfo(String msg) {
        MyLog.info(getClass().getSimpleName() + "======" + msg);
    }
}
