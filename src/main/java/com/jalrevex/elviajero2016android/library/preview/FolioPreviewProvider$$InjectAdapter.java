package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FolioPreviewProvider>} implementation which satisfies 
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the {@link FolioPreviewProvider#FolioPreviewProvider(FolioPreviewProviderDependencyFactory,SignalFactory,BackgroundExecutor) FolioPreviewProvider()} constructor</li>
 * </ul>
 * 
 * @generated
 */
public final class FolioPreviewProvider$$InjectAdapter extends Binding<FolioPreviewProvider> implements Provider<FolioPreviewProvider> {
  private Binding<FolioPreviewProviderDependencyFactory> dependencyFactory;
  private Binding<SignalFactory> signalFactory;
  private Binding<BackgroundExecutor> executor;

  /**
   * Creates a binding to {@link FolioPreviewProvider} 
   * using the default constructor injections constructor invocation.
   */
  public FolioPreviewProvider$$InjectAdapter() {
    super("com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider", "members/com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider", true, FolioPreviewProvider.class);
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void attach(Linker linker) {
    dependencyFactory = (Binding<FolioPreviewProviderDependencyFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.library.preview.FolioPreviewProviderDependencyFactory", FolioPreviewProvider.class);
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.signal.SignalFactory", FolioPreviewProvider.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor", FolioPreviewProvider.class);
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    get.add(dependencyFactory);
    get.add(signalFactory);
    get.add(executor);
  }

  @Override
  public FolioPreviewProvider get() {
    FolioPreviewProvider result = new FolioPreviewProvider(dependencyFactory.get(), signalFactory.get(), executor.get());
    return result;
  }

}
