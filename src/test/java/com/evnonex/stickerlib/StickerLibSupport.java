package com.evnonex.stickerlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Helpers of the sticker library's screen tests. */
public final class StickerLibSupport {

    private StickerLibSupport() {
    }

    /** The colour in the middle of sticker n of the category, as the stand-in server has it. */
    public static int stickerColor(int catId, int n) {
        return BitmapFactory.decodeFile("stubs/server/www/stickers.example/mobilestores/stickers/images/stickerlib/"
                + catId + "/s" + n + ".png").getPixel(48, 48);
    }

    /** Taps the row at position as a finger would, through the list's RecyclerItemClickListener. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs the services the screens started (the sticker stores), in order, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
    }

    /** Points the sticker client at a host that does not resolve (null: back to the stand-in server). */
    public static void stickerServer(String baseUrl) throws Exception {
        Field client = com.evnonex.global.stickers.api.ApiClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        Handler main = new Handler(Looper.getMainLooper());
        client.set(null, baseUrl == null ? null : new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build());
    }
}
