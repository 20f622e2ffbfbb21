package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * A category file: the category id and its sticker items.
 */
public class StickerMain implements Serializable {

    private int cat_id;
    private StickerItem[] items;

    public int getCat_id() {
        return cat_id;
    }

    public StickerItem[] getItems() {
        return items;
    }
}
