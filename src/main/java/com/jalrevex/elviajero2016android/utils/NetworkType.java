/*
 * Maps the platform's NetworkInfo type code to one of four kinds.
 */
package com.jalrevex.elviajero2016android.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The kind of the active network. */
public enum NetworkType {
    WIFI, MOBILE, ETHERNET, UNKNOWN;

    public static NetworkType getNetworkType(NetworkInfo info) {
        // A null info, as when no network is active, gives UNKNOWN, and so does any type code not
        // listed below.
        if (info == null) {
            return UNKNOWN;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return ETHERNET;
            default:
                return UNKNOWN;
        }
    }
}
