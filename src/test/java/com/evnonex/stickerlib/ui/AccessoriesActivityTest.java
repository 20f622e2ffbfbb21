/*
 * Robolectric tests of the sticker picker opened from the editor. Each test opens the editor on a
 * 400×300 photo, clicks a tattoo or accessories button, and builds the picker from the intent the
 * editor started for a result. It then drives the picker with taps, clicks and main-looper time.
 * Results go back to the editor through returnToEditor, and private state on both screens is read
 * by reflection. Tests that point the sticker client at a missing host rely on the @After method
 * to restore it.
 */
package com.evnonex.stickerlib.ui;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static com.evnonex.stickerlib.StickerLibSupport.runStartedServices;
import static com.evnonex.stickerlib.StickerLibSupport.stickerColor;
import static com.evnonex.stickerlib.StickerLibSupport.stickerServer;
import static com.evnonex.stickerlib.StickerLibSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.syncdb.UpdateCategoryTask;
import com.xiaopo.flying.sticker.StickerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics mode makes decoded bitmaps carry real pixel colours, which the apply test
 * compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoriesActivityTest {

    private EditorActivity editor;
    /**
     * Set by open(). The picker is built from this intent, and its result is later delivered back
     * against it.
     */
    private ShadowActivity.IntentForResult request;
    private ActivityController<AccessoriesActivity> controller;
    private AccessoriesActivity picker;
    private RecyclerView grid;

    /**
     * Runs after every test, so a missing host set by one test does not carry into the next.
     */
    @After
    public void serverBack() throws Exception {
        stickerServer(null);
    }

    /** Opens the picker from the editor's button and waits for the category strip and the sticker grid. */
    private void open(int button, int categories) throws Exception {
        editor = openEditor(photo(400, 300));
        click(editor, button);
        // Robolectric only records the activity the button started, so the picker is built from
        // that recorded intent here.
        request = shadowOf(editor).getNextStartedActivityForResult();
        controller = Robolectric.buildActivity(AccessoriesActivity.class, request.intent).setup();
        picker = controller.get();
        RecyclerView strip = picker.findViewById(R.id.recyclerViewIcons);
        grid = picker.findViewById(R.id.gridView);
        // The strip and the grid fill asynchronously, so the test waits for the given number of
        // category rows and for the grid's two stickers.
        idleUntil(() -> strip.getChildCount() == categories && grid.getChildCount() == 2);
    }

    private void returnToEditor() {
        // Feeds the picker's result code and intent into the editor's onActivityResult, as the
        // system would after finish().
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void tattooApplyReturnsTheStickerBitmapAndTheEditorPutsItOnThePhoto() throws Exception {
        open(R.id.text_tattoo, 3);
        runStartedServices();
        tap(grid, 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.native_ad_root_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        View apply = picker.findViewById(R.id.native_ad_apply_sticker);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        returnToEditor();
        StickerView stickers = (StickerView) field(editor, "stickerView");
        BitmapDrawable placed = (BitmapDrawable) field(stickers.getCurrentSticker(), "drawable");
        assertEquals(stickerColor(400, 1), placed.getBitmap().getPixel(48, 48));
    }

    @Test
    public void accessoriesCategoryTapShowsItsStickersAndCloseReturnsNothing() throws Exception {
        open(R.id.text_accessories, 3);
        ((RecyclerView) picker.findViewById(R.id.recyclerViewIcons)).getChildAt(1).performClick();
        // The first sticker's URL ending in /501/s1.png shows the grid has switched to that
        // category's stickers.
        idleUntil(() -> ((StickerItem[]) field(picker, "stickersList"))[0].getActualitem_url().endsWith("/501/s1.png"));

        picker.findViewById(R.id.img_stickers_clear).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
        returnToEditor();
        // A cancelled result with no intent must leave the editor without any current sticker.
        assertNull(((StickerView) field(editor, "stickerView")).getCurrentSticker());
    }

    @Test
    public void serverErrorStatusesTakeTheProgressDialogDown() throws Exception {
        // In the first half, the picker is built while the client points at a missing path, so its
        // first load fails and the screen finishes.
        stickerServer("http://stickers.example/mobilestores/missing/");
        editor = openEditor(photo(400, 300));
        click(editor, R.id.text_tattoo);
        AccessoriesActivity failed = Robolectric.buildActivity(AccessoriesActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        idleUntil(failed::isFinishing);
        assertFalse(((ProgressDialog) field(failed, "progressDialog")).isShowing());

        // In the second half, the picker opens normally, and only the category tap afterwards
        // meets the failing host.
        stickerServer(null);
        open(R.id.text_accessories, 3);
        stickerServer("http://stickers.example/mobilestores/missing/");
        // The picker built its apiInterface when it opened, so the field is replaced by reflection
        // to send the next request through the client just repointed.
        Field api = AccessoriesActivity.class.getDeclaredField("apiInterface");
        api.setAccessible(true);
        api.set(picker, ApiClient.getClient().create(ApiInterface.class));
        ((RecyclerView) picker.findViewById(R.id.recyclerViewIcons)).getChildAt(1).performClick();
        ProgressDialog progress = (ProgressDialog) field(picker, "progressDialog");
        idleUntil(() -> !progress.isShowing());
        // After the failed load, the hint must show and the progress dialog must be gone.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tvStickerHint).getVisibility());
    }

    @Test
    public void aScreenClosedMidDownloadLeavesTheNextOneCountingFromTheStart() throws Exception {
        open(R.id.text_tattoo, 3);
        tap(grid, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Tears the first picker down in lifecycle order while its download count is 2 seconds in.
        controller.pause().stop().destroy();
        picker = Robolectric.buildActivity(AccessoriesActivity.class, request.intent).setup().get();
        grid = picker.findViewById(R.id.gridView);
        idleUntil(() -> grid.getChildCount() == 2);
        tap(grid, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A fresh picker must read 10 after one second. A count carried over from the destroyed
        // screen would add its 2 seconds and read higher.
        assertEquals(10, ((ProgressBar) picker.findViewById(R.id.native_ad_loading_progress)).getProgress());
    }

    @Test
    public void updateCategoryTaskEndsAndStoresTheStoredCategoriesIconsAgain() throws Exception {
        open(R.id.text_tattoo, 3);
        // execute() fetches the master JSON synchronously on the test thread.
        MasterJson master = ApiClient.getClient().create(ApiInterface.class).getTattoosMasterJson().execute().body();
        // get() blocks for up to 20 seconds. If the task does not end in that time, get() throws
        // TimeoutException and the test fails.
        new UpdateCategoryTask(picker).execute(master).get(20, TimeUnit.SECONDS);
        assertEquals(1, new DbDataSource(picker).getImagesByCatId(400, 2).length);
    }
}
