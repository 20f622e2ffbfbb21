/*
 * Shows hair sticker items as a single-choice RecyclerView list. Each row shows a preview decoded
 * from the item's preview bytes when it has them, or otherwise loaded by Picasso from the
 * thumbnail URL, with an overlay shown only on the selected row. One field, the selected index,
 * ties binding and clicks together: a click updates it and rebinds the previous and new rows so
 * their overlays swap.
 */
package com.evnonex.photoeditorformen.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evnonex.photoeditorformen.R;
import com.evnonex.stickerlib.model.StickerItem;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class HairStickerAdapter extends RecyclerView.Adapter<HairStickerAdapter.StickerViewHolder> {

    private StickerItem[] listOfStickers;
    /**
     * -1 until the first click, so no row starts selected.
     */
    private int selected = -1;
    private Context context;

    public HairStickerAdapter(StickerItem[] listOfStickers, Context context) {
        this.listOfStickers = listOfStickers;
        this.context = context;

    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerImage;
        private FrameLayout layoutSelect;
        private RelativeLayout rootView;

        public StickerViewHolder(View view) {

            super(view);
            stickerImage = (ImageView) view.findViewById(R.id.hair_sticker_view_item);
            layoutSelect = (FrameLayout) view.findViewById(R.id.hair_adapder_view_secondary);
            rootView = (RelativeLayout) view.findViewById(R.id.hair_adapter_root_view);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(
                context).inflate(R.layout.hair_adapter_view, parent, false);
        return new StickerViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {


        StickerItem item = listOfStickers[position];
        try {


            // The same preview bytes are both tested and decoded. decodeByteArray returns null for
            // bytes it cannot decode, which leaves the image view empty.
            if (item.getPreviewimageBytes() != null) {

                Bitmap image = BitmapFactory.decodeByteArray(item.getPreviewimageBytes(), 0, item.getPreviewimageBytes().length);
                holder.stickerImage.setImageBitmap(image);
            } else {


                // Without preview bytes, the preview thumbnail comes from its URL, kept out of
                // Picasso's memory cache by NO_CACHE and NO_STORE.
                Picasso.with(context).load(item.getPreviewthumb_url()).placeholder(R.drawable.progress_animation).error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(holder.stickerImage);

            }

            // Both branches set the visibility because a recycled holder otherwise keeps the
            // overlay of its previous row.
            if (position == selected) {
                holder.layoutSelect.setVisibility(View.VISIBLE);
            } else {
                holder.layoutSelect.setVisibility(View.INVISIBLE);
            }

            // Set at each bind with that bind's position. With row 2 selected, a tap on row 4 sets
            // selected to 4 and rebinds rows 2 and 4; a second tap on row 4 returns early.
            holder.rootView.setOnClickListener(view -> {

                if (selected == position) {
                    return;
                }

                int previousItem = selected;
                selected = position;
                notifyItemChanged(previousItem);
                notifyItemChanged(position);

            });
        } catch (Exception e) {
            // Any failure while binding is printed and not rethrown, leaving the row as far as it
            // was bound.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return listOfStickers.length;
    }

}
