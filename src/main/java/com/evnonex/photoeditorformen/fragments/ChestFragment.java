/*
 * Shows a photo with a sticker layer on top, so the user can place a body sticker chosen from a
 * horizontal list and then merge it into the picture. onCreateView loads a scaled copy of the
 * image at the "srcPath" argument. It sizes the sticker view to the photo's drawn area on each
 * layout pass, and fills the list from the local database or the sticker API depending on
 * "bodyType" and network state. A list tap decodes the stored bytes of the chosen item into a
 * sticker, and the seek bar sets its alpha. The done button runs SaveTask, which reports the saved
 * path through the listener and removes the fragment; cancel, back and failed loads call
 * onEffectCancel instead.
 */
package com.evnonex.photoeditorformen.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.glowlabels.android.ImageViewTouch;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.adapters.BeardStickerAdapter;
import com.evnonex.photoeditorformen.adapters.HairStickerAdapter;
import com.evnonex.photoeditorformen.util.RecyclerItemClickListener;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.app_util.AppUtils;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;
import com.evnonex.stickerlib.syncdb.StoreStickersService;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import dmax.dialog.SpotsDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChestFragment extends FileFragment implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Layout inflated in onCreateView; every id bound below must exist in it with the matching
     * view class, or binding throws.
     */
    public static final int LAYOUT_ID = R.layout.fragment_beard;
    @BindView(R.id.beard_sticker_view)
    StickerView stickerView;
    @BindView(R.id.beardContainer)
    RelativeLayout stickerContainer;
    @BindView(R.id.beard_frameImageview)
    ImageViewTouch mImageView;
    @BindView(R.id.img_beard_clear)
    ImageView mBeardClear;
    @BindView(R.id.img_beard_done)
    ImageView mBeardDone;
    @BindView(R.id.beard_img_clear)
    ImageView clearFragment;
    @BindView(R.id.compare_beard)
    ImageView comparebeard;
    @BindView(R.id.beard_adjustLayout)
    RelativeLayout adjustLayout;
    @BindView(R.id.beard_recycler_view)
    RecyclerView beardListView;
    @BindView(R.id.beard_category_recycler_view)
    RecyclerView beardCatTexts;
    @BindView(R.id.beard_intensity_seekbar)
    AppCompatSeekBar stickerOpacitySeekbar;
    @BindView(R.id.beard_title_text)
    TextView titleText;
    @BindView(R.id.close_sticker_view)
    RelativeLayout closeStcker;
    /**
     * Sticker alpha on the 0 to 255 scale. It starts fully opaque until the seek bar moves, and it
     * is reapplied whenever a list tap swaps the current sticker's picture.
     */
    private int alphaProgress = 255;
    private String srcPath;
    private String bodyType;
    private Context mContext;
    /**
     * Scaled copy of the photo; it is the bottom layer and the target size of the saved result. It
     * is recycled after SaveTask finishes, so nothing may draw it afterwards.
     */
    private Bitmap srcBitmap;
    private EffectsClickListner listner;
    /**
     * Items backing the sticker list, set from the database or the API response; list taps look up
     * the tapped adapter position in this array.
     */
    private StickerItem[] stickerItems;
    /**
     * Download dialog shown during onCreateView and dismissed by whichever sticker-loading path
     * finishes.
     */
    private SpotsDialog dialog;
    private DbDataSource dataSource;
    private ApiInterface apiInterface;
    private Call<StickerMain> callMainSticker;
    /**
     * Set in onAttach only when the host is a FragmentActivity; onCreateView uses it as the
     * context for adapters, the database and the service intent.
     */
    FragmentActivity activity;
    private KProgressHUD progressHUD;
    /**
     * Kept so SaveTask can unregister the layout listener added in onCreateView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener sizeListener;

    /**
     * The dialog is not cancelable by touch or back, so only the sticker-loading paths close it.
     */
    private void initProgressBar() {
        dialog = new SpotsDialog(mContext, "Downloading...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
    }


    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LAYOUT_ID, container, false);
        // Binding must run before any use of the annotated view fields below.
        ButterKnife.bind(this, view);
        mContext = activity;
        // Created here but shown only while SaveTask runs.
        progressHUD = KProgressHUD.create(mContext)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        // commit() in removeFragment only schedules the removal, so the setup below is skipped
        // after it.
        srcPath = getArguments().getString("srcPath");
        // Without a source path there is nothing to edit, so the fragment cancels itself and
        // returns the view with nothing set up.
        if (srcPath == null) {
            removeFragment();
            return view;
        }
        // Sets the title, picks the category loaded below and the name used when saving; only
        // "Abs" and "Chest" lead to a saved result.
        bodyType = getArguments().getString("bodyType");

        titleText.setText(bodyType);

        // Any failure while loading leaves srcBitmap null, and the check below then cancels the
        // fragment.
        try {
            srcBitmap = getScaledBitamp(srcPath, width);
        } catch (Exception e) {
            e.printStackTrace();
            srcBitmap = null;
        }
        closeStcker.setOnClickListener(this);
        initStickerView();
        // A recycled bitmap cannot be drawn, so it is handled like a failed load.
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            removeFragment();
        } else {
            mImageView.setImageBitmap(srcBitmap);
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            // Runs on every layout pass. It maps the drawable's intrinsic bounds through the
            // current image matrix and gives the sticker view that size, so the sticker layer
            // covers just the drawn photo. For example, a 1000x800 bitmap shown at scale 0.5 gives
            // a 500x400 sticker view.
            mImageView.getViewTreeObserver().addOnGlobalLayoutListener(sizeListener = () -> {
                RectF rect = new RectF();
                rect.right = mImageView.getDrawable().getIntrinsicWidth();
                rect.bottom = mImageView.getDrawable().getIntrinsicHeight();
                mImageView.getImageMatrix().mapRect(rect);
                stickerView.getLayoutParams().height = (int) rect.height();
                stickerView.getLayoutParams().width = (int) rect.width();
            });

        }

        // Touching the photo hides the sticker controls. Returning true consumes the event, so the
        // image view's own touch handling does not run.
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stickerView.enableAll(false);
                stickerView.invalidate();
                return true;
            }
        });

        // Holding the compare button hides the stickers; see onTouch.
        comparebeard.setOnTouchListener(this);
        stickerContainer.setOnClickListener(this);
        // Shown before any loading starts; each sticker-loading path dismisses it.
        initProgressBar();
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        beardListView.setLayoutManager(layoutManager);
        beardListView.addOnItemTouchListener(
                new RecyclerItemClickListener(activity, (v, position) -> {
                    final StickerItem item = stickerItems[position];
                    // Sticker bytes come from the local database by the item's URL. An item not
                    // stored there adds nothing, but the adjust panel is still shown.
                    byte[] byteImage = dataSource.getImageByUrl(item.getActualitem_url());
                    if (byteImage != null) {
                        // With no sticker selected, the layer is cleared and one new sticker is
                        // added, so it never holds more than one. With a selection, that sticker
                        // keeps its position and size, and only its picture changes, with the
                        // current alpha.
                        if (stickerView.getCurrentSticker() == null || !(stickerView.getCurrentSticker() instanceof Sticker)) {
                            stickerView.removeAllStickers();
                            stickerView.addSticker(new BitmapStickerIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length)), Gravity.CENTER));
                        } else {
                            adjustLayout.setVisibility(View.VISIBLE);
                            stickerView.getCurrentSticker().setDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length)));
                            stickerView.getCurrentSticker().setAlpha(alphaProgress);
                            stickerView.replace(stickerView.getCurrentSticker());
                            stickerView.invalidate();
                        }
                    }
                    // The opacity panel is shown on every tap, whether or not a sticker was found.
                    adjustLayout.setVisibility(View.VISIBLE);
                })
        );
        beardCatTexts.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        beardCatTexts.setItemAnimator(new DefaultItemAnimator());
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The database must be open before showStickerOnCategoryClicked queries it, and later list
        // taps read sticker bytes from it.
        dataSource = new DbDataSource(activity);
        dataSource.openDatabase();
        // Only these two body types load a category.
        if (bodyType.equals("Abs")) {
            showStickerOnCategoryClicked(101);
        } else if (bodyType.equals("Chest")) {
            showStickerOnCategoryClicked(100);
        }

        stickerOpacitySeekbar.setOnSeekBarChangeListener(this);
        enableOnClickListner();
        return view;
    }

    /**
     * All three buttons go to onClick, but only img_beard_clear has a case there; a tap on
     * beard_img_clear only hides the sticker controls.
     */
    private void enableOnClickListner() {
        mBeardClear.setOnClickListener(this);
        mBeardDone.setOnClickListener(this);
        clearFragment.setOnClickListener(this);
    }

    /**
     * Controls appear when a sticker is tapped and are hidden again when a drag or zoom ends, so
     * borders show only while the user is working on a sticker.
     */
    private void initStickerView() {
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        stickerView.setLocked(false);
        stickerView.controlBorders(true, true);
        stickerView.setConstrained(true);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                stickerView.enableAll(true);
                stickerView.invalidate();
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                stickerView.enableAll(false);
                stickerView.invalidate();
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                stickerView.enableAll(false);
                stickerView.invalidate();
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {

            }
        });
    }

    /**
     * Tells the listener the edit was cancelled, then removes this fragment. commit() throws once
     * the activity state has been saved, so the fallback uses commitAllowingStateLoss, which skips
     * that check.
     */
    private void removeFragment() {
        if (listner != null)
            listner.onEffectCancel();
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (final Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

    }

    /**
     * The root view takes focus on each resume so its key listener receives the back key. Back
     * acts like cancel and is consumed on key-up only; other keys pass through.
     */
    @Override
    public void onResume() {
        super.onResume();
        final View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (listner != null)
                        listner.onEffectCancel();
                    try {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            });
        }

    }


    @Override
    public void onClick(View view) {
        // Every click first hides the sticker controls, including clicks on the container and on
        // ids with no case below.
        stickerView.enableAll(false);
        stickerView.invalidate();
        switch (view.getId()) {
            case R.id.img_beard_clear:
                removeFragment();
                break;
            case R.id.img_beard_done:
                // Stays disabled until SaveTask's onPostExecute enables it again, so repeated taps
                // cannot start a second save.
                mBeardDone.setEnabled(false);
                setResult();
                break;
            case R.id.close_sticker_view:
                if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {
                    stickerView.remove(stickerView.getCurrentSticker());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The task is started on the UI thread; if starting it throws, the edit is cancelled instead.
     */
    private void setResult() {
        try {
            new SaveTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            removeFragment();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The alpha is the slider value plus 50 (progress 100 gives 150, the full slider 255). The
        // selected sticker gets it here, and a sticker swapped in later gets it too.
        alphaProgress = progress + 50;
        if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof Sticker) {
            stickerView.getCurrentSticker().setAlpha(alphaProgress);
            stickerView.replace(stickerView.getCurrentSticker());
            stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Renders the view through its drawing cache and scales the snapshot to srcBitmap's pixel
     * size, so the sticker layer lines up with the full-size photo. For example, a 500x400 view
     * over a 1000x800 bitmap is stretched by 2 in each direction.
     */
    private Bitmap getBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = Bitmap.createScaledBitmap(v.getDrawingCache(), srcBitmap.getWidth(), srcBitmap.getHeight(), false);
        v.destroyDrawingCache();
        return bitmap;
    }


    /**
     * Draws topImage over bottomImage at the origin without scaling, so topImage must already
     * match bottomImage's size. The result is a mutable ARGB_8888 copy. topImage and the temporary
     * bitmap are recycled, so callers must not use topImage afterwards; bottomImage is left as is.
     */
    private Bitmap overlay(Bitmap bottomImage, Bitmap topImage) {
        Bitmap tmp = Bitmap.createBitmap(bottomImage.getWidth(),
                bottomImage.getHeight(), bottomImage.getConfig());
        Canvas canvas = new Canvas(tmp);
        canvas.drawBitmap(bottomImage, new Matrix(), null);
        canvas.drawBitmap(topImage, new Matrix(), null);
        Bitmap result = tmp.copy(Bitmap.Config.ARGB_8888, true);
        recycleBitmap(topImage);
        recycleBitmap(tmp);
        return result;
    }

    private void showLoading() {
        progressHUD.setCancellable(false);
        progressHUD.setLabel("Please wait...");
        progressHUD.setDetailsLabel("");
        progressHUD.show();

    }

    private void hideLoading() {
        progressHUD.dismiss();
    }

    /**
     * Reports the saved path before removing the fragment, with the same commit fallback as
     * removeFragment.
     */
    private void setResult(@NonNull final String path) {
        if (listner != null)
            listner.onEffectApplied(path);
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (final Exception e) {
            e.printStackTrace();
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Registered only on the compare button. Stickers are hidden while it is pressed and shown
     * again on release, so the user sees the plain photo. Returning true keeps the later events of
     * the gesture coming here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stickerView.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_UP:
                stickerView.setVisibility(View.VISIBLE);
                break;
        }
        return true;
    }

    /**
     * Captures the sticker layer on the UI thread and merges it into the photo off it, with the
     * progress HUD shown from pre-execute to post-execute. onPostExecute unregisters the layout
     * listener that sizes the sticker view.
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {
        /**
         * Captured in onPreExecute because the view's drawing cache must be read on the UI thread;
         * overlay recycles it.
         */
        private Bitmap stickerLayer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            stickerLayer = getBitmap(stickerView);
            showLoading();
        }

        @Override
        protected String doInBackground(Void... args) {
            try {
                if (srcBitmap != null) {
                    if (bodyType.equals("Abs")) {
                        return saveImageToSdcard(activity, com.evnonex.photoeditorformen.util.AppUtils.ABS, 100, overlay(srcBitmap, stickerLayer));
                    } else if (bodyType.equals("Chest")) {
                        return saveImageToSdcard(activity, com.evnonex.photoeditorformen.util.AppUtils.CHEST, 100, overlay(srcBitmap, stickerLayer));
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(final String path) {
            super.onPostExecute(path);
            try {
                hideLoading();
                mBeardDone.setEnabled(true);
                // Removed first because the listener reads the image drawable, which is cleared
                // below. The image view is also cleared before srcBitmap is recycled, so it never
                // draws a recycled bitmap.
                mImageView.getViewTreeObserver().removeOnGlobalLayoutListener(sizeListener);
                if (path != null)
                    setResult(path);
                else
                    removeFragment();
                mImageView.setImageBitmap(null);
                recycleBitmap(srcBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no listener set, results and cancels are dropped, but the fragment still removes
     * itself.
     */
    public void setOnEfectClickListner(EffectsClickListner listner) {
        this.listner = listner;
    }

    /**
     * onEffectApplied carries the saved file's path; onEffectCancel covers the close button, the
     * back key and failed loads or saves.
     */
    public interface EffectsClickListner {
        void onEffectApplied(String path);

        void onEffectCancel();
    }


    /**
     * A null body throws inside the try. In that case the list is not filled and the service is
     * not started, and the catch closes the dialog as onFailure does.
     */
    private Callback<StickerMain> callbackStickers = new Callback<StickerMain>() {

        @Override
        public void onResponse(@NonNull Call<StickerMain> call, @NonNull Response<StickerMain> response) {

            try {
                final StickerMain main = response.body();
                stickerItems = main.getItems();
                if (stickerItems != null && stickerItems.length > 0) {

                    BeardStickerAdapter adapter = new BeardStickerAdapter(main.getItems(), activity);
                    beardListView.setVisibility(View.VISIBLE);
                    beardListView.setAdapter(adapter);
                }

                // The whole response is passed to StoreStickersService, even when it has no items.
                Intent intent = new Intent(activity, StoreStickersService.class);
                intent.putExtra("sticker_main", main);
                activity.startService(intent);
                if (null != dialog && dialog.isShowing())
                    dialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
                if (null != dialog && dialog.isShowing())
                    dialog.dismiss();
            }

        }

        @Override
        public void onFailure(@NonNull Call<StickerMain> call, @NonNull Throwable t) {
            // A failed request hides the list; stickerItems keeps its earlier value.
            beardListView.setVisibility(View.INVISIBLE);
            if (null != dialog && dialog.isShowing())
                dialog.dismiss();

        }

    };

    /**
     * Chooses the list source. With network and any local result, even an empty one, it fetches
     * from the API. Offline, it shows non-empty local items at once, and with no usable local
     * items it sends the request anyway. For example, offline with 5 stored items the list shows
     * those 5 and the dialog closes; offline with none, the request's failure closes the dialog.
     */
    private void showStickerOnCategoryClicked(int catId) {
        final StickerItem[] itemsLocal = dataSource.getImagesByCatId(catId, 3);
        if (AppUtils.isNetworkAvailable(activity) && null != itemsLocal) {
            callMainSticker = apiInterface.getStickerMain(catId);
            callMainSticker.enqueue(callbackStickers);
        } else {
            if (null != itemsLocal && itemsLocal.length > 0) {
                stickerItems = itemsLocal;
                HairStickerAdapter adapter = new HairStickerAdapter(itemsLocal, activity);
                beardListView.setVisibility(View.VISIBLE);
                beardListView.setAdapter(adapter);
                if (null != dialog && dialog.isShowing())
                    dialog.dismiss();

            } else {
                callMainSticker = apiInterface.getStickerMain(catId);
                callMainSticker.enqueue(callbackStickers);
            }
        }


    }
}
