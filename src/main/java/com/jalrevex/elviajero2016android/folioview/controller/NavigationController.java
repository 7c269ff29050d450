/*
 * Moves the reader around the current folio. navto and goto links resolve an article id to its
 * index, push the current article and page onto a back stack, signal that a position was saved,
 * and ask the FolioViewController to show the target. goToLastSavedPosition pops the latest entry
 * and signals going back, while moves to an adjacent article leave the stack alone. goTo uses both
 * the folio and the view controller, so setCurrentFolio and setFolioViewController come first; a
 * new folio empties the stack. Other links open in a fullscreen WebView dialog or are passed to
 * ExternalIntentHandler.
 */
package com.jalrevex.elviajero2016android.folioview.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.jalrevex.elviajero2016android.LibraryActivity;
import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.debug.log.DpsLog;
import com.jalrevex.elviajero2016android.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Folio;
import com.jalrevex.elviajero2016android.signal.Signal;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.utils.ExternalIntentHandler;
import com.jalrevex.elviajero2016android.utils.concurrent.ThreadUtils;
import com.jalrevex.elviajero2016android.webview.InAppBrowserClient;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves around the current folio. navto://&lt;article id&gt;[#&lt;page or anchor&gt;] and
 * goto://&lt;folio id&gt;/&lt;article id&gt;[#&lt;page or anchor&gt;] (this folio only) save the
 * reading position on a back stack before they jump; goToLastSavedPosition returns to it.
 */
@Singleton
public class NavigationController {
    private final SignalFactory.SignalImpl<Void> _newPositionSavedSignal;
    private final SignalFactory.SignalImpl<Void> _navigatedBackSignal;
    private final ExternalIntentHandler _externalIntentHandler;
    private final ThreadUtils _threadUtils;
    /**
     * Each entry is {article index, page index}; push and poll both work at the head, so the
     * latest saved position is the first returned.
     */
    private final Deque<int[]> _backStack = new ArrayDeque<>();
    private Folio _folio;
    private FolioViewController _folioViewController;

    @Inject
    public NavigationController(SignalFactory signalFactory, ExternalIntentHandler externalIntentHandler, ThreadUtils threadUtils) {
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();
        _externalIntentHandler = externalIntentHandler;
        _threadUtils = threadUtils;
    }

    public void setCurrentFolio(Folio folio) {
        _folio = folio;
        _backStack.clear();
    }

    void setFolioViewController(FolioViewController folioViewController) {
        _folioViewController = folioViewController;
    }

    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    public Signal<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    public boolean canGoToPreviousReadingPosition() {
        return !_backStack.isEmpty();
    }

    public void goToLastSavedPosition() {
        // poll returns null on an empty stack, so going back then does nothing and sends no
        // signal.
        int[] position = _backStack.poll();
        if (position != null) {
            _folioViewController.showPosition(position[0], position[1]);
            _navigatedBackSignal.dispatch(null);
        }
    }

    /** Moves by delta articles without saving the position; false when there is no such article. */
    public boolean goToAdjacentArticle(int delta) {
        // With no view controller the index becomes -1 and the move fails; otherwise _folio is
        // read, so it must be set too.
        int index = _folioViewController == null ? -1 : _folioViewController.getArticleIndex() + delta;
        if (index < 0 || index >= _folio.getArticles().size()) return false;
        _folioViewController.showPosition(index, 0);
        return true;
    }

    public void gotoLibrary() {
        // Whatever activity is current starts the library with CLEAR_TOP and is then finished.
        Activity activity = MainApplication.getCurrentActivity();
        activity.startActivity(new Intent(activity, LibraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    public void handleNavToUri(Uri uri) {
        // In navto links the host is the article id and the fragment is the page or anchor.
        goTo(uri.getHost(), uri.getFragment());
    }

    public void handleGoToUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (_folio != null && _folio.getId().equals(uri.getHost()) && !segments.isEmpty()) {
            goTo(segments.get(0), uri.getFragment());
        } else {
            DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "Not a position in this folio: %s", uri);
        }
    }

    /** Opens a link, on the UI thread, in an in-app browser or else in another app (the caller records the click). */
    public void handleUri(final Uri uri, final boolean inApp) {
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inApp) {
                    Activity activity = MainApplication.getCurrentActivity();
                    WebView browser = new WebView(activity);
                    browser.setWebViewClient(new InAppBrowserClient());
                    browser.loadUrl(uri.toString());
                    Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    dialog.setContentView(browser);
                    dialog.show();
                } else if (!_externalIntentHandler.handleUri(uri)) {
                    DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "No app opens %s", uri);
                }
            }
        });
    }

    private void goTo(String articleId, String fragment) {
        List<Article> articles = _folio == null ? null : _folio.getArticles();
        for (int i = 0; articles != null && i < articles.size(); i++) {
            Article article = articles.get(i);
            if (article.getId().equals(articleId)) {
                int page = 0;
                // A fragment of digits only is a page index ("12" gives page 12); any other
                // fragment is set as the article's named anchor and the page stays 0.
                if (fragment != null && fragment.matches("\\d+")) {
                    page = Integer.parseInt(fragment);
                } else if (fragment != null) {
                    article.setNamedAnchor(fragment);
                }
                // The position is saved before every jump, even one into the current article.
                _backStack.push(new int[] {_folioViewController.getArticleIndex(), _folioViewController.getPageIndex()});
                _newPositionSavedSignal.dispatch(null);
                _folioViewController.showPosition(i, page);
                return;
            }
        }
        DpsLog.w(DpsLogCategory.FOLIO_CONTROLLER, "No article %s in this folio", articleId);
    }
}
