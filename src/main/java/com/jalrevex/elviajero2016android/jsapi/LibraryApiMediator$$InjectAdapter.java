/*
 * Fills the service fields of a LibraryApiMediator and then the fields it inherits from
 * JsApiMediator. attach asks the linker for one binding per service type, plus the JsApiMediator
 * members binding. All of them are reported as injection dependencies, because nothing is passed
 * to a constructor. injectMembers reads each binding and delegates last to the supertype binding.
 * The inject call in the JsApiMediator constructor reaches this adapter for a LibraryApiMediator
 * instance.
 */
package com.jalrevex.elviajero2016android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LibraryApiMediator$$InjectAdapter extends Binding<LibraryApiMediator> implements MembersInjector<LibraryApiMediator> {
  private Binding<AuthenticationApi> _authenticationApi;
  private Binding<LibraryApi> _libraryApi;
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<SettingsApi> _settingsApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<JsApiMediator> supertype;

  public LibraryApiMediator$$InjectAdapter() {
    // The null provide key means the graph can inject into a mediator but never create one, which
    // fits its WebView constructor argument.
    super(null, "members/com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator", false, com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
  }

  @Override
  public void attach(Linker linker) {
    _authenticationApi = (Binding<AuthenticationApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.AuthenticationApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    _libraryApi = (Binding<LibraryApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.LibraryApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.TransactionApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.DialogApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.DeviceApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    _settingsApi = (Binding<SettingsApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.SettingsApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.ConfigurationApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.AnalyticsApi", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class);
    // JsApiMediator members binding, used to set _threadUtils after this class's own fields.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.JsApiMediator", com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine are field dependencies; none is a constructor argument.
    injectMembersBindings.add(_authenticationApi);
    injectMembersBindings.add(_libraryApi);
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_settingsApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(com.jalrevex.elviajero2016android.jsapi.LibraryApiMediator object) {
    // Each value comes from its binding. LibraryApi is a singleton, so every mediator gets the
    // same instance of it.
    object._authenticationApi = _authenticationApi.get();
    object._libraryApi = _libraryApi.get();
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._settingsApi = _settingsApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    // Runs after the eight service fields are set.
    supertype.injectMembers(object);
  }
}
