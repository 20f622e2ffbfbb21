package com.evnonex.photoeditorformen.util;

import android.content.Context;

/**
 * Reports a tap on a RecyclerView row with the row's view and adapter position (the sticker library's listener).
 */
public class RecyclerItemClickListener extends com.evnonex.stickerlib.utils.RecyclerItemClickListener {

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        super(context, listener);
    }
}
