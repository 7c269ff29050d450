/*
 * Supplies DpsWebViewClient to the injection graph. attach looks up bindings for NetworkUtils and
 * NavigationController. getDependencies reports them as member-injection needs. get and
 * injectMembers fill the client's two package-private fields from those bindings. attach must run
 * before get or injectMembers, because until then both binding fields are null.
 */
package com.jalrevex.elviajero2016android.webview;

import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient> implements MembersInjector<DpsWebViewClient>, Provider<DpsWebViewClient> {
    private Binding<NetworkUtils> _networkUtils;
    private Binding<NavigationController> _navigationController;

    public DpsWebViewClient$$InjectAdapter() {
        // The false flag leaves the binding unscoped, so each call to get builds a new client.
        super("com.jalrevex.elviajero2016android.webview.DpsWebViewClient", "members/com.jalrevex.elviajero2016android.webview.DpsWebViewClient", false, DpsWebViewClient.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Both keys are the fully qualified class names of the dependencies, the same form used as
        // this adapter's own provide key.
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.NetworkUtils", DpsWebViewClient.class);
        _navigationController = (Binding<NavigationController>) linker.requestBinding("com.jalrevex.elviajero2016android.folioview.controller.NavigationController", DpsWebViewClient.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both go into the member-injection set rather than the get set, because they are assigned
        // to fields and not passed to a constructor.
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_navigationController);
    }

    @Override
    public DpsWebViewClient get() {
        // The client is constructed first, and then its fields are set from the linked bindings.
        DpsWebViewClient result = new DpsWebViewClient();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DpsWebViewClient object) {
        // Each field is filled from its own binding's get, so whether an instance is shared is
        // decided by that binding.
        object._networkUtils = _networkUtils.get();
        object._navigationController = _navigationController.get();
    }

}
