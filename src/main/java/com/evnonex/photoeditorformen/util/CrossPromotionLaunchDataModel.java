/*
 * A mutable bean of three strings, read and written only through its getters and setters. Each
 * field stays null until it is set.
 */
package com.evnonex.photoeditorformen.util;

/**
 * One app of the cross-promotion file: its name, package and icon url.
 */
public class CrossPromotionLaunchDataModel {

    private String app_name;
    /**
     * The field and its accessors keep the pakage spelling, so code that uses them has to match
     * it.
     */
    private String app_pakage;
    private String icon_url;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_pakage() {
        return app_pakage;
    }

    public void setApp_pakage(String app_pakage) {
        this.app_pakage = app_pakage;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
