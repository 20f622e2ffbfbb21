package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.MasterCategory;
import com.squareup.picasso.Picasso;

/**
 * The row of categories as round icons with their names; a tap reports the category's position. An icon stored
 * in the database is shown from its bytes, otherwise it is loaded from its url.
 */
public class BallCatagoryIconsAdapter extends RecyclerView.Adapter<BallCatagoryIconsAdapter.BallViewHolder> {

    private MasterCategory[] categories;
    private Context context;
    private DbDataSource dataSource;
    private CatagoryIconsClickListner listner;

    public BallCatagoryIconsAdapter(MasterCategory[] categories, Context context) {
        this.categories = categories;
        this.context = context;
        dataSource = new DbDataSource(context);
    }

    public interface CatagoryIconsClickListner {
        void catagoryIconClicked(int position);
    }

    public void setOnClickListner(CatagoryIconsClickListner listner) {
        this.listner = listner;
    }

    public class BallViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;

        public BallViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.ball_category_icon);
            name = (TextView) view.findViewById(R.id.ball_category_name);
        }
    }

    @Override
    public BallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.ball_category_adapter_view, parent, false);
        return new BallViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BallViewHolder holder, int position) {
        MasterCategory category = categories[position];
        holder.name.setText(category.getCat_Name());
        byte[] bytes = dataSource.getImageByUrl(category.getIcon_Image());
        if (bytes != null) {
            holder.icon.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            Picasso.with(context).load(category.getIcon_Image()).placeholder(R.drawable.place_holder).into(holder.icon);
        }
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
