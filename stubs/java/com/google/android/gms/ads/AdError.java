/*
 * A plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), used because that SDK
 * is not served by any registry reachable here. Only the members AdUtil calls.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String mMessage;

    public AdError(String message) {
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
