/*
 * Counts eight one-second ticks on a main-thread Handler, each raising the bar by 10 out of its
 * max of 80, and then reveals the done button. The native ad is requested once, in onCreate.
 */
package com.evnonex.photoeditorformen.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AdmobAds;

/**
 * Unlocks a sticker category of lock type 1: a progress fills for eight seconds while a native ad
 * slot shows, then the done button returns RESULT_OK. Back leaves the result at RESULT_CANCELED.
 */
public class DownloadStickerActivity extends AppCompatActivity {

    private static final String NATIVE_AD_ID = "YOUR_DOWNLOAD_STICKER_NATIVE_AD_UNIT_ID";
    /**
     * Ticks so far, from 0 to 8; the bar shows this value times 10.
     */
    private int progressStep;
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    private TextView txtDownloadStatus;
    private Button btnDone;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_sticker_activity);
        progressBar = (ProgressBar) findViewById(R.id.download_sticker_progress);
        // A max of 80 equals 8 steps of 10, so the eighth tick fills the bar exactly.
        progressBar.setMax(80);
        txtDownloadStatus = (TextView) findViewById(R.id.download_sticker_status);
        btnDone = (Button) findViewById(R.id.download_sticker_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        new AdmobAds(this, (LinearLayout) findViewById(R.id.nativeAdContainer)).refreshAd(NATIVE_AD_ID);
        // The first tick comes one second after creation, so the button appears after about eight
        // seconds.
        handler.postDelayed(runnable, 1000);
    }

    private void updateProgress() {
        progressStep++;
        progressBar.setProgress(progressStep * 10);
        // Only the eighth tick stops rescheduling. For example, tick 3 shows 30 of 80 and posts
        // again, while tick 8 shows 80 of 80 and ends the chain.
        if (progressStep == 8) {
            txtDownloadStatus.setText(R.string.done);
            btnDone.setVisibility(View.VISIBLE);
        } else {
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps it from touching the views of a destroyed activity.
        handler.removeCallbacks(runnable);
    }
}
