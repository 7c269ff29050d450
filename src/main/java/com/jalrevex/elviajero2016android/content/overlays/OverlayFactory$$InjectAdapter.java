/*
 * Supplies OverlayFactory instances through a Dagger binding that does members injection. attach
 * asks the Linker for one binding per dependency, keyed by fully qualified class name.
 * getDependencies reports those thirteen bindings to the graph, and injectMembers copies each
 * binding's value into the matching package-visible field of OverlayFactory. get builds the object
 * with its no-argument constructor and then injects it, so attach must have run first; otherwise
 * every binding field is still null and injection throws NullPointerException.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import com.jalrevex.elviajero2016android.content.MediaPlaybackManager;
import com.jalrevex.elviajero2016android.content.RendererFactory;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.folioview.controller.FolioViewUtils;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.pdf.PdfManager;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.utils.BitmapUtils;
import com.jalrevex.elviajero2016android.utils.MediaUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding Binding&lt;T&gt;}
 * implementation which uses Dagger to inject an instance of {@code T}.
 * Injectable classes will return these Binding subclasses from it's
 * {@link dagger.internal.ProvidesBinding#get() get} method, which indicates to
 * the core linking methods that the {@link #injectMembers(Object) injectMembers}
 * method should be run.  That method then injects any non-constructor
 * dependencies and runs the Injectable's {@link dagger.internal.Factory#get() get}
 * method to create the instance of type {@code T}
 */
public final class OverlayFactory$$InjectAdapter extends Binding<OverlayFactory> implements MembersInjector<OverlayFactory>, Provider<OverlayFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<OverlayBindingActionService> _bindingService;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<MediaUtils> _mediaUtils;

  public OverlayFactory$$InjectAdapter() {
    super("com.jalrevex.elviajero2016android.content.overlays.OverlayFactory", "members/com.jalrevex.elviajero2016android.content.overlays.OverlayFactory", true, OverlayFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // OverlayFactory.class is passed as the requester so that a missing binding can be reported
    // against this class. The casts are unchecked because requestBinding returns a raw Binding,
    // which is why the method suppresses the warning.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.content.RendererFactory", OverlayFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.folioview.controller.FolioViewUtils", OverlayFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.image.BitmapFactory", OverlayFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.jalrevex.elviajero2016android.pdf.PdfManager", OverlayFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.jalrevex.elviajero2016android.folioview.model.FolioViewModel", OverlayFactory.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils", OverlayFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.signal.SignalFactory", OverlayFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.ActivityLifecycleService", OverlayFactory.class);
    _bindingService = (Binding<OverlayBindingActionService>) linker.requestBinding("com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService", OverlayFactory.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.BitmapUtils", OverlayFactory.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor", OverlayFactory.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.jalrevex.elviajero2016android.content.MediaPlaybackManager", OverlayFactory.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.MediaUtils", OverlayFactory.class);
  }

  /**
   * Used internally gather dependencies for a given binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, because
    // OverlayFactory is built with a no-argument constructor and gets everything through fields.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_bindingService);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Injects any {@link javax.inject.Inject @Inject} annotated fields
   * in the dependent object.
   */
  @Override
  public void injectMembers(OverlayFactory object) {
    // Fields are filled in declaration order. Each get() returns whatever its own binding
    // supplies, which may be a shared instance or a new one depending on that dependency's scope.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
    object._bindingService = _bindingService.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._mediaUtils = _mediaUtils.get();
  }

  /**
   * Creates an OverlayFactory and fills its fields before returning it, so callers never see a
   * half-injected instance from this path.
   */
  @Override
  public OverlayFactory get() {
    // Between the constructor and injectMembers, all thirteen dependency fields of the new object
    // are null.
    OverlayFactory result = new OverlayFactory();
    injectMembers(result);
    return result;
  }
}
