/*
 * Dagger members-injection binding that fills the seven API-service fields of an existing
 * ReadingApiMediator. attach resolves one binding per field, plus the members binding of
 * JsApiMediator, through the Linker. getDependencies reports all eight as members-injection
 * dependencies. injectMembers assigns each binding's get() to the matching package-private field
 * and then hands the same object to the supertype binding. attach must run before the other two
 * methods, because the binding fields stay null until it does.
 */
package com.jalrevex.elviajero2016android.jsapi;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link dagger.MembersInjector} of {@link com.jalrevex.elviajero2016android.jsapi.ReadingApiMediator}
 * and it's supertypes.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class ReadingApiMediator$$InjectAdapter extends Binding<ReadingApiMediator>
        implements MembersInjector<ReadingApiMediator> {
  // Each field holds a linked binding and stays null until attach runs; injectMembers calls get()
  // on it to obtain the instance it assigns.
  private Binding<TransactionApi> _transactionApi;
  private Binding<DialogApi> _dialogApi;
  private Binding<DeviceApi> _deviceApi;
  private Binding<ConfigurationApi> _configurationApi;
  private Binding<AnalyticsApi> _analyticsApi;
  private Binding<ReadingApi> _readingApi;
  private Binding<FolioDataApi> _folioDataApi;
  // Injects JsApiMediator's own members into the same object, so fields declared higher in the
  // hierarchy are filled as well.
  private Binding<JsApiMediator> supertype;

  public ReadingApiMediator$$InjectAdapter() {
    // The null provide key means this binding never constructs a ReadingApiMediator; it only
    // injects members into an instance created elsewhere, and the false flag marks it as not a
    // singleton.
    super(null, "members/com.jalrevex.elviajero2016android.jsapi.ReadingApiMediator", false, ReadingApiMediator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _transactionApi = (Binding<TransactionApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.TransactionApi", ReadingApiMediator.class);
    _dialogApi = (Binding<DialogApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.DialogApi", ReadingApiMediator.class);
    _deviceApi = (Binding<DeviceApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.DeviceApi", ReadingApiMediator.class);
    _configurationApi = (Binding<ConfigurationApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.ConfigurationApi", ReadingApiMediator.class);
    _analyticsApi = (Binding<AnalyticsApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.AnalyticsApi", ReadingApiMediator.class);
    _readingApi = (Binding<ReadingApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.ReadingApi", ReadingApiMediator.class);
    _folioDataApi = (Binding<FolioDataApi>) linker.requestBinding("com.jalrevex.elviajero2016android.jsapi.FolioDataApi", ReadingApiMediator.class);
    // The "members/" key requests the injector for JsApiMediator's fields rather than a provider
    // of it, so the two trailing flags differ from the plain requests above.
    supertype = (Binding<JsApiMediator>) linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.JsApiMediator", ReadingApiMediator.class, false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, because this
    // binding has no constructor of its own to satisfy.
    injectMembersBindings.add(_transactionApi);
    injectMembersBindings.add(_dialogApi);
    injectMembersBindings.add(_deviceApi);
    injectMembersBindings.add(_configurationApi);
    injectMembersBindings.add(_analyticsApi);
    injectMembersBindings.add(_readingApi);
    injectMembersBindings.add(_folioDataApi);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * then lets the supertype binding inject its own.
   */
  @Override
  public void injectMembers(ReadingApiMediator object) {
    // The subclass fields are assigned first and the supertype injection runs last, on the same
    // object.
    object._transactionApi = _transactionApi.get();
    object._dialogApi = _dialogApi.get();
    object._deviceApi = _deviceApi.get();
    object._configurationApi = _configurationApi.get();
    object._analyticsApi = _analyticsApi.get();
    object._readingApi = _readingApi.get();
    object._folioDataApi = _folioDataApi.get();
    supertype.injectMembers(object);
  }
}
