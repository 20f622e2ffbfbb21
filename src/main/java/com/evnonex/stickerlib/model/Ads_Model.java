package com.evnonex.stickerlib.model;

/**
 * A promoted app of the master, kept in the ads table: the same fields as the global sticker library's.
 */
public class Ads_Model extends com.evnonex.global.stickers.model.Ads_Model {
}
