/*
 * Robolectric tests of the editor, each opened through openEditor on a generated red and blue
 * photo. They cover the working copy in TEMP_PATH, the category tabs, rotation through uCrop,
 * sharing with a sticker into Photoshare, the share kit's ad handling and the exit dialog. Native
 * graphics mode makes decoding and pixel comparisons use real bitmaps. Private state such as
 * resultPath is read with TestSupport.field.
 */
package com.evnonex.photoeditorformen.activities;

import static com.evnonex.photoeditorformen.TestSupport.click;
import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.openEditor;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bramerel.sharekit.AdmobAds;
import com.bramerel.sharekit.Photoshare;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * This assumes the edit image view holds a BitmapDrawable. Any other drawable throws a
     * ClassCastException.
     */
    private static Bitmap shown(EditorActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.edit_imageview)).getDrawable()).getBitmap();
    }

    @Test
    public void opensWorkingCopyOrRejectsNonImage() throws Exception {
        EditorActivity editor = openEditor(photo(600, 400));
        File workingCopy = new File((String) field(editor, "resultPath"));
        assertEquals(new File(AppUtils.TEMP_PATH).getCanonicalPath(), workingCopy.getParentFile().getCanonicalPath());
        Bitmap copy = BitmapFactory.decodeFile(workingCopy.getPath());
        // The working copy's width is editor.width divided by 1.5 and truncated. For example, a
        // width of 1080 gives (int) 720.0 = 720.
        assertEquals((int) (editor.width / 1.5f), copy.getWidth());
        // sameAs compares size, config and every pixel, so the shown bitmap must be exactly the
        // saved working copy.
        assertTrue(copy.sameAs(shown(editor)));
        assertFalse(editor.isFinishing());

        File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
        // An empty note.txt cannot be decoded. The editor is expected to toast Unsupported file...
        // and finish.
        new FileOutputStream(text).close();
        EditorActivity rejected = openEditor(text.getPath());
        assertEquals("Unsupported file...", ShadowToast.getTextOfLatestToast());
        assertTrue(rejected.isFinishing());
    }

    @Test
    public void categoryIconShowsItsStripAndTintsOnlyItself() throws Exception {
        EditorActivity editor = openEditor(photo(300, 200));
        // Each row pairs a category icon with the bottom strip it opens.
        int[][] categories = {
                {R.id.img_edit_category_body, R.id.edit_bottom_body_layout},
                {R.id.img_edit_category_stickers, R.id.edit_bottom_stickers_layout},
                {R.id.img_edit_category_adjust, R.id.edit_bottom_adjust_layout},
                {R.id.img_edit_category_beauty, R.id.edit_bottom_beauty_layout}};
        for (int[] clicked : categories) {
            click(editor, clicked[0]);
            for (int[] category : categories) {
                // Rows are compared by identity, which works because both loops walk the same
                // array objects.
                boolean active = category == clicked;
                // Strips of inactive categories become INVISIBLE, not GONE, and every click is
                // checked against all four rows.
                assertEquals(active ? View.VISIBLE : View.INVISIBLE, editor.findViewById(category[1]).getVisibility());
                // PorterDuffColorFilter.equals compares color and mode, so a filter built here
                // matches the one the editor set.
                assertEquals(new PorterDuffColorFilter(active ? editor.categoryActiveColor : editor.categoryDeactiveColor,
                        PorterDuff.Mode.SRC_IN), ((ImageView) editor.findViewById(category[0])).getColorFilter());
            }
        }
    }

    @Test
    public void rotateStartsUCropOnWorkingCopyAndTakesItsResultOrError() throws Exception {
        EditorActivity editor = openEditor(photo(300, 200));
        File workingCopy = new File((String) field(editor, "resultPath"));

        click(editor, R.id.text_rotate);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The rotate option is expected to start uCrop for a result with request code 69.
        assertEquals(69, started.requestCode);
        Intent uCrop = started.intent;
        assertEquals(UCropActivity.class.getName(), uCrop.getComponent().getClassName());
        assertEquals(Uri.fromFile(workingCopy), uCrop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // uCrop reads the working copy and writes ROTATE.png in TEMP_PATH.
        File output = new File(AppUtils.TEMP_PATH, AppUtils.ROTATE + ".png");
        assertEquals(Uri.fromFile(output), uCrop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
        // The expected options are a 1:1 start ratio, PNG at quality 100, free-style cropping and
        // visible bottom controls.
        assertEquals(1f, uCrop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0f);
        assertEquals(1f, uCrop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0f);
        assertEquals("PNG", uCrop.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME));
        assertEquals(100, uCrop.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 0));
        assertTrue(uCrop.getBooleanExtra(UCrop.Options.EXTRA_FREE_STYLE_CROP, false));
        assertFalse(uCrop.getBooleanExtra(UCrop.Options.EXTRA_HIDE_BOTTOM_CONTROLS, true));

        // uCrop writes the rotated photo to the output Uri and returns it
        Bitmap rotated = BitmapFactory.decodeFile(workingCopy.getPath());
        // A 90-degree turn swaps the bitmap's width and height, so the later sameAs check fails if
        // the editor keeps the old image.
        rotated = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth(), rotated.getHeight(), rotation(), false);
        try (FileOutputStream out = new FileOutputStream(output)) {
            rotated.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // After an OK result, the editor is expected to show the rotated file and pass its path as
        // srcPath to the crop fragment opened next.
        shadowOf(editor).receiveResult(uCrop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(output)));
        assertTrue(rotated.sameAs(shown(editor)));
        click(editor, R.id.text_crop);
        assertEquals(output.getPath(), editor.getSupportFragmentManager().findFragmentById(R.id.edit_fragment_layout)
                .getArguments().getString("srcPath"));

        // On RESULT_ERROR, the editor toasts the message of the Throwable in EXTRA_ERROR.
        shadowOf(editor).receiveResult(uCrop, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("cannot rotate")));
        assertEquals("cannot rotate", ShadowToast.getTextOfLatestToast());
    }

    private static android.graphics.Matrix rotation() {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // postRotate(90) turns the bitmap clockwise about the origin, and createBitmap fits the
        // result to its new bounds.
        matrix.postRotate(90);
        return matrix;
    }

    @Test
    public void shareSavesPhotoWithStickerAndPhotoshareSendsIt() throws Exception {
        EditorActivity editor = openEditor(photo(300, 200));
        // A solid green 50x50 sticker is added directly through onStickerSelected.
        Bitmap sticker = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        editor.onStickerSelected(sticker);

        click(editor, R.id.btn_share);
        Intent[] share = new Intent[1];
        // The one-element array lets the lambda store the intent it polls for. Saving may finish
        // on another thread, so polling continues until an activity has started.
        idleUntil(() -> (share[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(Photoshare.class.getName(), share[0].getComponent().getClassName());
        File saved = new File(share[0].getData().getPath());
        // The shared photo is expected to be saved in FOLDER_PATH.
        assertEquals(new File(AppUtils.FOLDER_PATH).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // On the middle row, the centre pixel must be the green sticker, while red and blue from
        // the photo must still appear elsewhere on that row.
        int y = result.getHeight() / 2;
        assertEquals(Color.GREEN, result.getPixel(result.getWidth() / 2, y));
        assertTrue(hasColor(result, y, Color.RED) && hasColor(result, y, Color.BLUE));

        // Photoshare is built with the share intent. Its share button must start a chooser
        // wrapping a SEND intent whose stream is the saved file's Uri.
        Photoshare photoshare = Robolectric.buildActivity(Photoshare.class, share[0]).setup().get();
        photoshare.findViewById(R.id.photoshare_share).performClick();
        Intent chooser = shadowOf(photoshare).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(share[0].getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareKitAdsTakeAnAdWithoutImagesAndShowNoDialogAdWithoutOne() {
        // The stub native ad has no icon and an empty image list. Populating the view must still
        // work and set the headline.
        Photoshare photoshare = Robolectric.buildActivity(Photoshare.class).setup().get();
        AdmobAds ads = new AdmobAds(photoshare);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) photoshare.getLayoutInflater().inflate(R.layout.ad_unified, null);
        ads.populateUnifiedNativeAdView(new UnifiedNativeAd() {
            public NativeAd.Image getIcon() { return null; }
            public VideoController getVideoController() { return new VideoController(); }
            public String getHeadline() { return "Headline"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
        }, adView);
        assertEquals("Headline", ((TextView) adView.getHeadlineView()).getText().toString());

        // Loading a dialog ad into a gone container without an available ad must leave it gone and
        // empty.
        LinearLayout container = new LinearLayout(photoshare);
        container.setVisibility(View.GONE);
        ads.displayAdmobAdOnLoad_Dialog(container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    /**
     * The check needs an exact ARGB match on one row, so edge pixels blended by anti-aliasing do
     * not count.
     */
    private static boolean hasColor(Bitmap bitmap, int y, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            if (bitmap.getPixel(x, y) == color) return true;
        }
        return false;
    }

    @Test
    public void backDialogNoKeepsEditorYesDeletesTempAndFinishes() throws Exception {
        // From the back dialog, the negative button must keep the editor and the TEMP_PATH folder.
        // The positive button must delete TEMP_PATH and finish the editor.
        EditorActivity editor = openEditor(photo(300, 200));
        editor.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        assertTrue(new File(AppUtils.TEMP_PATH).exists());

        editor.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(AppUtils.TEMP_PATH).exists());
        assertTrue(editor.isFinishing());
    }
}
