/*
 * Keeps each link a page follows inside the same WebView by loading it into that view and
 * returning true.
 */
package com.jalrevex.elviajero2016android.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InAppBrowserClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
