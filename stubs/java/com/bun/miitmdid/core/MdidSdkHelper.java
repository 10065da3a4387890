/*
 * A plain stand-in for the MSA OAID SDK (com.bun.miitmdid), used because that SDK is not served by
 * any registry reachable here. Only the members OaidHelper calls.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    /**
     * The answer comes later through the listener (the SDK's "result delayed" code).
     */
    private static final int INIT_INFO_RESULT_DELAY = 1008614;

    /**
     * Answers OnSupport(true, supplier) on the main looper, after this method has returned.
     */
    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        SharedPreferences sp = context.getSharedPreferences("msa_mdid_stub", Context.MODE_PRIVATE);
        final String oaid = readId(sp, "oaid");
        final String vaid = readId(sp, "vaid");
        final String aaid = readId(sp, "aaid");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return oaid;
                    }

                    @Override
                    public String getVAID() {
                        return vaid;
                    }

                    @Override
                    public String getAAID() {
                        return aaid;
                    }
                });
            }
        });
        return INIT_INFO_RESULT_DELAY;
    }

    /**
     * Made once and kept, so the ids stay the same for this install.
     */
    private static String readId(SharedPreferences sp, String key) {
        String id = sp.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(key, id).commit();
        }
        return id;
    }
}
