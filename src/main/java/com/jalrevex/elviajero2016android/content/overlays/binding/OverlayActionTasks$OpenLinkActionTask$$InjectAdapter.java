/*
 * Dagger members-injection binding for OpenLinkActionTask, which fills the task's six
 * package-visible dependency fields. attach looks up one binding per dependency through the linker
 * by fully qualified type name. getDependencies reports all six as members-injection dependencies.
 * injectMembers copies each binding's current instance into the matching field, so attach must
 * have run first or the binding fields are still null.
 */
package com.jalrevex.elviajero2016android.content.overlays.binding;

import com.jalrevex.elviajero2016android.analytics.TrackerService;
import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.utils.ExternalIntentHandler;
import com.jalrevex.elviajero2016android.utils.FileUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask> implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<NavigationController> _navigationController;
  private Binding<TrackerService> _trackerService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<FileUtils> _fileUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // The null provide key and the "members/" key mean this binding can only fill an existing
    // object, never construct one; the task calls inject(this) on itself. NOT_SINGLETON makes each
    // injection a separate request.
    super(null, "members/com.jalrevex.elviajero2016android.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", NOT_SINGLETON, OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key string must match how the graph registered each type; the task class is passed as
    // the requester so a missing binding can be reported against it. The cast is unchecked and
    // relies on the key naming the same type.
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.jalrevex.elviajero2016android.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.jalrevex.elviajero2016android.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.jalrevex.elviajero2016android.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, since the task
    // receives them only through field injection and not through a constructor.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // The fields are independent, so their order here does not matter; whether get() returns a
    // shared or fresh instance depends on each dependency's own binding.
    object._navigationController = _navigationController.get();
    object._trackerService = _trackerService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._fileUtils = _fileUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
  }
}
