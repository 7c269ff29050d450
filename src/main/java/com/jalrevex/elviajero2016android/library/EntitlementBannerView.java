package com.jalrevex.elviajero2016android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator;
import com.jalrevex.elviajero2016android.webview.DpsAbstractWebView;

/** The banner above the library grid: the banner page shipped in assets, with the library's JS API. */
public class EntitlementBannerView extends DpsAbstractWebView {
    static final String BANNER_URL = "file:///android_asset/banner/banner.html";

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, attrs, null);
        loadUrl(BANNER_URL);
    }

    @Override
    protected JsApiMediator createMediator() {
        return new LibraryApiMediator(this);
    }
}
