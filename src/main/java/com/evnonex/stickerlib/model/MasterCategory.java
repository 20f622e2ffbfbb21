package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * One sticker category of the master: id, name, lock type, icon and banner, and its sticker count.
 */
public class MasterCategory implements Serializable {

    private int cat_id;
    private String cat_name;
    private int lock;
    private String icon_image;
    private String banner_image;
    private String inapp_product_id;
    private int count;
    private int lock_status;

    public int getCat_Id() {
        return cat_id;
    }

    public void setCat_Id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_Name() {
        return cat_name;
    }

    public void setCat_Name(String cat_name) {
        this.cat_name = cat_name;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getIcon_Image() {
        return icon_image;
    }

    public void setIcon_Image(String icon_image) {
        this.icon_image = icon_image;
    }

    public String getBanner_Image() {
        return banner_image;
    }

    public void setBanner_Image(String banner_image) {
        this.banner_image = banner_image;
    }

    public String getInapp_product_id() {
        return inapp_product_id;
    }

    public int getCount() {
        return count;
    }

    public void setLock_Status(int lock_status) {
        this.lock_status = lock_status;
    }
}
