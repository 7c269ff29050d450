package com.jalrevex.elviajero2016android.content;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.ReadyState;
import com.jalrevex.elviajero2016android.folioview.controller.WindowLocation;
import com.jalrevex.elviajero2016android.foliomodel.HtmlAsset;
import com.jalrevex.elviajero2016android.jsapi.ReadingApiMediator;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ActivityLifecycleService;
import com.jalrevex.elviajero2016android.webview.DpsAbstractWebView;

/**
 * An HTML page of an article: a web view with the reading API, loading its file (at the article's
 * named anchor, if any) once near, ready when the page has finished. Only trusted content may read
 * other files of the folio from its scripts.
 */
public class HtmlAssetView extends DpsAbstractWebView implements IContent {
    private final HtmlAsset _asset;
    private final String _anchor;
    private final ActivityLifecycleService _activityLifecycleService;
    private final ContentLifecycleDelegate _delegate;
    private final Signal.Handler<Activity> _pausedHandler = activity -> onPause();
    private boolean _loaded;

    public HtmlAssetView(Context context, HtmlAsset asset, LoadPriority.ContentType contentType, String anchor, boolean trustedContent, SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService) {
        super(context);
        _asset = asset;
        _anchor = anchor;
        _activityLifecycleService = activityLifecycleService;
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(trustedContent);
        setJsApiMediator(new ReadingApiMediator(this));
        _delegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                loadContent();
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
                stopLoading();
                loadUrl("about:blank");
                _loaded = false;
                super.onExitFar();
            }
        };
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
    public boolean loadContent() {
        if (_loaded) return false;
        _loaded = true;
        _activityLifecycleService.getActivityPausedSignal().add(_pausedHandler);
        loadUrl(_anchor == null ? _asset.uri.toString() : _asset.uri + "#" + _anchor);
        return true;
    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        if (_loaded) _delegate.setReadyState(ReadyState.READY);
    }
}
