/*
 * Exercises the hair and beard sticker tools, which share one layout whose view ids differ only by
 * a prefix. Each scenario is written once and run for both tools: placing and swapping the single
 * sticker, with intensity, compare, removal and saving; error statuses closing the download
 * dialog; categories past the allowed ones staying locked until an unlock is stored; and serving
 * categories, icons and stickers from the database when the server can't be reached. State lives
 * in fields. open sets editor, root, prefix and firstId, which view() and the list helpers read,
 * so open, or the equivalent assignments, must come before any view lookup.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.drawWindow;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static com.evnonex.stickerlib.StickerLibSupport.runStartedServices;
import static com.evnonex.stickerlib.StickerLibSupport.stickerColor;
import static com.evnonex.stickerlib.StickerLibSupport.stickerServer;
import static com.evnonex.stickerlib.StickerLibSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.StickerItem;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairAndBeardFragmentTest {

    /** The two tools: their button, the prefix of their view ids (same layout) and their first category. */
    private static final Object[] HAIR = {R.id.text_hair, "hair", 200};
    /**
     * Later categories are expected to follow the first one's id, so the tests use firstId + 1 and
     * firstId + 2 for the categories at positions 1 and 2.
     */
    private static final Object[] BEARD = {R.id.text_Beard, "beard", 300};

    /**
     * Shared by the helpers: the editor opened once per test, the open tool's root view, its id
     * prefix and its first category id.
     */
    private EditorActivity editor;
    private View root;
    private String prefix;
    private int firstId;

    @After
    public void serverBack() throws Exception {
        // Passes null to stickerServer after each test, the same call the error scenario makes
        // before reopening a tool, so a server chosen by one test does not carry into the next.
        stickerServer(null);
    }

    /** Opens the tool and waits for its categories and the first category's stickers. */
    private void open(Object[] tool) throws Exception {
        // The editor is reused when a scenario opens the tool a second time, so both openings act
        // on the same photo and result path.
        if (editor == null) {
            editor = openEditor(photo(400, 300));
        }
        prefix = (String) tool[1];
        firstId = (Integer) tool[2];
        click(editor, (Integer) tool[0]);
        // Takes the first fragment in the manager as the tool, which expects the tool to be the
        // only fragment added there.
        Fragment fragment = editor.getSupportFragmentManager().getFragments().get(0);
        root = fragment.getView();
        // The sticker server is expected to offer 4 categories, with 2 stickers in the first, and
        // both lists must have bound that many children.
        idleUntil(() -> categories().getChildCount() == 4 && stickers().getChildCount() == 2);
    }

    /** The tool's view whose id is name with %s standing for the tool's prefix. */
    private <T extends View> T view(String name) {
        // Resolves the id by name at run time. For example, "%s_recycler_view" with prefix "beard"
        // looks up beard_recycler_view in the app's package.
        return root.findViewById(editor.getResources().getIdentifier(String.format(name, prefix), "id", editor.getPackageName()));
    }

    private RecyclerView categories() {
        return view("%s_category_recycler_view");
    }

    private RecyclerView stickers() {
        return view("%s_recycler_view");
    }

    private static int center(Sticker sticker) throws Exception {
        // Reads the pixel at (48, 48) of the sticker's bitmap drawable, taken by reflection, as
        // the colour that identifies which sticker image it shows.
        return ((BitmapDrawable) field(sticker, "drawable")).getBitmap().getPixel(48, 48);
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private void placeSwapAdjustRemoveAndSave(Object[] tool) throws Exception {
        open(tool);
        // Runs the services the tool has started, so their work is done before any sticker is
        // tapped.
        runStartedServices();
        StickerView stickerView = view("%s_sticker_view");
        tap(stickers(), 0);
        Sticker placed = stickerView.getCurrentSticker();
        assertEquals(stickerColor(firstId, 1), center(placed));
        tap(stickers(), 1);
        // A second tap keeps the same sticker object and swaps its image, so the view still holds
        // exactly one sticker.
        assertSame(placed, stickerView.getCurrentSticker());
        assertEquals(1, ((List<?>) field(stickerView, "stickers")).size());
        assertEquals(stickerColor(firstId, 2), center(placed));

        ((SeekBar) view("%s_intensity_seekbar")).setProgress(100);
        // The full slider is expected to give an alpha of 150, not 255.
        assertEquals(150, field(placed, "alpha"));
        touch(view("compare_%s"), MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, stickerView.getVisibility());
        touch(view("compare_%s"), MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, stickerView.getVisibility());
        // Removing through close_sticker_view leaves no current sticker. The next tap then places
        // a fresh one with the first image for the save.
        root.findViewById(R.id.close_sticker_view).performClick();
        assertNull(stickerView.getCurrentSticker());

        tap(stickers(), 0);
        String src = (String) field(editor, "resultPath");
        view("img_%s_done").performClick();
        // The saved path lands before the fragment's removal runs, and the window may draw in between.
        long end = System.nanoTime() + 20_000_000_000L;
        // Runs one main-looper task at a time and stops as soon as the path changes, for at most
        // 20 seconds. The window is then drawn while the tool is still present, and the idle lets
        // the removal run.
        while (src.equals(field(editor, "resultPath")) && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(1);
        }
        drawWindow(editor);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = BitmapFactory.decodeFile((String) field(editor, "resultPath"));
        assertEquals(BitmapFactory.decodeFile(src).getWidth(), saved.getWidth());
        // The saved image keeps the source's width, and its centre shows the placed first
        // sticker's colour.
        assertEquals(stickerColor(firstId, 1), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void hairTapPlacesTheOneStickerOrSwapsItToolsActOnItAndDoneSavesIt() throws Exception {
        placeSwapAdjustRemoveAndSave(HAIR);
    }

    @Test
    public void beardTapPlacesTheOneStickerOrSwapsItToolsActOnItAndDoneSavesIt() throws Exception {
        placeSwapAdjustRemoveAndSave(BEARD);
    }

    /** An error status for the master, and then for a category, leaves no blocking download dialog. */
    private void errorStatusesCloseTheDownloadDialog(Object[] tool) throws Exception {
        String errorServer = "http://stickers.example/mobilestores/no-such-folder/";
        editor = openEditor(photo(400, 300));
        // Points the sticker library at a server path that answers with an error status before the
        // tool is opened.
        stickerServer(errorServer);
        click(editor, (Integer) tool[0]);
        Fragment fragment = editor.getSupportFragmentManager().getFragments().get(0);
        // The fragment's dialog, read by reflection, must close on its own once the master request
        // fails.
        Dialog master = (Dialog) field(fragment, "dialog");
        idleUntil(() -> !master.isShowing());
        root = fragment.getView();
        prefix = (String) tool[1];
        // The failed tool is closed so that open can install a working one.
        view("img_%s_clear").performClick();

        stickerServer(null);
        open(tool);
        fragment = editor.getSupportFragmentManager().getFragments().get(0);
        // The tool already built its apiInterface against the working server, so after switching
        // servers the field is replaced by reflection with a new client from
        // ApiClient.getClient().
        stickerServer(errorServer);
        // The open screen's client meets the error status too.
        Field api = fragment.getClass().getDeclaredField("apiInterface");
        api.setAccessible(true);
        api.set(fragment, ApiClient.getClient().create(ApiInterface.class));
        // Tapping the second category must show a download dialog at once, and that dialog must
        // close after the error status.
        categories().getChildAt(1).performClick();
        Dialog category = (Dialog) field(fragment, "dialog");
        assertTrue(category.isShowing());
        idleUntil(() -> !category.isShowing());
    }

    @Test
    public void hairErrorStatusesCloseTheDownloadDialog() throws Exception {
        errorStatusesCloseTheDownloadDialog(HAIR);
    }

    @Test
    public void beardErrorStatusesCloseTheDownloadDialog() throws Exception {
        errorStatusesCloseTheDownloadDialog(BEARD);
    }

    /** Categories from index ALLOWED_CATEGORIES on stay locked (the ad never fills) until an unlock is stored. */
    private void lockedUntilUnlocked(Object[] tool) throws Exception {
        open(tool);
        // Category position 1 is open without unlocking. For hair, the first sticker URL must end
        // in "/201/s1.png".
        categories().getChildAt(1).performClick();
        idleUntil(() -> firstSticker().endsWith("/" + (firstId + 1) + "/s1.png"));

        Fragment fragment = editor.getSupportFragmentManager().getFragments().get(0);
        // The call object held before tapping a locked category must still be the same one
        // afterwards, which shows no new request replaced it.
        Object shownCall = field(fragment, "callMainSticker");
        categories().getChildAt(2).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("No video to watch, try after sometime.", ShadowToast.getTextOfLatestToast());
        assertSame(shownCall, field(fragment, "callMainSticker"));

        // Stores an unlock for the category at position 2 (302 for beard), after which tapping it
        // must load its stickers.
        new DbDataSource(editor).unLockCategory(firstId + 2, "");
        categories().getChildAt(2).performClick();
        idleUntil(() -> firstSticker().endsWith("/" + (firstId + 2) + "/s1.png"));
    }

    private String firstSticker() throws Exception {
        Fragment fragment = editor.getSupportFragmentManager().getFragments().get(0);
        // Reads the fragment's stickerItems array by reflection and returns the first item's URL.
        // This requires the array to have been filled with at least one item.
        return ((StickerItem[]) field(fragment, "stickerItems"))[0].getActualitem_url();
    }

    /** Once synced, the categories, their icons and the stickers come from this library's database offline. */
    private void fromTheDatabaseWhenTheServerIsUnreachable(Object[] tool) throws Exception {
        open(tool);
        DbDataSource db = new DbDataSource(editor);
        runStartedServices();
        // Waits until the sync has stored all 4 categories. It then checks the two stickers stored
        // for the first category, and that the fourth category's banner image was saved by URL.
        idleUntil(() -> db.getAllCategories() != null && db.getAllCategories().length == 4);
        assertEquals(2, db.getImagesByCatId(firstId, 3).length);
        assertNotNull(db.getImageByUrl(db.getAllCategories()[3].getBanner_Image()));
        view("img_%s_clear").performClick();

        // Points the library at a server that cannot be reached, so the reopened tool has to build
        // everything from the database.
        stickerServer("http://stickers.invalid/");
        open(tool);
        ImageView icon = categories().getChildAt(3).findViewById(R.id.category_icon_image);
        // The icon of the fourth category must be a BitmapDrawable, as decoded from the stored
        // image.
        assertEquals(BitmapDrawable.class, icon.getDrawable().getClass());
        tap(stickers(), 1);
        // Tapping the second stored sticker must still place the first category's second image.
        assertEquals(stickerColor(firstId, 2), center(((StickerView) view("%s_sticker_view")).getCurrentSticker()));
    }

    @Test
    public void hairCategoriesFromIndexTwoStayLockedUntilUnlocked() throws Exception {
        lockedUntilUnlocked(HAIR);
    }

    @Test
    public void beardCategoriesFromIndexTwoStayLockedUntilUnlocked() throws Exception {
        lockedUntilUnlocked(BEARD);
    }

    @Test
    public void hairFromTheDatabaseWhenTheServerIsUnreachable() throws Exception {
        fromTheDatabaseWhenTheServerIsUnreachable(HAIR);
    }

    @Test
    public void beardFromTheDatabaseWhenTheServerIsUnreachable() throws Exception {
        fromTheDatabaseWhenTheServerIsUnreachable(BEARD);
    }
}
