/*
 * Dagger members-injection binding for CoverGridView. attach looks up bindings for four injected
 * fields, getDependencies reports them, and injectMembers assigns each binding's get() to the
 * view's package-private field. No supertype binding is requested, so only fields declared in
 * CoverGridView are filled. The provide key is null because the view is not constructed here; its
 * constructors call inject(this) on the application graph.
 */
package com.jalrevex.elviajero2016android.library;

import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.utils.AssetUtils;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for {@link dagger.MembersInjector} of {@link com.jalrevex.elviajero2016android.library.CoverGridView}.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class CoverGridView$$InjectAdapter extends Binding<CoverGridView>
        implements MembersInjector<CoverGridView> {
  // These stay null until attach links them, so injectMembers depends on attach having run first.
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<AssetUtils> _assetUtils;

  public CoverGridView$$InjectAdapter() {
    // A null provide key with a "members/" key makes this binding a members injector only; the
    // false flag marks it as not a singleton.
    super(null, "members/com.jalrevex.elviajero2016android.library.CoverGridView", false, CoverGridView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // CoverGridView.class is passed as the requiring object for each requested key.
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.DeviceUtils", CoverGridView.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.jalrevex.elviajero2016android.configuration.SettingsService", CoverGridView.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.jalrevex.elviajero2016android.library.model.LibraryModel", CoverGridView.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.AssetUtils", CoverGridView.class);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go to injectMembersBindings because they are field injections, not constructor
    // arguments.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_assetUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(CoverGridView object) {
    // The view's constructor reads _libraryModel, _settingsService and _assetUtils right after
    // injection, so each must be assigned here.
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._libraryModel = _libraryModel.get();
    object._assetUtils = _assetUtils.get();
  }
}
