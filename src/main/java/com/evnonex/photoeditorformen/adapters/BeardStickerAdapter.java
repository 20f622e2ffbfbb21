/*
 * Shows an array of sticker items as a single-choice list in a RecyclerView, one row per array
 * element. Each row shows a preview, either decoded from bytes held by the item or fetched by
 * Picasso from its thumbnail URL, plus an overlay that is visible only on the selected row. The
 * selected index is the adapter's one piece of shared state: a row click changes it and asks
 * RecyclerView to rebind the old and new rows, which redraws both overlays through
 * onBindViewHolder.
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

public class BeardStickerAdapter extends RecyclerView.Adapter<BeardStickerAdapter.StickerViewHolder> {
    private StickerItem[] listOfStickers;
    /**
     * Index of the selected row; -1 means none, so no overlay shows until the first click.
     */
    private int selected = -1;
    private Context context;


    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerImage;
        private FrameLayout layoutSelect;
        private RelativeLayout rootView;

        public StickerViewHolder(View view) {

            super(view);
            stickerImage = (ImageView) view.findViewById(R.id.beard_sticker_view_item);
            layoutSelect = (FrameLayout) view.findViewById(R.id.beard_adapder_view_secondary);
            rootView = (RelativeLayout) view.findViewById(R.id.beard_adapter_root_view);
        }
    }


    public BeardStickerAdapter(StickerItem[] listOfStickers, Context context) {
        this.listOfStickers = listOfStickers;
        this.context = context;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(
                context).inflate(R.layout.beard_adapter_view, parent, false);

        return new StickerViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {


        StickerItem item = listOfStickers[position];
        try {

            // A non-null getImageBytes selects the in-memory path; otherwise Picasso fetches the
            // preview thumbnail with its memory cache bypassed by NO_CACHE and NO_STORE.
            if (item.getImageBytes() != null) {

                Bitmap image = BitmapFactory.decodeByteArray(item.getPreviewimageBytes(), 0, item.getPreviewimageBytes().length);
                holder.stickerImage.setImageBitmap(image);
            } else {

                Picasso.with(context).load(item.getPreviewthumb_url()).placeholder(R.drawable.progress_animation).error(R.drawable.error)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(holder.stickerImage);

            }

            // Both branches set the visibility because a recycled holder otherwise keeps the
            // overlay state of the row it showed before.
            if (position == selected) {
                holder.layoutSelect.setVisibility(View.VISIBLE);
            } else {
                holder.layoutSelect.setVisibility(View.INVISIBLE);
            }

            // The listener is replaced at every bind, so it holds this row's bind-time position.
            // Tapping the selected row does nothing; otherwise, with row 3 selected and row 5
            // tapped, selected becomes 5 and rows 3 and 5 are rebound, hiding one overlay and
            // showing the other.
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
            // Any failure while binding is printed and not rethrown, so the row stays as far as it
            // got bound.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return listOfStickers.length;
    }

}
