/*
 * Creates single adjustable filters by FilterType, and FilterAdjuster turns a 0..100 slider into
 * each filter's own range by linear interpolation. Applyeffects builds one of sixteen preset looks
 * by index and passes it to a callback. Each look is a filter group of fixed colour, contrast,
 * saturation and vignette steps. ApplyColorBlending returns a screen blend filter fed with a
 * one-pixel grey bitmap.
 */
package com.evnonex.photoeditorformen.util;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Builds the GPUImage filters of the adjust, muscle and filter tools, and maps a slider percentage
 * onto the value each filter takes.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        BULGE_DISTORTION, BRIGHTNESS, CONTRAST, SATURATION, SHARPEN, HUE, WHITE_BALANCE, HIGHLIGHT_SHADOW, VIGNETTE
    }

    /**
     * No branch reads context, which is why vignette() can pass null.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            // Brightness 0, contrast 1, saturation 1 and sharpness 0 are the values at which these
            // GPUImage filters leave the image unchanged.
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1.0f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case SHARPEN:
                return new GPUImageSharpenFilter(0.0f);
            case HUE:
                // Hue starts at 90 degrees, which the adjuster reaches at 25 %: 360 * 25 / 100 =
                // 90.
                return new GPUImageHueFilter(90.0f);
            case WHITE_BALANCE:
                // 5000 K with tint 0; on the slider, 50 % maps to 2000 + 6000 * 0.5 = 5000.
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case HIGHLIGHT_SHADOW:
                // Shadows 0 and highlights 1; the adjuster later changes only the shadows.
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case VIGNETTE:
                // A centred black vignette that fades in between distances 0.3 and 0.75 from the
                // centre.
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }

    /**
     * Sets the filter's value from a percentage (0..100). A filter without a value, such as a plain
     * GPUImageFilter, is left alone.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public void adjust(int percentage) {
            // The checks run in order and the first matching class wins; a group such as a Look
            // matches none of them and is left alone.
            if (filter instanceof GPUImageBulgeDistortionFilter) {
                ((GPUImageBulgeDistortionFilter) filter).setScale(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0.0f, 360.0f));
            } else if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
            } else if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
            }
        }

        /**
         * A linear map where 0 gives start and 100 gives end; values outside 0..100 go beyond the
         * range. Contrast at 75 gives 2 * 75 / 100 + 0 = 1.5.
         */
        private static float range(int percentage, float start, float end) {
            return (end - start) * percentage / 100.0f + start;
        }
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    /**
     * Hands listener a new filter of the look at position, in the order of LiveFiltersFragment's
     * thumbnails.
     */
    public void Applyeffects(int position, Context context, OnGpuImageFilterChosenListener listener) {
        GPUImageFilter filter;
        // An index outside 0..15 returns without calling the listener.
        switch (position) {
            case 0: filter = new Old(); break;
            case 1: filter = new Amaro(); break;
            case 2: filter = new Brannan(); break;
            case 3: filter = new Earlybird(); break;
            case 4: filter = new Hefe(); break;
            case 5: filter = new Hudson(); break;
            case 6: filter = new Inkwell(); break;
            case 7: filter = new Lomo(); break;
            case 8: filter = new LordKelvin(); break;
            case 9: filter = new Nashville(); break;
            case 10: filter = new Rise(); break;
            case 11: filter = new Sierra(); break;
            case 12: filter = new Sutro(); break;
            case 13: filter = new Toaster(); break;
            case 14: filter = new Valencia(); break;
            case 15: filter = new XproII(); break;
            default: return;
        }
        // Every call hands over a newly built filter.
        listener.onGpuImageFilterChosenListener(filter);
    }

    /**
     * A look: its filters applied in order. Each look is a class of its own, because the filters
     * screen tells the current filter from a new one by class.
     */
    static class Look extends GPUImageFilterGroup {
        Look(GPUImageFilter... filters) {
            for (GPUImageFilter filter : filters) {
                addFilter(filter);
            }
        }
    }

    /**
     * Builds a fresh vignette each time, so no two looks share one instance.
     */
    private static GPUImageFilter vignette() {
        return createFilterForType(null, FilterType.VIGNETTE);
    }

    public static class Old extends Look {
        /**
         * Sepia, then a slight contrast drop, then the vignette.
         */
        public Old() { super(new GPUImageSepiaFilter(), new GPUImageContrastFilter(0.9f), vignette()); }
    }

    public static class Amaro extends Look {
        /**
         * GPUImageRGBFilter takes red, green and blue multipliers; 1.1, 1.05 and 0.95 push the
         * image towards warm tones.
         */
        public Amaro() { super(new GPUImageRGBFilter(1.1f, 1.05f, 0.95f), new GPUImageContrastFilter(1.1f), new GPUImageSaturationFilter(1.2f)); }
    }

    public static class Brannan extends Look {
        public Brannan() { super(new GPUImageSepiaFilter(0.4f), new GPUImageContrastFilter(1.3f)); }
    }

    public static class Earlybird extends Look {
        public Earlybird() { super(new GPUImageRGBFilter(1.15f, 1.0f, 0.85f), new GPUImageSaturationFilter(0.8f), vignette()); }
    }

    public static class Hefe extends Look {
        public Hefe() { super(new GPUImageContrastFilter(1.3f), new GPUImageSaturationFilter(1.3f), vignette()); }
    }

    public static class Hudson extends Look {
        public Hudson() { super(new GPUImageRGBFilter(0.9f, 1.0f, 1.15f), new GPUImageContrastFilter(1.1f)); }
    }

    public static class Inkwell extends Look {
        /**
         * The only look that removes colour completely.
         */
        public Inkwell() { super(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.2f)); }
    }

    public static class Lomo extends Look {
        public Lomo() { super(new GPUImageSaturationFilter(1.5f), new GPUImageContrastFilter(1.3f), vignette()); }
    }

    public static class LordKelvin extends Look {
        /**
         * The strongest red boost (1.25) and blue cut (0.8) of the looks.
         */
        public LordKelvin() { super(new GPUImageRGBFilter(1.25f, 1.05f, 0.8f), new GPUImageContrastFilter(1.1f)); }
    }

    public static class Nashville extends Look {
        public Nashville() { super(new GPUImageRGBFilter(1.1f, 1.0f, 0.9f), new GPUImageBrightnessFilter(0.05f), new GPUImageSaturationFilter(0.9f)); }
    }

    public static class Rise extends Look {
        public Rise() { super(new GPUImageBrightnessFilter(0.1f), new GPUImageRGBFilter(1.05f, 1.0f, 0.9f), new GPUImageContrastFilter(0.9f)); }
    }

    public static class Sierra extends Look {
        public Sierra() { super(new GPUImageRGBFilter(1.05f, 1.0f, 0.95f), new GPUImageContrastFilter(0.85f), new GPUImageSaturationFilter(0.8f)); }
    }

    public static class Sutro extends Look {
        public Sutro() { super(new GPUImageSaturationFilter(0.6f), new GPUImageContrastFilter(1.2f), vignette()); }
    }

    public static class Toaster extends Look {
        public Toaster() { super(new GPUImageRGBFilter(1.2f, 1.0f, 0.85f), new GPUImageContrastFilter(1.2f), vignette()); }
    }

    public static class Valencia extends Look {
        public Valencia() { super(new GPUImageRGBFilter(1.08f, 1.0f, 0.92f), new GPUImageContrastFilter(1.05f), new GPUImageSaturationFilter(0.9f)); }
    }

    public static class XproII extends Look {
        /**
         * The only look with four steps, and the one with the highest contrast (1.4).
         */
        public XproII() { super(new GPUImageRGBFilter(1.0f, 1.05f, 0.9f), new GPUImageContrastFilter(1.4f), new GPUImageSaturationFilter(1.2f), vignette()); }
    }

    /**
     * The whiten layer: a screen blend with a 40 % grey, which lifts every pixel 40 % of the way
     * to white and keeps the shading.
     */
    public GPUImageFilter ApplyColorBlending(Context context) {
        // A 1x1 bitmap gives the same colour at every texture coordinate the blend samples.
        android.graphics.Bitmap colour = android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888);
        // Each channel is 0x66 = 102 of 255, that is 0.4. Screen gives 1 - (1 - c)(1 - 0.4), so a
        // channel at 0.5 becomes 0.7.
        colour.eraseColor(0xff666666);
        jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter filter = new jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter();
        filter.setBitmap(colour);
        return filter;
    }
}
