/*
 * Keeps a registry from each article to its overlay views, keyed by overlay id, so an action that
 * names an overlay id can find the live view. Every method synchronizes on the service, because
 * one instance is shared. Registering the same id again replaces the older view.
 */
package com.jalrevex.elviajero2016android.content.overlays.binding;

import android.view.View;

import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.model.Article;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The live overlay views of each article by overlay id, so that actions find their targets. */
@Singleton
public class OverlayBindingActionService {
    /**
     * Article keys are matched by Article's equals and hashCode. An inner map is removed when its
     * last view is unregistered.
     */
    private final Map<Article, Map<String, View>> _views = new HashMap<Article, Map<String, View>>();

    @Inject
    public OverlayBindingActionService() {
    }

    public synchronized void registerOverlay(Article article, Overlay overlay, View view) {
        Map<String, View> views = _views.get(article);
        if (views == null) {
            views = new HashMap<String, View>();
            _views.put(article, views);
        }
        views.put(overlay.id, view);
    }

    public synchronized void unregisterOverlay(Article article, Overlay overlay) {
        Map<String, View> views = _views.get(article);
        if (views != null) {
            views.remove(overlay.id);
            if (views.isEmpty()) _views.remove(article);
        }
    }

    public synchronized View getOverlayById(Article article, String overlayId) {
        Map<String, View> views = _views.get(article);
        // Null when the article or the id has no registered view.
        return views == null ? null : views.get(overlayId);
    }
}
