/*
 * Holds one injected FolioPreviewProvider and hands it, with the caller's CoverGridView, to each
 * new PreviewCachingStrategy that create builds.
 */
package com.jalrevex.elviajero2016android.library;

import com.jalrevex.elviajero2016android.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {
	@Inject FolioPreviewProvider _folioPreviewProvider;

	@Inject
	public PreviewCachingStrategyFactory() {
	}
	
	public PreviewCachingStrategy create(final CoverGridView coverGridView) {
		return new PreviewCachingStrategy(coverGridView, _folioPreviewProvider);
	}
}
