package com.jalrevex.elviajero2016android.utils;

import android.net.Uri;

/** Classifies URIs by scheme. */
public class UriUtils {

    public static boolean isHttpUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isFileUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    /** A URI resolves when it has a scheme and, for http(s), the device is online. */
    public static boolean isResolvableUri(Uri uri, NetworkUtils networkUtils) {
        if (uri == null || uri.getScheme() == null) {
            return false;
        }
        return !isHttpUri(uri) || networkUtils.isOnline();
    }
}
