package com.jalrevex.elviajero2016android.analytics;

/** Where a tracked link opens. */
public enum UrlDestination {
    IN_DEVICE_BROWSER, IN_WEB_VIEWER
}
