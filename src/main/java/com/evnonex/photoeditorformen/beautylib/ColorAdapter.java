/*
 * Builds one plain View per palette colour, sized in code rather than inflated from a layout, and
 * paints it when bound with a new GradientDrawable filled with that colour, oval when round is set
 * and rectangular otherwise. The item count is the palette length, so the array passed in decides
 * how many swatches show.
 */
package com.evnonex.photoeditorformen.beautylib;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * One swatch per palette colour, round or square.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private final Context context;
    private final int[] colors;
    private final boolean round;

    public ColorAdapter(Context context, int[] colors, boolean round) {
        this.context = context;
        this.colors = colors;
        this.round = round;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Forty density-independent pixels turned into pixels; at density 2.0 a swatch is 80 px
        // square with 10 px margins on each side.
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        View view = new View(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        view.setLayoutParams(params);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind builds its own drawable, so a recycled view takes the colour of its new
        // position.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(round ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        swatch.setColor(colors[position]);
        holder.itemView.setBackground(swatch);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
