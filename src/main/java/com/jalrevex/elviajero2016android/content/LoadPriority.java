package com.jalrevex.elviajero2016android.content;

/**
 * What a piece of content is loaded for.
 */
public class LoadPriority {
    public enum ContentType {
        TILE_BACKGROUND, TILE_FOREGROUND, TILE_VIEWPORT, OVERLAY_BACKGROUND, OVERLAY, OVERLAY_VIEWPORT
    }
}
