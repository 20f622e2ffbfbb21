package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * A master file (hair, beard, tattoos or accessories): its version and type, its categories and the promoted apps.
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
