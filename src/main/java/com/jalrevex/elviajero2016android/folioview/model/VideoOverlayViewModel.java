package com.jalrevex.elviajero2016android.folioview.model;

import com.jalrevex.elviajero2016android.foliomodel.VideoOverlay;
import com.jalrevex.elviajero2016android.model.Article;

/** Keeps a video overlay's playback position across the views made for it. */
public class VideoOverlayViewModel {
    public final VideoOverlay overlay;
    public final Article article;
    public int position;

    public VideoOverlayViewModel(VideoOverlay overlay, Article article) {
        this.overlay = overlay;
        this.article = article;
    }
}
