package com.jalrevex.elviajero2016android.jsapi;

import com.jalrevex.elviajero2016android.analytics.TrackerService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link dagger.MembersInjector} of {@link com.jalrevex.elviajero2016android.jsapi.SettingsApi}
 * and {@link javax.inject.Provider} of {@link com.jalrevex.elviajero2016android.jsapi.SettingsApi}
 * and it's supertypes.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class SettingsApi$$InjectAdapter extends Binding<SettingsApi>
        implements MembersInjector<SettingsApi>, Provider<SettingsApi> {
  private Binding<TrackerService> trackerService;
  private Binding<JsApiService> supertype;

  public SettingsApi$$InjectAdapter() {
    // Both keys are set: this binding can construct SettingsApi and also inject fields into an
    // existing one.
    super("com.jalrevex.elviajero2016android.jsapi.SettingsApi", "members/com.jalrevex.elviajero2016android.jsapi.SettingsApi", false, SettingsApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    trackerService = (Binding<TrackerService>) linker.requestBinding("com.jalrevex.elviajero2016android.analytics.TrackerService", SettingsApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.jalrevex.elviajero2016android.jsapi.JsApiService", SettingsApi.class, false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code getBindings} and {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The constructor argument is a get-dependency; the supertype is only needed for field
    // injection.
    getBindings.add(trackerService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance we wish to provide.
   */
  @Override
  public SettingsApi get() {
    // Construction comes first, then inherited fields are injected, so the constructor must not
    // rely on them.
    SettingsApi result = new SettingsApi(trackerService.get());
    injectMembers(result);
    return result;
  }

  /**
   * Lets the supertype binding inject its {@code @Inject} annotated fields
   * in the given instance.
   */
  @Override
  public void injectMembers(SettingsApi object) {
    // SettingsApi declares no @Inject fields of its own, so only the supertype injects here.
    supertype.injectMembers(object);
  }
}
