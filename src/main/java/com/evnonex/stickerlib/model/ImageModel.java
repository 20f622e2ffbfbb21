package com.evnonex.stickerlib.model;

/**
 * A stored image row as in the global sticker library, with the sticker's preview url, type and bytes.
 */
public class ImageModel extends com.evnonex.global.stickers.model.ImageModel {

    private String preview_url;
    private int preview_type;
    private byte[] priveiw_imgByte;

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
