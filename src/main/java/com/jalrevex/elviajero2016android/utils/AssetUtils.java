/*
 * Checks whether a fixed page is bundled in the app's assets, through the injected Context's
 * AssetManager.
 */
package com.jalrevex.elviajero2016android.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils {
    private static final String BANNER_PAGE = "banner/banner.html";

    private final Context _context;

    @Inject
    public AssetUtils(Context context) {
        _context = context;
    }

    /** True when the entitlement banner page is shipped in the app's assets. */
    public boolean evaluateBannerAvailability() {
        // Opening the asset is the existence test. Try-with-resources closes the stream at once,
        // and any IOException, including a missing file, gives false.
        try (InputStream in = _context.getAssets().open(BANNER_PAGE)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
