package com.jalrevex.elviajero2016android.content.overlays;

import com.jalrevex.elviajero2016android.content.IContent;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.model.Article;

/** Content made for an overlay: its model and the article that holds it. */
public interface IOverlayView extends IContent {
    Overlay getData();
    Article getArticle();
}
