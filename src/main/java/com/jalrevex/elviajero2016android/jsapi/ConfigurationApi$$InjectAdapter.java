/*
 * Lets the Dagger object graph create and inject ConfigurationApi. attach requests bindings for
 * DeviceUtils, ExternalIntentHandler and the JsApiService members. getDependencies reports the
 * first two as constructor needs and the last as a members need. get passes both utilities to the
 * constructor, then calls injectMembers to fill the superclass fields. attach must run before get
 * and injectMembers.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.utils.DeviceUtils;
import com.jalrevex.elviajero2016android.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency Injector adapter for ConfigurationApi
 *
 */
public final class ConfigurationApi$$InjectAdapter extends Binding<ConfigurationApi> implements MembersInjector<ConfigurationApi>, Provider<ConfigurationApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<ExternalIntentHandler> externalIntentHandler;
    private Binding<JsApiService> supertype;

    public ConfigurationApi$$InjectAdapter() {
        // The false flag makes this binding non-singleton, so each get builds a new
        // ConfigurationApi. This matches the class having no @Singleton annotation, unlike the
        // other API classes here.
        super("com.jalrevex.elviajero2016android.jsapi.ConfigurationApi", "members/com.jalrevex.elviajero2016android.jsapi.ConfigurationApi", false, ConfigurationApi.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.DeviceUtils", ConfigurationApi.class);
        externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.ExternalIntentHandler", ConfigurationApi.class);
        supertype = (Binding<JsApiService>)linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.JsApiService", ConfigurationApi.class,false,true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.deviceUtils);
        getBindings.add(this.externalIntentHandler);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public ConfigurationApi get() {
        // The argument order must match the constructor: DeviceUtils first, then
        // ExternalIntentHandler.
        ConfigurationApi result = new ConfigurationApi(this.deviceUtils.get(), this.externalIntentHandler.get());

        injectMembers(result);
        
        return result;
    }

    @Override
    public void injectMembers(ConfigurationApi injectedObject) {
        // Only the inherited JsApiService fields are injected here, because ConfigurationApi
        // receives its own dependencies through the constructor.
        this.supertype.injectMembers(injectedObject);
    }
}
