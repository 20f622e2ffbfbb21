/*
 * Tests ChestFragment, which serves both the abs and chest sticker tools, against a sticker server
 * set up by StickerLibSupport. open() loads a 400x300 photo, picks a tool and waits until the
 * sticker list shows two rows. The tests cover tapping a sticker and saving at the photo's size,
 * closing without a change, and a server error dismissing the download dialog. The server is reset
 * after each test so a broken address cannot carry over.
 */
package com.evnonex.photoeditorformen.fragments;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.EditorActivity;
import com.evnonex.stickerlib.model.StickerItem;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChestFragmentTest {

    private EditorActivity editor;
    private ChestFragment fragment;
    private RecyclerView list;

    @After
    public void serverBack() throws Exception {
        // Passing null restores the default sticker server after each test.
        stickerServer(null);
    }

    private void open(int tool) throws Exception {
        editor = openEditor(photo(400, 300));
        click(editor, tool);
        // The tool is the only fragment, so it is the first in the manager's list.
        fragment = (ChestFragment) editor.getSupportFragmentManager().getFragments().get(0);
        list = fragment.getView().findViewById(R.id.beard_recycler_view);
        // The adapter is set only after the sticker list loads in the background, so the test
        // waits for both it and two laid-out rows.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
    }

    @Test
    public void absStickerTapPutsItOnThePhotoAndDoneSavesItAtThePhotoSize() throws Exception {
        open(R.id.text_abs);
        // Services the tool started are run by StickerLibSupport before the first sticker is
        // tapped.
        runStartedServices();
        tap(list, 0);
        StickerView stickerView = fragment.getView().findViewById(R.id.beard_sticker_view);
        assertNotNull(stickerView.getCurrentSticker());

        String src = fragment.getArguments().getString("srcPath");
        View photoView = fragment.getView().findViewById(R.id.beard_frameImageview);
        fragment.getView().findViewById(R.id.img_beard_done).performClick();
        // Done writes a new file in the background and replaces resultPath, so the test waits
        // until the path differs from the source.
        idleUntil(() -> !src.equals(field(editor, "resultPath")));
        Bitmap before = BitmapFactory.decodeFile(src), saved = BitmapFactory.decodeFile((String) field(editor, "resultPath"));
        assertEquals(before.getWidth(), saved.getWidth());
        assertEquals(before.getHeight(), saved.getHeight());
        // The sticker covers the centre of the saved image with the colour StickerLibSupport gives
        // it, while the corner keeps the source pixel, and the tool fragment is removed.
        assertEquals(stickerColor(101, 1), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(before.getPixel(2, 2), saved.getPixel(2, 2));
        assertTrue(editor.getSupportFragmentManager().getFragments().isEmpty());
        // the photo view, drawn until the removal runs, no longer shows the recycled source
        photoView.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void chestListsItsStickersAndCloseLeavesThePhotoAsItWas() throws Exception {
        open(R.id.text_chest);
        StickerItem[] items = (StickerItem[]) field(fragment, "stickerItems");
        // Chest items come from the server, and the first one's image URL ends in /100/s1.png.
        assertTrue(items[0].getActualitem_url().endsWith("/100/s1.png"));
        String src = (String) field(editor, "resultPath");
        // Clearing removes the tool and leaves resultPath exactly as it was before.
        fragment.getView().findViewById(R.id.img_beard_clear).performClick();
        idleUntil(() -> editor.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(src, field(editor, "resultPath"));
    }

    @Test
    public void aServerErrorForTheStickersClosesTheDownloadDialog() throws Exception {
        // The sticker server is pointed at a path that returns an error for the sticker request.
        stickerServer("http://stickers.example/mobilestores/none/");
        editor = openEditor(photo(400, 300));
        click(editor, R.id.text_chest);
        fragment = (ChestFragment) editor.getSupportFragmentManager().getFragments().get(0);
        // The tool's download dialog, read by reflection, must be dismissed once the request
        // fails.
        Dialog dialog = (Dialog) field(fragment, "dialog");
        idleUntil(() -> !dialog.isShowing());
    }
}
