/*
 * Builds and fills LibraryApi instances. attach looks up the LibraryModel binding for the
 * constructor argument and the FolioApiService members binding for inherited fields. get
 * constructs a LibraryApi with the model and then injects those fields. injectMembers alone fills
 * an already built instance.
 */
package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryApi$$InjectAdapter extends Binding<LibraryApi> implements Provider<LibraryApi>, MembersInjector<LibraryApi> {
  private Binding<LibraryModel> libraryModel;
  private Binding<FolioApiService> supertype;

  public LibraryApi$$InjectAdapter() {
    // The true flag marks this binding as a singleton, matching @Singleton on LibraryApi.
    super("com.jalrevex.elviajero2016android.jsapi.LibraryApi", "members/com.jalrevex.elviajero2016android.jsapi.LibraryApi", true, com.jalrevex.elviajero2016android.jsapi.LibraryApi.class);
  }

  @Override
  public void attach(Linker linker) {
    libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.jalrevex.elviajero2016android.library.model.LibraryModel", com.jalrevex.elviajero2016android.jsapi.LibraryApi.class);
    supertype = (Binding<FolioApiService>) linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.FolioApiService", com.jalrevex.elviajero2016android.jsapi.LibraryApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The model is passed to the constructor, so it goes in getBindings; the superclass members
    // are an injection dependency.
    getBindings.add(libraryModel);
    injectMembersBindings.add(supertype);
  }

  @Override
  public com.jalrevex.elviajero2016android.jsapi.LibraryApi get() {
    com.jalrevex.elviajero2016android.jsapi.LibraryApi result = new com.jalrevex.elviajero2016android.jsapi.LibraryApi(libraryModel.get());
    // Fields are filled after construction, so the LibraryApi constructor cannot use inherited
    // injected fields.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.jalrevex.elviajero2016android.jsapi.LibraryApi object) {
    supertype.injectMembers(object);
  }
}
