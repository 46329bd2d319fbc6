package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the image-zoom library's ImageViewTouchBase (an AAR that
 * Maven cannot put on a class path): fits the image into the view as its display type says, times
 * the current zoom.
 */
public class ImageViewTouchBase extends ImageView {
    /**
     * Only FIT_IF_BIGGER exists here; the library also has NONE and FIT_TO_SCREEN, among others.
     */
    public enum DisplayType {
        /** Shrinks an image larger than the view to fit; a smaller one keeps its size. */
        FIT_IF_BIGGER
    }

    protected float zoom = 1f;
    private DisplayType displayType = DisplayType.FIT_IF_BIGGER;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setDisplayType(DisplayType type) {
        displayType = type;
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyMatrix();
    }

    protected void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float fitScale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
                (float) getHeight() / drawable.getIntrinsicHeight());
        float scale = (displayType == DisplayType.FIT_IF_BIGGER ? Math.min(fitScale, 1f) : fitScale) * zoom;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The image stays centred at every zoom, whereas the library zooms about the pinch point
        // and lets the image be panned.
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(matrix);
    }
}
