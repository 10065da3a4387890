/*
 * A plain stand-in for the MSA OAID SDK (com.bun.miitmdid), used because that SDK is not served by
 * any registry reachable here. Only the members OaidHelper calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
