package com.evnonex.stickerlib.app_util;

/**
 * The sticker library's screens use the same network and package checks, and the same promoted-app store, as
 * the global stickers.
 */
public class AppUtils extends com.evnonex.global.stickers.app_util.AppUtils {
}
