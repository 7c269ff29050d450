/*
 * Links FolioActivity into a Dagger 1 object graph. attach asks the Linker for one binding per
 * injected field of FolioActivity, plus a members-only binding for its superclass DpsActivity.
 * getDependencies reports all of these bindings so the graph can be checked. injectMembers takes a
 * value from each binding, writes it into the matching field, and then hands the object to the
 * superclass binding. attach must run before get or injectMembers, because every binding field
 * stays null until it does.
 */
package com.jalrevex.elviajero2016android.folioview;

import com.jalrevex.elviajero2016android.content.ContentFactory;
import com.jalrevex.elviajero2016android.content.MediaPlaybackManager;
import com.jalrevex.elviajero2016android.content.RendererFactory;
import com.jalrevex.elviajero2016android.foliomodel.parser.FolioXmlReader;
import com.jalrevex.elviajero2016android.folioview.controller.NavigationController;
import com.jalrevex.elviajero2016android.folioview.controller.ViewControllerFactory;
import com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureDetector;
import com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureListener;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.image.BitmapPool;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.library.operation.OperationFactory;
import com.jalrevex.elviajero2016android.pdf.PdfManager;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.utils.DeviceUtils;
import com.jalrevex.elviajero2016android.utils.DpsActivity;
import com.jalrevex.elviajero2016android.utils.StorageUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FolioActivity>} implementation which satisfies
 * Dagger's infrastructure requirements for objects which are injected,
 * whether requested directly (via {@code @Inject}, {@code injectMembers}) or
 * indirectly as a dependency.
 *
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity> implements Provider<FolioActivity>, MembersInjector<FolioActivity> {
  /**
   * Each field holds the linked binding for the FolioActivity field of the same name. Each one is
   * null until attach assigns it.
   */
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<NavigationController> _navigationController;
  private Binding<ContentFactory> _contentFactory;
  private Binding<FolioXmlReader> _folioXmlReader;
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationFactory> _operationFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<FolioViewModel> _viewModel;
  private Binding<RendererFactory> _rendererFactory;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<BitmapPool> _bitmapPool;
  private Binding<PdfManager> _pdfManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  private Binding<PersistenceManager> _persistenceManager;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<StorageUtils> _storageUtils;
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewGestureListener> _gestureListener;
  /**
   * Unlike the fields above, this binding never provides a DpsActivity. Its key starts with
   * "members/", so it is used only to fill the fields that DpsActivity declares.
   */
  private Binding<DpsActivity> supertype;

  public FolioActivity$$InjectAdapter() {
    // The first key lets FolioActivity be provided and the "members/" key lets an existing
    // instance be injected. Passing false marks the binding as unscoped, so each get() builds a
    // new activity.
    super("com.jalrevex.elviajero2016android.folioview.FolioActivity", "members/com.jalrevex.elviajero2016android.folioview.FolioActivity", false, FolioActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key is the fully qualified name of the dependency type. FolioActivity.class is passed
    // as the requester so that a missing binding can be traced back to this class.
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.DeviceUtils", FolioActivity.class);
    _navigationController = (Binding<NavigationController>)linker.requestBinding("com.jalrevex.elviajero2016android.folioview.controller.NavigationController", FolioActivity.class);
    _contentFactory = (Binding<ContentFactory>)linker.requestBinding("com.jalrevex.elviajero2016android.content.ContentFactory", FolioActivity.class);
    _folioXmlReader = (Binding<FolioXmlReader>)linker.requestBinding("com.jalrevex.elviajero2016android.foliomodel.parser.FolioXmlReader", FolioActivity.class);
    _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding("com.jalrevex.elviajero2016android.folioview.controller.ViewControllerFactory", FolioActivity.class);
    _libraryModel = (Binding<LibraryModel>)linker.requestBinding("com.jalrevex.elviajero2016android.library.model.LibraryModel", FolioActivity.class);
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.jalrevex.elviajero2016android.library.operation.OperationFactory", FolioActivity.class);
    _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor", FolioActivity.class);
    _viewModel = (Binding<FolioViewModel>)linker.requestBinding("com.jalrevex.elviajero2016android.folioview.model.FolioViewModel", FolioActivity.class);
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.jalrevex.elviajero2016android.content.RendererFactory", FolioActivity.class);
    _bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.jalrevex.elviajero2016android.image.BitmapFactory", FolioActivity.class);
    _bitmapPool = (Binding<BitmapPool>)linker.requestBinding("com.jalrevex.elviajero2016android.image.BitmapPool", FolioActivity.class);
    _pdfManager = (Binding<PdfManager>)linker.requestBinding("com.jalrevex.elviajero2016android.pdf.PdfManager", FolioActivity.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.jalrevex.elviajero2016android.content.MediaPlaybackManager", FolioActivity.class);
    _persistenceManager = (Binding<PersistenceManager>)linker.requestBinding("com.jalrevex.elviajero2016android.persistence.PersistenceManager", FolioActivity.class);
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils", FolioActivity.class);
    _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.jalrevex.elviajero2016android.utils.StorageUtils", FolioActivity.class);
    _gestureDetector = (Binding<FolioViewGestureDetector>)linker.requestBinding("com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
    _gestureListener = (Binding<FolioViewGestureListener>)linker.requestBinding("com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
    // The two flags let DpsActivity have no injectable members of its own and treat its binding as
    // a library binding. As a result, linking does not fail when the superclass declares no
    // @Inject fields.
    supertype = (Binding<DpsActivity>)linker.requestBinding("members/com.jalrevex.elviajero2016android.utils.DpsActivity", FolioActivity.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All 20 bindings go into injectMembersBindings and none go into getBindings. FolioActivity is
    // built with its no-argument constructor, so none of its dependencies are constructor
    // arguments.
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_folioXmlReader);
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_viewModel);
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_bitmapPool);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(_persistenceManager);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_gestureListener);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FolioActivity get() {
    FolioActivity result = new FolioActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._navigationController = _navigationController.get();
    object._contentFactory = _contentFactory.get();
    object._folioXmlReader = _folioXmlReader.get();
    object._controllerFactory = _controllerFactory.get();
    object._libraryModel = _libraryModel.get();
    object._operationFactory = _operationFactory.get();
    object._executor = _executor.get();
    object._viewModel = _viewModel.get();
    object._rendererFactory = _rendererFactory.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._bitmapPool = _bitmapPool.get();
    object._pdfManager = _pdfManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    object._persistenceManager = _persistenceManager.get();
    object._threadUtils = _threadUtils.get();
    object._storageUtils = _storageUtils.get();
    object._gestureDetector = _gestureDetector.get();
    object._gestureListener = _gestureListener.get();
    // Superclass fields are filled last, after all of FolioActivity's own fields. Without this
    // call, anything DpsActivity declares with @Inject would stay null.
    supertype.injectMembers(object);
  }

}
