package com.jalrevex.elviajero2016android.foliomodel;

/**
 * One page of an article: its content and an optional browse thumbnail.
 */
public class Tile {
    public final Asset content;
    public final Asset browseThumbnail;

    public Tile(Asset content, Asset browseThumbnail) {
        this.content = content;
        this.browseThumbnail = browseThumbnail;
    }
}
