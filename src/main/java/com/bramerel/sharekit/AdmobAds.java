package com.bramerel.sharekit;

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

import java.util.List;

/**
 * Loads Google native ads into inflated UnifiedNativeAdView layouts. The popup and dialog populate
 * methods differ in view ids and in the popup's hidden close button.
 */
public class AdmobAds {

    private Context context;
    private boolean admobAdLoaded_dialog;
    private UnifiedNativeAd unifiedNativeAdObject_dialog, unifiedNativeAdObject_PopUp;
    private LinearLayout nativeAdContainer;


    public AdmobAds(Context context) {
        this.context = context;
        // Every constructed instance calls initialize again with the app id.
        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }

    public AdmobAds(Context context, LinearLayout nativeAdContainer_Ad) {
        this.context = context;
        this.nativeAdContainer = nativeAdContainer_Ad;
        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }

    /**
     * Needs the two-argument constructor. With the other one nativeAdContainer is null, and the
     * load callback throws when it is used. Each successful load appends another ad view to the
     * container, so repeated calls stack ads.
     */
    public void refreshAd(final String adId) {

        AdLoader.Builder builder = new AdLoader.Builder(context, adId);
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified, null);
                        populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        nativeAdContainer.setBackgroundColor(context.getResources().getColor(R.color.white));
                        nativeAdContainer.addView(adView);
                    }

                });


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // retry loading the same ad unit
                        refreshAd(adId);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    public void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before refreshing
                // or replacing them with another ad in the same UI location.
                super.onVideoEnd();
            }
        });

        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        // The media and image areas take a third of the screen height. For example, a 1920 px tall
        // display gives 640 px.
        int imageHeight = (int) (displayHeight / 3.0F);             //set the image height for mediaview and image view


        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAd has a video asset.
        MediaView mediaView_popup = (MediaView) adView.findViewById(R.id.popup_appinstall_image);
        ViewGroup.LayoutParams mediaViewParams_Popup = mediaView_popup.getLayoutParams();
        mediaViewParams_Popup.height = imageHeight;

        ImageView imageView_popup = (ImageView) adView.findViewById(R.id.popup_content_image);
        ViewGroup.LayoutParams imageView_popup_params = imageView_popup.getLayoutParams();
        imageView_popup_params.height = imageHeight;

        // Only one of the two views is registered and shown. The MediaView is used for video ads,
        // the ImageView otherwise; the other view is set to GONE.
        if (vc.hasVideoContent()) {

            mediaView_popup.setLayoutParams(mediaViewParams_Popup);
            adView.setMediaView(mediaView_popup);
            imageView_popup.setVisibility(View.GONE);
        } else {

            imageView_popup.setLayoutParams(imageView_popup_params);
            adView.setImageView(imageView_popup);
            mediaView_popup.setVisibility(View.GONE);


            List<NativeAd.Image> images = nativeAd.getImages();
            // An ad without images leaves the image view empty instead of throwing.
            if (images.size() > 0) {
                imageView_popup.setImageDrawable(images.get(0).getDrawable());
            }
        }
        adView.setHeadlineView(adView.findViewById(R.id.popup_appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.popup_appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.popup_appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.popup_appinstall_app_icon));


        //hide close button from popup ad
        adView.findViewById(R.id.close_ad_popup).setVisibility(View.INVISIBLE);

        // The headline and mediaContent are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with native ad assets.
        adView.setNativeAd(nativeAd);


    }

    /**
     * The container is made visible before the ad view is added. Without a loaded dialog ad
     * nothing is shown and the container is left as it is.
     */
    public void displayAdmobAdOnLoad_Dialog(LinearLayout container) {

        if (unifiedNativeAdObject_dialog == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(R.layout.ad_unified_dialog, null);
        populateUnifiedNativeAdView_dialog(unifiedNativeAdObject_dialog, adView);
        container.addView(adView);
    }

    public void populateUnifiedNativeAdView_dialog(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                // Publishers should allow native ads to complete video playback before refreshing
                // or replacing them with another ad in the same UI location.
                super.onVideoEnd();
            }
        });



        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        int imageHeight = (int) (displayHeight / 3.0F);             //set the image height for mediaview and image view


        // Apps can check the VideoController's hasVideoContent property to determine if the
        // NativeAd has a video asset.
        MediaView mediaView_dialog = (MediaView) adView.findViewById(R.id.popup_appinstall_image_dialog);
        ViewGroup.LayoutParams mediaViewParams_Popup = mediaView_dialog.getLayoutParams();
        mediaViewParams_Popup.height = imageHeight;

        ImageView imageView_popup = (ImageView) adView.findViewById(R.id.popup_content_image_dialog);
        ViewGroup.LayoutParams imageView_popup_params = imageView_popup.getLayoutParams();
        imageView_popup_params.height = imageHeight;


        if (vc.hasVideoContent()) {
            mediaView_dialog.setLayoutParams(mediaViewParams_Popup);
            adView.setMediaView(mediaView_dialog);
            imageView_popup.setVisibility(View.GONE);
        } else {

            imageView_popup.setLayoutParams(imageView_popup_params);
            adView.setImageView(imageView_popup);
            mediaView_dialog.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            // An ad without images leaves the image view empty instead of throwing.
            if (images.size() > 0) {
                imageView_popup.setImageDrawable(images.get(0).getDrawable());
            }
        }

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
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }



        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

}
