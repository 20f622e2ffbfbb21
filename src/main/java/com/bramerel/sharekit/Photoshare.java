package com.bramerel.sharekit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Share screen: shows the saved photo named by the data Uri, sends it to other apps, and fills a
 * native ad slot with the ad unit of the "NativeAdId" extra.
 */
public class Photoshare extends AppCompatActivity {

    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoshare_activity);
        imageUri = getIntent().getData();
        ((ImageView) findViewById(R.id.photoshare_image)).setImageURI(imageUri);
        findViewById(R.id.photoshare_share).setOnClickListener(view -> sharePhoto());
        new AdmobAds(this, (LinearLayout) findViewById(R.id.photoshare_native_ad))
                .refreshAd(getIntent().getStringExtra("NativeAdId"));
    }

    private void sharePhoto() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(send, getString(R.string.photoshare_share)));
    }
}
