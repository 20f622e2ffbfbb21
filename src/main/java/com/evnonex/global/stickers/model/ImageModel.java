/*
 * Serializable holder for one stored image row with plain getters and setters. The byte array is
 * kept by reference, not copied.
 */
package com.evnonex.global.stickers.model;

import java.io.Serializable;

/**
 * A stored image row: category, url, type (1 banner, 2 icon, 3 sticker) and the downloaded bytes.
 */
public class ImageModel implements Serializable {

    private int cat_id;
    private String url;
    /**
     * The codes match the image_type column; the sticker picker reads type 3.
     */
    private int type;
    private byte[] imageBytes;

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }
}
