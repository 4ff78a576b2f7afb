// Stand-in for the PhotoView library (1.3 API), which no registry serves here: an ImageView that
// reports taps on and beside its picture and zooms in and back on a double tap.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Zoom here is only a double-tap toggle between fit-centre and a fixed 2.5x scale around the tap,
 * with no pinch or drag, whereas the library's view also pinch-zooms, pans and steps through
 * several double-tap scales.
 */
public class PhotoView extends ImageView {
    private static final float ZOOM = 2.5f;

    private final GestureDetector detector;
    private PhotoViewAttacher.OnPhotoTapListener listener;
    private boolean zoomed;
    private float focusX, focusY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomed = !zoomed;
                focusX = e.getX();
                focusY = e.getY();
                if (zoomed) applyZoom();
                else setScaleType(ScaleType.FIT_CENTER);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture keeps the zoom, fitted to its own size.
        if (zoomed) applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        return true;
    }

    /** Fits the picture in the view, then scales it by ZOOM around the double-tapped point. */
    private void applyZoom() {
        Drawable d = getDrawable();
        if (d == null) return;
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(),
                        getHeight() - getPaddingTop() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
        m.postScale(ZOOM, ZOOM, focusX - getPaddingLeft(), focusY - getPaddingTop());
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(m);
    }

    private void tap(float x, float y) {
        if (listener == null) return;
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageMatrix().mapRect(r);
            r.offset(getPaddingLeft(), getPaddingTop());
            if (r.contains(x, y)) {
                listener.onPhotoTap(this, (x - r.left) / r.width(), (y - r.top) / r.height());
                return;
            }
        }
        listener.onOutsidePhotoTap();
    }
}
