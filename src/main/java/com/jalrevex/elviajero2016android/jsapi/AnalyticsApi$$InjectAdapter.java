/*
 * Lets the Dagger object graph create and inject AnalyticsApi. attach resolves two bindings: the
 * TrackerService binding and the members binding of JsApiService. getDependencies reports both
 * bindings to the graph. get builds the object with the tracker service, then hands it to
 * injectMembers, which fills the fields declared on JsApiService. attach must run before get or
 * injectMembers, because both read the bindings it sets.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency Injection Adapter for AnalyticsApi
 *
 */
public final class AnalyticsApi$$InjectAdapter extends Binding<AnalyticsApi> implements MembersInjector<AnalyticsApi>, Provider<AnalyticsApi> {
    private Binding<TrackerService> trackerService;
    private Binding<JsApiService> supertype;

    public AnalyticsApi$$InjectAdapter() {
        // The third argument marks the binding as a singleton, which matches the @Singleton
        // annotation on AnalyticsApi.
        super("com.jalrevex.elviajero2016android.jsapi.AnalyticsApi", "members/com.jalrevex.elviajero2016android.jsapi.AnalyticsApi", true, AnalyticsApi.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        trackerService = (Binding<TrackerService>)linker.requestBinding("com.jalrevex.elviajero2016android.analytics.TrackerService", AnalyticsApi.class);

        supertype = (Binding<JsApiService>)linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.JsApiService", AnalyticsApi.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.trackerService);

        injectMembersBindings.add(this.supertype);
    }

    @Override
    public AnalyticsApi get() {
        AnalyticsApi result = new AnalyticsApi(this.trackerService.get());
        injectMembers(result);

        return result;
    }

    @Override
    public void injectMembers(AnalyticsApi object) {
        this.supertype.injectMembers(object);
    }
}
