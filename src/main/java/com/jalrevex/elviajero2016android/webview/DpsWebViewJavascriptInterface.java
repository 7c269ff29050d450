/*
 * Exposes Java methods to page JavaScript through the WebView bridge. openInNewWindow routes a
 * link by scheme. navto and goto go to NavigationController on the UI thread. File and http links
 * go straight to the controller. Any other scheme goes to ExternalIntentHandler with this
 * overlay's id. Touch events and scroll queries from the page are forwarded to the
 * JavascriptEventHandler given at construction.
 */
package com.jalrevex.elviajero2016android.webview;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.parser.OverlayType;
import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.utils.ExternalIntentHandler;
import com.jalrevex.elviajero2016android.utils.UriUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;
import com.google.common.base.Strings;

import javax.inject.Inject;

public class DpsWebViewJavascriptInterface {

    @Inject
    NavigationController _navigationController;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    @Inject
    ThreadUtils _threadUtils;

    /**
     * Never null once construction succeeds, because the constructor rejects a null handler.
     */
    private JavascriptEventHandler _handler;
    /**
     * Passed with external links for analytics; the constructor does not check it for null.
     */
    private String _webOverlayId;

    public DpsWebViewJavascriptInterface(JavascriptEventHandler handler, String webOverlayId) {
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (handler == null) {
            throw new IllegalArgumentException("Handler cannot be null.");
        }

        _handler = handler;
        _webOverlayId = webOverlayId;
    }

    @JavascriptInterface
    public void openInNewWindow(String url) {
        // Null or empty URLs are ignored without logging.
        if (!Strings.isNullOrEmpty(url)) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Attempt open in new window: %s", url);

            final Uri uri = Uri.parse(url);
            if ("navto".equalsIgnoreCase(uri.getScheme())) {
                // don't modify the Navigation Controller outside the UI Thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleNavToUri(uri);
                    }
                });
            } else if ("goto".equalsIgnoreCase(uri.getScheme())) {
                // don't modify the Navigation Controller outside the UI Thread
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _navigationController.handleGoToUri(uri);
                    }
                });
            } else if (UriUtils.isFileUri(uri) || UriUtils.isHttpUri(uri)) {
                // Unlike the navto and goto branches, this call is not posted to the UI thread;
                // the true argument is passed through to handleUri.
                _navigationController.handleUri(uri, true);
            } else {
                // A false result means no activity could take the URI, for example a custom scheme
                // with no installed handler; the failure is only logged.
                if (!_externalIntentHandler.handleUriWithAnalytics(uri, _webOverlayId, OverlayType.WEBVIEW)) {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", url);
                }
            }
        }
    }

    @JavascriptInterface
    public void jsEvent(String event, final int touchX, final int touchY, final int deltaX, final int deltaY,
            final boolean isBubbling) {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "received event! Type: [%s], Position: [%d, %d], consumed: %s", event, touchX, touchY,
                isBubbling);
        // Arguments are forwarded unchanged; isBubbling is the value logged above as consumed.
        _handler.onJSEvent(event, touchX, touchY, deltaX, deltaY, isBubbling);
    }

    @JavascriptInterface
    public boolean api15CanScroll(int touchX, int touchY, int deltaX, int deltaY) {
        // The page script receives the handler's answer as this method's return value.
        return _handler.canScroll(touchX, touchY, deltaX, deltaY);
    }

}
