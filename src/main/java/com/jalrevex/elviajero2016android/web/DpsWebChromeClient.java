/*
 * Sends web page console output to the app log and decides how a WebView handles JavaScript alerts
 * and database quota requests. Console messages go to the log call that matches their level, under
 * the WEBVIEW category. Alerts are logged and, unless enabled, closed at once. An exceeded
 * database quota is raised to twice the page's estimate.
 */
package com.jalrevex.elviajero2016android.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;

public class DpsWebChromeClient extends WebChromeClient {

    /**
     * Starts false, so alerts stay suppressed until setJsAlertsEnabled(true) is called.
     */
    private boolean _jsAlertsEnabled = false;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // ERROR, LOG and WARNING map to e, i and w; any other level, such as DEBUG or TIP, falls
        // through to d.
        if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "%s\n    at %s:%s", consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }

        // Returning true marks the message as handled by this client.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);

        if (!_jsAlertsEnabled) {
            // close the alert
            result.confirm();
        }

        // When alerts are disabled, the result is already confirmed and true means no dialog is
        // needed; when enabled, false lets the default alert dialog show.
        return !_jsAlertsEnabled;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The current quota is not used: an estimated 3 MB need is granted 6 MB.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    /**
     * Enables or disables JS alerts.
     *
     * @param enabled True if you want to enable alerts, false otherwise.
     */
    public void setJsAlertsEnabled(boolean enabled) {
        _jsAlertsEnabled = enabled;
    }
}
