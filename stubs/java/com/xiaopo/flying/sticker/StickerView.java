/*
 * Stand-in for the xiaopo StickerView library (not served from a registry here): a small working sticker layer.
 * Only the members this app calls.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its stickers and draws each in onDraw. addSticker places one in the middle at half the view's size and
 * makes it current; a touch selects the sticker under the finger and drags it.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean showBorder = true;
    private boolean locked;
    private float lastX, lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public StickerView setConstrained(boolean constrained) {
        // The flag is ignored in this stub, so a sticker can be dragged past the view's edges; in
        // the library a constrained view keeps each sticker inside its bounds.
        return this;
    }

    /** Shows or hides the frame around the current sticker. */
    public void controlBorders(boolean showBorder, boolean showIcons) {
        this.showBorder = showBorder;
    }

    public void enableAll(boolean enable) {
        showBorder = enable;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public StickerView addSticker(@NonNull Sticker sticker) {
        float scale = Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight());
        sticker.matrix.reset();
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
        return this;
    }

    /** Redraws the current sticker after its drawable or alpha changed. */
    public boolean replace(Sticker sticker) {
        // Unlike the library, which puts the given sticker in place of the current one at its
        // position and size, this stub only redraws a sticker already on the view and returns
        // false for any other.
        if (sticker == null || !stickers.contains(sticker)) {
            return false;
        }
        invalidate();
        return true;
    }

    public boolean remove(Sticker sticker) {
        if (!stickers.remove(sticker)) {
            return false;
        }
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
        return true;
    }

    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (showBorder && currentSticker != null) {
            canvas.drawRect(currentSticker.getMappedBounds(), borderPaint);
        }
    }

    /**
     * This stub only selects and drags a sticker with one finger; the library also zooms and
     * rotates it with two fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentSticker = findStickerAt(event.getX(), event.getY());
                if (currentSticker == null) {
                    return false;
                }
                lastX = event.getX();
                lastY = event.getY();
                if (listener != null) {
                    listener.onStickerClicked(currentSticker);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker != null) {
                    currentSticker.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (currentSticker != null && listener != null) {
                    listener.onStickerDragFinished(currentSticker);
                }
                return true;
            default:
                return true;
        }
    }

    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            RectF bounds = stickers.get(i).getMappedBounds();
            if (bounds.contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }
}
