/*
 * Robolectric tests of the cross-promo launcher screen. They cover the online and offline layouts,
 * the promo grid loaded over the network, the loading overlay, the promo dialog driven by intent
 * extras, back handling and category unlock on app install. Each test builds a fresh activity
 * through start, usually with a null intent. withoutServer simulates an unreachable server by
 * replacing the JVM-wide default ProxySelector and restoring it in a finally block. It then waits
 * for a second promo AsyncTask so the screen's own request has ended. Delayed and posted work is
 * driven by idling the main looper or advancing its clock.
 */
package com.evnonex.photoeditorformen.activities;

import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnonex.global.stickers.app_util.AppUtils;
import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.photoeditorformen.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoMainActivityTest {

    /**
     * With a null intent, Robolectric uses the activity's default launch intent. setup() runs
     * create, start and resume and makes the window visible before returning.
     */
    private CrossPromoMainActivity start(Intent intent) {
        return Robolectric.buildActivity(CrossPromoMainActivity.class, intent).setup().get();
    }

    /**
     * Only a key-down is sent, straight to onKeyDown, so the back handling tested is the one the
     * activity puts in that method.
     */
    private void back(CrossPromoMainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startsOnlineWithLoadingOverlayAndStartOpensLaunchScreen() {
        // No idling has happened yet, so the overlay is still visible right after setup.
        CrossPromoMainActivity activity = start(null);
        assertNotNull(activity.findViewById(R.id.collapsingLayout));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        activity.findViewById(R.id.start).performClick();
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsOfflineWithTheOfflineLayout() throws Exception {
        // offline() marks every network disconnected and clears the active network, which makes
        // the screen inflate the layout without collapsingLayout.
        offline();
        // offline, the promo request fails as well
        withoutServer(() -> {
            CrossPromoMainActivity activity = start(null);
            assertNull(activity.findViewById(R.id.collapsingLayout));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
            activity.findViewById(R.id.start).performClick();
            assertEquals(LaunchActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            return activity;
        });
    }

    @Test
    public void crossPromoGridListsOtherAppsAndOpensTheirStorePage() throws Exception {
        CrossPromoMainActivity activity = start(null);
        final RecyclerView grid = activity.findViewById(R.id.recycler_view_crosspromtion);
        idleUntil(() -> grid.getAdapter() != null);
        // The test expects the promo response to yield three apps, shown in a grid of three
        // columns.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // A RecyclerView has no child views until it is measured and laid out, so this 1080x1500
        // px pass is what makes getChildAt(1) return the second cell.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1500);
        View second = grid.getChildAt(1);
        // The tap lands 5 px inside the cell's top-left corner. A DOWN and an UP 50 ms later at
        // the same point count as a click for the item listener.
        float x = second.getX() + 5, y = second.getY() + 5;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The click is expected to start a VIEW intent on the second app's store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.collagemaker"), store.getData());
    }

    @Test
    public void unreachablePromoServerLeavesTheGridUnset() throws Exception {
        // When the promo request fails, the adapter is not set, so getAdapter stays null.
        CrossPromoMainActivity activity = withoutServer(() -> start(null));
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view_crosspromtion)).getAdapter());
    }

    /** Runs the screen while no server can be reached, until its promo request has come back. */
    private CrossPromoMainActivity withoutServer(Callable<CrossPromoMainActivity> run) throws Exception {
        // The current default is kept so the finally block can restore it for later tests in the
        // same JVM.
        ProxySelector direct = ProxySelector.getDefault();
        // every connection goes through a proxy that nothing listens on
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Port 1 on localhost has no listener, so each connection the screen's HTTP client
                // makes through this proxy fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            CrossPromoMainActivity activity = run.call();
            // AsyncTasks run one after another: once this one is done, the screen's own request is done too
            CrossPromoMainActivity.LoadCrossPromotionAd after = activity.new LoadCrossPromotionAd();
            after.execute();
            // idleUntil keeps idling the main looper and polling every 50 ms, for up to 20 real
            // seconds, before it throws an AssertionError.
            idleUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
            return activity;
        } finally {
            // The selector is restored even when run or the wait throws, so a failing test does
            // not leave later tests without network.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void overlayLeavesWhenNoAdFillsAndLaunchExtrasNeedBothForThePromoDialog() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrossPromoMainActivity.class)
                .putExtra("app_package_name", "com.example.cartoonface");
        // With only the package extra, no dialog appears. The overlay is gone after one simulated
        // second, since no ad fills.
        CrossPromoMainActivity one = start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, one.findViewById(R.id.ad_loading_layout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // With both the package and banner extras, the dialog appears only after the clock
        // advances, as the null check just before idleFor shows. The package name is also saved
        // under appPackageNameFromFCM in fcm_cross_promo_pref.
        intent.putExtra("app_banner_url", "http://stickers.example/mobilestores/stickers/images/global/ads/cartoonface_banner.png");
        CrossPromoMainActivity activity = start(intent);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        assertEquals("com.example.cartoonface", activity.getSharedPreferences("fcm_cross_promo_pref", 0)
                .getString("appPackageNameFromFCM", null));
        ImageView banner = dialog.findViewById(R.id.image);
        // Picasso batches its results for 200 ms on its own looper: let the clock run.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The wait ends only once the image view holds a bitmap whose width equals the view's
            // layout width, meaning the banner has been loaded and sized for it.
            return banner.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == banner.getLayoutParams().width;
        });

        // Tapping the banner is expected to open the market details page for the promoted package
        // and to dismiss the dialog.
        dialog.findViewById(R.id.image).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.cartoonface"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void newIntentNeedsBothExtrasForThePromoDialog() {
        // On onNewIntent the same two-extra rule applies. Here the dialog is showing without any
        // looper idling.
        CrossPromoMainActivity activity = start(null);
        activity.onNewIntent(new Intent().putExtra("app_package_name", "com.example.cartoonface"));
        assertNull(ShadowDialog.getLatestDialog());
        activity.onNewIntent(new Intent().putExtra("app_package_name", "com.example.cartoonface")
                .putExtra("app_banner_url", "http://stickers.example/none.png"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backHidesTheOverlayFirstThenAsksBeforeExiting() {
        // The first back only hides the overlay. Only the second back asks before exiting: Yes
        // opens the publisher search in the market and finishes, No just finishes without starting
        // anything.
        CrossPromoMainActivity activity = start(null);
        back(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.ad_loading_layout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        back(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(Uri.parse("market://search?q=pub:Sample Studio"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        CrossPromoMainActivity other = start(null);
        back(other);
        back(other);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void installingThePromotedAppUnlocksItsCategory() {
        Context app = RuntimeEnvironment.getApplication();
        start(null);
        // Category 30 is tied to the promoted package. A PACKAGE_ADDED broadcast for any other
        // package leaves it locked, while the matching package unlocks it. Idling the main looper
        // delivers each broadcast.
        AppUtils.storePromotionalAppPackageAndCatID(app, "com.example.cartoonface", 30);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new DbDataSource(app).isCategoryLockStatusUnlocked(30));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.cartoonface")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new DbDataSource(app).isCategoryLockStatusUnlocked(30));
    }
}
