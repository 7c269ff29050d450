/*
 * Lets the Dagger object graph create and inject AuthenticationApi. attach looks up the
 * AuthenticationProvider binding and the members binding of JsApiService. getDependencies lists
 * both so the graph can validate them. get constructs the API with the provider, then
 * injectMembers fills the fields that JsApiService declares. get and injectMembers depend on
 * attach having run first.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency Injector adapter for AuthenticationApi
 *
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements MembersInjector<AuthenticationApi>, Provider<AuthenticationApi> {
    private Binding<AuthenticationProvider> authenticationProvider;
    private Binding<JsApiService> supertype;

    public AuthenticationApi$$InjectAdapter() {
        // The true flag registers the binding as a singleton, in line with the class's @Singleton
        // annotation.
        super("com.jalrevex.elviajero2016android.jsapi.AuthenticationApi", "members/com.jalrevex.elviajero2016android.jsapi.AuthenticationApi", true, AuthenticationApi.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        authenticationProvider = (Binding<AuthenticationProvider>)linker.requestBinding("com.jalrevex.elviajero2016android.auth.AuthenticationProvider", AuthenticationApi.class);
        // This members-only key covers the fields declared on the superclass. The constructor
        // argument is supplied separately, in get.
        supertype = (Binding<JsApiService>)linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.JsApiService", AuthenticationApi.class,false,true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        getBindings.add(this.authenticationProvider);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public AuthenticationApi get() {
        AuthenticationApi result = new AuthenticationApi(this.authenticationProvider.get());
        injectMembers(result);
        
        return result;
    }

    @Override
    public void injectMembers(AuthenticationApi injectedObject) {
        this.supertype.injectMembers(injectedObject);
    }
}
