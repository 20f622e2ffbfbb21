/*
 * Binds an array of sticker items to grid cells. For each item it shows the preview bytes held in
 * the item, or has Picasso download the item's preview thumbnail url, with a progress placeholder
 * and an error image if that fails.
 */
package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.model.StickerItem;
import com.squareup.picasso.Picasso;

/**
 * The sticker grid: stickers read from the database show their stored preview, those from the server load their
 * preview url. Taps are handled by the grid's RecyclerItemClickListener.
 */
public class ServerDataAdapter extends RecyclerView.Adapter<ServerDataAdapter.StickerViewHolder> {

    private StickerItem[] stickers;
    private Context context;

    public ServerDataAdapter(StickerItem[] stickers, Context context) {
        this.stickers = stickers;
        this.context = context;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerImage;

        public StickerViewHolder(View view) {
            super(view);
            stickerImage = (ImageView) view.findViewById(R.id.server_data_sticker_image);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.server_data_adapter_view, parent, false);
        return new StickerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerItem item = stickers[position];
        byte[] preview = item.getPreviewimageBytes();
        // The bytes are decoded again on each bind; the decoded bitmap is not kept.
        if (preview != null) {
            holder.stickerImage.setImageBitmap(BitmapFactory.decodeByteArray(preview, 0, preview.length));
        } else {
            // Picasso replaces any earlier Picasso request made for this ImageView before starting
            // this one.
            Picasso.with(context).load(item.getPreviewthumb_url()).placeholder(R.drawable.progress_animation)
                    .error(R.drawable.error).into(holder.stickerImage);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.length;
    }
}
