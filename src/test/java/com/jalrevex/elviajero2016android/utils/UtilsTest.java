/*
 * Tests Version parsing and ordering, UriUtils' scheme checks, and how NetworkUtils reacts to a
 * connectivity broadcast. Robolectric supplies the Android Uri, the Context and the shadowed
 * connectivity manager.
 */
package com.jalrevex.elviajero2016android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.jalrevex.elviajero2016android.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void versionsCompareNumericallyByMajorThenMinor() {
        Version v1_2 = Version.fromString("1.2");
        assertTrue(v1_2.compareTo(new Version(1, 0)) > 0);
        // 1.10 ranks above 1.9, so the minor part is compared as a number, not as text.
        assertTrue(Version.fromString("1.10").compareTo(Version.fromString("1.9")) > 0);
        assertTrue(Version.fromString("1.9").compareTo(new Version(2, 0)) < 0);
        // A version string with no minor part compares equal to minor 0.
        assertEquals(0, Version.fromString("1").compareTo(new Version(1, 0)));
        assertEquals("1.2", v1_2.toString());
    }

    @Test
    public void urisAreClassifiedByScheme() {
        assertTrue(UriUtils.isHttpUri(Uri.parse("http://example.com/a")));
        // Scheme matching ignores case, so HTTPS counts as an http URI.
        assertTrue(UriUtils.isHttpUri(Uri.parse("HTTPS://example.com")));
        assertFalse(UriUtils.isHttpUri(Uri.parse("file:///sdcard/a.html")));
        assertTrue(UriUtils.isFileUri(Uri.parse("file:///sdcard/a.html")));
        assertFalse(UriUtils.isFileUri(Uri.parse("navto://article1")));
    }

    @Test
    public void httpUrisResolveOnlyOnlineAndNetworkChangesAreSignalled() {
        Context context = RuntimeEnvironment.getApplication();
        NetworkUtils networkUtils = new NetworkUtils(context, new SignalFactory());
        final List<NetworkInfo> changes = new ArrayList<NetworkInfo>();
        networkUtils.getNetworkChangedSignal().add(changes::add);
        assertTrue(UriUtils.isResolvableUri(Uri.parse("http://example.com"), networkUtils));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION takes NetworkUtils
        // offline; idling the main looper delivers the broadcast before the assertions run.
        shadowOf(manager).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, changes.size());
        // The change signal fires once and passes the now-null active network info.
        assertNull(changes.get(0));
        assertFalse(networkUtils.isOnline());
        assertFalse(UriUtils.isResolvableUri(Uri.parse("http://example.com"), networkUtils));
        // Offline, http links stop resolving, a navto link still resolves, and a bare relative
        // name with no scheme does not.
        assertTrue(UriUtils.isResolvableUri(Uri.parse("navto://article1"), networkUtils));
        assertFalse(UriUtils.isResolvableUri(Uri.parse("article1.html"), networkUtils));
    }
}
