/*
 * Lets Dagger create and fill in a SignOut. attach looks up a binding for each of the six injected
 * services and for the members of Operation. getDependencies reports all of these as
 * member-injection dependencies. get builds a SignOut with its no-argument constructor and then
 * runs injectMembers. attach must run before get or injectMembers, because every binding field is
 * null until then.
 */
package com.jalrevex.elviajero2016android.library.operation;

import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.entitlement.EntitlementService;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut>
{
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<EntitlementService> _entitlementService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<SettingsService> _settingsService;
  /**
   * Binding for the members of Operation. It is applied after SignOut's own fields are set, so
   * inherited injected fields get filled as well.
   */
  private Binding<Operation> supertype;

  public SignOut$$InjectAdapter() {
    // The provide key is the class name, and the members key adds the "members/" prefix. False
    // marks the binding as not a singleton, so each get returns a new SignOut.
    super("com.jalrevex.elviajero2016android.library.operation.SignOut", "members/com.jalrevex.elviajero2016android.library.operation.SignOut", false, SignOut.class);
  }
  

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.jalrevex.elviajero2016android.auth.AuthenticationProvider", SignOut.class);
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.jalrevex.elviajero2016android.entitlement.EntitlementService", SignOut.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.jalrevex.elviajero2016android.library.model.LibraryModel", SignOut.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.NetworkUtils", SignOut.class);
    _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.jalrevex.elviajero2016android.persistence.PersistenceManager", SignOut.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.jalrevex.elviajero2016android.configuration.SettingsService", SignOut.class);
    // Requested by the members key with mustHaveInjections false and library true, so linking does
    // not fail if Operation itself has no injected fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.jalrevex.elviajero2016android.library.operation.Operation", SignOut.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SignOut get() {
    SignOut result = new SignOut();
    // Fields are filled right after construction, so the constructor runs while they are still
    // null.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SignOut object) {
    object._authenticationProvider = _authenticationProvider.get();
    object._entitlementService = _entitlementService.get();
    object._libraryModel = _libraryModel.get();
    object._networkUtils = _networkUtils.get();
    object._persistenceManager = _persistenceManager.get();
    object._settingsService = _settingsService.get();
    // The superclass members are injected last, after the six SignOut fields.
    supertype.injectMembers(object);
  }

}
