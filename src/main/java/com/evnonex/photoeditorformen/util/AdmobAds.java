package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.evnonex.photoeditorformen.R;

import java.util.List;

/**
 * Loads native AdMob ads into UnifiedNativeAdView layouts. refreshAd adds each ad straight into a
 * container. The dialog path caches the ad and shows it later.
 */
public class AdmobAds {

    private Context context;
    private UnifiedNativeAd unifiedNativeAdObject_PopUp, unifiedNativeAdObject_dialog;
    private LinearLayout nativeAdContainer;
    private boolean admobAdLoaded_dialog;

    public AdmobAds(Context context) {
        this.context = context;
        // Initialises the ads SDK with the app id before any load is started.
        MobileAds.initialize(context, AppUtils.APP_ID);
    }

    /**
     * refreshAd needs this constructor, because it adds ads to nativeAdContainer. The other
     * constructor leaves that field null.
     */
    public AdmobAds(Context context, LinearLayout nativeAdContainer) {
        this.context = context;
        this.nativeAdContainer = nativeAdContainer;
        MobileAds.initialize(context, AppUtils.APP_ID);

    }

    /**
     * Each successful load inflates a new view and appends it to the container. Repeated calls add
     * more ad views rather than replacing one.
     */
    public void refreshAd(String AD_UNIT_ID) {

        AdLoader.Builder builder = new AdLoader.Builder(context, AD_UNIT_ID);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                        .inflate(R.layout.ad_unified, null);

                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                // The container turns white only once an ad has arrived.
                nativeAdContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
                nativeAdContainer.addView(adView);
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure starts a new request for the same unit right away. No retry count or
                // delay is applied.
                refreshAd(AD_UNIT_ID);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    //Admob Pop Up Ad
    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        //Set Video Controller
        VideoController vc = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before refreshing
                // or replacing them with another ad in the same UI location.
                super.onVideoEnd();
            }
        });

        // Both ad slots get one third of the screen height, e.g. 1920 px gives 640 px.
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaViewLayoutParams = mediaView.getLayoutParams();
        mediaViewLayoutParams.height = (int)(screenHeight/3.0f);

        ImageView imageView = adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
        imageViewLayoutParams.height = mediaViewLayoutParams.height;

        // Only one of the media view and the image view stays visible. The other is set to GONE.
        if (vc.hasVideoContent()) {
            // Apps can check the VideoController's hasVideoContent property to determine if the
            // NativeAppInstallAd has a video asset.
            // Place the video in the ad placeholder.

            mediaView.setLayoutParams(mediaViewLayoutParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);

        } else {
            //Explicitly changing images dimensions
            imageView.setLayoutParams(imageViewLayoutParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> imagesList = nativeAd.getImages();
            // If the image list is empty, the image view is left without a drawable.
            if (imagesList.size() > 0)
                imageView.setImageDrawable(imagesList.get(0).getDrawable());
        }


        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        // These ids must exist in ad_unified. The casts and setText calls below use the views
        // found here.
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));

        // Hide the ad close button.
        adView.findViewById(R.id.close_ad_popup).setVisibility(View.INVISIBLE);

        // The headline and mediaContent are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.

        if (nativeAd.getIcon() == null) {
            // The icon view is hidden when the ad carries no icon.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * The load finishes asynchronously, after this method returns. The returned flag therefore
     * only reflects earlier loads and is false on the first call.
     */
    public boolean refreshAd_dialog() {

        AdLoader.Builder builder = new AdLoader.Builder(context, AppUtils.ADMOB_AD_UNIT_ID_DIALOG);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Caches the ad for displayAdmobAdOnLoad_Dialog. The flag marks that it is
                // available.
                admobAdLoaded_dialog = true;
                unifiedNativeAdObject_dialog = unifiedNativeAd;

            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Clears the flag and requests again at once, without a limit.
                admobAdLoaded_dialog = false;
                refreshAd_dialog();
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());

        return admobAdLoaded_dialog;
    }

    /**
     * Expects a dialog ad to be cached already. With none, a null ad reaches
     * populateUnifiedNativeAdView_dialog.
     */
    public void displayAdmobAdOnLoad_Dialog(LinearLayout adContainer) {

        // The container is shown first. Every call appends another ad view to it.
        adContainer.setVisibility(View.VISIBLE);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.ad_unified_dialog, null);

        populateUnifiedNativeAdView_dialog(unifiedNativeAdObject_dialog, adView);
        adContainer.addView(adView);

    }

    /**
     * Same filling as populateUnifiedNativeAdView, but uses the _dialog ids from ad_unified_dialog
     * and does not touch a close button.
     */
    public void populateUnifiedNativeAdView_dialog(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        //Set Video Controller
        VideoController vc = nativeAd.getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before refreshing
                // or replacing them with another ad in the same UI location.
                super.onVideoEnd();
            }
        });

        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        MediaView mediaView = adView.findViewById(R.id.popup_appinstall_image_dialog);
        ViewGroup.LayoutParams mediaViewLayoutParams = mediaView.getLayoutParams();
        // One third of the screen height, the same as the pop-up layout.
        mediaViewLayoutParams.height = (int) (screenHeight / 3.0f);

        ImageView imageView = adView.findViewById(R.id.popup_content_image_dialog);
        ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
        imageViewLayoutParams.height = mediaViewLayoutParams.height;

        if (vc.hasVideoContent()) {
            // Apps can check the VideoController's hasVideoContent property to determine if the
            // NativeAppInstallAd has a video asset.
            // Place the video in the ad placeholder.

            mediaView.setLayoutParams(mediaViewLayoutParams);
            adView.setMediaView(mediaView);
            imageView.setVisibility(View.GONE);

        } else {
            //Explicitly changing images dimensions
            imageView.setLayoutParams(imageViewLayoutParams);
            adView.setImageView(imageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> imagesList = nativeAd.getImages();
            if (imagesList.size() > 0)
                imageView.setImageDrawable(imagesList.get(0).getDrawable());
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline_dialog));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body_dialog));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action_dialog));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon_dialog));

        // The headline and mediaContent are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }
}
