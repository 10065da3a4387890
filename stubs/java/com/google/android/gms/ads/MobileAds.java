/*
 * A plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), used because that SDK
 * is not served by any registry reachable here. Only the members AdUtil calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    /**
     * Completes on the main looper with one ready adapter.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final AdapterStatus adapterStatus = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public String getDescription() {
                return "stand-in adapter ready";
            }
        };
        final Map<String, AdapterStatus> statusMap =
                Collections.singletonMap("com.google.android.gms.ads.MobileAds", adapterStatus);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return statusMap;
                    }
                });
            }
        });
    }
}
