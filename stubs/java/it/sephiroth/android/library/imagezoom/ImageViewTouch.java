package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Stand-in for the image-zoom library's ImageViewTouch: pinching zooms the image between 1x and 4x.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private final ScaleGestureDetector pinch;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom = Math.max(1f, Math.min(4f, zoom * detector.getScaleFactor()));
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only pinch is handled; the library's view also pans, flings and zooms on double tap.
        pinch.onTouchEvent(event);
        return true;
    }
}
