/*
 * Runs the library screen under Robolectric against a served catalog and checks how CoverGridView
 * lays out covers and when the entitlement banner shows. One test measures the same grid at a
 * series of widths, first in portrait and then after switching the qualifiers to landscape. It
 * reads the wrapped CoverAdapter's count as the number of rows. The other test signs in with
 * banner auto-hide off, then opens a second activity with the content-viewer setting on. Each test
 * assigns _server before anything else so that tearDown can stop it.
 */
package com.jalrevex.elviajero2016android.library;

import static com.jalrevex.elviajero2016android.LibraryActivityTest.graph;
import static com.jalrevex.elviajero2016android.LibraryActivityTest.await;
import static com.jalrevex.elviajero2016android.LibraryActivityTest.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;

import com.jalrevex.elviajero2016android.LibraryActivity;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.library.model.LibraryModel;
import com.jalrevex.elviajero2016android.stubs.DistributionServer;

import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CoverGridView's rules: columns by width and orientation, and when the entitlement banner shows. */
@RunWith(RobolectricTestRunner.class)
public class CoverGridViewTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    private DistributionServer _server;

    @After
    public void tearDown() {
        _server.stop();
    }

    /**
     * Turns each dp width into pixels with xdpi / 160, so at an xdpi of 320 a width of 300 becomes
     * 600 pixels. It measures at exactly that width and a fixed 800-pixel height, then expects the
     * adapter's count, its rows, to equal the given number.
     */
    private static void assertRows(CoverGridView grid, CoverAdapter adapter, int[][] widthsAndRows) {
        float dpiMultiplier = grid.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        for (int[] widthAndRows : widthsAndRows) {
            grid.measure(MeasureSpec.makeMeasureSpec(Math.round(widthAndRows[0] * dpiMultiplier), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
            assertEquals(widthAndRows[1], adapter.getCount());
        }
    }

    @Test
    public void columnsFollowWidthAndOrientation() throws Exception {
        // Thirty folios with ids f0 to f29 and no other fields, chosen so row counts come out
        // whole: 30 covers in 2 columns give 15 rows.
        _server = serve(_folder.getRoot(), "catalog.json", "{\"folios\":["
            + IntStream.range(0, 30).mapToObj(i -> "{\"id\":\"f" + i + "\"}").collect(Collectors.joining(",")) + "]}");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        CoverGridView grid = activity.findViewById(R.id.coverGridView);
        // The grid's adapter wraps CoverAdapter in a HeaderViewListAdapter, so the rows are read
        // from the wrapped adapter.
        CoverAdapter adapter = (CoverAdapter) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        await(() -> adapter.getCount() > 0);
        // Portrait thresholds are 1 column below 300, 2 from 300, 3 from 512 and 4 from 1024,
        // where 30 / 4 rounds up to 8 rows.
        assertRows(grid, adapter, new int[][] { { 299, 30 }, { 300, 15 }, { 511, 15 }, { 512, 10 }, { 1023, 10 }, { 1024, 8 } });
        RuntimeEnvironment.setQualifiers("+land");
        // After the switch to landscape, the same grid, measured again, gets 2 columns at 399, 3
        // from 400, 4 from 500, 5 at 700 and 6 at 1024, where 30 covers make 5 rows.
        assertRows(grid, adapter, new int[][] { { 399, 15 }, { 400, 10 }, { 499, 10 }, { 500, 8 }, { 700, 6 }, { 1024, 5 } });
    }

    @Test
    public void bannerStaysAfterSignInWithoutAutoHideAndIsAbsentInTheContentViewer() throws Exception {
        _server = serve(_folder.getRoot(), "catalog.json", "{\"folios\":[]}");
        SettingsService settings = graph(SettingsService.class);
        settings.set("AutoHideEntitlementBanner", "false");
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        await(() -> activity.findViewById(R.id.entitlementBannerView1) != null);
        LibraryModel model = graph(LibraryModel.class);
        await(() -> model.signIn("reader", "reader-password") != null);
        await(model::isSignedIn);
        // Runs the main looper's pending work so that any banner change posted after sign-in has
        // happened before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.entitlementBannerView1).getVisibility());

        settings.set("AdobeContentViewer", "true");
        LibraryActivity viewer = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Waits until the grid is laid out, so a missing banner means it is truly absent and not
        // just a view that has not been added yet.
        await(() -> viewer.findViewById(R.id.coverGridView).getHeight() > 0);
        assertNull(viewer.findViewById(R.id.entitlementBannerView1));
    }
}
