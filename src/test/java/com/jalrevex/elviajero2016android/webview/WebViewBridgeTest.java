package com.jalrevex.elviajero2016android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.web.DpsWebChromeClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {

    static class TestWebView extends DpsAbstractWebView {
        final List<String> scripts = new ArrayList<>();
        int finishedPages;

        TestWebView(Context context) {
            super(context, null, "web1");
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
        js.jsEvent("touchstart", 5, 5, 0, 0, true);
        assertTrue(js.api15CanScroll(5, 9, 0, 4));
        js.jsEvent("touchend", 5, 9, 0, 4, true);
        assertFalse(js.api15CanScroll(5, 9, 0, 4));
        js.jsEvent("touchstart", 5, 5, 0, 0, false);
        assertFalse(js.api15CanScroll(5, 9, 0, 4));

        // A tap on the hidden view loads its deferred content, once.
        _view.setVisibility(View.INVISIBLE);
        long now = SystemClock.uptimeMillis();
        _view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        _view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("file:///page.html", _shadow.getLastLoadedUrl());
        assertFalse(_view.loadContent());
    }

    @Test
    public void injectsTheBridgeScripts() {
        DpsWebViewClient client = (DpsWebViewClient) _shadow.getWebViewClient();
        client.onPageStarted(_view, "about:blank", null);
        client.onPageFinished(_view, "about:blank");
        assertEquals(0, _view.scripts.size() + _view.finishedPages);

        client.onPageStarted(_view, "file:///page.html", null);
        client.onPageFinished(_view, "file:///page.html");
        assertEquals(4, _view.scripts.size());
        assertTrue(_view.scripts.get(0).contains("'BridgeInitialized'"));
        assertTrue(_view.scripts.get(1).contains("var isApi15 = false;"));
        assertTrue(_view.scripts.get(2).contains("readerWebView.jsEvent("));
        assertTrue(_view.scripts.get(3).contains("readerWebView.openInNewWindow("));
        assertEquals(1, _view.finishedPages);
    }

    private DpsWebViewJavascriptInterface jsInterface() {
        return (DpsWebViewJavascriptInterface) _shadow.getJavascriptInterface(DpsAbstractWebView.WEBVIEW_INTERFACE);
    }
}
