/*
 * Loads the app's settings once, at construction, from the settings.json asset into a map, and
 * answers lookups by name as strings or booleans. set() replaces a value in memory only, so it
 * lasts for this process. Lookups and set() are synchronized on the service, which Dagger shares
 * as a singleton.
 */
package com.jalrevex.elviajero2016android.configuration;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's settings, read from assets/settings.json; set() overrides one for this run. */
@Singleton
public class SettingsService {
    private final Map<String, Object> _settings = new HashMap<String, Object>();

    @Inject
    public SettingsService(Context context) {
        // A missing or malformed file is logged and leaves the map with whatever was read so far,
        // so lookups of absent names return null.
        try (InputStream in = context.getAssets().open("settings.json")) {
            final JSONObject json = new JSONObject(new String(ByteStreams.toByteArray(in), Charsets.UTF_8));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                final String name = names.next();
                // Values keep their JSON types, such as String, Boolean or Number, so the getters
                // convert them through toString.
                _settings.put(name, json.get(name));
            }
        } catch (Exception e) {
            DpsLog.e(DpsLogCategory.MODEL, e, "Cannot read settings.json");
        }
    }

    public synchronized String getString(String name) {
        final Object value = _settings.get(name);
        return value == null ? null : value.toString();
    }

    /** Null when the setting is absent. */
    public synchronized Boolean getBoolean(String name) {
        final Object value = _settings.get(name);
        // Boolean.valueOf is true only for "true" in any letter case; "yes" or the number 1 gives
        // false.
        return value == null ? null : Boolean.valueOf(value.toString());
    }

    public synchronized void set(String name, String value) {
        _settings.put(name, value);
    }

    /** The content-viewer flavour: no entitlement banner; sign-out drops folios that are not installed. */
    public boolean isAdobeContentViewer() {
        // TRUE.equals turns an absent setting (null) into false instead of a NullPointerException
        // from unboxing.
        return Boolean.TRUE.equals(getBoolean("AdobeContentViewer"));
    }
}
