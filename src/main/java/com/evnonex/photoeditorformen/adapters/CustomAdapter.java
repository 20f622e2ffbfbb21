/*
 * Backs a RecyclerView of template rows: app templates with an image, title and description, or
 * advertise templates with an image, the list type being fixed at construction. onCreateViewHolder
 * and the MyViewHolder constructor pick the layout and view ids from that type, and
 * onBindViewHolder fills them by position from the parallel image and text arrays. For the
 * advertise list the adapter also keeps adHolder, the holder currently handed to AdvertiseUtils,
 * so that holder's ad can be stopped once it is rebound for a different row.
 */
package com.evnonex.photoeditorformen.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.LaunchActivity;
import com.evnonex.photoeditorformen.util.AdvertiseUtils;

/**
 * One adapter serves two lists. listType selects layout, view ids and binding, and must
 * be "apps_templates" or "advertise_templates".
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {


    /**
     * Resource ids of the row images; its length sets the item count, so for the app list both
     * text arrays must be at least as long.
     */
    private TypedArray image_template;
    private String[] text_template;
    private String[] text_template_desc;
    private String listType;

    private Context context;
    private AdvertiseUtils advertiseUtils;
    /**
     * Holder last passed to AdvertiseUtils for row 2, or null when none is running.
     */
    private MyViewHolder adHolder;


    public CustomAdapter(LaunchActivity launchActivity, TypedArray image_template, String[] text_template
                         , String[] text_template_desc, String listType) {
        this.context = launchActivity;
        this.image_template = image_template;
        this.listType = listType;
        this.text_template = text_template;
        advertiseUtils = new AdvertiseUtils(launchActivity);
        this.text_template_desc = text_template_desc;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int itemLayout = 0;

        switch (listType) {
            case "apps_templates":
                itemLayout = R.layout.appstemplate_adapter;
                break;
            case "advertise_templates":
                itemLayout = R.layout.advertise_adapter;
                break;
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        switch (listType) {

            case "apps_templates":

                try {
                    // getResourceId returns the default 0 when an entry is no resource, and
                    // setBackgroundResource(0) removes the background. If a text array is shorter
                    // than the image array, indexing it throws, the catch prints it, and the row
                    // shows its new image with the old texts.
                    holder.template_imageView.setBackgroundResource(image_template.getResourceId(position, 0));

                    // A null entry leaves the title or description from the row this holder showed
                    // before.
                    if (text_template[position] != null) {
                        holder.templateTitle.setText(text_template[position]);
                    }
                    if (text_template_desc[position] != null) {
                        holder.templateDesc.setText(text_template_desc[position]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case "advertise_templates":

                holder.template_imageView.setBackgroundResource(image_template.getResourceId(position, 0));

                break;

        }


        // Only the third row (index 2) of the advertise list goes to AdvertiseUtils and gets the
        // "Ad" label. A holder recycled for another row loses the label, the caption and, if it
        // still runs there, the cross-fade.
        if (position == 2) {

            if ("advertise_templates".equals(listType)) {

                adHolder = holder;
                advertiseUtils.advertise(holder.template_imageView, holder.template_textView);
                holder.template_adText.setText("Ad");
            }
        } else if ("advertise_templates".equals(listType)) {
            // Stopping only when this exact holder owns the ad keeps the ad on row 2 running while
            // other rows are bound.
            if (holder == adHolder) {
                advertiseUtils.stop();
                adHolder = null;
            }
            holder.template_adText.setText("");
            holder.template_textView.setText("");
        }
    }


    @Override
    public int getItemCount() {
        // Item count comes from the image array alone, for both list types.
        return image_template.length();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView template_imageView;
        TextView template_textView;
        TextView template_adText;
        TextView templateTitle;
        TextView templateDesc;


        public MyViewHolder(View view) {
            super(view);
            // Only the fields for the current list type are looked up; the others stay null, so
            // code must use only the fields of its own listType.
            switch (listType) {

                case "apps_templates":

                    template_imageView = (ImageView) view.findViewById(R.id.appstemplate_image);
                    templateTitle = (TextView) view.findViewById(R.id.template_title);
                    templateDesc = (TextView) view.findViewById(R.id.template_body);
                    break;

                case "advertise_templates":

                    template_imageView = (ImageView) view.findViewById(R.id.advertise_image);
                    template_textView = (TextView) view.findViewById(R.id.advertise_textView);
                    template_adText = (TextView) view.findViewById(R.id.ad_textView);

                    break;

            }

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

        }
    }


}
