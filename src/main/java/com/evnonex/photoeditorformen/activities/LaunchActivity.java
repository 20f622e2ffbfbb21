/*
 * Builds the start screen in onCreate: a ViewPager of carousel templates whose adapter also
 * listens to page changes, two horizontal template lists, and a gallery button. The button checks
 * the write storage permission and requests it when missing; otherwise, or once the request is
 * granted, it starts the picker. The picker's result goes through onActivityResult to
 * ImagePicker.submit, which calls back onImagesChosen, and the first chosen path opens
 * EditorActivity. Every onCreate also registers the daily repeating reminder alarm again.
 */
package com.evnonex.photoeditorformen.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.adapters.CarouselPagerAdapter;
import com.evnonex.photoeditorformen.adapters.CustomAdapter;
import com.evnonex.photoeditorformen.notification.NotificationAlarmReceiver;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

/**
 * Start screen: the sticker-template carousel, the template lists and the photo pick that opens
 * the editor. Each visit moves the daily reminder a day ahead.
 */
public class LaunchActivity extends AppCompatActivity implements CarouselPagerAdapter.OnPageSelectListner,
        ImagePickerCallback {

    /**
     * The carousel opens on this page, shown at full size between its two smaller neighbours.
     */
    public static final int DEFAULT_PAGE_INDICATOR = 1;
    /**
     * Request code matched in onRequestPermissionsResult; any value unique among this activity's
     * requests would work.
     */
    private static final int PERMISSIONS_EXTERNAL_STORAGE = 7;

    public ViewPager pager;
    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        Resources res = getResources();

        pager = (ViewPager) findViewById(R.id.launch_pager);
        CarouselPagerAdapter adapter = new CarouselPagerAdapter(this, getSupportFragmentManager(),
                res.obtainTypedArray(R.array.carousel_templates));
        pager.setAdapter(adapter);
        // Registering the adapter as the page-change listener lets it react to scroll offsets and
        // page selection.
        pager.addOnPageChangeListener(adapter);
        // Pages overlap so that the neighbours of the current page show at its sides.
        pager.setPageMargin(-res.getDisplayMetrics().widthPixels * 2 / 5);
        pager.setCurrentItem(DEFAULT_PAGE_INDICATOR);

        RecyclerView appsTemplates = (RecyclerView) findViewById(R.id.launch_apps_templates);
        appsTemplates.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        appsTemplates.setAdapter(new CustomAdapter(this, res.obtainTypedArray(R.array.apps_template_images),
                res.getStringArray(R.array.apps_template_titles), res.getStringArray(R.array.apps_template_descs),
                "apps_templates"));

        RecyclerView advertiseTemplates = (RecyclerView) findViewById(R.id.launch_advertise_templates);
        advertiseTemplates.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This list supplies images only; its titles and descriptions are null.
        advertiseTemplates.setAdapter(new CustomAdapter(this, res.obtainTypedArray(R.array.advertise_template_images),
                null, null, "advertise_templates"));

        imagePicker = new ImagePicker(this);
        // Metadata and thumbnails are switched off because only the chosen image's original path
        // is used later.
        imagePicker.shouldGenerateMetadata(false);
        imagePicker.shouldGenerateThumbnails(false);
        // Results come back to this activity through onImagesChosen or onError.
        imagePicker.setImagePickerCallback(this);
        findViewById(R.id.launch_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        scheduleReminder();
    }

    /**
     * The pages scale themselves while scrolling; a selected page needs nothing more.
     */
    @Override
    public void onPageSelect(int position) {
    }

    private void openGallery() {
        // Only the write permission is checked, but both storage permissions are requested
        // together.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_EXTERNAL_STORAGE);
        } else {
            imagePicker.pickImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, for the write permission, is checked. A denial or an empty result
        // does nothing and leaves the user on this screen.
        if (requestCode == PERMISSIONS_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imagePicker.pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's result must be passed to submit, or the callbacks never fire.
        if (requestCode == Picker.PICK_IMAGE_DEVICE && resultCode == RESULT_OK) {
            imagePicker.submit(data);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        Intent intent = new Intent(this, EditorActivity.class);
        // Only the first chosen image is used, so the list must hold at least one entry.
        intent.putExtra("imagePath", list.get(0).getOriginalPath());
        startActivity(intent);
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void scheduleReminder() {
        // The same request code, intent and FLAG_UPDATE_CURRENT yield the same PendingIntent on
        // every call. Setting the alarm again therefore replaces the earlier one instead of adding
        // a second.
        PendingIntent reminder = PendingIntent.getBroadcast(this, 0,
                new Intent(this, NotificationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first alarm comes one day from now and then roughly daily. Inexact repeating lets
        // the system batch it, and RTC_WAKEUP wakes the device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, reminder);
    }
}
