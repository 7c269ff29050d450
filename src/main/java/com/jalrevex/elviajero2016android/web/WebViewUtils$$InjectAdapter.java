/*
 * Lets the injection graph create WebViewUtils with its no-argument constructor; the true flag
 * marks the binding as a singleton, matching the @Singleton annotation.
 */
package com.jalrevex.elviajero2016android.web;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewUtils$$InjectAdapter extends Binding<WebViewUtils> implements Provider<WebViewUtils> {
    public WebViewUtils$$InjectAdapter() {
        super("com.jalrevex.elviajero2016android.web.WebViewUtils", "members/com.jalrevex.elviajero2016android.web.WebViewUtils", true, WebViewUtils.class);
    }

    @Override
    public WebViewUtils get() {
        return new WebViewUtils();
    }

}
