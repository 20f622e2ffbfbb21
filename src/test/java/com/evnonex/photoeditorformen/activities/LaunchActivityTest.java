/*
 * Robolectric tests that drive LaunchActivity end to end: the page carousel and template lists
 * after setup, the ad row's cross-fade across rebinds and teardown, the gallery pick that leads to
 * EditorActivity, and the daily reminder alarm with its notification. Each test builds the
 * activity, then idles the main looper so posted layout and adapter work has run before any view
 * is read. The pick and alarm tests check the intents Robolectric's shadows recorded, since no
 * real activity or broadcast is started.
 */
package com.evnonex.photoeditorformen.activities;

import static com.evnonex.photoeditorformen.TestSupport.idleUntil;
import static com.evnonex.photoeditorformen.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.adapters.CustomAdapter;
import com.evnonex.photoeditorformen.notification.NotificationAlarmReceiver;
import com.kbeanie.multipicker.api.Picker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivityTest {

    /**
     * setup() takes the activity through create, start and resume, but pager pages and recycler
     * rows come from work posted to the main looper, so the looper is idled before the activity is
     * handed back.
     */
    private LaunchActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void carouselShowsDefaultPageFullSizeAndListsFill() {
        LaunchActivity activity = launch();

        assertEquals(6, activity.pager.getAdapter().getCount());
        assertEquals(LaunchActivity.DEFAULT_PAGE_INDICATOR, activity.pager.getCurrentItem());
        // The page on show must be at exactly full scale and its neighbours at exactly 0.7, since
        // the delta is 0; the left page is checked on X and the right one on Y.
        assertEquals(1f, pageRoot(activity, LaunchActivity.DEFAULT_PAGE_INDICATOR).getScaleX(), 0f);
        assertEquals(0.7f, pageRoot(activity, LaunchActivity.DEFAULT_PAGE_INDICATOR - 1).getScaleX(), 0f);
        assertEquals(0.7f, pageRoot(activity, LaunchActivity.DEFAULT_PAGE_INDICATOR + 1).getScaleY(), 0f);

        RecyclerView apps = activity.findViewById(R.id.launch_apps_templates);
        assertEquals(3, apps.getAdapter().getItemCount());
        assertEquals(activity.getResources().getStringArray(R.array.apps_template_titles)[0],
                ((TextView) apps.getChildAt(0).findViewById(R.id.template_title)).getText().toString());
        RecyclerView ads = activity.findViewById(R.id.launch_advertise_templates);
        // The ads list lays out three rows, and the third carries the "Ad" label.
        assertEquals(3, ads.getChildCount());
        assertEquals("Ad", ((TextView) ads.getChildAt(2).findViewById(R.id.ad_textView)).getText().toString());
    }

    @Test
    public void adCrossFadeStopsWhenItsHolderShowsAnotherRowOrTheScreenCloses() {
        // The controller is kept so the test can later pause, stop and destroy the same activity.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ads = controller.get().findViewById(R.id.launch_advertise_templates);
        CustomAdapter adapter = (CustomAdapter) ads.getAdapter();
        // Adapter position 2 is the ad row; its holder's caption reads "Cooking Fest" at first.
        CustomAdapter.MyViewHolder ad = (CustomAdapter.MyViewHolder) ads.findViewHolderForAdapterPosition(2);
        TextView caption = ad.itemView.findViewById(R.id.advertise_textView);
        ImageView image = ad.itemView.findViewById(R.id.advertise_image);
        assertEquals("Cooking Fest", caption.getText().toString());

        // scrolled away and back: the ad's row is bound to a new holder and its old holder to the first row
        adapter.bindViewHolder(adapter.createViewHolder(ads, 0), 2);
        adapter.bindViewHolder(ad, 0);
        // After the holder is rebound to the first row, its background is captured; if a fade
        // begun for the ad were still scheduled, 12 seconds of idling would swap it, so assertSame
        // shows that fade was stopped and both ad captions cleared.
        Drawable row = image.getBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertSame(row, image.getBackground());
        assertEquals("", caption.getText().toString());
        assertEquals("", ((TextView) ad.itemView.findViewById(R.id.ad_textView)).getText().toString());

        // Binding the holder back to the ad row restarts its fade before the activity is finished
        // and destroyed.
        adapter.bindViewHolder(ad, 2);
        controller.get().finish();
        controller.pause().stop().destroy();
        // Six seconds let anything already queued run out; the background seen then must stay the
        // same for the next 12 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Drawable last = image.getBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertSame(last, image.getBackground());
    }

    /**
     * FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>", so
     * this finds the fragment for a position and returns its root_container view.
     */
    private View pageRoot(LaunchActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.pager.getId() + ":" + position)
                .getView().findViewById(R.id.root_container);
    }

    @Test
    public void pickedPhotoOpensEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before launch; the test photo is a 40x30 image file
        // whose path photo() returns.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(photo(40, 30));
        LaunchActivity activity = launch();

        activity.findViewById(R.id.launch_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Picker.PICK_IMAGE_DEVICE, pick.requestCode);
        // Dropping the picker intent means the next getNextStartedActivity can only return what
        // the activity starts after the result arrives.
        shadowOf(activity).clearNextStartedActivities();
        // The picker result is RESULT_OK with the photo's file URI, sent back to the pick
        // request's intent.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent[] editor = new Intent[1];
        // The editor starts only after asynchronous work, so idleUntil polls; the one-slot array
        // lets the lambda keep the intent it found.
        idleUntil(() -> (editor[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(EditorActivity.class.getName(), editor[0].getComponent().getClassName());
        // The editor receives an imagePath extra, and the bitmap decoded from it must match the
        // picked photo pixel for pixel.
        Bitmap picked = BitmapFactory.decodeFile(editor[0].getStringExtra("imagePath"));
        assertTrue(BitmapFactory.decodeFile(photo.getPath()).sameAs(picked));
    }

    @Test
    public void reminderAlarmPostsNotificationThatOpensLaunchScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        launch();
        // Launching alone schedules a repeating alarm with a one-day interval whose PendingIntent
        // targets NotificationAlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

        // The receiver is called twice with the same broadcast, yet exactly one notification must
        // be posted.
        new NotificationAlarmReceiver().onReceive(app, broadcast);
        new NotificationAlarmReceiver().onReceive(app, broadcast);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        // The notification uses a custom RemoteViews layout, so it is applied to a fresh
        // FrameLayout to read its two texts.
        View content = reminder.contentView.apply(app, new FrameLayout(app));
        assertEquals("New stickers!", ((TextView) content.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Start applying..", ((TextView) content.findViewById(R.id.textView3)).getText().toString());
        // Tapping the notification opens LaunchActivity.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
    }
}
