package com.evnonex.global.stickers.model;

import java.io.Serializable;

/**
 * The sticker master file: its version and type, the categories it lists and the promoted apps.
 */
public class MasterJson implements Serializable {

    private int category_count;
    private String type;
    private String version;
    private MasterCategory[] categories;
    private Ads_Model[] ads;

    public int getCategory_count() {
        return category_count;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public MasterCategory[] getCategories() {
        return categories;
    }

    public Ads_Model[] getAds() {
        return ads;
    }
}
