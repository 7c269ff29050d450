package com.jalrevex.elviajero2016android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.web.DpsWebChromeClient;
import com.jalrevex.elviajero2016android.web.WebViewUtils;

/**
 * The app's web view: viewer settings, the bridge scripts (through DpsWebViewClient), the page's
 * JS API (the subclass's mediator) and touch routing. Subclasses give the mediator and the content.
 */
public abstract class DpsAbstractWebView extends WebView implements JavascriptEventHandler {

    /** Names under which the scripts in assets/webview reach the native side. */
    public static final String MEDIATOR_INTERFACE = "readerBridge";
    public static final String WEBVIEW_INTERFACE = "readerWebView";

    private final GestureDetector _gestureDetector;
    private volatile GestureTarget _gestureTarget = GestureTarget.UNKNOWN;
    private String _contentUrl;

    /**
     * @param webOverlayId the overlay id reported with links the page opens, or null
     */
    protected DpsAbstractWebView(Context context, AttributeSet attrs, String webOverlayId) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().get(WebViewUtils.class).applyViewerConfig(this);
        setWebViewClient(new DpsWebViewClient());
        setWebChromeClient(new DpsWebChromeClient());
        addJavascriptInterface(createMediator(), MEDIATOR_INTERFACE);
        addJavascriptInterface(new DpsWebViewJavascriptInterface(this, webOverlayId), WEBVIEW_INTERFACE);

        final DpsWebViewGestureListener listener = new DpsWebViewGestureListener(this);
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e);
            }
        });
    }

    /** Called from this class's constructor, before any subclass field is set: the mediator for this view. */
    protected abstract JsApiMediator createMediator();

    /** Sets the content to load later, by loadContent(). */
    protected void setContentUrl(String url) {
        _contentUrl = url;
    }

    /**
     * Loads the deferred content.
     *
     * @return true if it loaded it, false if there was none (or it was already loaded)
     */
    public boolean loadContent() {
        if (_contentUrl == null) {
            return false;
        }
        loadUrl(_contentUrl);
        _contentUrl = null;
        return true;
    }

    /** Called once the bridge scripts are injected into a finished page. */
    public void onPageFinished() {
    }

    public boolean isUserInteractionEnabled() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /** A touch that an element of the page handles ("bubbling") belongs to the web view, others to the folio view. */
    @Override
    public void onJSEvent(String event, int touchX, int touchY, int deltaX, int deltaY, boolean isBubbling) {
        if ("touchstart".equals(event)) {
            _gestureTarget = isBubbling ? GestureTarget.WEBVIEW : GestureTarget.CENTRAL;
        } else if ("touchend".equals(event) || "touchcancel".equals(event)) {
            _gestureTarget = GestureTarget.UNKNOWN;
        }
    }

    @Override
    public boolean canScroll(int touchX, int touchY, int deltaX, int deltaY) {
        return _gestureTarget == GestureTarget.WEBVIEW;
    }
}
