/*
 * Lists cross-promotion entries in a RecyclerView, each row showing an app name and an icon loaded
 * from a URL. The adapter reads the list passed at construction directly by position, and
 * getItemCount follows its size, so the list must keep at least as many entries as RecyclerView
 * was last told about.
 */
package com.evnonex.photoeditorformen.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.CrossPromotionLaunchDataModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FirstScreenCrossPromoAdapter extends RecyclerView.Adapter<FirstScreenCrossPromoAdapter.FirstScreenCrossPromoHolder> {

    Context context;
    ArrayList<CrossPromotionLaunchDataModel> data;

    public FirstScreenCrossPromoAdapter(Context context, ArrayList<CrossPromotionLaunchDataModel> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public FirstScreenCrossPromoAdapter.FirstScreenCrossPromoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Get the RecyclerView item layout
        View eachRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_firstscreen_crosspromo, parent, false);
        return new FirstScreenCrossPromoAdapter.FirstScreenCrossPromoHolder(eachRow);
    }

    @Override
    public void onBindViewHolder(@NonNull FirstScreenCrossPromoAdapter.FirstScreenCrossPromoHolder holder, final int position) {
        // The same list entry supplies the name here and the icon URL on the next line.
        holder.tvCrossPromoFirst.setText(data.get(position).getApp_name());
        // Picasso fetches the icon and resizes it to 280 by 280 pixels before display. NO_CACHE
        // and NO_STORE keep it out of Picasso's memory cache, so a rebind does not reuse an
        // in-memory bitmap.
        Picasso.with(context).load(data.get(position).getIcon_url()).resize(280, 280)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(holder.imageCrossPromoFirst);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the icon and name views found once per inflated row, so binding does not search the
     * layout again.
     */
    class FirstScreenCrossPromoHolder extends RecyclerView.ViewHolder {
        ImageView imageCrossPromoFirst;
        TextView tvCrossPromoFirst;

        FirstScreenCrossPromoHolder(View itemView) {
            super(itemView);
            imageCrossPromoFirst = itemView.findViewById(R.id.imageCrossPromoFirst);
            tvCrossPromoFirst = itemView.findViewById(R.id.tvCrossPromoFirst);
        }
    }
}
