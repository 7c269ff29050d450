/*
 * Each request path is URL-decoded and looked up under the folder. A path ending in .zip with no
 * such file is answered by zipping the folder of the same name at request time, with that folder's
 * modification time as Last-Modified. Anything else not found gets a 404 with a plain text body.
 */
package com.jalrevex.elviajero2016android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the content-distribution server: serves a folder over HTTP on 127.0.0.1 with a free
 * port. The folder holds catalog.json, previews/ID/portrait.png and landscape.png, and folios/ID/
 * (a folio folder, sent zipped as folios/ID.zip). Files carry a Last-Modified header.
 */
public class DistributionServer {
    private final HttpServer _server;
    private final File _folder;

    private DistributionServer(File folder) throws IOException {
        _folder = folder;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", this::serve);
        _server.start();
    }

    public static DistributionServer start(File folder) throws IOException {
        return new DistributionServer(folder);
    }

    /** The base URL to put in the setting "DistributionServerUrl". */
    public String getUrl() {
        return "http://127.0.0.1:" + _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        final String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        File file = new File(_folder, path);
        byte[] body = null;
        if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else if (path.endsWith(".zip")) {
            file = new File(_folder, path.substring(0, path.length() - 4));
            if (file.isDirectory()) body = zip(file);
        }
        if (body == null) {
            body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            final SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(file.lastModified())));
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip(File folder) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                addToZip(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}
