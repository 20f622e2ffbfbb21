/*
 * Reuses the skin colour brush with the hair layout, the hair output name and a palette built by
 * running each string of AppUtils.hairColor through Color.parseColor.
 */
package com.evnonex.photoeditorformen.fragments;

import android.graphics.Color;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.AppUtils;

/**
 * The colour brush of SkinColorFragment with the hair palette, saved under AppUtils.HAIRCOLOR.
 */
public class HairColorFragment extends SkinColorFragment {

    public static final int LAYOUT_ID = R.layout.fragment_haircolor;

    /**
     * This body runs after the parent's field defaults are set and before the parent's
     * onCreateView reads layoutId, saveName and colors, so these assignments replace the skin
     * values.
     */
    public HairColorFragment() {
        layoutId = LAYOUT_ID;
        saveName = AppUtils.HAIRCOLOR;
        colors = new int[AppUtils.hairColor.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.parseColor(AppUtils.hairColor[i]);
        }
    }

    /**
     * Adds no methods, so a listener of either type receives the same two callbacks.
     */
    public interface EffectsClickListner extends SkinColorFragment.EffectsClickListner {
    }
}
