/*
 * Lets the Dagger object graph create and inject DeviceApi. attach requests bindings for
 * DeviceUtils, NetworkUtils, PurchasingServiceFactory and the JsApiService members.
 * getDependencies lists the three constructor bindings under get-bindings and the members binding
 * separately. get resolves the three bindings, constructs DeviceApi, then runs injectMembers so
 * the inherited fields are filled. attach has to run before get or injectMembers.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.purchasing.PurchasingServiceFactory;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;
import com.jalrevex.elviajero2016android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency Injector adapter for DeviceApi
 *
 */
public final class DeviceApi$$InjectAdapter extends Binding<DeviceApi> implements MembersInjector<DeviceApi>, Provider<DeviceApi> {
    private Binding<DeviceUtils> deviceUtils;
    private Binding<NetworkUtils> networkUtils;
    private Binding<PurchasingServiceFactory> purchasingServiceFactory;
    private Binding<JsApiService> supertype;

    public DeviceApi$$InjectAdapter() {
        // The singleton flag is true, in line with @Singleton on DeviceApi.
        super("com.jalrevex.elviajero2016android.jsapi.DeviceApi", "members/com.jalrevex.elviajero2016android.jsapi.DeviceApi", true, DeviceApi.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.DeviceUtils", DeviceApi.class);
        networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.NetworkUtils", DeviceApi.class);
        purchasingServiceFactory = (Binding<PurchasingServiceFactory>)linker.requestBinding("com.jalrevex.elviajero2016android.purchasing.PurchasingServiceFactory", DeviceApi.class);
        supertype = (Binding<JsApiService>)linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.JsApiService", DeviceApi.class,false,true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.deviceUtils);
        getBindings.add(this.networkUtils);
        getBindings.add(this.purchasingServiceFactory);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public DeviceApi get() {
    	// The three arguments are passed in the constructor's order: device utilities, network
    	// utilities, purchasing factory.
    	DeviceApi result = new DeviceApi(this.deviceUtils.get(), this.networkUtils.get(), this.purchasingServiceFactory.get());
        injectMembers(result);
        
        return result;
    }

    @Override
    public void injectMembers(DeviceApi injectedObject) {
        // Delegates to the JsApiService members binding, since DeviceApi's own dependencies arrive
        // through the constructor.
        this.supertype.injectMembers(injectedObject);
    }
}
