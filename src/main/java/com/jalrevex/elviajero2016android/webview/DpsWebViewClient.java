/*
 * Intercepts navigation and page-load events of the app's web views. Links that fail
 * UriUtils.isResolvableUri are kept out. navto and goto links go to NavigationController, and
 * other resolvable links load in the WebView. When a page starts loading, an early bridge script
 * from the app assets runs in it. When the page finishes, the full bridge, the DOM-walk script and
 * the new-window script run, and then the view, which must be a DpsAbstractWebView, gets its own
 * onPageFinished call.
 */
package com.jalrevex.elviajero2016android.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.utils.NetworkUtils;
import com.jalrevex.elviajero2016android.utils.UriUtils;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

public class DpsWebViewClient extends WebViewClient {

    /**
     * Receives navto and goto links; set from the application graph in the constructor, along with
     * _networkUtils.
     */
    @Inject
    NavigationController _navigationController;

    @Inject
    NetworkUtils _networkUtils;

    /**
     * Fields are injected here from the application graph, so that graph must already be built.
     */
    public DpsWebViewClient() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts true so that every branch except the last keeps the URL out of the WebView.
        boolean handled = true;

        Uri uri = Uri.parse(url);

        if (!UriUtils.isResolvableUri(uri, _networkUtils)) {
            // keep non-resolvable URIs out of the web view
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading TRUE for: %s", url);
        } else if ("navto".equalsIgnoreCase(uri.getScheme())) {
            // navto and goto links never load as pages; the navigation controller acts on them and
            // true is returned.
            _navigationController.handleNavToUri(uri);
        } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
            _navigationController.handleGoToUri(uri);
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading FALSE for: %s", url);
            // Only a resolvable link whose scheme is neither navto nor goto reaches this branch
            // and loads in the WebView itself.
            handled = false;
        }

        return handled;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", errorCode, description, failingUrl);
        // The error is logged first and then passed on, so the default handling still runs.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Loads of about:blank get no early bridge script and no log entry.
        if (!url.equals("about:blank")) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url);
            injectJavascript(view, readFile(view, "webview/adobe_event_bridge_early.js"));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Inject the correct Javascript for the current Android version
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url);
        if (!url.equals("about:blank")) {
            // The placeholder VALUE_FROM_JAVA__IS_API_15 in the bridge script is replaced with the
            // text of a version check: API 15 gives "true", and Jelly Bean or later gives "false".
            injectJavascript(view,
                             readFile(view, "webview/adobe_event_bridge.js").replace("VALUE_FROM_JAVA__IS_API_15", Boolean.toString(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)));
            // The DOM-walk and new-window scripts run after the bridge and before the view's own
            // onPageFinished.
            injectJavascript(view, readFile(view, "webview/adobedps_walk_dom_elements.js"));
            injectJavascript(view, readFile(view, "webview/adobedps_new_windows.js"));
            ((DpsAbstractWebView)view).onPageFinished();
        }
    }

    @SuppressLint("NewApi")
    private void injectJavascript(WebView view, String js) {
        // Before KitKat the script runs by loading a "javascript:" URL; from KitKat on,
        // evaluateJavascript runs it, and the null callback discards its result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.loadUrl("javascript:" + js);
        } else {
            view.evaluateJavascript(js, null);
        }
    }

    /**
     * Reads an asset as UTF-8 text; if opening or reading fails, the error is logged and null is
     * returned.
     */
    private String readFile(WebView webView, String fileName) {
        String content;
        // Closer tracks the opened stream so that the finally block closes it whether or not
        // reading succeeded.
        Closer closer = Closer.create();
        try {
            InputStream stream = closer.register(webView.getContext().getAssets().open(fileName));
            content = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", fileName);
            content = null;
        } finally {
            try {
                // An error while closing is ignored and does not change the content already read.
                closer.close();
            } catch (IOException e) {
                // Swallow this exception
            }
        }

        return content;
    }
}
