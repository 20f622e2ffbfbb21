/*
 * Shows an array of filter preview drawables as a single-choice RecyclerView list, loading each
 * image with Glide and marking the selected row with an overlay. The selected index is the only
 * state: a row click updates it and requests a rebind of the old and new rows, so that
 * onBindViewHolder redraws both overlays.
 */
package com.evnonex.photoeditorformen.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.evnonex.photoeditorformen.R;

public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ViewHolder> {

    private Context mContext;
    private int[] liveFilters;
    /**
     * -1 means nothing is selected yet.
     */
    private int selected = -1;

    public FiltersAdapter(FragmentActivity mContext, int[] liveFilters) {
        this.mContext = mContext;
        this.liveFilters = liveFilters;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.filters_adapter_view, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // Each entry is passed to Glide as an int, which it loads as a drawable resource id.
        Glide.with(mContext).load(liveFilters[i]).into(viewHolder.filterImage);

        // Both branches are needed because recycled holders keep the overlay visibility of their
        // previous row.
        if (i == selected) {
            viewHolder.layoutSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutSelect.setVisibility(View.INVISIBLE);
        }

        // The listener is reset on every bind with that bind's index. Tapping the selected row
        // returns early; with row 1 selected, a tap on row 4 sets selected to 4 and rebinds rows 1
        // and 4.
        viewHolder.rootView.setOnClickListener(view -> {

            if (selected == i) {

                return;
            }

            int previousItem = selected;
            selected = i;
            notifyItemChanged(previousItem);
            notifyItemChanged(i);

        });
    }

    @Override
    public int getItemCount() {
        return liveFilters.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView filterImage;
        private RelativeLayout rootView;
        private FrameLayout layoutSelect;

        public ViewHolder(View view) {

            super(view);
            filterImage = (ImageView) view.findViewById(R.id.filter_view_item);
            rootView = (RelativeLayout) view.findViewById(R.id.filterImage);
            layoutSelect = (FrameLayout) view.findViewById(R.id.filter_view_secondary);


        }
    }
}
