/*
 * Shows one HTML asset of an article in a web view that carries the reading JavaScript API through
 * a ReadingApiMediator. The URL is set at construction, with the anchor appended as a fragment.
 * The page is loaded only when the lifecycle delegate reports near or in view. Being in view also
 * resumes the page, and the activity-paused signal pauses it. Leaving the far zone unsubscribes
 * from that signal and blanks the page, and onPageFinished marks the content ready unless it has
 * been unloaded.
 */
package com.jalrevex.elviajero2016android.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.LifecycleState;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.ReadyState;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.HtmlAsset;
import com.jalrevex.elviajero2016android.jsapi.JsApiMediator;
import com.jalrevex.elviajero2016android.jsapi.ReadingApiMediator;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.webview.DpsAbstractWebView;

/**
 * An HTML page of an article: a web view with the reading API that loads its file (at the
 * article's named anchor, if any) once near and is ready when the page has finished. Only trusted
 * content may read other files from its scripts; the page pauses while the activity does.
 */
public class HtmlAssetView extends DpsAbstractWebView implements IContent {
    private final ActivityLifecycleService _activityLifecycleService;
    private final ContentLifecycleDelegate _delegate;
    private final Signal.Handler<Activity> _pausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            onPause();
        }
    };

    public HtmlAssetView(Context context, HtmlAsset asset, LoadPriority.ContentType contentType, String anchor, boolean trustedContent, SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService) {
        super(context, null, null);
        _activityLifecycleService = activityLifecycleService;
        // File URLs are always allowed, but scripts in those files may read other file URLs only
        // when the content is trusted.
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(trustedContent);
        // For example, the anchor "intro" gives the asset's URI followed by "#intro".
        setContentUrl(anchor == null ? asset.uri.toString() : asset.uri + "#" + anchor);
        // The subscription lasts until onExitFar removes it, after which the service no longer
        // holds this view.
        activityLifecycleService.getActivityPausedSignal().add(_pausedHandler);
        _delegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                loadContent();
                // Loading comes before resuming, so a page paused along with the activity runs
                // again once it is back in view.
                onResume();
            }

            @Override
            public void onNear(int from, WindowLocation location) {
                super.onNear(from, location);
                loadContent();
            }

            @Override
            public void onExitFar() {
                _activityLifecycleService.getActivityPausedSignal().remove(_pausedHandler);
                // Loading a blank page replaces the article page, ending its scripts while the
                // view is far away.
                loadUrl("about:blank");
                super.onExitFar();
            }
        };
    }

    @Override
    protected JsApiMediator createMediator() {
        return new ReadingApiMediator(this);
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _delegate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        // Checking the state keeps a finish that arrives after unloading, such as the about:blank
        // load, from marking the view ready.
        if (_delegate.getState() != LifecycleState.UNLOADED) _delegate.setReadyState(ReadyState.READY);
    }
}
