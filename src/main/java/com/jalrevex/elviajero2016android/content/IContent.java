package com.jalrevex.elviajero2016android.content;

import android.view.View;

import com.jalrevex.elviajero2016android.content.delegates.ContentLifecycleDelegate;

/**
 * A displayable piece of folio content (a tile or an overlay).
 */
public interface IContent {
    ContentLifecycleDelegate getLifecycleDelegate();

    View getView();
}
