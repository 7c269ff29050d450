/*
 * Downloads the catalog, cover previews and folio archives from the distribution server. Every
 * request goes through open, which joins the configured base URL and a path, sends the request and
 * throws IOException unless the answer is 200. getCatalog reads the whole body as UTF-8 JSON and
 * turns each entry of its folios array into a FolioDescriptor. openPreview and openFolio return
 * the response stream, which the caller must close.
 */
package com.jalrevex.elviajero2016android.distribution;

import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.model.vo.FolioDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The content-distribution server, at the base URL of the setting "DistributionServerUrl": the
 * catalog (catalog.json), cover previews (previews/ID/portrait.png, landscape.png) and folio archives
 * (folios/ID.zip).
 */
@Singleton
public class DistributionService {
    /** The folios the server offers, with the date it last changed them. */
    public static class Catalog {
        public final List<FolioDescriptor> folios = new ArrayList<FolioDescriptor>();
        /**
         * Copied from the Last-Modified response header; null when the server sends none.
         */
        public String lastModified;
    }

    private final SettingsService _settingsService;

    @Inject
    public DistributionService(SettingsService settingsService) {
        _settingsService = settingsService;
    }

    public Catalog getCatalog() throws IOException, JSONException {
        final HttpURLConnection connection = open("catalog.json");
        final Catalog catalog = new Catalog();
        catalog.lastModified = connection.getHeaderField("Last-Modified");
        final JSONArray folios;
        // The stream is closed as soon as the body is read; reading the entries needs only the
        // parsed array.
        try (InputStream in = connection.getInputStream()) {
            folios = new JSONObject(new String(ByteStreams.toByteArray(in), Charsets.UTF_8)).getJSONArray("folios");
        }
        for (int i = 0; i < folios.length(); i++) {
            final JSONObject json = folios.getJSONObject(i);
            final FolioDescriptor descriptor = new FolioDescriptor();
            // id is required: an entry without it throws JSONException and the whole catalog
            // fails. title and productId fall back to the id, version to 1 and free to false.
            descriptor.id = json.getString("id");
            descriptor.title = json.optString("title", descriptor.id);
            descriptor.productId = json.optString("productId", descriptor.id);
            descriptor.version = json.optInt("version", 1);
            descriptor.free = json.optBoolean("free", false);
            catalog.folios.add(descriptor);
        }
        return catalog;
    }

    public InputStream openPreview(String folioId, Orientation orientation) throws IOException {
        // Locale.US keeps the lower-casing independent of the device locale, so PORTRAIT becomes
        // portrait.
        return open("previews/" + encode(folioId) + "/" + orientation.name().toLowerCase(Locale.US) + ".png").getInputStream();
    }

    public InputStream openFolio(String folioId) throws IOException {
        return open("folios/" + encode(folioId) + ".zip").getInputStream();
    }

    private HttpURLConnection open(String path) throws IOException {
        final String base = _settingsService.getString("DistributionServerUrl");
        // Adds a slash only when the base lacks one, so a base that ends in / does not produce a
        // double slash.
        final HttpURLConnection connection = (HttpURLConnection) new URL(base.endsWith("/") ? base + path : base + "/" + path).openConnection();
        // getResponseCode sends the request, so a failing status shows up here rather than when
        // the stream is read.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("Distribution server answered " + connection.getResponseCode() + " for " + path);
        return connection;
    }

    private static String encode(String segment) throws IOException {
        // Form encoding escapes / and other reserved characters, so an id stays a single path
        // segment; a space becomes +. UnsupportedEncodingException is an IOException, hence the
        // throws clause.
        return URLEncoder.encode(segment, "UTF-8");
    }
}
