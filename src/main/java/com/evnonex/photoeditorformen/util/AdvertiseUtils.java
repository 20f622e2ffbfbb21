/*
 * Runs a looping cross-fade banner. advertise() posts a task on a Handler; on the UI thread, that
 * task fades the ImageView's background from one drawable in DrawableImage to the next, advances
 * both indices with wraparound, swaps the caption and reposts itself. stop() removes every pending
 * task on that Handler, and advertise() calls it first so only one loop runs per instance. The
 * context must be an Activity, since it is cast for runOnUiThread and for the lifecycle checks.
 */
package com.evnonex.photoeditorformen.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.photoeditorformen.R;

public class AdvertiseUtils {
    private Context context;
    private Animation animation;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this object.
     */
    private final Handler handler = new Handler();
    int[] DrawableImage = {R.drawable.picstun,
            R.drawable.cookingfest};


    public AdvertiseUtils(Context context) {
        this.context = context;
    }

    public String advertise(ImageView advertise, TextView advertise_Textview) {
        animation = AnimationUtils.loadAnimation(context, R.anim.scale);
        animation.setRepeatCount(Animation.INFINITE);

        // A new call replaces the loop of the previous one.
        stop();
        // One-element arrays let the anonymous Runnables change these counters. With two
        // drawables, the first run fades 0 to 1; next then reaches 2 and resets to 0 with the
        // second caption. The second run fades 1 to 0; count then reaches 2 and resets to 0 with
        // the first caption. After that the cycle repeats.
        final int[] handler_image_count = {0};
        final int[] handler_image_next_count = {1};

        // Cross-fade between the promo images every 6 seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TransitionDrawable crossfader = new TransitionDrawable(new Drawable[]{
                                context.getResources().getDrawable(DrawableImage[handler_image_count[0]]),
                                context.getResources().getDrawable(DrawableImage[handler_image_next_count[0]])
                        });


                        crossfader.setCrossFadeEnabled(true);
                        advertise.setBackgroundDrawable(crossfader);
                        crossfader.startTransition(2000);
                        handler_image_count[0]++;
                        handler_image_next_count[0]++;
                        if (handler_image_next_count[0] == DrawableImage.length) {
                            advertise_Textview.setText("Cooking Fest");
                            handler_image_next_count[0] = 0;

                        }
                        if (handler_image_count[0] == DrawableImage.length) {
                            advertise_Textview.setText("PicStun");
                            handler_image_count[0] = 0;
                        }

                        // Reposts itself every 6000 ms until stop() or a new call, and not once
                        // the activity is closing or being recreated.
                        if (!((Activity) context).isFinishing() && !((Activity) context).isChangingConfigurations()) {
                            handler.postDelayed(this, 6000);
                        }
                    }
                });
            }
        }, 0);

        // When called on the handler's thread, the posted task has not run yet, so this returns
        // the caption as it was before any change.
        return (String) advertise_Textview.getText();
    }

    /**
     * Ends the cross-fade loop of the last advertise call.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

}
