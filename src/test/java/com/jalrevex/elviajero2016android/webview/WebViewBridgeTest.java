/*
 * Tests the wiring of DpsAbstractWebView under Robolectric through TestWebView, a subclass that
 * records scripts passed to evaluateJavascript instead of running them and counts onPageFinished
 * calls. The tests read the clients and JavaScript interfaces the view registered from its
 * ShadowWebView. They then call the client and interface methods directly, as the page would, for
 * touches, page loads and links.
 */
package com.jalrevex.elviajero2016android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.web.DpsWebChromeClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {

    static class TestWebView extends DpsAbstractWebView {
        final List<String> scripts = new ArrayList<>();
        int finishedPages;

        TestWebView(Context context) {
            super(context, null, "web1");
            // The tap in the first test is expected to load this content URL.
            setContentUrl("file:///page.html");
        }

        @Override
        protected JsApiMediator createMediator() {
            return new JsApiMediator(this);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            scripts.add(script);
        }

        @Override
        public void onPageFinished() {
            finishedPages++;
        }
    }

    private TestWebView _view;
    private ShadowWebView _shadow;

    @Before
    public void setUp() {
        _view = new TestWebView(RuntimeEnvironment.getApplication());
        _shadow = shadowOf(_view);
    }

    @Test
    public void setsUpTheViewAndRoutesTouches() {
        assertTrue(_shadow.getWebViewClient() instanceof DpsWebViewClient);
        assertTrue(_shadow.getWebChromeClient() instanceof DpsWebChromeClient);
        assertTrue(_view.getSettings().getJavaScriptEnabled());
        assertTrue(_shadow.getJavascriptInterface(DpsAbstractWebView.MEDIATOR_INTERFACE) instanceof JsApiMediator);

        DpsWebViewJavascriptInterface js = jsInterface();
        // A touchstart whose last argument is true makes api15CanScroll answer true for the move;
        // after touchend, or after a touchstart whose last argument is false, it answers false.
        js.jsEvent("touchstart", 5, 5, 0, 0, true);
        assertTrue(js.api15CanScroll(5, 9, 0, 4));
        js.jsEvent("touchend", 5, 9, 0, 4, true);
        assertFalse(js.api15CanScroll(5, 9, 0, 4));
        js.jsEvent("touchstart", 5, 5, 0, 0, false);
        assertFalse(js.api15CanScroll(5, 9, 0, 4));

        // A tap on the hidden view loads its deferred content, once.
        _view.setVisibility(View.INVISIBLE);
        long now = SystemClock.uptimeMillis();
        // A down and up 50 ms apart at the same point form a tap; idling the main looper for a
        // second lets delayed handling run before the check.
        _view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        _view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("file:///page.html", _shadow.getLastLoadedUrl());
        // loadContent now returns false, which checks that the deferred load happens only once.
        assertFalse(_view.loadContent());
    }

    @Test
    public void injectsTheBridgeScripts() {
        DpsWebViewClient client = (DpsWebViewClient) _shadow.getWebViewClient();
        // about:blank gets no injected scripts and never reaches the view's onPageFinished.
        client.onPageStarted(_view, "about:blank", null);
        client.onPageFinished(_view, "about:blank");
        assertEquals(0, _view.scripts.size() + _view.finishedPages);

        client.onPageStarted(_view, "file:///page.html", null);
        client.onPageFinished(_view, "file:///page.html");
        // For the content page the client injects four scripts in a fixed order, each checked by a
        // fragment: the BridgeInitialized event, isApi15 set to false, a call to
        // readerWebView.jsEvent and a call to readerWebView.openInNewWindow; the view's
        // onPageFinished then runs once.
        assertEquals(4, _view.scripts.size());
        assertTrue(_view.scripts.get(0).contains("'BridgeInitialized'"));
        assertTrue(_view.scripts.get(1).contains("var isApi15 = false;"));
        assertTrue(_view.scripts.get(2).contains("readerWebView.jsEvent("));
        assertTrue(_view.scripts.get(3).contains("readerWebView.openInNewWindow("));
        assertEquals(1, _view.finishedPages);
    }

    @Test
    public void routesLinksFromThePage() {
        DpsWebViewClient client = (DpsWebViewClient) _shadow.getWebViewClient();
        // True means the client handles the URL itself: a string with no scheme, or a goto link to
        // another folio, which is only logged. The file URL gives false, so the WebView loads it.
        assertTrue(client.shouldOverrideUrlLoading(_view, "no-scheme"));
        assertFalse(client.shouldOverrideUrlLoading(_view, "file:///other.html"));
        assertTrue(client.shouldOverrideUrlLoading(_view, "goto://otherFolio/a1"));
        assertTrue(logged("Not a position in this folio: goto://otherFolio/a1"));

        Robolectric.buildActivity(Activity.class).setup();
        DpsWebViewJavascriptInterface js = jsInterface();
        // A navto link to an article that is not in the folio is only logged.
        js.openInNewWindow("navto://a2");
        assertTrue(logged("No article a2 in this folio"));

        js.openInNewWindow("http://example.com/page.html");
        // An http link opens in a dialog whose content view holds, as its first child, a WebView
        // that loads the URL.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("http://example.com/page.html", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());

        Uri mail = Uri.parse("mailto:someone@example.com");
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail";
        mailApp.activityInfo.name = "mail.Compose";
        // Registers an app that resolves the mailto view intent, so openInNewWindow starts an
        // activity for the mail link; the shadow application records that started intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, mail), mailApp);
        js.openInNewWindow(mail.toString());
        assertEquals(mail, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dps.FOLIO_CONTROLLER")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private DpsWebViewJavascriptInterface jsInterface() {
        // Fetches the object the view registered under WEBVIEW_INTERFACE, so the tests can call it
        // as page script would.
        return (DpsWebViewJavascriptInterface) _shadow.getJavascriptInterface(DpsAbstractWebView.WEBVIEW_INTERFACE);
    }
}
