/*
 * Builds and fills ReadingApi instances. attach resolves the FolioViewModel binding for the
 * constructor and the FolioApiService members binding for inherited fields. get constructs with
 * the view model and then injects those fields, and injectMembers fills an existing instance.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ReadingApi$$InjectAdapter extends Binding<ReadingApi> implements Provider<ReadingApi>, MembersInjector<ReadingApi> {
  private Binding<FolioViewModel> folioViewModel;
  private Binding<FolioApiService> supertype;

  public ReadingApi$$InjectAdapter() {
    // Marked as a singleton binding, consistent with @Singleton on ReadingApi.
    super("com.jalrevex.elviajero2016android.jsapi.ReadingApi", "members/com.jalrevex.elviajero2016android.jsapi.ReadingApi", true, com.jalrevex.elviajero2016android.jsapi.ReadingApi.class);
  }

  @Override
  public void attach(Linker linker) {
    folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.jalrevex.elviajero2016android.folioview.model.FolioViewModel", com.jalrevex.elviajero2016android.jsapi.ReadingApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.FolioApiService", com.jalrevex.elviajero2016android.jsapi.ReadingApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The view model is a constructor dependency; the superclass members are an injection
    // dependency.
    getBindings.add(folioViewModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.jalrevex.elviajero2016android.jsapi.ReadingApi get() {
    com.jalrevex.elviajero2016android.jsapi.ReadingApi result = new com.jalrevex.elviajero2016android.jsapi.ReadingApi(folioViewModel.get());
    // Injection follows construction, so the ReadingApi constructor cannot rely on inherited
    // injected fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.jalrevex.elviajero2016android.jsapi.ReadingApi object) {
    supertype.injectMembers(object);
  }
}
