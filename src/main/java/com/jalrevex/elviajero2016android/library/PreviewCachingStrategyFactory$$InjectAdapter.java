/*
 * Dagger binding for PreviewCachingStrategyFactory. attach resolves the FolioPreviewProvider
 * binding through the Linker, and getDependencies reports it as a member-injection dependency. get
 * builds the factory with its no-argument constructor and then fills the field through
 * injectMembers. attach must run before get or injectMembers, because both read the binding that
 * attach stores.
 */
package com.jalrevex.elviajero2016android.library;

import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreviewCachingStrategyFactory$$InjectAdapter extends Binding<PreviewCachingStrategyFactory>
		implements MembersInjector<PreviewCachingStrategyFactory>, Provider<PreviewCachingStrategyFactory> {
	private Binding<FolioPreviewProvider> _folioPreviewProvider;

	public PreviewCachingStrategyFactory$$InjectAdapter() {
		// The first key names the provided type and the second its members; true marks the binding
		// as a singleton.
		super("com.jalrevex.elviajero2016android.library.PreviewCachingStrategyFactory", "members/com.jalrevex.elviajero2016android.library.PreviewCachingStrategyFactory", true, com.jalrevex.elviajero2016android.library.PreviewCachingStrategyFactory.class);
	}

	@Override
	public void attach(Linker linker) {
		_folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider", com.jalrevex.elviajero2016android.library.PreviewCachingStrategyFactory.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(_folioPreviewProvider);
	}

	@Override
	public PreviewCachingStrategyFactory get() {
		PreviewCachingStrategyFactory result = new PreviewCachingStrategyFactory();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(PreviewCachingStrategyFactory object) {
		// Assigns the field directly from outside the class, so the field must stay non-private.
		object._folioPreviewProvider = _folioPreviewProvider.get();
	}

}
