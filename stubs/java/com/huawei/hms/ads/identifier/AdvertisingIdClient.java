/*
 * A plain stand-in for the HMS ads identifier SDK (com.huawei.hms.ads.identifier), used because that
 * SDK is not served by any registry reachable here. Only the members AdUtil calls.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    /**
     * The id is made once and kept in this stand-in's own preferences, so it stays the same for
     * this install.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hms_ads_identifier_stub", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).commit();
        }
        return new Info(id);
    }

    public static class Info {
        private final String mId;

        Info(String id) {
            this.mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
