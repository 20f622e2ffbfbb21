/*
 * Shows the category icons in a round layout with each category's name under the icon. Loading the
 * icon and reporting taps stay in the parent adapter.
 */
package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.model.MasterCategory;

/**
 * The row of categories as round icons with their names; otherwise the same as the icon strip.
 */
public class BallCatagoryIconsAdapter extends CatagoryIconsAdapter {

    public BallCatagoryIconsAdapter(MasterCategory[] categories, Context context) {
        super(categories, context);
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder's constructor looks up category_icon_image, so this layout must contain a
        // view with that id.
        return new IconViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ball_category_adapter_view, parent, false));
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        // The parent binds the icon and the tap listener first. The name view is then looked up on
        // every bind.
        super.onBindViewHolder(holder, position);
        ((TextView) holder.itemView.findViewById(R.id.ball_category_name)).setText(categories[position].getCat_Name());
    }
}
