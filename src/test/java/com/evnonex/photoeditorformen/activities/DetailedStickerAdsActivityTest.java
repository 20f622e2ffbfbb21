/*
 * Robolectric tests of the sticker category detail screen for three lock types. open builds the
 * intent a carousel page would send: category id, banner URL, a count of 3 and a lock type. For
 * lock type 0, a picked photo leads into the editor with that category's stickers. For lock type
 * 1, the category unlocks only when the download screen returns RESULT_OK. For lock type 3, data
 * from a real master sync makes the screen promote an uninstalled app whose install unlocks the
 * category.
 */
package com.evnonex.photoeditorformen.activities;

import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static com.evnonex.photoeditorformen.TestSupport.reportGlEs2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evnonex.global.stickers.api.ApiClient;
import com.evnonex.global.stickers.api.ApiInterface;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.syncdb.StoreMasterJSONAsynTask;
import com.evnonex.global.stickers.ui.MainStickerFragment;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.fcm.AppInstalledReciever;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailedStickerAdsActivityTest {

    /**
     * All tests read the same Robolectric application, which provides the intents, the
     * permissions, the package manager and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The category screen as a carousel page opens it. */
    private DetailedStickerAdsActivity open(int catId, int lockType) {
        Intent intent = new Intent(app, DetailedStickerAdsActivity.class)
                .putExtra(AppUtils.KEY_STICKER_CAT_ID, catId)
                .putExtra(AppUtils.KEY_STICKER_BANNER_URI,
                        "http://stickers.example/mobilestores/stickers/images/global/" + catId + "/banner.png")
                .putExtra(AppUtils.KEY_STICKER_COUNT, 3)
                .putExtra(AppUtils.KEY_STICKER_CATEGORY_LOCK_TYPE, lockType);
        return Robolectric.buildActivity(DetailedStickerAdsActivity.class, intent).setup().get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lockTypeZeroPicksPhotoIntoEditorWithTheCategoryStickers() throws Exception {
        // Granting both storage permissions up front lets the grid click go straight to the photo
        // pick instead of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        final DetailedStickerAdsActivity activity = open(25, 0);
        final GridView grid = activity.findViewById(R.id.gridView);
        idleUntil(() -> grid.getAdapter() != null);
        // Clicking the first cell is expected to start a GET_CONTENT pick for a result.
        grid.performItemClick(grid, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A text file returned as the pick result is rejected with a toast, and the screen stays
        // open, so a second pick can follow.
        File text = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        idleUntil(() -> "Image format not supported..".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.performItemClick(grid, 0, 0);
        pick = shadowOf(activity).getNextStartedActivityForResult();

        // A 200x150 generated PNG is accepted. The screen then finishes and starts the editor with
        // sticker_category set to 25.
        String path = photo(200, 150);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        idleUntil(activity::isFinishing);
        Intent editorIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(25, editorIntent.getIntExtra("sticker_category", 0));

        // The editor's GPUImageView inflates only when GL ES 2 is reported, so this must run
        // before the editor is built.
        reportGlEs2();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        MainStickerFragment holder = (MainStickerFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.sticker_fragment_holder);
        final GridView stickers = holder.getView().findViewById(R.id.main_sticker_grid);
        idleUntil(() -> stickers.getAdapter() != null);
        // The editor's sticker fragment is expected to list three stickers for category 25.
        assertEquals(3, stickers.getAdapter().getCount());
        final StickerView stickerView = editor.findViewById(R.id.sticker_view);
        assertNull(stickerView.getCurrentSticker());
        // Clicking the item at position 1 adds a sticker. The wait ends once the StickerView has a
        // current sticker.
        stickers.performItemClick(stickers, 1, 1);
        idleUntil(() -> stickerView.getCurrentSticker() != null);

        // Pressing done is expected to hide both the sticker holder and its close button.
        editor.findViewById(R.id.floating_sticker_frag_done).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.sticker_fragment_holder).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.floating_sticker_frag_close).getVisibility());
    }

    @Test
    public void lockTypeOneUnlocksOnlyThroughDownloadScreenResultOk() {
        // Category 2000 with lock type 1 uses the download flow. A cancelled result keeps it
        // locked, OK unlocks it, and lockAllCategory locks it again.
        DetailedStickerAdsActivity activity = open(2000, 1);
        DbDataSource db = new DbDataSource(app);
        activity.findViewById(R.id.sticker_apply_btn).performClick();
        Intent download = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DownloadStickerActivity.class.getName(), download.getComponent().getClassName());
        shadowOf(activity).receiveResult(download, Activity.RESULT_CANCELED, null);
        assertFalse(db.isCategoryLockStatusUnlocked(2000));
        shadowOf(activity).receiveResult(download, Activity.RESULT_OK, null);
        assertTrue(db.isCategoryLockStatusUnlocked(2000));
        db.lockAllCategory();
        assertFalse(db.isCategoryLockStatusUnlocked(2000));
    }

    @Test
    public void lockTypeThreePromotesAnAppNotInstalledWhoseInstallUnlocks() throws Exception {
        // Retrofit's execute() fetches the master JSON on the test thread. The AsyncTask's get()
        // then blocks until the sync has stored it, so the lock types are in the database before
        // the screen opens.
        new StoreMasterJSONAsynTask(app).execute(
                ApiClient.getClient().create(ApiInterface.class).getMasterJson().execute().body()).get();
        // The installed cartoonface package is expected to be passed over, so the dialog offers
        // Photo Frames, an app that is not installed.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.cartoonface";
        shadowOf(app.getPackageManager()).installPackage(installed);

        // the lock type stored by the master sync (3) wins over the one in the intent
        DetailedStickerAdsActivity activity = open(30, 0);
        activity.findViewById(R.id.sticker_apply_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Photo Frames", ((TextView) dialog.findViewById(R.id.adsTitle)).getText().toString());
        dialog.findViewById(R.id.adsInstall).performClick();
        assertEquals("market://details?id=com.example.photoframes", shadowOf(activity).getNextStartedActivity().getDataString());
        DbDataSource db = new DbDataSource(app);
        assertFalse(db.isCategoryLockStatusUnlocked(30));

        // The receiver is called directly with a PACKAGE_ADDED intent for the promoted package,
        // which must unlock category 30.
        new AppInstalledReciever().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.photoframes")));
        assertTrue(db.isCategoryLockStatusUnlocked(30));
    }
}
