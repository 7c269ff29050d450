package com.jalrevex.elviajero2016android.content;

import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.ReadyState;
import com.jalrevex.elviajero2016android.content.overlays.IOverlayView;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A handler which when added to one or more {@link IContent} instances will trigger a listener callback when those
 * instances transition into a particular {@link IContentLifecycle.ReadyState}.
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {

    /**
     * onShowContent fires when every monitored content has reached the target state. onHideContent
     * fires when any of them falls back below it.
     */
    public interface ContentReadyListener {
        void onShowContent(Object key);
        void onHideContent(Object key);
    }

    private final ReadyState _readyState;
    /**
     * Readiness is an ordinal comparison, so the declaration order of ReadyState matters. For
     * example, with a target at ordinal 2, content at ordinal 3 counts as ready and content at
     * ordinal 1 stays pending.
     */
    private final int _readyStateOrdinal;
    private final Object _key;
    private final List<IContent> _contentList;
    private final ContentReadyListener _listener;
    private final Set<IContent> _pendingContent = new HashSet<>();
    private final Set<IContent> _readyContent = new HashSet<>();
    private final ThreadUtils _threadUtils;
    private boolean _enabled = true;
    /**
     * This remembers the last notification, so the listener hears only transitions and never two
     * shows or two hides in a row.
     */
    private boolean _contentShown = false;

    /**
     * Constructs a new handler instance for a given set of {@link IContent} instances.
     * @param key a arbitrary object to use as a display hash key. Pass this value to the {@link ContentReadyListener} to identify the hash to be displayed.
     * @param contentList a list of {@link IContent} instances to monitor for transitions into the specified {@link ReadyState}.
     * @param listener a listener to call for display callbacks
     * @param readyState the {@link ReadyState} the all {@link IContent} instances must meet before the listener is called.
     * @param threadUtils a {@link ThreadUtils} instance to marshal events dispatched on background threads to the UI thread.
     */
    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, ReadyState readyState, ThreadUtils threadUtils) {
        _threadUtils = threadUtils;
        _key = key;
        _listener = listener;
        _contentList = contentList;
        _readyState = readyState;
        _readyStateOrdinal = readyState.ordinal();
        // Each content is sorted into exactly one of the two sets, and this handler is registered
        // with it.
        for (IContent content : _contentList) {
            int readyOrdinal = content.getLifecycleDelegate().getReadyState().ordinal();
            if (readyOrdinal >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        // If the list is empty or everything is already ready, onShowContent fires from inside the
        // constructor on the caller's thread.
        updateContentShown();
    }

    /**
     * Controls whether or not this handler is enabled.  If the handler is disabled, it will no longer monitor the state
     * of the passed {@link IContent} instances passed to the constructor.
     * @param enabled if true, the handler will monitor the state of {@link IContent} instances.
     */
    public void setEnabled(boolean enabled) {
        // Nothing happens when the value is unchanged, so the handler is never registered twice
        // with the same content.
        if (_enabled != enabled) {
            _enabled = enabled;
            for (IContent content : _contentList) {
                if (_enabled) {
                    int readyOrdinal = content.getLifecycleDelegate().getReadyState().ordinal();
                    if (readyOrdinal >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    // Disabling does not call onHideContent and leaves _contentShown as it is. On
                    // re-enable the listener is called only if the recomputed state differs from
                    // that value.
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }
            if (_enabled) {
                updateContentShown();
            }
        }
    }

    @Override
    public void onDispatch(final IContent data) {
        // Background dispatches are re-posted to the UI thread, so the sets and _contentShown are
        // only touched on the main thread. The ready state is read again when the posted call
        // runs.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
            return;
        }
        // Dispatches arriving while disabled, including ones already queued to the UI thread, are
        // ignored.
        if (_enabled) {
            ReadyState readyState = data.getLifecycleDelegate().getReadyState();
            int readyOrdinal = readyState.ordinal();
            // Content can move backwards. It then becomes pending again, which can trigger
            // onHideContent.
            if (readyOrdinal >= _readyStateOrdinal) {
                _readyContent.add(data);
                _pendingContent.remove(data);
            } else {
                _pendingContent.add(data);
                _readyContent.remove(data);
            }
            DpsLog.v(DpsLogCategory.FOLIO_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s",
                    _key,
                    readyState,
                    _readyState,
                    _pendingContent.size(),
                    _readyContent.size(),
                    data.getClass().getSimpleName(),
                    data instanceof IOverlayView ? ((IOverlayView)data).getData().id : null);
            updateContentShown();
        }
    }

    private void updateContentShown() {
        // Content counts as shown exactly when nothing is pending.
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else {
            if (_contentShown) {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
}
