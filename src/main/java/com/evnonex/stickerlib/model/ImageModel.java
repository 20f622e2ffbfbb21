package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * A stored image row: category, url, type (1 banner, 2 icon, 3 sticker) and the downloaded bytes, with the
 * sticker's preview url, type and bytes.
 */
public class ImageModel implements Serializable {

    private int cat_id;
    private String url;
    private int type;
    private byte[] imageBytes;
    private String preview_url;
    private int preview_type;
    private byte[] priveiw_imgByte;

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

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public int getPreview_type() {
        return preview_type;
    }

    public void setPreview_type(int preview_type) {
        this.preview_type = preview_type;
    }

    public byte[] getPriveiw_imgByte() {
        return priveiw_imgByte;
    }

    public void setPriveiw_imgByte(byte[] priveiw_imgByte) {
        this.priveiw_imgByte = priveiw_imgByte;
    }
}
