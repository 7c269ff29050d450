/*
 * Builds and runs the reader view for one folio, one article at a time. The constructor wraps a
 * FrameLayout page in a ScrollView and puts it, with a list of article titles, into a
 * FolioDrawerLayout. It also subscribes to every article's parsed signal and posts the first
 * showPosition so that it runs after layout. showPosition clears the previous article and builds
 * the new one only once it is parsed; if it is not parsed yet, the parsed handler calls
 * showPosition again when parsing ends. Every scroll change recomputes each content's lifecycle
 * state and focus from its bounds in _contents, so _articleIndex, _pageIndex, _built and _contents
 * are the state these paths share.
 */
package com.jalrevex.elviajero2016android.folioview.controller;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.jalrevex.elviajero2016android.content.ContentFactory;
import com.jalrevex.elviajero2016android.content.ContentReadyHandler;
import com.jalrevex.elviajero2016android.content.IContent;
import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.LifecycleState;
import com.jalrevex.elviajero2016android.content.delegates.IContentLifecycle.ReadyState;
import com.jalrevex.elviajero2016android.content.overlays.IOverlayView;
import com.jalrevex.elviajero2016android.content.overlays.OverlayFactory;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.foliomodel.Tile;
import com.jalrevex.elviajero2016android.folioview.gesture.FolioViewGestureDetector;
import com.jalrevex.elviajero2016android.folioview.model.FolioViewModel;
import com.jalrevex.elviajero2016android.folioview.view.FolioDrawerLayout;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.ContentImpl;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.model.ScrollPosition;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.utils.ModificationKey;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one article of a folio at a time: its tiles as screen-sized pages top to bottom, its
 * overlays at their bounds over them, and the table of contents in the drawer. Content in the
 * window is in view (the page at its middle has the focus), content within a page of it is near,
 * the rest is far; a page is revealed once its content is ready.
 */
public class FolioViewController {
    private final Activity _activity;
    private final Folio _folio;
    private final ContentFactory _contentFactory;
    private final OverlayFactory _overlayFactory;
    private final FolioViewModel _viewModel;
    private final ThreadUtils _threadUtils;
    private final ScrollView _scrollView;
    private final FrameLayout _page;
    private final FolioDrawerLayout _root;
    /** The bounds of each shown content in the article. */
    private final Map<IContent, Rect> _contents = new LinkedHashMap<>();
    /**
     * Made in build, one for each tile content; clear disables each one and then drops them all.
     */
    private final List<ContentReadyHandler> _readyHandlers = new ArrayList<>();
    private final Signal.Handler<Article> _parsedHandler;
    /**
     * -1 until the first showPosition, and while it is -1 the parsed handler ignores every
     * dispatch.
     */
    private int _articleIndex = -1;
    /** The page to show once the article is parsed. */
    private int _pageIndex;
    /**
     * True from build until clear, so an article is built at most once and the parsed handler
     * skips an article that is already shown.
     */
    private boolean _built;

