/*
 * Draws PIN_LENGTH circles 28dp apart and fills the first `filled` of them. PinLockView calls
 * updateDot after each key press and on reset; updateDot stores the count and invalidates the view
 * so onDraw runs again.
 */
package vn.renvinex.pinlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a PIN digit, filled as the digits are typed.
 */
public class IndicatorDots extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int filled;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(density);
    }

    void updateDot(int length) {
        filled = length;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 28dp per dot and a height of 28dp. With 4 dots at density 2 this is 224 by 56
        // px, which resolveSize then fits to the parent's spec.
        int w = (int) (PinLockView.PIN_LENGTH * 28 * density), h = (int) (28 * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = 28 * density, radius = 6 * density;
        // Centres the row and moves half a step in to the first dot's centre. For example, a width
        // of 300 px with a step of 56 gives (300 - 224) / 2 + 28 = 66.
        float left = (getWidth() - PinLockView.PIN_LENGTH * step) / 2 + step / 2;
        for (int i = 0; i < PinLockView.PIN_LENGTH; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
