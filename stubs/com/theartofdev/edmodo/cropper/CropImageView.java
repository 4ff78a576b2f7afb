// Stand-in for the Android Image Cropper library, which no registry serves here: shows a bitmap
// fit-centre under a crop window (10% inside the picture at first; a drag moves its nearest edge)
// and hands the rotated picture cut to that window to a listener.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the rotated bitmap fit-centre under a crop window, lets a drag move only the window edge
 * nearest the touch, and cuts the rotated pixels to that window on request. The library's view
 * also drags corners and moves the whole window when touched inside it.
 */
public class CropImageView extends View {

    public enum Guidelines { OFF, ON }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private static final float MIN_SIZE = 0.05f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    // The crop window in 0..1 of the rotated picture, and where that picture lies in the view.
    private final RectF window = new RectF(.1f, .1f, .9f, .9f);
    private final RectF image = new RectF();
    private Bitmap bitmap;
    private int degrees;
    private Guidelines guidelines = Guidelines.OFF;
    private OnCropImageCompleteListener listener;
    private int edge; // 0 left, 1 top, 2 right, 3 bottom

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        window.set(.1f, .1f, .9f, .9f);
        invalidate();
    }

    public void clearImage() {
        bitmap = null;
        degrees = 0;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Turns the picture clockwise to the given multiple of 90; the window turns with it. */
    public void setRotatedDegrees(int degrees) {
        degrees = (degrees % 360 + 360) % 360;
        for (int i = (degrees - this.degrees + 360) % 360 / 90; i > 0; i--) {
            window.set(1 - window.bottom, window.left, 1 - window.top, window.right);
        }
        this.degrees = degrees;
        invalidate();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The crop runs on the main thread in a posted task, whereas the library crops on a background
     * worker, so a large bitmap here holds up the UI until the listener is called.
     */
    public void getCroppedImageAsync() {
        post(() -> {
            CropResult result;
            try {
                result = new CropResult(crop(), null);
            } catch (Exception e) {
                result = new CropResult(null, e);
            }
            if (listener != null) listener.onCropImageComplete(this, result);
        });
    }

    private Bitmap crop() {
        if (bitmap == null) throw new IllegalStateException("No image to crop");
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int rw = degrees % 180 == 0 ? bw : bh, rh = degrees % 180 == 0 ? bh : bw;
        int x0 = Math.min(Math.round(window.left * rw), rw - 1);
        int y0 = Math.min(Math.round(window.top * rh), rh - 1);
        int w = Math.max(1, Math.round(window.right * rw) - x0);
        int h = Math.max(1, Math.round(window.bottom * rh) - y0);
        int[] src = new int[bw * bh];
        bitmap.getPixels(src, 0, bw, 0, 0, bw, bh);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // (u, v) in the rotated picture comes from (sx, sy) in the bitmap.
                int u = x0 + x, v = y0 + y, sx, sy;
                switch (degrees) {
                    case 90: sx = v; sy = bh - 1 - u; break;
                    case 180: sx = bw - 1 - u; sy = bh - 1 - v; break;
                    case 270: sx = bw - 1 - v; sy = u; break;
                    default: sx = u; sy = v;
                }
                out[y * w + x] = src[sy * bw + sx];
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Places the rotated picture fit-centre in the view; false when there is none. */
    private boolean fit() {
        if (bitmap == null) return false;
        float rw = degrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        float rh = degrees % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        float s = Math.min(getWidth() / rw, getHeight() / rh);
        image.set((getWidth() - rw * s) / 2, (getHeight() - rh * s) / 2,
                (getWidth() + rw * s) / 2, (getHeight() + rh * s) / 2);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!fit()) return;
        float s = image.width() / (degrees % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight());
        canvas.save();
        canvas.translate(image.centerX(), image.centerY());
        canvas.rotate(degrees);
        canvas.scale(s, s);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();

        float l = image.left + window.left * image.width(), r = image.left + window.right * image.width();
        float t = image.top + window.top * image.height(), b = image.top + window.bottom * image.height();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(image.left, image.top, image.right, t, paint);
        canvas.drawRect(image.left, b, image.right, image.bottom, paint);
        canvas.drawRect(image.left, t, l, b, paint);
        canvas.drawRect(r, t, image.right, b, paint);

        float dp = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * dp);
        canvas.drawRect(l, t, r, b, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(dp);
            for (int i = 1; i < 3; i++) {
                float x = l + (r - l) * i / 3, y = t + (b - t) * i / 3;
                canvas.drawLine(x, t, x, b, paint);
                canvas.drawLine(l, y, r, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!fit() || image.isEmpty()) return false;
        float u = (event.getX() - image.left) / image.width();
        float v = (event.getY() - image.top) / image.height();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float[] d = {Math.abs(u - window.left) * image.width(), Math.abs(v - window.top) * image.height(),
                    Math.abs(u - window.right) * image.width(), Math.abs(v - window.bottom) * image.height()};
            edge = 0;
            for (int i = 1; i < 4; i++) if (d[i] < d[edge]) edge = i;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            switch (edge) {
                case 0: window.left = clamp(u, 0, window.right - MIN_SIZE); break;
                case 1: window.top = clamp(v, 0, window.bottom - MIN_SIZE); break;
                case 2: window.right = clamp(u, window.left + MIN_SIZE, 1); break;
                default: window.bottom = clamp(v, window.top + MIN_SIZE, 1);
            }
            invalidate();
        }
        return true;
    }

    private static float clamp(float x, float min, float max) {
        return Math.max(min, Math.min(max, x));
    }
}
