package com.evnonex.stickerlib.model;

/**
 * One sticker category of a master: the same fields as the global sticker library's category.
 */
public class MasterCategory extends com.evnonex.global.stickers.model.MasterCategory {
}
