/*
 * Shows one sticker category's banner and sticker grid, decides from the category's lock type
 * whether a tap may proceed, and turns an allowed tap into a gallery pick that opens the editor.
 * onCreate opens the database, reads the category id, banner URI and expected sticker count from
 * the intent, and takes lockType from the database or, failing that, the intent. A grid tap or the
 * apply button runs the lock check, which shows a promotional dialog, starts
 * DownloadStickerActivity or starts the picker. The chosen image is size-checked before
 * EditorActivity starts, and an interstitial loaded at creation is shown on back press once it is
 * ready.
 */
package com.evnonex.photoeditorformen.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.evnonex.global.stickers.adapter.StickerAdapter;
import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.Ads_Model;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.model.StickerMain;
import com.evnonex.global.stickers.syncdb.StoreStickersService;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailedStickerAdsActivity extends FileHandlerActivity implements ImagePickerCallback {

    private GridView gridView;
    private ImageView imgViewBanner;
    private TextView tvHint;
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 100;
    /**
     * Debounce flag for openGalary: set on entry and cleared by a delayed runnable one second
     * later, so repeated taps in that window do nothing.
     */
    private boolean isClicked = false;
    /**
     * Only index 0 (write) is checked in openGalary, but both permissions are requested together.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * The default 5 is replaced in onCreate by the intent extra, which itself defaults to 5;
     * lockType is resolved in onCreate before any tap can reach checkLockStatusAndShowAd.
     */
    private int currentCatId = 5, lockType;
    private Context mContext;

    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    private DbDataSource dataSource;
    private ProgressDialog progressDialog;
    private static final int DOWNLOAD_STICKER_REQUEST_CODE = 145;
    private ImagePicker imagePicker;
    private ApiInterface apiInterface;
    private Call<StickerMain> callMainSticker;

    private Button btnStickerApply;

    /**
     * Grid taps ignore the tapped position; every sticker runs the same category-level lock check
     * as the apply button.
     */
    private OnItemClickListener adapterListner = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            checkLockStatusAndShowAd();
        }
    };

    private void checkLockStatusAndShowAd() {
        // 0: free, 3: unlocked by installing a promoted app, 1: unlocked through DownloadStickerActivity
        if (this.lockType == 0) {
            openGalary();
        } else if (this.lockType == 3) {
            // Lock type 3 consults the stored unlock flag; while it is locked, a promotional
            // dialog is shown if one can be built, and the gallery opens only when
            // showPromotionalAlert returns false.
            boolean isAppLocked = !dataSource.isCategoryLockStatusUnlocked(currentCatId);
            if (isAppLocked) {
                boolean isAnyPromotionalAppFound = showPromotionalAlert();
                if (!isAnyPromotionalAppFound)
                    openGalary();
            } else {
                openGalary();
            }

        } else if (this.lockType == 1) {
            boolean isCatLocked = !dataSource.isCategoryLockStatusUnlocked(currentCatId);
            if (isCatLocked) {
                // The category stays locked here; onActivityResult unlocks it when
                // DownloadStickerActivity returns RESULT_OK, and onResume then relabels the
                // button, but the user must tap again to reach the gallery.
                startActivityForResult(new Intent(this, DownloadStickerActivity.class), DOWNLOAD_STICKER_REQUEST_CODE);
            } else {
                openGalary();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The unlock result is written before onResume runs, which is why the button label
        // refreshes when this activity comes back to the front.
        if (requestCode == DOWNLOAD_STICKER_REQUEST_CODE && resultCode == RESULT_OK) {
            dataSource.unLockCategory(currentCatId, "");
        }else if (requestCode == Picker.PICK_IMAGE_DEVICE && resultCode == RESULT_OK) {
            showDialog();
            // A picker created here only gets the callback, not the metadata and thumbnail
            // settings from initializeImageChooser; submit then delivers to onImagesChosen or
            // onError, both of which dismiss the dialog shown just before.
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        }
    }
    /**
     * Each call builds a new non-cancelable dialog and overwrites the field, so only the latest
     * one can be dismissed later.
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading file");
        progressDialog.setMessage("please wait.");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Exceptions are swallowed, so a dialog that was never created or is already gone does not
     * crash the picker callbacks.
     */
    private void dismissDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    private void openGalary() {

        // Example: taps at 0 ms and 400 ms open the picker once; a tap at 1100 ms passes again
        // because the posted runnable reset the flag at 1000 ms.
        if (isClicked) {
            return;
        }
        isClicked = true;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 1000);

        // Below API 23 permissions are granted at install, so the picker opens directly; otherwise
        // a missing write permission triggers a request whose result arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(PERMISSIONS_STORAGE[0])) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, PERMISSIONS_EXTERNAL_STORAGE);
            } else {
                imagePicker.pickImage();
            }
        } else {
            imagePicker.pickImage();
        }
    }

    /**
     * Returns true on API 22 and below without asking the system, matching install-time permission
     * grants there.
     */
    private boolean hasPermission(String permission) {
        if (isAboveLollipop()) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Greater than LOLLIPOP_MR1 means API 23 or newer.
     */
    private boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_EXTERNAL_STORAGE:
                // Only the first result (the write permission) decides; granting it opens the
                // picker straight away, bypassing the isClicked debounce.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePicker.pickImage();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_sticker_ads_activity);
        mContext = this;
        initUi();
        initializeImageChooser();
        loadInterstiatialAd();
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        dataSource = new DbDataSource(this);
        // The database stays open for the activity's lifetime and is closed in onDestroy; every
        // lock, ads and sticker lookup below depends on it.
        dataSource.openDatabase();
        currentCatId = getIntent().getIntExtra(AppUtils.KEY_STICKER_CAT_ID, 5);
        String bannerUri = getIntent().getStringExtra(AppUtils.KEY_STICKER_BANNER_URI);
        int stickerCount = getIntent().getIntExtra(AppUtils.KEY_STICKER_COUNT, 0);
        lockType = dataSource.getCategoryLockType(currentCatId);
        // 11: no lock type stored, fall back to the one passed in the intent
        if(lockType==11){
            lockType = getIntent().getIntExtra(AppUtils.KEY_STICKER_CATEGORY_LOCK_TYPE,1);
        }

        btnStickerApply.setOnClickListener(btnApplyListner);
        showBannerAndStickers(currentCatId, bannerUri, stickerCount);
    }
    private OnClickListener btnApplyListner = new OnClickListener() {
        @Override
        public void onClick(View v) {
            checkLockStatusAndShowAd();
        }
    };

    private void loadInterstiatialAd() {
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading with the same request after each close keeps a fresh ad ready for the
                // next back press.
                requestNewInerstitialAd();
            }
        });
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void requestNewInerstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Does nothing until the ad has finished loading, so an early back press simply leaves without
     * an ad.
     */
    private void dispalyInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing the activity, so the ad appears
        // over whatever screen comes next.
        dispalyInterstitialAd();
    }

    private void initializeImageChooser() {
        imagePicker = new ImagePicker(this);
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        imagePicker.setImagePickerCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so the label follows unlocks made while another screen was in
        // front.
        boolean isAppLocked = !dataSource.isCategoryLockStatusUnlocked(currentCatId);
        if (isAppLocked) {
            btnStickerApply.setText("Free");
        }else {
            btnStickerApply.setText("Apply");
        }
    }
    private void initUi() {
        imgViewBanner = (ImageView) findViewById(R.id.bannerImageView);
        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(adapterListner);
        tvHint = (TextView) findViewById(R.id.tvStickerHint);
        btnStickerApply = (Button) findViewById(R.id.sticker_apply_btn);
    }

    /**
     * Walks the stored promotional apps in ascending order and offers the first whose package is
     * not installed; returns true once that dialog is shown, false for a null or empty list or
     * when every listed app is already installed.
     */
    private boolean showPromotionalAlert() {
        ArrayList<Ads_Model> array_ads = dataSource.getAdsInAscendingOrder();
        if (array_ads != null && array_ads.size() > 0) {
            for (int i = 0; i < array_ads.size(); i++) {
                boolean isPackageInstalled = com.evnonex.global.stickers.app_util.AppUtils.isPackageInstalled(array_ads.get(i).getPackage_id(), getPackageManager());
                if (!isPackageInstalled) {
                    final Ads_Model ads_model = array_ads.get(i);
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.global_promotion_ad);
                    TextView tvTitle = (TextView) dialog.findViewById(R.id.adsTitle);
                    tvTitle.setText(ads_model.getName());
                    TextView tvDescription = (TextView) dialog.findViewById(R.id.adsDesc);
                    tvDescription.setText(ads_model.getDescription());
                    ImageView imgView_ads_icon = (ImageView) dialog.findViewById(R.id.adsIcon);
                    ImageView imgView_ads_banner = (ImageView) dialog.findViewById(R.id.adsBanner);
                    Picasso.with(this).load(ads_model.getIcon_url()).placeholder(R.drawable.place_holder).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgView_ads_icon);
                    Picasso.with(this).load(ads_model.getBanner_url()).placeholder(R.drawable.place_holder).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgView_ads_banner);

                    Button adsInstall = (Button) dialog.findViewById(R.id.adsInstall);
                    adsInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String packageId = ads_model.getPackage_id();
                            // The package and current category id are saved before leaving for the
                            // store, tying the promoted app to the category it is meant to unlock.
                            com.evnonex.global.stickers.app_util.AppUtils.storePromotionalAppPackageAndCatID(DetailedStickerAdsActivity.this, packageId, currentCatId);
                            try {
                                // If no app handles the market scheme, startActivity throws and
                                // the catch opens the store's web page for the same package id
                                // instead.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
                                startActivity(intent);
                            } catch (Exception e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageId)));

                            } finally {
                                // The dialog is dismissed whichever way the store was opened.
                                dialog.dismiss();
                            }

                        }
                    });
                    dialog.show();
                    // Only one promotion is shown per tap; later not-installed apps in the list
                    // wait for a later tap.
                    return true;
                }

            }

        }
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Closes the database opened in onCreate; the null check covers an onCreate that failed before
     * dataSource was assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dataSource!=null)
        {
            dataSource.closeDatabase();
        }


    }

    /**
     * A banner cached in the database as bytes is decoded locally; otherwise Picasso fetches the
     * URI with memory caching disabled and an error drawable on failure. An OutOfMemoryError while
     * decoding is swallowed and the banner stays empty.
     */
    private void showBannerImage(String bannerUri) {
        try {
            byte[] imageByteArray = dataSource.getImageByUrl(bannerUri);
            if (imageByteArray != null) {
                Bitmap bm = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imgViewBanner.setImageBitmap(bm);
            } else {
                Picasso.with(this).load(bannerUri).placeholder(R.drawable.place_holder).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).error(R.drawable.error).into(imgViewBanner);
            }
        } catch (OutOfMemoryError ex) {

        }

    }

    /**
     * Picks the sticker source: example with stickerCount 20 and 12 stored, online fetches from
     * the API, offline shows the 12 stored ones; with nothing stored (null or empty) the API is
     * always tried, and its failure shows the hint.
     */
    private void showBannerAndStickers(int categoryId, String bannerUri, int stickerCount) {
        showBannerImage(bannerUri);
        StickerItem[] stickerArray = dataSource.getImagesByCatId(categoryId, 3);
        boolean isInternetAvailable = com.evnonex.global.stickers.app_util.AppUtils.isNetworkAvailable(this);
        if (isInternetAvailable && stickerArray != null && stickerArray.length != stickerCount) {
            callMainSticker = apiInterface.getStickerMain(categoryId);
            callMainSticker.enqueue(callbackStickers);
        } else if (stickerArray != null && stickerArray.length > 0) {
            StickerAdapter adapter = new StickerAdapter(stickerArray, this);
            tvHint.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } else {
            callMainSticker = apiInterface.getStickerMain(categoryId);
            callMainSticker.enqueue(callbackStickers);
        }
    }


    /**
     * A null body makes getItems throw. The exception is logged and handled as a failure: the hint
     * shows and the progress dialog is dismissed.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {
        @Override
        public void onResponse(Call<StickerMain> call, Response<StickerMain> response) {
            // A null response is ignored, leaving the grid and any progress dialog as they were.
            if (response != null) {
                try {
                    StickerMain stickerMain = response.body();
                    StickerAdapter adapter = new StickerAdapter(stickerMain.getItems(), DetailedStickerAdsActivity.this);
                    gridView.setVisibility(View.VISIBLE);
                    tvHint.setVisibility(View.GONE);
                    gridView.setAdapter(adapter);
                    // The fetched category is handed to StoreStickersService as a serializable
                    // extra after the grid is already filled from it.
                    Intent intent = new Intent(DetailedStickerAdsActivity.this, StoreStickersService.class);
                    intent.putExtra("sticker_main", stickerMain);
                    startService(intent);

                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(call, ex);
                }
            }
        }

        @Override
        public void onFailure(Call<StickerMain> call, Throwable t) {
            // INVISIBLE keeps the grid's space in the layout while the hint explains that nothing
            // loaded.
            gridView.setVisibility(View.INVISIBLE);
            tvHint.setVisibility(View.VISIBLE);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only the first chosen image is used; an empty list throws, and that is caught and reported
     * as an unsupported format.
     */
    @Override
    public void onImagesChosen(final List<ChosenImage> list) {
        try {
            final String selectedImagePath = list.get(0).getOriginalPath();
            dismissDialog();
            verifyImagePath(selectedImagePath);
        } catch (Exception ex) {
            dismissDialog();
            Toast.makeText(this, "image format not supported", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both outcomes are posted to the UI thread, so the toast and editor launch run there
     * whichever thread delivered the picker callback; a null path counts as unsupported.
     */
    private void verifyImagePath(final String selectedImagePath) {

        if (selectedImagePath != null) {
            boolean isImageSupported = verifyImageHeightAndWidth(selectedImagePath);
            if (!isImageSupported) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        startEditor(selectedImagePath);
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(DetailedStickerAdsActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The same path is sent under two keys, image_path and imagePath, along with the category id
     * so the editor can open this category's stickers.
     */
    public void startEditor(String imagePath) {
        String editOptions[] = {"ADJUST", "FILTERS", "TEXT", "STICKERS", "CROP", "ROTATE","FOCUS"};

        Intent intent = new Intent(this, EditorActivity.class);

        intent.putExtra("editOptions", editOptions);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("imagePath", imagePath);

        intent.putExtra("sticker_category", currentCatId);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so leaving the editor does not
        // return to the sticker grid.
        finish();

    }

    /**
     * Picker errors only close the progress dialog; no message is shown to the user.
     */
    @Override
    public void onError(String s) {
        dismissDialog();
    }

    /**
     * inJustDecodeBounds reads only the dimensions without allocating pixels. A missing file
     * leaves width and height at 0 and an undecodable one at -1; both are reported as unsupported.
     */
    private boolean verifyImageHeightAndWidth(String path) {
        FileInputStream fis;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            fis = new FileInputStream(path);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A zero or negative dimension in either direction rejects the file, which covers both the
        // missing and the undecodable cases.
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return false;
        } else
            return true;

    }

}
