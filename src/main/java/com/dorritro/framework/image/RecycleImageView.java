/*
 * Only the drawable check is added. Any other drawable, or a bitmap that is still live, draws as
 * usual.
 */
package com.dorritro.framework.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that skips drawing a bitmap that has been recycled.
 */
public class RecycleImageView extends ImageView {

    public RecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                && ((BitmapDrawable) d).getBitmap().isRecycled()) {
            // Canvas throws when asked to draw a recycled bitmap, so the frame is left blank
            // instead.
            return;
        }
        super.onDraw(canvas);
    }
}
