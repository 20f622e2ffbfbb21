/*
 * Binds an array of categories to icon rows. Each bind looks the icon's url up in the local
 * database and decodes the stored bytes if it finds them; otherwise Picasso loads the url with a
 * placeholder. A listener, which may be set at any time, receives the tapped row's current adapter
 * position.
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
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.MasterCategory;
import com.squareup.picasso.Picasso;

/**
 * The strip of category icons; a tap reports the category's position. An icon stored in the database is shown
 * from its bytes, otherwise it is loaded from its url.
 */
public class CatagoryIconsAdapter extends RecyclerView.Adapter<CatagoryIconsAdapter.IconViewHolder> {

    /**
     * Protected so subclasses can read the category at a bound position. The adapter keeps the
     * array it was given.
     */
    protected MasterCategory[] categories;
    private Context context;
    private DbDataSource dataSource;
    private CatagoryIconsClickListner listner;

    public CatagoryIconsAdapter(MasterCategory[] categories, Context context) {
        this.categories = categories;
        this.context = context;
        // One data source per adapter, queried during every bind on the thread that binds rows.
        dataSource = new DbDataSource(context);
    }

    public interface CatagoryIconsClickListner {
        void catagoryIconClicked(int position);
    }

    public void setOnClickListner(CatagoryIconsClickListner listner) {
        this.listner = listner;
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public IconViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.category_icon_image);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.category_icons_adapter_view, parent, false);
        return new IconViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final IconViewHolder holder, int position) {
        String url = categories[position].getIcon_Image();
        byte[] bytes = dataSource.getImageByUrl(url);
        // A null result means no stored copy, which chooses the Picasso branch.
        if (bytes != null) {
            holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            Picasso.with(context).load(url).placeholder(R.drawable.place_holder).into(holder.icon);
        }
        // The listener is read at tap time, so one set after binding still gets taps.
        // getAdapterPosition can be NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener(view -> {
            if (listner != null) {
                listner.catagoryIconClicked(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }
}
