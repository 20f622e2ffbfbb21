package com.evnonex.stickerlib.api;

/**
 * The sticker library's masters and category files are on the same sticker server, so it uses the global
 * stickers' Retrofit client (callbacks on the main thread).
 */
public class ApiClient extends com.evnonex.global.stickers.api.ApiClient {
}
