/*
 * Builds a grid for the category id in its arguments. It first asks DbDataSource for stored type 3
 * images, and only when that returns null does it enqueue a Retrofit call for the category file.
 * Either source ends in showStickers, which keeps the array so that clicks can index it. A tap
 * either decodes the stored bytes directly or downloads the full sticker in the background. It
 * then passes the bitmap to the host activity and shows the interstitial if that has loaded. The
 * host must implement StickerSelectedListner, and the arguments must carry the ad unit id.
 */
package com.evnonex.global.stickers.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evnonex.global.stickers.adapter.StickerAdapter;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.api.GetImageBytesAsynTask;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.model.StickerMain;
import com.evnonex.photoeditorformen.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sticker picker of one category over the editor's photo. The stickers come from the global
 * database, or from the server while none are stored; a tap hands the sticker's bitmap to the
 * activity.
 */
public class MainStickerFragment extends Fragment {

    private StickerSelectedListner stickerSelectedListner;
    private GridView gridView;
    private TextView tvHint;
    private StickerItem[] stickerItems;
    private InterstitialAd interstitialAd;

    public interface StickerSelectedListner {
        void onStickerSelected(Bitmap bitmap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException on attach if the host activity does not implement the
        // listener.
        stickerSelectedListner = (StickerSelectedListner) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_sticker_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.main_sticker_grid);
        gridView.setOnItemClickListener(stickerClickListner);
        tvHint = (TextView) view.findViewById(R.id.main_sticker_hint);

        interstitialAd = new InterstitialAd(getActivity());
        // getArguments must be non-null and carry both "ad_unit_id" and "sticker_category". The
        // interstitial starts loading here so that it may be ready by the first pick.
        interstitialAd.setAdUnitId(getArguments().getString("ad_unit_id"));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        int categoryId = getArguments().getInt("sticker_category");
        DbDataSource dataSource = new DbDataSource(getActivity());
        StickerItem[] storedItems = dataSource.getImagesByCatId(categoryId, 3);
        // The source is closed right after this single read, before any network call starts.
        dataSource.closeDatabase();
        // Only null triggers the server call. An empty array shows an empty grid with no download.
        if (storedItems != null) {
            showStickers(storedItems);
        } else {
            ApiClient.getClient().create(ApiInterface.class).getStickerMain(categoryId).enqueue(callbackStickers);
        }
        return view;
    }

    private void showStickers(StickerItem[] items) {
        stickerItems = items;
        gridView.setAdapter(new StickerAdapter(items, getActivity()));
    }

    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {
            // The callback arrives on the main thread, but possibly after the fragment has been
            // detached; in that case no views or activity are touched.
            if (!isAdded()) {
                return;
            }
            // A non-2xx HTTP status also gives a null body, so it shows the hint just as a network
            // failure does.
            if (response.body() != null && response.body().getItems() != null) {
                showStickers(response.body().getItems());
            } else {
                tvHint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<StickerMain> call, Throwable t) {
            if (isAdded()) {
                tvHint.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Stored stickers are decoded at once; a server sticker is downloaded first, and a failed
     * download adds nothing.
     */
    private AdapterView.OnItemClickListener stickerClickListner = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // stickerItems is always the same array the current adapter was built from, so a grid
            // position indexes it directly.
            StickerItem item = stickerItems[position];
            if (item.getImageBytes() != null) {
                selectSticker(item.getImageBytes());
            } else {
                new GetImageBytesAsynTask() {
                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        // The download ends after an unknown delay. Null means it failed, and
                        // isAdded drops the result if the fragment has gone in the meantime.
                        if (bytes != null && isAdded()) {
                            selectSticker(bytes);
                        }
                    }
                }.execute(item.getActualitem_url());
            }
        }
    };

    private void selectSticker(byte[] bytes) {
        stickerSelectedListner.onStickerSelected(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        // If the load started in onCreateView has not finished yet, the sticker is still added but
        // no ad is shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
