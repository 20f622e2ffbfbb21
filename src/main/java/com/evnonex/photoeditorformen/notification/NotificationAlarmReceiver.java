/*
 * Posts a rotating promotional notification each time a broadcast reaches this receiver. onReceive
 * rebuilds the parallel title and subtitle lists and reads a saved index from private preferences.
 * It hands the pair at that index to notification(), then stores the next index, wrapping to 0
 * after the last. notification() fills a custom layout with the two strings and posts it with a
 * tap action that opens LaunchActivity.
 */
package com.evnonex.photoeditorformen.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    Context context;
    List<String> contentTitles, contentSubTitles;
    int notificationCount;

    /**
     * Android creates manifest-declared receivers through this no-argument constructor.
     */
    public NotificationAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //Here we 'catch' and handle the alarm.
        try {
            // The lists are rebuilt on each broadcast, so a reused instance never gets duplicate
            // entries. Both lists must keep the same length, because one index picks from each.
            contentTitles = new ArrayList<>();
            contentSubTitles = new ArrayList<>();

            prepareContentTitles();
            prepareContentSubTitles();

            SharedPreferences pref =
                    context.getSharedPreferences("notification_count", Context.MODE_PRIVATE);
            // The index starts at 0 when nothing has been saved yet.
            int count = pref.getInt("notification_count", 0);

            this.context = context;

            notification(context, contentTitles.get(count), contentSubTitles.get(count));

            // Cycle through the titles, wrapping around after the last one
            if(count == contentTitles.size() - 1) {
                // With four titles, a saved index of 3 shows the last pair and stores 0, so the
                // next alarm starts over at the first pair. commit() writes synchronously before
                // onReceive returns.
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("notification_count", 0);
                editor.commit();
            } else {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("notification_count", ++count);
                editor.commit();
            }

        } catch (Exception e) {
            // Any exception before the commit, including one from the notify call, skips the index
            // update, so the same pair is tried on the next alarm.
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            e.printStackTrace();

        }
    }

    public void notification(Context context, String contentTitle, String contentSubTitle) {

        Intent notificationIntent = new Intent(context, LaunchActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // replacing its extras instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.receiver_notification);
        views.setTextViewText(R.id.textView2, contentTitle);
        views.setTextViewText(R.id.textView3, contentSubTitle);

        // The RemoteViews layout carries the shown text. Auto-cancel removes the notification when
        // it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_app_launcher)
                        .setContentTitle("Content Title")
                        .setContentText("Content Text").setContent(views)
                        .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentIntent(contentIntent);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotifyMgr.notify(notificationCount++, mBuilder.build());
    }

    public void prepareContentTitles() {
        contentTitles.add("Try new templates!");
        contentTitles.add("New stickers!");
        contentTitles.add("New templates!");
        contentTitles.add("Beautiful stickers!");
    }

    public void prepareContentSubTitles() {
        contentSubTitles.add("Get the best look..");
        contentSubTitles.add("Start applying..");
        contentSubTitles.add("Have a look..");
        contentSubTitles.add("Try now..");
    }
}
