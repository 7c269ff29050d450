/*
 * Applies the settings a WebView needs to run viewer content: DOM storage, the database,
 * JavaScript, and remote debugging of web contents for debuggable builds. The class holds no
 * state, so one singleton instance can configure any number of views.
 */
package com.jalrevex.elviajero2016android.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class WebViewUtils {

    @Inject
    public WebViewUtils() {
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public void applyViewerConfig(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);

        // The app-private "webdb" directory is set as the database path before setDatabaseEnabled;
        // from KitKat on, the WebView ignores this path, so it is only set on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Set the path to the database if the SDK is less than KitKat
            File dbDir = webView.getContext().getDir("webdb", Context.MODE_PRIVATE);
            webView.getSettings().setDatabasePath(dbDir.getPath());
        }

        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Web contents debugging is turned on only from KitKat, where the static setter exists,
        // and only when the application info carries the debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

}