    FolioViewController(Activity activity, Folio folio, ContentFactory contentFactory, OverlayFactory overlayFactory, FolioViewModel viewModel,
                        ThreadUtils threadUtils, FolioViewGestureDetector gestureDetector) {
        _activity = activity;
        _folio = folio;
        _contentFactory = contentFactory;
        _overlayFactory = overlayFactory;
        _viewModel = viewModel;
        _threadUtils = threadUtils;
        _page = new FrameLayout(activity);
        _scrollView = new ScrollView(activity);
        _scrollView.addView(_page);
        // Every scroll offset change reruns the lifecycle pass, so states and focus follow the
        // window as it moves.
        _scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateLifecycles();
            }
        });

        // Titles are added in folio order, so a list position equals an article index, which the
        // click handler passes straight to showPosition.
        List<String> titles = new ArrayList<>();
        for (Article article : folio.getArticles()) titles.add(article.getTitle());
        ListView toc = new ListView(activity);
        toc.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        toc.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        _root = new FolioDrawerLayout(activity, _scrollView, toc, gestureDetector);
        toc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _root.closeDrawer(Gravity.LEFT);
                showPosition(position, 0);
            }
        });

        _parsedHandler = new Signal.Handler<Article>() {
            @Override
            public void onDispatch(final Article article) {
                // Parsing may finish off the UI thread, so the check runs on it; for example,
                // showPosition(3, 2) on an unparsed article leaves _built false, and when article
                // 3 is parsed this reruns showPosition(3, 2) and builds it.
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_articleIndex >= 0 && !_built && _folio.getArticles().get(_articleIndex) == article) showPosition(_articleIndex, _pageIndex);
                    }
                });
            }
        };
        // onDestroy removes this handler from the same articles.
        for (Article article : folio.getArticles()) article.getParsedSignal().add(_parsedHandler);

        // With no saved position a right-bound folio starts at its last article (10 articles give
        // index 9) and any other folio at 0; otherwise it starts at the saved focus index.
        final int start = folio.getScrollPosition().equals(ScrollPosition.BEGINNING)
                ? (folio.isRightBinding() ? folio.getArticles().size() - 1 : 0)
                : folio.getScrollPosition().getFocusIndex();
        // Built once the view is laid out, when its size and the orientation are known.
        _root.post(new Runnable() {
            @Override
            public void run() {
                showPosition(start, 0);
            }
        });
    }

    public View getView() {
        return _root;
    }

    public int getArticleIndex() {
        return _articleIndex;
    }

    /**
     * Floors the scroll offset to whole pages: scrollY 2500 with pages 1000 high gives page 2.
     */
    public int getPageIndex() {
        return _scrollView.getScrollY() / pageHeight();
    }

    /** Shows a page of an article, building the article if it is not shown yet. */
    public void showPosition(int articleIndex, final int pageIndex) {
        // An index outside the folio is ignored and nothing changes.
        if (articleIndex < 0 || articleIndex >= _folio.getArticles().size()) return;
        // Showing the same article again only scrolls; switching tears down the old article and
        // saves the new reading position first.
        if (articleIndex != _articleIndex) {
            clear();
            _articleIndex = articleIndex;
            saveScrollPosition(articleIndex);
        }
        _pageIndex = pageIndex;
        Article article = _folio.getArticles().get(articleIndex);
        // If the article is not parsed yet, only _pageIndex is kept, and the parsed handler builds
        // the article later.
        if (!_built && article.isParsed()) build(article);
        // Posted so that the scroll happens after the views just added are laid out;
        // updateLifecycles is called directly because scrolling to the current offset raises no
        // scroll change.
        _scrollView.post(new Runnable() {
            @Override
            public void run() {
                _scrollView.scrollTo(0, pageIndex * pageHeight());
                updateLifecycles();
            }
        });
    }

    public void onDestroy() {
        for (Article article : _folio.getArticles()) article.getParsedSignal().remove(_parsedHandler);
        clear();
    }

    private void build(Article article) {
        _built = true;
        // Before layout the scroll view has width 0, so the display width is used instead.
        int width = _scrollView.getWidth() > 0 ? _scrollView.getWidth() : _activity.getResources().getDisplayMetrics().widthPixels;
        int height = pageHeight();
        List<Tile> tiles = article.getTiles();
        // Tile i fills the band from i*height to (i+1)*height; with pages 1000 high, tile 2 spans
        // 2000 to 3000. A tile without content leaves its band empty but keeps the spacing of the
        // tiles after it.
        for (int i = 0; i < tiles.size(); i++) {
            IContent content = _contentFactory.contentForTile(article, tiles.get(i), _activity);
            if (content != null) {
                add(content, new Rect(0, i * height, width, (i + 1) * height));
                // Hidden until its ready handler reaches BACKGROUND_READY and calls
                // _pageReadyListener to show it.
                content.getView().setVisibility(View.INVISIBLE);
                _readyHandlers.add(new ContentReadyHandler(content, Collections.singletonList(content), _pageReadyListener, ReadyState.BACKGROUND_READY, _threadUtils));
            }
        }
        Orientation orientation = _viewModel.getCurrentOrientation();
        for (Overlay overlay : article.getOverlays()) {
            Rect bounds = overlay.getBounds(orientation);
            // An overlay with no bounds for the current orientation is skipped. Overlays are added
            // after the tiles, so the FrameLayout draws them on top, and they get no ready
            // handler.
            IOverlayView content = bounds == null ? null : _overlayFactory.contentForOverlay(_activity, article, overlay, article, orientation);
            if (content != null) add(content, bounds);
        }
        // Sets the page height to cover every tile band, so all pages can be scrolled to even when
        // trailing tiles have no content.
        _page.setMinimumHeight(tiles.size() * height);
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Showing article %s: %d pages, %d contents", article.getId(), tiles.size(), _contents.size());
    }

    /**
     * Each ready handler is made with its content as the key, which is why the key can be cast
     * back to IContent.
     */
    private final ContentReadyHandler.ContentReadyListener _pageReadyListener = new ContentReadyHandler.ContentReadyListener() {
        @Override
        public void onShowContent(Object key) {
            ((IContent) key).getView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideContent(Object key) {
            ((IContent) key).getView().setVisibility(View.INVISIBLE);
        }
    };

    /**
     * The same Rect sets the child's size and margins and is kept in _contents for the window math
     * in updateLifecycles.
     */
    private void add(IContent content, Rect bounds) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top;
        _page.addView(content.getView(), params);
        _contents.put(content, bounds);
    }

    /**
     * Handlers are disabled first; then each focused content is unfocused and each loaded one gets
     * onExitFar before the views go. Resetting _built lets the next build run.
     */
    private void clear() {
        for (ContentReadyHandler handler : _readyHandlers) handler.setEnabled(false);
        _readyHandlers.clear();
        for (IContent content : _contents.keySet()) {
            ContentLifecycleDelegate delegate = content.getLifecycleDelegate();
            if (delegate.isFocused()) delegate.onUnfocus();
            if (delegate.getState() != LifecycleState.UNLOADED) delegate.onExitFar();
        }
        _contents.clear();
        _page.removeAllViews();
        _built = false;
    }

    /** Moves every content to in view, near or far after the window moved. */
    private void updateLifecycles() {
        int height = pageHeight();
        int top = _scrollView.getScrollY();
        // Top of the page that holds the window's middle: with pages 1000 high and scrollY 1600,
        // (1600 + 500) / 1000 * 1000 = 2000, so page 2 has the focus.
        int focusTop = (top + height / 2) / height * height;
        for (Map.Entry<IContent, Rect> entry : _contents.entrySet()) {
            ContentLifecycleDelegate delegate = entry.getKey().getLifecycleDelegate();
            Rect bounds = entry.getValue();
            // BEFORE only when the content ends at or above the window top; content in view is
            // also marked AFTER, but onInView takes no location.
            WindowLocation location = bounds.bottom <= top ? WindowLocation.BEFORE : WindowLocation.AFTER;
            // Whole pages between the content and the window, counting from 1, and 0 if they
            // overlap: with scrollY 1600 and pages 1000 high, bounds 0 to 1000 give 1, bounds 3000
            // to 4000 give 1, and bounds 4000 to 5000 give 2.
            int distance = bounds.bottom <= top ? (top - bounds.bottom) / height + 1 : bounds.top >= top + height ? (bounds.top - top - height) / height + 1 : 0;
            LifecycleState state = distance == 0 ? LifecycleState.IN_VIEW : distance == 1 ? LifecycleState.NEAR : LifecycleState.FAR;
            // Callbacks fire only when the band changes, so scrolling inside one band does not
            // call them again.
            if (state != delegate.getState()) {
                if (state == LifecycleState.IN_VIEW) delegate.onInView();
                else if (state == LifecycleState.NEAR) delegate.onNear(distance, location);
                else delegate.onFar(distance, location);
            }
            // Content on the page at the middle of the window has the focus.
            boolean focus = bounds.top < focusTop + height && bounds.bottom > focusTop;
            if (focus && !delegate.isFocused()) delegate.onFocus();
            else if (!focus && delegate.isFocused()) delegate.onUnfocus();
        }
    }

    private int pageHeight() {
        // The display height stands in until layout, so pages built before layout are sized to the
        // screen.
        return _scrollView.getHeight() > 0 ? _scrollView.getHeight() : _activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The reading position is set with the folio's own key, which ContentImpl keeps private. */
    private void saveScrollPosition(int articleIndex) {
        // If reflection fails, the error is logged and the position is not saved, but the article
        // switch still goes ahead.
        try {
            Field field = ContentImpl.class.getDeclaredField("modificationKey");
            field.setAccessible(true);
            _folio.setScrollPosition((ModificationKey) field.get(_folio), new ScrollPosition(articleIndex));
        } catch (ReflectiveOperationException e) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
        }
    }
}
