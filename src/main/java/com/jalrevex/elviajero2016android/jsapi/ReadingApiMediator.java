package com.jalrevex.elviajero2016android.jsapi;

import android.webkit.WebView;

import javax.inject.Inject;

/**
 * Bridges a WebView to the injected JS services, keyed by each service's getName(), and names the
 * events for this reading API.
 */
public class ReadingApiMediator extends JsApiMediator {

    @Inject ReadingApi _readingApi;
    @Inject TransactionApi _transactionApi;
    @Inject DialogApi _dialogApi;
    @Inject DeviceApi _deviceApi;
    @Inject ConfigurationApi _configurationApi;
    @Inject AnalyticsApi _analyticsApi;
    @Inject FolioDataApi _folioDataApi;

    public ReadingApiMediator(WebView webView) {
        super(webView);
        // Each service goes in under the name it reports, so the page must address it by that
        // exact string.
        this._services.put(this._readingApi.getName(), _readingApi);
        this._services.put(this._transactionApi.getName(), _transactionApi);
        this._services.put(this._dialogApi.getName(), _dialogApi);
        this._services.put(this._deviceApi.getName(), _deviceApi);
        this._services.put(this._configurationApi.getName(), _configurationApi);
        this._services.put(this._analyticsApi.getName(), _analyticsApi);
        this._services.put(this._folioDataApi.getName(), _folioDataApi);
    }

    /**
     * Event type the page listens for to learn the API is ready.
     */
    @Override
    protected String getJsApiReadyEventType() {
        return "ReadingAPIReady";
    }

    /**
     * Event type used for action messages in this API.
     */
    @Override
    protected String getJsApiActionsEventType() {
        return "ReadingAPIActions";
    }

}
