/*
 * Serializable sticker record. Gson fills it by field name from a category file, or database code
 * fills it through the setters. item_id can be set but has no getter.
 */
package com.evnonex.global.stickers.model;

import java.io.Serializable;

/**
 * One sticker: its image urls from the category file, or its stored bytes when read from the database.
 */
public class StickerItem implements Serializable {

    private int item_id;
    private String previewthumb_url;
    private String actualitem_url;
    /**
     * When this is non-null, StickerAdapter and MainStickerFragment decode these bytes instead of
     * loading either url.
     */
    private byte[] imageBytes;

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getPreviewthumb_url() {
        return previewthumb_url;
    }

    public void setPreviewthumb_url(String previewthumb_url) {
        this.previewthumb_url = previewthumb_url;
    }

    public String getActualitem_url() {
        return actualitem_url;
    }

    public void setActualitem_url(String actualitem_url) {
        this.actualitem_url = actualitem_url;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
