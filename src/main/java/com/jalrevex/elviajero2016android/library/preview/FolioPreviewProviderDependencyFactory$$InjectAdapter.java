package com.jalrevex.elviajero2016android.library.preview;

import com.jalrevex.elviajero2016android.distribution.DistributionService;
import com.jalrevex.elviajero2016android.image.BitmapFactory;
import com.jalrevex.elviajero2016android.persistence.ApplicationOpenHelper;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.FileUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;
import com.jalrevex.elviajero2016android.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<FolioPreviewProviderDependencyFactory>} implementation which satisfies 
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the {@link FolioPreviewProviderDependencyFactory#FolioPreviewProviderDependencyFactory(SignalFactory,BackgroundExecutor,FileUtils,BitmapFactory,StreamFactory,DistributionService) public FolioPreviewProviderDependencyFactory()} constructor</li>
 * <li>Injecting fields and methods of {@link FolioPreviewProviderDependencyFactory} and it's supertypes.</li>
 * </ul>
 * 
 * @generated
 */
public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<BackgroundExecutor> parameter_executor;
  private Binding<FileUtils> parameter_fileUtils;
  private Binding<BitmapFactory> parameter_bitmapFactory;
  private Binding<StreamFactory> parameter_streamFactory;
  private Binding<DistributionService> parameter_distributionService;
  private Binding<ApplicationOpenHelper> field__helper;

  /**
   * Creates a binding to {@link FolioPreviewProviderDependencyFactory} 
   * using the default constructor injections constructor invocation.
   */
  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    super("com.jalrevex.elviajero2016android.library.preview.FolioPreviewProviderDependencyFactory", "members/com.jalrevex.elviajero2016android.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void attach(Linker linker) {
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    parameter_fileUtils = (Binding<FileUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    parameter_bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_distributionService = (Binding<DistributionService>) linker.requestBinding("com.jalrevex.elviajero2016android.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    field__helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.jalrevex.elviajero2016android.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  /**
   * {@inheritDoc}
   *
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    get.add(parameter_signalFactory);
    get.add(parameter_executor);
    get.add(parameter_fileUtils);
    get.add(parameter_bitmapFactory);
    get.add(parameter_streamFactory);
    get.add(parameter_distributionService);
    injectMembers.add(field__helper);
  }

  @Override
  public FolioPreviewProviderDependencyFactory get() {
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(parameter_signalFactory.get(), parameter_executor.get(), parameter_fileUtils.get(), parameter_bitmapFactory.get(), parameter_streamFactory.get(), parameter_distributionService.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    object._helper = field__helper.get();
  }

}
