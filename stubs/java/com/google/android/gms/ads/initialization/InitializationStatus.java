/*
 * A plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), used because that SDK
 * is not served by any registry reachable here. Only the members AdUtil calls.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
