package com.jalrevex.elviajero2016android.folioview.model;

import com.jalrevex.elviajero2016android.foliomodel.VideoOverlay;
import com.jalrevex.elviajero2016android.model.Article;

/** Keeps the playback position of a video overlay of an article across the views made for it. */
public class VideoOverlayViewModel {
    public final VideoOverlay overlay;
    public int position;

    public VideoOverlayViewModel(VideoOverlay overlay, Article article) {
        this.overlay = overlay;
    }
}
