/*
 * Tests the launch screen's carousel pages against the stub server's master file. The page helper
 * builds LaunchActivity and waits until the page has received the master. Tapping a page's image
 * then opens the sticker category screen for that page's category. Robolectric only records
 * started services, so the tests run each recorded service by hand and then check what it wrote to
 * the sticker database. Two tests push an edited copy of the master straight into the page's
 * Retrofit callback. They cover a new version being stored again, and a page whose category has
 * disappeared.
 */
package com.evnonex.photoeditorformen.fragments;

import static com.evnonex.photoeditorformen.TestSupport.field;
import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.evnonex.global.stickers.db.DbDataSource;
import com.evnonex.global.stickers.model.MasterJson;
import com.evnonex.global.stickers.model.StickerItem;
import com.evnonex.global.stickers.syncdb.StoreIconBannerService;
import com.evnonex.global.stickers.syncdb.StoreStickersService;
import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.DetailedStickerAdsActivity;
import com.evnonex.photoeditorformen.activities.LaunchActivity;
import com.evnonex.photoeditorformen.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ItemFragmentTest {

    /**
     * The shadow of this application records every activity and service the tests cause to be
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the launch screen and waits until the carousel page at position has the master. */
    private ItemFragment page(int position) throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        final ItemFragment page = (ItemFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.pager.getId() + ":" + position);
        // The page has received the master once arrayCategory is non-null. Only after that does a
        // tap know which category to open.
        idleUntil(() -> field(page, "arrayCategory") != null);
        return page;
    }

    @Test
    public void carouselTapOpensCategoryFromServerThenFromDatabase() throws Exception {
        page(0).getView().findViewById(R.id.pagerImg).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailedStickerAdsActivity.class.getName(), intent.getComponent().getClassName());
        // Page 0 shows category 25 of the stub master, which is unlocked (lock type 0).
        assertEquals(25, intent.getIntExtra(AppUtils.KEY_STICKER_CAT_ID, 0));
        assertEquals(0, intent.getIntExtra(AppUtils.KEY_STICKER_CATEGORY_LOCK_TYPE, -1));
        // Setup has already recorded services. Clearing them means the next started service read
        // below is the one the category screen starts.
        shadowOf(app).clearStartedServices();

        DetailedStickerAdsActivity first = Robolectric.buildActivity(DetailedStickerAdsActivity.class, intent).setup().get();
        final GridView grid = first.findViewById(R.id.gridView);
        final ImageView banner = first.findViewById(R.id.bannerImageView);
        // Picasso batches its results for 200 ms on its own looper: let the clock run.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return grid.getAdapter() != null && banner.getDrawable() instanceof BitmapDrawable;
        });
        // The first open is served from the server response. Its three items carry no stored image
        // bytes yet, and the screen starts StoreStickersService to save them.
        assertEquals(3, grid.getAdapter().getCount());
        assertNull(((StickerItem) grid.getAdapter().getItem(0)).getImageBytes());
        Intent store = shadowOf(app).getNextStartedService();
        assertEquals(StoreStickersService.class.getName(), store.getComponent().getClassName());
        // Running the recorded service writes the category's stickers into the database. The
        // second open of the same intent reads them from there.
        Robolectric.buildIntentService(StoreStickersService.class, store).create().handleIntent();

        DetailedStickerAdsActivity second = Robolectric.buildActivity(DetailedStickerAdsActivity.class, intent).setup().get();
        GridView stored = second.findViewById(R.id.gridView);
        assertEquals(3, stored.getAdapter().getCount());
        assertNotNull(((StickerItem) stored.getAdapter().getItem(0)).getImageBytes());
        // Stickers served from the database need no further storing, so no service is started this
        // time.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void masterIconsAndBannersAreStoredOnceForAVersionAndAgainForANewOne() throws Exception {
        page(LaunchActivity.DEFAULT_PAGE_INDICATOR);
        final DbDataSource db = new DbDataSource(app);
        // The launch starts storing the master's two ads. The wait polls the database until both
        // are there.
        idleUntil(() -> db.getAdsInAscendingOrder() != null && db.getAdsInAscendingOrder().size() == 2);
        Intent store = shadowOf(app).getNextStartedService();
        assertEquals(StoreIconBannerService.class.getName(), store.getComponent().getClassName());
        // Exactly one service is started for a master version the database has not stored yet.
        assertNull(shadowOf(app).getNextStartedService());
        Robolectric.buildIntentService(StoreIconBannerService.class, store).create().handleIntent();

        // After the icon and banner service has run, the database holds the master at version "1":
        // 10 categories, category 30 at lock type 3, and one image for category 2000 under each of
        // the two lookups.
        assertEquals("1", db.getVersionNameFromInfo());
        assertEquals(10, db.getAllCategories().length);
        assertEquals(3, db.getCategoryLockType(30));
        assertEquals(1, db.getImagesByCatId(2000, 1).length);
        assertEquals(1, db.getImagesByCatId(2000, 2).length);
        assertNotNull(db.getImageByUrl("http://stickers.example/mobilestores/stickers/images/global/25/banner.png"));

        ItemFragment page = page(LaunchActivity.DEFAULT_PAGE_INDICATOR);
        // The same version loaded again starts no service and changes no counts. This is the
        // "stored once" half of the test.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(10, db.getAllCategories().length);
        assertEquals(2, db.getAdsInAscendingOrder().size());

        // the server's next master: category 40 (a copy of 21) added, 2000 at lock type 0, the ads swapped
        String served = new String(Files.readAllBytes(
                Paths.get("stubs/server/www/stickers.example/mobilestores/stickers/meta/master.json")));
        JsonObject master = new JsonParser().parse(served).getAsJsonObject();
        master.addProperty("version", "2");
        JsonArray categories = master.getAsJsonArray("categories");
        // Index 5 of the categories array is category 2000, and index 9 is category 21, which is
        // copied as the new category 40.
        categories.get(5).getAsJsonObject().addProperty("lock", 0);
        JsonObject added = categories.get(9).getAsJsonObject().deepCopy();
        added.addProperty("cat_id", 40);
        categories.add(added);
        // There are only two ads, so raising the first one's priority to 3 changes which ad the
        // ascending order lists first.
        master.getAsJsonArray("ads").get(0).getAsJsonObject().addProperty("priority", 3);
        ((Callback<MasterJson>) field(page, "callBackMaster"))
                .onResponse(null, Response.success(new Gson().fromJson(master, MasterJson.class)));
        // AsyncTasks run one after another: this one runs once StoreMasterJSONAsynTask has ended
        FutureTask<Void> stored = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(stored);
        // The no-op task is queued on the same serial executor behind the store task. get()
        // returning therefore means storing has finished.
        stored.get();

        assertEquals("2", db.getVersionNameFromInfo());
        // A new version starts the icon and banner service again, and the new category and the
        // changed lock type are in the database.
        store = shadowOf(app).getNextStartedService();
        assertEquals(StoreIconBannerService.class.getName(), store.getComponent().getClassName());
        assertEquals(0, db.getCategoryLockType(40));
        assertEquals(0, db.getCategoryLockType(2000));
        assertEquals("Photo Frames", db.getAdsInAscendingOrder().get(0).getName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPageWhoseCategoryTheMasterLacksOpensNothing() throws Exception {
        ItemFragment page = page(0);
        JsonObject master = new JsonParser().parse(new String(Files.readAllBytes(
                Paths.get("stubs/server/www/stickers.example/mobilestores/stickers/meta/master.json")))).getAsJsonObject();
        master.getAsJsonArray("categories").remove(4); // category 25, page 0's
        ((Callback<MasterJson>) field(page, "callBackMaster"))
                .onResponse(null, Response.success(new Gson().fromJson(master, MasterJson.class)));
        // Category 25 has been removed, so page 0 finds nothing for its category and the tap
        // starts no activity.
        page.getView().findViewById(R.id.pagerImg).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
