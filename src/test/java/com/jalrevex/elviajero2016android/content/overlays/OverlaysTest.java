/*
 * Tests the overlay content types in two ways. make and show build a single overlay from an XML
 * element through the injected OverlayFactory, for article a1 in a temporary folder, and drive its
 * lifecycle delegate by hand. open instead writes a Folio.xml and an Article.xml and starts
 * FolioActivity, so the overlay runs inside the reader. Images are solid-colour PNGs, and checks
 * read the top-left pixel of the drawable shown. Asynchronous work is waited out with await or
 * settle, which both run the main looper and sleep, while analytics are read from
 * AnalyticsStandIn.
 */
package com.jalrevex.elviajero2016android.content.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.jalrevex.elviajero2016android.ApplicationModule;
import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayActionTasks;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.content.overlays.web.WebOverlayView;
import com.jalrevex.elviajero2016android.foliomodel.OnEventOverlayBinding;
import com.jalrevex.elviajero2016android.foliomodel.OpenLinkAction;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.OverlayActionGroup;
import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.stubs.AnalyticsStandIn;
import com.jalrevex.elviajero2016android.webview.DpsAbstractWebView;
import com.jalrevex.elviajero2016android.webview.DpsWebViewJavascriptInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.inject.Inject;

import dagger.Module;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    /**
     * Declares no bindings of its own. Added to the application graph with plus, it lets that
     * graph inject this test's fields, and complete = false lets it rely on ApplicationModule's
     * bindings.
     */
    @Module(injects = OverlaysTest.class, addsTo = ApplicationModule.class, library = true, complete = false)
    static class TestModule {
    }

    /**
     * ARGB ints compared directly with the values pixel returns.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;

    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    @Inject OverlayFactory _factory;
    @Inject OverlayBindingActionService _bindings;
    @Inject AnalyticsStandIn _analytics;
    Context _context = RuntimeEnvironment.getApplication();
    Article _article;
    File _dir;

    @Before
    public void setUp() throws IOException {
        // Must run before anything below uses _factory, _bindings or _analytics, all of which are
        // null until injected.
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        // Named a1 to match the article id and the folder='a1' that open writes into Folio.xml.
        _dir = _folder.newFolder("a1");
        // Both images are 8 x 8 and a single colour, so any pixel identifies which image a view
        // shows.
        png("red.png", 8, 8, RED);
        png("blue.png", 8, 8, BLUE);
        _article = new Article("a1", "A", _dir, false, new SignalFactory());
    }

    /** Reads the overlay element and makes its content as the reader does. */
    IOverlayView make(String xml) throws Exception {
        // nextTag moves the parser onto the <overlay> start tag before Overlay.read parses it,
        // with asset paths resolved in _dir.
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        return _factory.contentForOverlay(_context, _article, Overlay.read(parser, _dir), _article, Orientation.PORTRAIT);
    }

    /** Makes the content and brings it in view, focused. */
    IOverlayView show(String xml) throws Exception {
        IOverlayView view = make(xml);
        // Both steps are needed for auto-start:
        // videoAutoStartsOnlyInViewAndFocusedAndPausesOnUnfocus shows that focus alone does not
        // start playback.
        view.getLifecycleDelegate().onInView();
        view.getLifecycleDelegate().onFocus();
        return view;
    }

    @Test
    public void pdfImageOverlayLayersThumbnailPageAndViewport() throws Exception {
        Files.write(new File(_dir, "doc.pdf").toPath(), "%PDF-1.4 /Type /Page".getBytes());
        // The PDF asset is expected to give three layers: the blue thumbnail, a white page and an
        // 80-pixel-wide image.
        CrossfadeOverlayView view = (CrossfadeOverlayView) show("<overlay type='image' id='i' portrait='0,0,40,30' portraitAsset='doc.pdf' portraitThumbnail='blue.png'/>");
        assertEquals(3, view.getChildCount());
        assertEquals(BLUE, pixel(view.getChildAt(0)));
        assertEquals(Color.WHITE, pixel(view.getChildAt(1)));
        assertEquals(80, bitmap(view.getChildAt(2)).getWidth());
    }

    @Test
    public void readerButtonRunsSequenceOnMultiStateTarget() throws Exception {
        // The multistate overlay has three states (red, blue, red). The button's click runs a
        // sequence of nextState, a 10 ms sleep, then nextState again, taking state 0 to 1 to 2.
        View page = open("<overlay type='multistate' id='ms' portrait='0,0,40,30'>" + state("red.png") + state("blue.png") + state("red.png") + "</overlay>"
                + "<overlay type='button' id='b' portrait='0,40,8,8' portraitNormal='red.png' portraitDown='blue.png'>"
                + "<binding event='click'><group type='sequence'><action target='ms' do='nextState'/><sleep ms='10'/>"
                + "<action target='ms' do='nextState'/></group></binding></overlay>");
        MultiStateOverlayView states = find(page, MultiStateOverlayView.class);
        ButtonOverlayView button = find(page, ButtonOverlayView.class);
        // Before any press, the button shows its portraitNormal image, red.
        assertEquals(RED, pixel(button));
        button.performClick();
        await(() -> states.getChildAt(2).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, states.getChildAt(0).getVisibility());
        assertEquals(2, states.getArticle().getOverlayState("ms"));
        // The click also records an overlayStart event carrying the button's id.
        assertTrue(_analytics.getEvents().stream().anyMatch(e -> "overlayStart".equals(e.name) && "b".equals(e.variables.get("overlayId"))));
    }

    /** Opens a folio whose one article (folder a1) has a page and these overlays in the reader. */
    View open(String overlays) throws Exception {
        // The folio root is the temporary folder that holds a1, so folder='a1' resolves to _dir.
        File root = _dir.getParentFile();
        Files.write(new File(root, "Folio.xml").toPath(), "<folio id='f' version='1' title='F' orientation='both'><article id='a1' title='A' folder='a1'/></folio>".getBytes());
        // The page has one raster tile, then the given overlays.
        Files.write(new File(_dir, "Article.xml").toPath(), ("<article><tile type='raster' src='red.png'/>" + overlays + "</article>").getBytes());
        Intent intent = new Intent(_context, FolioActivity.class).putExtra("folio_dir", root.getAbsolutePath());
        View page = Robolectric.buildActivity(FolioActivity.class, intent).setup().get().getWindow().getDecorView();
        // Layout and overlay creation finish after setup, so the test waits until any overlay view
        // is in the tree.
        await(() -> find(page, IOverlayView.class) != null);
        return page;
    }

    @SuppressWarnings("unchecked")
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void multiStateSlideshowAutoPlaysUntilUnfocused() throws Exception {
        // With a 100 ms interval, 100 ms of looper time moves the state from 0 to 1. After
        // onUnfocus, a further second leaves it at 1, so the timer has stopped.
        MultiStateOverlayView states = (MultiStateOverlayView) show("<overlay type='multistate' id='ms' portrait='0,0,40,30' autoStart='true' interval='100'>"
                + state("red.png") + state("blue.png") + state("red.png") + "</overlay>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, _article.getOverlayState("ms"));
        states.getLifecycleDelegate().onUnfocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, _article.getOverlayState("ms"));
    }

    @Test
    public void hyperlinkAsksBeforeLeavingTheApp() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        // confirm='true' makes the click show a dialog titled open_link_title instead of leaving
        // the app directly.
        ButtonOverlayView link = (ButtonOverlayView) show("<overlay type='hyperlink' id='h' portrait='0,0,8,8' uri='http://example.com/' confirm='true'/>");
        link.performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(_context.getString(R.string.open_link_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void hiddenWebOverlayLoadsOnTap() throws Exception {
        // background='true' starts the web overlay INVISIBLE. A tap is expected to load the page
        // and show it.
        WebOverlayView web = (WebOverlayView) show("<overlay type='webview' id='w' portrait='0,0,40,30' src='page.html' background='true'/>");
        assertEquals(View.INVISIBLE, web.getVisibility());
        FrameLayout page = new FrameLayout(_context);
        // The 40 x 30 web view sits in a measured and laid-out 100 x 100 frame, so a touch at (5,
        // 5) falls inside it.
        page.addView(web.getView(), new FrameLayout.LayoutParams(40, 30));
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        page.measure(size, size);
        page.layout(0, 0, 100, 100);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart form a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, web.getVisibility());
        // src is resolved against the article folder as a file URI.
        assertEquals(Uri.fromFile(new File(_dir, "page.html")).toString(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void videoAutoStartsOnlyInViewAndFocusedAndPausesOnUnfocus() throws Exception {
        // Built with make, not show, so focus and in-view can be applied one at a time. The shadow
        // reports -1 until a start or pause is recorded.
        VideoOverlayView video = (VideoOverlayView) make("<overlay type='video' id='v' portrait='0,0,40,30' src='v.mp4' autoStart='true'/>");
        video.getLifecycleDelegate().onFocus();
        assertEquals(-1, shadowOf(video).getCurrentVideoState());
        video.getLifecycleDelegate().onInView();
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        video.getLifecycleDelegate().onUnfocus();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void audioPlaysOneAtATimeWithItsNotificationUntilTheReaderCloses() throws Exception {
        // Registers a 1000 ms duration for each file with ShadowMediaPlayer, so the shadow players
        // can play these sources.
        for (String name : new String[] { "a.mp3", "b.mp3" }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_context, Uri.fromFile(new File(_dir, name))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // a has play and pause images (red and blue), so its pixel shows whether it is playing. b
        // has none.
        AudioOverlayView a = (AudioOverlayView) show("<overlay type='audio' id='a' portrait='0,0,8,8' src='a.mp3' play='red.png' pause='blue.png'/>");
        AudioOverlayView b = (AudioOverlayView) show("<overlay type='audio' id='b' portrait='0,0,8,8' src='b.mp3'/>");
        assertEquals(RED, pixel(a));
        a.performClick();
        assertTrue(a.isPlaying());
        assertEquals(BLUE, pixel(a));
        NotificationManager notifications = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // Starting b stops a, and a shows its play image again.
        b.performClick();
        assertFalse(a.isPlaying());
        assertTrue(b.isPlaying());
        assertEquals(RED, pixel(a));
        // A reader that is finishing and then paused should stop all audio and remove the playback
        // notification.
        ActivityController<FolioActivity> reader = Robolectric.buildActivity(FolioActivity.class).create();
        reader.get().finish();
        reader.pause();
        assertFalse(b.isPlaying());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void scrollableFrameScrollsAWideImageAcross() throws Exception {
        // wide.png is 40 x 10 in a 20 x 20 frame. Scaling its height 10 to 20 doubles it, so its
        // width becomes 80.
        png("wide.png", 40, 10, RED);
        ScrollableFrameOverlayView frame = (ScrollableFrameOverlayView) show("<overlay type='scrollable_frame' id='s' portrait='0,0,20,20' src='wide.png'/>");
        HorizontalScrollView scroller = (HorizontalScrollView) frame.getChildAt(0);
        assertEquals(80, scroller.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void scrollableFrameInTheReaderScrollsATallImageDown() throws Exception {
        // tall.png is 25 x 100 in a 100 x 80 frame. Scaling its width 25 to 100 gives a height of
        // 400, so scrolling to 400 clamps at 400 - 80 = 320.
        png("tall.png", 25, 100, RED);
        View page = open("<overlay type='scrollable_frame' id='s' portrait='0,0,100,80' src='tall.png'/>");
        ScrollableFrameOverlayView frame = find(page, ScrollableFrameOverlayView.class);
        await(() -> frame.getChildCount() > 0 && frame.getChildAt(0).getHeight() > 0);
        ScrollView scroller = (ScrollView) frame.getChildAt(0);
        scroller.scrollTo(0, 400);
        assertEquals(400 - 80, scroller.getScrollY());
    }

    @Test
    public void pausingAudioThatAParallelGroupStartedLeavesTheAppRunning() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_context, Uri.fromFile(new File(_dir, "a.mp3"))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects uncaught exceptions from any thread. The handler is cleared before the
        // assertion so later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        View page = open("<overlay type='audio' id='a' portrait='0,0,8,8' src='a.mp3'/><overlay type='button' id='b' portrait='0,40,8,8'>"
                + "<binding event='click'><group type='parallel'><action target='a' do='play'/><sleep ms='10'/></group></binding></overlay>");
        AudioOverlayView audio = find(page, AudioOverlayView.class);
        find(page, ButtonOverlayView.class).performClick();
        await(audio::isPlaying);
        // Pauses audio that the button's parallel group started, then waits. The test passes only
        // if no thread threw meanwhile.
        audio.performClick();
        settle();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void webOverlayWindowOpenFromTheBridgeThreadOpensTheInAppBrowser() throws Exception {
        WebOverlayView web = find(open("<overlay type='webview' id='w' portrait='0,0,40,30' src='page.html'/>"), WebOverlayView.class);
        // Calls openInNewWindow from a thread other than the main one. The result is expected to
        // be a dialog whose content's first child is a WebView loaded with the URL.
        Thread bridge = new Thread(() -> ((DpsWebViewJavascriptInterface) shadowOf(web).getJavascriptInterface(DpsAbstractWebView.WEBVIEW_INTERFACE))
                .openInNewWindow("http://example.com/new.html"));
        bridge.start();
        bridge.join();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("http://example.com/new.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void hyperlinkClickIsRecordedOnceWithWhereItOpens() throws Exception {
        // Registers a handler for VIEW intents on the link, so the first click can leave for a
        // device browser and record IN_DEVICE_BROWSER.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(_context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")), browser);
        find(open("<overlay type='hyperlink' id='h' portrait='0,0,8,8' uri='http://example.com/'/>"), ButtonOverlayView.class).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(1, _analytics.getEvents().stream().filter(e -> "urlClick".equals(e.name)).count());
        // inApp='true' opens the same URL in the app's viewer, so the second urlClick event
        // records IN_WEB_VIEWER.
        show("<overlay type='hyperlink' id='in' portrait='0,0,8,8' uri='http://example.com/' inApp='true'/>").getView().performClick();
        await(() -> _analytics.getEvents().stream().filter(e -> "urlClick".equals(e.name)).count() == 2);
        assertEquals(Arrays.asList("IN_DEVICE_BROWSER", "IN_WEB_VIEWER"),
                _analytics.getEvents().stream().filter(e -> "urlClick".equals(e.name)).map(e -> e.variables.get("destination")).collect(Collectors.toList()));
    }

    @Test
    public void imageSequenceShowsItsFramesInTurn() throws Exception {
        // Frames red then blue at 100 ms, so 100 ms of looper time moves the shown image from red
        // to blue.
        ImageSequenceOverlayView sequence = (ImageSequenceOverlayView) show("<overlay type='image_sequence' id='q' portrait='0,0,8,8' interval='100' autoStart='true'>"
                + "<frame src='red.png'/><frame src='blue.png'/></overlay>");
        assertEquals(RED, pixel(sequence));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BLUE, pixel(sequence));
    }

    @Test
    public void imagePanMovesWithADragUpToTheEdge() throws Exception {
        // pan.png is 16 x 8 in an 8 x 8 view, so the image can shift left by at most 16 - 8 = 8
        // pixels.
        png("pan.png", 16, 8, RED);
        ImagePanOverlayView pan = (ImagePanOverlayView) show("<overlay type='image_pan' id='p' portrait='0,0,8,8' src='pan.png'/>");
        // Laying it out directly gives it an 8 x 8 size without a parent.
        pan.layout(0, 0, 8, 8);
        long now = SystemClock.uptimeMillis();
        pan.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 6, 4, 0));
        // The drag goes from x = 6 to 1 and then to -20, 26 pixels in all, yet the translation
        // stops at -8 at the image's edge.
        pan.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 4, 0));
        pan.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -20, 4, 0));
        float[] values = new float[9];
        pan.getImageMatrix().getValues(values);
        assertEquals(-8f, values[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void sequenceWaitsForDoneAndACancelStopsIt() throws Exception {
        // The sequence plays the video and then advances ms. Its state stays 0 until the video
        // reports completion, and only then becomes 1.
        show("<overlay type='multistate' id='ms' portrait='0,0,40,30'>" + state("red.png") + state("blue.png") + "</overlay>");
        VideoOverlayView video = (VideoOverlayView) show("<overlay type='video' id='v' portrait='0,0,40,30' src='v.mp4'/>");
        ButtonOverlayView button = (ButtonOverlayView) show("<overlay type='button' id='b' portrait='0,0,8,8'><binding event='click'>"
                + "<group type='sequence'><action target='v' do='play'/><action target='ms' do='nextState'/></group></binding></overlay>");
        button.performClick();
        await(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        settle();
        assertEquals(0, _article.getOverlayState("ms"));
        // Fires the video's completion by hand, since the shadow never finishes playing on its
        // own.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        await(() -> Integer.valueOf(1).equals(_article.getOverlayState("ms")));
        button.performClick();
        await(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        // Tapping the playing video cancels the running sequence, so ms stays at 1 instead of
        // advancing to 0.
        video.performClick();
        settle();
        assertEquals(1, _article.getOverlayState("ms"));
    }

    @Test
    public void loopingParallelGroupWaitsForEachRoundAndACancelStopsIt() throws Exception {
        VideoOverlayView video = (VideoOverlayView) show("<overlay type='video' id='v' portrait='0,0,40,30' src='v.mp4'/>");
        // loop='-1' repeats the parallel group. Tapping the video cancels it, so play is not
        // issued again and the video stays paused.
        ButtonOverlayView button = (ButtonOverlayView) show("<overlay type='button' id='b' portrait='0,0,8,8'><binding event='click'>"
                + "<group type='parallel' loop='-1'><action target='v' do='play'/><sleep ms='1'/></group></binding></overlay>");
        button.performClick();
        await(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);
        video.performClick();
        settle();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void groupWithoutActionsAndLinkWithoutUriDoNothing() throws Exception {
        IOverlayView button = show("<overlay type='button' id='b' portrait='0,0,8,8'/>");
        // A parallel group with null actions and an OpenLinkAction with a null URI must run
        // without throwing and record no analytics.
        OverlayActionGroup group = new OverlayActionGroup();
        group.type = OverlayActionGroup.Type.PARALLEL;
        group.actions = null;
        OverlayActionTasks.createTaskForAction(group, button, "b", OnEventOverlayBinding.Type.CLICK, _bindings).run();
        OverlayActionTasks.createTaskForAction(new OpenLinkAction(null, false, false), button, "b", OnEventOverlayBinding.Type.CLICK, _bindings).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), _analytics.getEvents());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void visibilityBlockerHoldsBackADelayedAutoStartUntilRemoved() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_context, Uri.fromFile(new File(_dir, "a.mp3"))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioOverlayView audio = (AudioOverlayView) show("<overlay type='audio' id='a' portrait='0,0,8,8' src='a.mp3' autoStart='true' delay='200'/>");
        // Adds a blocker through the private _visibilityBlockers set, since only removal is
        // public. While the set is not empty, the 200 ms delayed auto-start stays held back, even
        // after 400 ms.
        Field blockers = ContentLifecycleDelegate.class.getDeclaredField("_visibilityBlockers");
        blockers.setAccessible(true);
        ((Set<Object>) blockers.get(audio.getLifecycleDelegate())).add(this);
        Thread.sleep(400);
        settle();
        assertFalse(audio.isPlaying());
        audio.getLifecycleDelegate().removeVisibilityBlocker(this);
        await(audio::isPlaying);
    }

    @Test
    public void delayedAutoStartIsCanceledOnUnfocusAndReaderPause() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(_context, Uri.fromFile(new File(_dir, "a.mp3"))), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioOverlayView audio = (AudioOverlayView) show("<overlay type='audio' id='a' portrait='0,0,8,8' src='a.mp3' autoStart='true' delay='200'/>");
        // Unfocusing before the 200 ms delay runs out cancels the pending auto-start.
        audio.getLifecycleDelegate().onUnfocus();
        settle();
        assertFalse(audio.isPlaying());
        ActivityController<FolioActivity> reader = Robolectric.buildActivity(FolioActivity.class).create();
        audio.getLifecycleDelegate().onFocus();
        // Pausing a reader also cancels a pending auto-start. A later unfocus and refocus
        // schedules it again, and the audio plays.
        reader.pause();
        settle();
        assertFalse(audio.isPlaying());
        audio.getLifecycleDelegate().onUnfocus();
        audio.getLifecycleDelegate().onFocus();
        await(audio::isPlaying);
    }

    /** Lets background tasks and the main looper run for a while. */
    static void settle() throws Exception {
        // Forty rounds of running due main-looper tasks with a 10 ms sleep each, at least 400 ms
        // of real time. Unlike await it has no condition and never fails.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Wraps an image overlay whose id and portrait asset are both the file name.
     */
    static String state(String image) {
        return "<state><overlay type='image' id='" + image + "' portrait='0,0,40,30' portraitAsset='" + image + "'/></state>";
    }

    /**
     * Writes a solid-colour PNG into the article folder, where overlay src and asset attributes
     * are resolved.
     */
    void png(String name, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(_dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Bitmap bitmap(View view) {
        ImageView image = (ImageView) view;
        assertNotNull(image.getDrawable());
        // getCurrent picks the layer a state-dependent drawable is showing, so button and audio
        // images read their present state.
        return ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap();
    }

    /**
     * All test images are a single colour, so the top-left pixel tells which image is shown.
     */
    static int pixel(View view) {
        return bitmap(view).getPixel(0, 0);
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of running due main-looper tasks plus a 10 ms sleep. It fails with a
        // plain assertion if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
