package com.jalrevex.elviajero2016android.folioview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.jalrevex.elviajero2016android.LibraryActivity;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.content.AssetView;
import com.jalrevex.elviajero2016android.content.HtmlAssetView;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.LifecycleState;
import com.jalrevex.elviajero2016android.content.overlays.IOverlayView;
import com.jalrevex.elviajero2016android.folioview.view.FolioDrawerLayout;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Folio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolioActivityTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so folios never carry
     * over between tests.
     */
    @Rule public TemporaryFolder _temp = new TemporaryFolder();

    /**
     * Two raster tiles give an article two pages, which is why a raster-only article ends up with
     * two rendered asset views.
     */
    private static final String RASTER = "<tile type=\"raster\" src=\"p.png\"/><tile type=\"raster\" src=\"p.png\"/>";
    /**
     * A single PDF tile for page 1 with the article's PNG as thumbnail; the no-thumbnail case is
     * built by removing that attribute from this string.
     */
    private static final String PDF = "<tile type=\"pdf\" src=\"d.pdf\" page=\"1\" thumbnail=\"p.png\"/>";
    private static final String HTML = "<tile type=\"html\" src=\"p.html\"/>";

    /** Writes a folio folder: one article (a0, a1, ...) for each Article.xml body. */
    private File folio(String attributes, String... articles) throws IOException {
        // Each call gets its own new folder, so several folios can be built within one test.
        File root = _temp.newFolder();
        StringBuilder xml = new StringBuilder("<folio id=\"f1\" version=\"1\" title=\"F\" " + attributes + ">");
        for (int i = 0; i < articles.length; i++) {
            File folder = new File(root, "a" + i);
            folder.mkdir();
            xml.append("<article id=\"a").append(i).append("\" title=\"A").append(i).append("\" folder=\"a").append(i).append("\"/>");
            write(new File(folder, "Article.xml"), "<article>" + articles[i] + "</article>");
            // Every article folder receives the same 8x8 PNG, a PDF stub and an HTML page,
            // whatever its tiles actually reference.
            try (FileOutputStream out = new FileOutputStream(new File(folder, "p.png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            write(new File(folder, "d.pdf"), "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n");
            write(new File(folder, "p.html"), "<html><body>page</body></html>");
        }
        // Folio.xml is written only after every article folder and its files exist.
        write(new File(root, "Folio.xml"), xml.append("</folio>").toString());
        return root;
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static ActivityController<FolioActivity> open(File root) {
        // Only builds the controller; each caller picks create() or setup() to choose how far the
        // lifecycle runs.
        return Robolectric.buildActivity(FolioActivity.class, new Intent().putExtra("folio_dir", root.getAbsolutePath()));
    }

    /** Waits for the background parse, then runs what it posted to the UI thread. */
    private static void awaitParse(FolioActivity activity) throws InterruptedException {
        Folio folio = activity._viewModel.getCurrentFolio();
        // Polls up to 500 times at 10 ms, about five seconds, and stops early when there is no
        // current folio; it then sleeps 50 ms more before draining the main looper.
        for (int i = 0; i < 500 && folio != null && !allParsed(folio); i++) Thread.sleep(10);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean allParsed(Folio folio) {
        for (Article article : folio.getArticles()) if (!article.isParsed()) return false;
        return true;
    }

    private static FolioDrawerLayout content(FolioActivity activity) {
        // The reader's root is the first child of android.R.id.content, cast to FolioDrawerLayout;
        // this fails if the content has not been built yet.
        return (FolioDrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Depth-first, with the parent checked before its children; matches are appended to found,
     * which is returned so the call can be chained with get().
     */
    private static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    /**
     * An AssetView counts as shown only when it holds a BitmapDrawable with a non-null bitmap, so
     * views without a rendered image are left out.
     */
    private static List<AssetView> shownAssets(FolioActivity activity) {
        List<AssetView> shown = new ArrayList<>();
        for (AssetView view : find(content(activity), AssetView.class, new ArrayList<>())) {
            if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null) shown.add(view);
        }
        return shown;
    }

    private static void swipe(View view, float fromX, float toX) {
        // Sends down, two moves at one and two thirds of the way, then up, 10 ms apart at y=200. A
        // swipe from 250 to 20 moves through about 173.3 and 96.7.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (2 * fromX + toX) / 3, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + 2 * toX) / 3, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 200, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAFolderAndShowsRasterPdfAndHtmlPages() throws Exception {
        String overlay = "<overlay type=\"image\" id=\"o1\" portrait=\"10,20,40,30\" portraitAsset=\"p.png\"/>";
        // Builds four articles, a0 to a3: a raster article with an image overlay, a PDF with a
        // thumbnail, an HTML page, and a PDF without a thumbnail.
        FolioActivity activity = open(folio("orientation=\"both\"", RASTER + overlay, PDF, HTML, PDF.replace(" thumbnail=\"p.png\"", ""))).setup().get();
        awaitParse(activity);
        Folio folio = activity._viewModel.getCurrentFolio();
        assertTrue(folio.isInstalled() && folio.isViewable());
        // A folio opened from a folder path reports the internal volume.
        assertEquals("internal", folio.getVolumeId());
                // The raster article: its first page in view, its second near, both rendered.
        assertEquals(2, shownAssets(activity).size());
        assertEquals(View.VISIBLE, ((View) shownAssets(activity).get(0).getParent()).getVisibility());
        IOverlayView image = find(content(activity), IOverlayView.class, new ArrayList<>()).get(0);
        FrameLayout.LayoutParams bounds = (FrameLayout.LayoutParams) image.getView().getLayoutParams();
        // For portrait="10,20,40,30", the second value becomes the top margin and the third the
        // width.
        assertEquals(20, bounds.topMargin);
        assertEquals(40, bounds.width);
        assertEquals(LifecycleState.IN_VIEW, image.getLifecycleDelegate().getState());

        // The PDF asset is read from the last shown asset view after navigating to a1.
        activity._navigationController.handleNavToUri(Uri.parse("navto://a1"));
        shadowOf(Looper.getMainLooper()).idle();
        List<AssetView> pdf = shownAssets(activity);
        Bitmap page = ((BitmapDrawable) pdf.get(pdf.size() - 1).getDrawable()).getBitmap();
        // The PDF page bitmap is rendered at twice the display width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 2, page.getWidth());

        activity._navigationController.handleNavToUri(Uri.parse("navto://a2#intro"));
        shadowOf(Looper.getMainLooper()).idle();
        HtmlAssetView html = find(content(activity), HtmlAssetView.class, new ArrayList<>()).get(0);
        // The URI fragment is carried onto the loaded file URL of the HTML tile.
        assertTrue(shadowOf(html).getLastLoadedUrl().endsWith("a2/p.html#intro"));
        // Not revealed until the page has finished loading.
        assertEquals(View.INVISIBLE, html.getVisibility());

        // A PDF page without a thumbnail is drawn all the same.
        activity._navigationController.handleNavToUri(Uri.parse("navto://a3"));
        shadowOf(Looper.getMainLooper()).idle();
        pdf = shownAssets(activity);
        // Compared against the thumbnailed page's width, so a page with a thumbnail and one
        // without render at the same size.
        assertEquals(page.getWidth(), ((BitmapDrawable) pdf.get(pdf.size() - 1).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void opensAnInstalledFolioByItsId() throws Exception {
        File root = folio("orientation=\"both\"", RASTER);
        FolioActivity reader = open(root).setup().get();
        awaitParse(reader);
        Folio folio = reader._viewModel.getCurrentFolio();
        // The first reader only supplies a parsed folio; the second activity finds that folio by
        // id in the library model.
        reader.finish();

        ActivityController<FolioActivity> controller = Robolectric.buildActivity(FolioActivity.class, new Intent().putExtra("folioId", "lib1"));
        // The folio is placed through controller.get() before setup(), so it is already in the
        // library model when the activity is created.
        controller.get()._libraryModel.getFolios().put("lib1", folio);
        FolioActivity activity = controller.setup().get();
        awaitParse(activity);
        assertFalse(activity.isFinishing());
        assertEquals(2, shownAssets(activity).size());
        // A new intent without extras keeps the reader as it is.
        controller.newIntent(new Intent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFolderWithoutAReadableFolioXmlOrArticleFinishes() throws Exception {
        // An empty folder has no Folio.xml and a truncated Folio.xml cannot be parsed; in both
        // cases the activity is finishing after create() alone.
        assertTrue(open(_temp.newFolder()).create().get().isFinishing());
        File root = folio("orientation=\"both\"", RASTER);
        write(new File(root, "Folio.xml"), "<folio id=");
        assertTrue(open(root).create().get().isFinishing());

        // Here Folio.xml is valid but the second article's XML is truncated, so the failure
        // surfaces only after the background parse, together with a toast.
        FolioActivity activity = open(folio("orientation=\"both\"", RASTER, "<tile type=")).setup().get();
        awaitParse(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.folio_cannot_be_viewed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flingsTocBackStackAndHome() throws Exception {
        FolioActivity activity = open(folio("orientation=\"both\"", RASTER, RASTER, RASTER)).setup().get();
        awaitParse(activity);
        Folio folio = activity._viewModel.getCurrentFolio();
        // A right-to-left swipe moves the focus from article 0 to 1, and the reverse swipe moves
        // it back.
        swipe(content(activity), 250, 20);
        assertEquals(1, folio.getScrollPosition().getFocusIndex());
        swipe(content(activity), 20, 250);
        assertEquals(0, folio.getScrollPosition().getFocusIndex());

        // The table-of-contents item opens the left drawer; each Menu key press then toggles it,
        // first closed and then open again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_toc));
        assertTrue(content(activity).isDrawerOpen(Gravity.LEFT));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(content(activity).isDrawerOpen(Gravity.LEFT));
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView toc = find(content(activity), ListView.class, new ArrayList<>()).get(0);
        // Clicking row 2 closes the drawer and focuses the third article.
        toc.performItemClick(null, 2, 2);
        assertFalse(content(activity).isDrawerOpen(Gravity.LEFT));
        assertEquals(2, folio.getScrollPosition().getFocusIndex());
        // Returning to row 0 sets the starting point for the back-stack checks.
        toc.performItemClick(null, 0, 0);

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // At article 0 with no jumps made yet, the Back item is hidden.
        assertFalse(menu.findItem(R.id.menu_back).isVisible());
        // The jumps to a2 and then to goto a1 each record the position they leave. Back therefore
        // returns first to 2 and then to 0, and the item hides once nothing is left to go back to.
        activity._navigationController.handleNavToUri(Uri.parse("navto://a2"));
        activity._navigationController.handleGoToUri(Uri.parse("goto://f1/a1#1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, folio.getScrollPosition().getFocusIndex());
        assertTrue(menu.findItem(R.id.menu_back).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, folio.getScrollPosition().getFocusIndex());
        assertTrue(menu.findItem(R.id.menu_back).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, folio.getScrollPosition().getFocusIndex());
        assertFalse(menu.findItem(R.id.menu_back).isVisible());

        // Home starts LibraryActivity and finishes the reader.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(LibraryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goingBackBeforeTheMenuIsMadeKeepsTheReaderRunning() throws Exception {
        // Only create() runs, so the activity is never resumed or made visible.
        FolioActivity activity = open(folio("orientation=\"both\"", RASTER, RASTER)).create().get();
        awaitParse(activity);
        activity._navigationController.handleNavToUri(Uri.parse("navto://a1"));
        // Restoring the last saved position right after a jump leaves no earlier position to go
        // back to, and the reader keeps running.
        activity._navigationController.goToLastSavedPosition();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity._navigationController.canGoToPreviousReadingPosition());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTapTogglesTheHudAndTheTimerHidesIt() throws Exception {
        FolioActivity activity = open(folio("orientation=\"both\"", RASTER)).setup().get();
        awaitParse(activity);
        // The bar starts hidden; a 20 ms tap at one spot shows it once 500 ms of looper time have
        // passed.
        assertFalse(activity.getActionBar().isShowing());
        long t = SystemClock.uptimeMillis();
        content(activity).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        content(activity).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.getActionBar().isShowing());

        // A navigation followed by Back keeps the bar showing; after 5 seconds of idle looper time
        // the timer hides it.
        activity._navigationController.handleNavToUri(Uri.parse("navto://a0#1"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_back));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getActionBar().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(activity.getActionBar().isShowing());
    }

    @Test
    public void orientationIsChosenFromTheFolio() throws Exception {
        // An unrecognised orientation such as sideways finishes the activity and shows the
        // invalid-orientation toast.
        FolioActivity none = open(folio("orientation=\"sideways\"", RASTER)).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.folio_invalid_orientation), ShadowToast.getTextOfLatestToast());

        FolioActivity portrait = open(folio("orientation=\"portrait\"", RASTER)).setup().get();
        // A portrait folio requests sensor portrait and builds its content at once.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, portrait.getRequestedOrientation());
        assertNotNull(content(portrait));

        // The device is in portrait: a landscape folio waits for the rotation before it builds.
        FolioActivity landscape = open(folio("orientation=\"landscape\"", RASTER)).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());
        assertEquals(0, ((ViewGroup) landscape.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void pausingPersistsTheReadingPosition() throws Exception {
        ActivityController<FolioActivity> controller = open(folio("orientation=\"both\"", RASTER, RASTER)).setup();
        awaitParse(controller.get());
        swipe(content(controller.get()), 250, 20);
        controller.pause();
        Folio stored = null;
        // Polls queryForId up to 200 times, sleeping 10 ms after each miss, since the stored folio
        // may not be readable right after pause().
        for (int i = 0; i < 200 && stored == null; i++, Thread.sleep(10)) stored = Folio.getDao().queryForId("f1");
        assertEquals(1, stored.getScrollPosition().getFocusIndex());
    }

    @Test
    public void aRightBoundFolioStartsOnItsLastArticle() throws Exception {
        // With binding="right" and three articles, the reader starts focused on index 2, the last
        // one.
        FolioActivity activity = open(folio("orientation=\"both\" binding=\"right\"", RASTER, RASTER, RASTER)).setup().get();
        awaitParse(activity);
        assertEquals(2, activity._viewModel.getCurrentFolio().getScrollPosition().getFocusIndex());
    }
}
