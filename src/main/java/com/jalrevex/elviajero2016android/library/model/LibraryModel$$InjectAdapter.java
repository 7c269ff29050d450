/*
 * Dagger binding that builds LibraryModel through both constructor and field injection. attach
 * asks the Linker for nine bindings, and getDependencies sorts them into constructor dependencies
 * (SignalFactory, AuthenticationProvider) and member dependencies (the seven fields). get calls
 * the two-argument constructor and then injectMembers, which assigns each field from its binding.
 * SignalFactory is requested twice, once for the constructor and once for the _signalFactory
 * field, so the model receives it both ways. attach has to run before get or injectMembers, since
 * both read the bindings it stores.
 */
package com.jalrevex.elviajero2016android.library.model;

import com.jalrevex.elviajero2016android.auth.AuthenticationProvider;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.library.operation.OperationFactory;
import com.jalrevex.elviajero2016android.model.FolioFactory;
import com.jalrevex.elviajero2016android.persistence.PersistenceManager;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.AssetUtils;
import com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
	/**
	 * Bindings named Parameter feed the constructor; those named Field feed injectMembers.
	 */
	private Binding<SignalFactory> signalFactoryParameter;
	private Binding<AuthenticationProvider> authenticationProviderParameter;
	private Binding<PersistenceManager> persistenceManagerField;
	private Binding<OperationFactory> operationFactoryField;
	private Binding<BackgroundExecutor> executorField;
	private Binding<SignalFactory> signalFactoryField;
	private Binding<FolioFactory> folioFactoryField;
	private Binding<AssetUtils> assetUtilsField;
	private Binding<SettingsService> settingsServiceField;

	public LibraryModel$$InjectAdapter() {
		// The first key names LibraryModel as provided and the second its members binding; true
		// marks it as a singleton.
		super("com.jalrevex.elviajero2016android.library.model.LibraryModel", "members/com.jalrevex.elviajero2016android.library.model.LibraryModel", true, com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
	}

	@Override
	public void attach(Linker linker) {
		// Each request names LibraryModel.class as the class that needs the binding.
		signalFactoryParameter = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.signal.SignalFactory", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		authenticationProviderParameter = (Binding<AuthenticationProvider>) linker.requestBinding("com.jalrevex.elviajero2016android.auth.AuthenticationProvider", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		persistenceManagerField = (Binding<PersistenceManager>) linker.requestBinding("com.jalrevex.elviajero2016android.persistence.PersistenceManager", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		operationFactoryField = (Binding<OperationFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.library.operation.OperationFactory", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		executorField = (Binding<BackgroundExecutor>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.concurrent.BackgroundExecutor", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		signalFactoryField = (Binding<SignalFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.signal.SignalFactory", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		folioFactoryField = (Binding<FolioFactory>) linker.requestBinding("com.jalrevex.elviajero2016android.model.FolioFactory", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		assetUtilsField = (Binding<AssetUtils>) linker.requestBinding("com.jalrevex.elviajero2016android.utils.AssetUtils", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
		settingsServiceField = (Binding<SettingsService>) linker.requestBinding("com.jalrevex.elviajero2016android.configuration.SettingsService", com.jalrevex.elviajero2016android.library.model.LibraryModel.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// Constructor arguments go into getBindings, because they are needed to create the
		// instance; the injected fields go into injectMembersBindings.
		getBindings.add(signalFactoryParameter);
		getBindings.add(authenticationProviderParameter);
		injectMembersBindings.add(persistenceManagerField);
		injectMembersBindings.add(operationFactoryField);
		injectMembersBindings.add(executorField);
		injectMembersBindings.add(signalFactoryField);
		injectMembersBindings.add(folioFactoryField);
		injectMembersBindings.add(assetUtilsField);
		injectMembersBindings.add(settingsServiceField);
	}

	@Override
	public LibraryModel get() {
		// The constructor runs first, so fields such as _executor and _operationFactory are still
		// null inside it; injectMembers fills them only afterwards.
		LibraryModel result = new LibraryModel(signalFactoryParameter.get(), authenticationProviderParameter.get());
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(LibraryModel object) {
		// Assigns fields straight from outside the class, which is why LibraryModel's @Inject
		// fields are package-visible rather than private.
		object._persistenceManager = persistenceManagerField.get();
		object._operationFactory = operationFactoryField.get();
		object._executor = executorField.get();
		object._signalFactory = signalFactoryField.get();
		object._folioFactory = folioFactoryField.get();
		object._assetUtils = assetUtilsField.get();
		object._settingsService = settingsServiceField.get();
	}

}
