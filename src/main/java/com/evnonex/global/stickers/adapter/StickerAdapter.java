/*
 * Adapts a fixed StickerItem array to grid cells. getView reuses the cell it is handed or builds a
 * 96 dp high ImageView, and then fills it either from the sticker's bytes or through Picasso.
 */
package com.evnonex.global.stickers.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.photoeditorformen.R;
import com.squareup.picasso.Picasso;

/**
 * Grid cells of a sticker category: the stored bytes of a sticker when it came from the database,
 * otherwise its preview downloaded from the server.
 */
public class StickerAdapter extends BaseAdapter {

    private StickerItem[] stickerItems;
    private Context context;

    public StickerAdapter(StickerItem[] stickerItems, Context context) {
        this.stickerItems = stickerItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        return stickerItems.length;
    }

    @Override
    public Object getItem(int position) {
        return stickerItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view coming from this adapter, and this adapter only
        // returns ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 96 is in dp, and multiplying by the screen density gives pixels: at density 3.0 the
            // cell is 288 px high.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (96 * context.getResources().getDisplayMetrics().density)));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        StickerItem item = stickerItems[position];
        // A recycled cell may still have a Picasso load pending for its previous sticker.
        // Cancelling it keeps that late load from overwriting the image set below.
        Picasso.with(context).cancelRequest(imageView);
        if (item.getImageBytes() != null) {
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(item.getImageBytes(), 0, item.getImageBytes().length));
        } else {
            Picasso.with(context).load(item.getPreviewthumb_url()).placeholder(R.drawable.place_holder).error(R.drawable.error).into(imageView);
        }
        return imageView;
    }
}
