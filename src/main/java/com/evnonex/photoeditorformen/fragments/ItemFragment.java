/*
 * Shows one carousel page: a square template image that, when tapped, opens the sticker detail
 * screen for the category tied to the page's position. Each page's view creation fires its own
 * request for the master JSON, and the asynchronous callback fills arrayCategory, which the click
 * handler reads. Taps made before a successful response therefore show a connectivity toast. The
 * page whose position equals LaunchActivity.DEFAULT_PAGE_INDICATOR also compares the received
 * master version with the stored one, and stores or refreshes categories, ads and version info.
 * Screen size is read in onCreate and must be set before onCreateView sizes the image.
 */
package com.evnonex.photoeditorformen.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.MasterCategory;
import com.evnonex.global.stickers.model.MasterJson;
import com.evnonex.global.stickers.syncdb.StoreIconBannerService;
import com.evnonex.global.stickers.syncdb.StoreMasterJSONAsynTask;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.DetailedStickerAdsActivity;
import com.evnonex.photoeditorformen.activities.LaunchActivity;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.evnonex.photoeditorformen.view.CarouselLinearLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemFragment extends Fragment {

    private static final String SCALE = "scale";
    private static final String TEMPLATE_ID = "template_id";
    private static final String POSITON = "position";
    private static final String DRAWABLE_RESOURE = "resource";
    /**
     * Categories from the latest master response, minus its first four. It stays null until a
     * response arrives and is reset to null when parsing fails.
     */
    MasterCategory[] arrayCategory=null;
    private int screenWidth;
    private int screenHeight;
    /**
     * Debounce flag: it is set on a tap and cleared 1000 ms later, so taps within that second are
     * ignored.
     */
    private boolean isClicked = false;


    /**
     * Packs position, scale and template id into arguments for Fragment.instantiate, so the values
     * survive the fragment being recreated.
     */
    public static Fragment newInstance(LaunchActivity context, int pos,
                                       float scale, int templateId) {
        Bundle b = new Bundle();
        b.putInt(POSITON,pos);
        b.putFloat(SCALE, scale);
        b.putInt(TEMPLATE_ID, templateId);

        return Fragment.instantiate(context, ItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which divides screenWidth to size the image. It needs the
        // fragment attached, since it reads the window through getActivity().
        getWidthAndHeight();

    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to show, so no view is built and no network
        // request is made.
        if(container == null){
            return null;
        }

        final int postion=getArguments().getInt(POSITON);
        float scale = getArguments().getFloat(SCALE);
        int templateId = getArguments().getInt(TEMPLATE_ID);
        // Square image half the screen width on each side; for example, a 1080 px wide display
        // gives 540 x 540.
        final LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(screenWidth/2,
                screenWidth/2);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.viewpager_fragment_image, container, false);

        CarouselLinearLayout root = (CarouselLinearLayout) linearLayout.findViewById(R.id.root_container);
        ImageView ivImg = (ImageView) linearLayout.findViewById(R.id.pagerImg);

        // Every page creation enqueues a fresh request. Its result reaches callBackMaster later,
        // so arrayCategory may still be null when this view is returned.
        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MasterJson> call = apiInterface.getMasterJson();
        call.enqueue(callBackMaster);
        ivImg.setLayoutParams(parms);

        // templateId is passed to Glide as an int, which Glide loads as a resource id.
        Glide.with(this).load(templateId).into(ivImg);

        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isClicked) {
                    isClicked = true;
                    view.postDelayed(new Runnable() {
                        public void run() {
                            isClicked = false;
                        }
                    }, 1000);

                    // A missing or empty category list ends in the toast instead of navigation.
                    // This covers no response yet, a failed request and a parse error.
                    if(arrayCategory!=null && arrayCategory.length>0){

                        // sticker category id shown on each carousel page
                        MasterCategory item = null;
                        switch (postion){
                            case 0:
                                item= getCategoryItem(25);
                                break;
                            case 1:
                                item= getCategoryItem(2000);
                                break;
                            case 2:
                                item= getCategoryItem(30);
                                break;
                            case 3:
                                item= getCategoryItem(31);
                                break;
                            case 4:
                                item= getCategoryItem(32);
                                break;
                            case 5:
                                item= getCategoryItem(21);
                                break;

                        }
                        // Positions above 5, or ids absent from the current list, give null, and
                        // the tap does nothing more.
                        if (item == null) return;
                        // The detail screen receives the category's id, banner image, sticker
                        // count and lock value as extras.
                        Intent intent = new Intent(getActivity(), DetailedStickerAdsActivity.class);
                        intent.putExtra(AppUtils.KEY_STICKER_CAT_ID, item.getCat_Id());
                        intent.putExtra(AppUtils.KEY_STICKER_BANNER_URI, item.getBanner_Image());
                        intent.putExtra(AppUtils.KEY_STICKER_COUNT, item.getCount());
                        intent.putExtra(AppUtils.KEY_STICKER_CATEGORY_LOCK_TYPE, item.getLock());
                        getActivity().startActivity(intent);
                    }
                    else { AppUtils.showToast(getActivity(),"Please check internet connection");}
                }

            }
        });
        // Applies the scale passed to newInstance to the page's root layout.
        root.setScaleBoth(scale);
        return linearLayout;
    }

    private void getWidthAndHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }


    /**
     * Runs when the master request completes. Any exception inside, including a null body or fewer
     * than four categories (negative array size), is caught and leaves arrayCategory null.
     */
    private Callback<MasterJson> callBackMaster=new Callback<MasterJson>() {
        @Override
        public void onResponse(Call<MasterJson> call, Response<MasterJson> response) {
            try {
                Log.i("LaunchActivity", "onResponse: "+response.body().toString());
                MasterJson masterJson = response.body();
                int len = masterJson.getCategories().length;

                // skip the first four categories
                arrayCategory=new MasterCategory[len-4];
                // Copies from index 4 on: with 10 categories, j runs 0..5 while i runs 4..9,
                // giving a 6-element array.
                for(int i=4,j=0;i<len;i++,j++){
                    arrayCategory[j]=masterJson.getCategories()[i];
                }

                // Every page fetches the same master: the page the carousel opens on stores it,
                // with its icons and banners, while no version is stored yet. When the stored
                // version differs, it is synced as HairFragment syncs the sticker library.
                if (getArguments().getInt(POSITON) == LaunchActivity.DEFAULT_PAGE_INDICATOR) {
                    DbDataSource dataSource = new DbDataSource(getActivity());
                    String dbInfoTableVersion = dataSource.getVersionNameFromInfo();
                    String receivedVersionName = masterJson.getVersion();
                    // No stored version means a first run. The async task stores the whole master,
                    // and the service, which gets the master as an extra, stores icons and
                    // banners.
                    if (dbInfoTableVersion == null) {
                        new StoreMasterJSONAsynTask(getActivity()).execute(masterJson);
                        Intent storeIntent = new Intent(getActivity(), StoreIconBannerService.class);
                        storeIntent.putExtra("listCategory", masterJson);
                        getActivity().startService(storeIntent);
                    } else if (!dbInfoTableVersion.contentEquals(receivedVersionName)) {
                        if (HairFragment.isAdsChanged(dbInfoTableVersion, receivedVersionName)) {
                            dataSource.updateAdsTable(masterJson.getAds());
                        }
                        if (HairFragment.isCategoryChanged(dbInfoTableVersion, receivedVersionName)) {
                            // Categories are stored again only when clearing the image and
                            // category tables reports success.
                            boolean catUpdated = dataSource.deleteImagesAndCategoryTable();
                            if (catUpdated) {
                                new StoreMasterJSONAsynTask(getActivity()).execute(masterJson);
                                Intent storeIntent = new Intent(getActivity(), StoreIconBannerService.class);
                                storeIntent.putExtra("listCategory", masterJson);
                                getActivity().startService(storeIntent);
                            }
                        }
                        // The info table gets the new version whenever the versions differ, even
                        // if no table changed or the category clear failed. A later response with
                        // the same version then skips the sync.
                        dataSource.updateInfoTable(masterJson.getCategory_count(), masterJson.getType(), receivedVersionName);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                arrayCategory=null;
            }
        }

        // A failed request leaves arrayCategory as it was, so taps keep showing the toast unless
        // an earlier response already filled it.
        @Override
        public void onFailure(Call<MasterJson> call, Throwable t) {

        }

    };

    /**
     * Linear search that returns the first category with a matching id, or null when none matches.
     * Callers check that arrayCategory is non-null first.
     */
    private MasterCategory getCategoryItem(int id){
        MasterCategory res=null;
        for(int i=0;i<arrayCategory.length;i++){
            if(id ==arrayCategory[i].getCat_Id()){
                res= arrayCategory[i];
                break;
            }
        }
        return res;
    }
}
