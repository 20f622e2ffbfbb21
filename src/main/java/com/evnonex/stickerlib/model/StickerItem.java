package com.evnonex.stickerlib.model;

/**
 * One sticker as in the global sticker library, with its selection and stored preview bytes.
 */
public class StickerItem extends com.evnonex.global.stickers.model.StickerItem {

    private boolean selected;
    private byte[] previewimageBytes;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public byte[] getPreviewimageBytes() {
        return previewimageBytes;
    }

    public void setPreviewimageBytes(byte[] previewimageBytes) {
        this.previewimageBytes = previewimageBytes;
    }
}
