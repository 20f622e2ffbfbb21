/*
 * Robolectric check of the launcher screen on a 360x640 dp, xxhdpi screen with native graphics.
 * launch builds the cross-promo activity and waits for its promo grid to get an adapter, if the
 * layout has that grid. It then advances the simulated clock two seconds and hands the activity to
 * screen. screen renders the decor view into a PNG and passes the same view to printTexts, which
 * walks the tree to print its texts.
 */
package com.evnonex.photoeditorformen;

import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnonex.photoeditorformen.activities.CrossPromoMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the launcher screen as a phone would, lets the loading overlay leave, writes its
 * window to target/screens/ and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        CrossPromoMainActivity activity = Robolectric.buildActivity(CrossPromoMainActivity.class).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
        // If the inflated layout has no promo grid, the wait is skipped. Without this check the
        // condition would throw a NullPointerException on every poll.
        if (grid != null) {
            idleUntil(() -> grid.getAdapter() != null);
        }
        // This advances Robolectric's main-looper clock by two seconds, not real time, so delayed
        // posts such as the overlay's removal run before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen(activity, "launcher");
    }

    private static void screen(CrossPromoMainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup(), so it follows the
        // qualifiers above.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screens/" + name + ".png");
        // The first run creates target/screens. When the folder already exists, mkdirs returns
        // false, which is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + file + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, so texts under an invisible or gone
        // overlay are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  TEXT " + ((TextView) view).getText());
        }
        // Children are visited depth-first in child-index order, so printed texts follow the view
        // tree's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
