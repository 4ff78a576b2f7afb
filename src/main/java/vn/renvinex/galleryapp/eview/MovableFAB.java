/*
 * Turns raw screen touch coordinates into a clamped position inside the parent. ACTION_DOWN
 * records the touch point and the offset from the view's corner, each ACTION_MOVE places the view
 * at the touch point plus that offset, and ACTION_UP decides between a drag and a tap.
 */
package vn.renvinex.galleryapp.eview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating button the user can drag anywhere inside its parent. A touch that moves less than
 * the touch slop is a tap and clicks the button.
 */
public class MovableFAB extends FloatingActionButton {
    /**
     * downRawX/downRawY hold the raw touch point at ACTION_DOWN. dX/dY hold the view position
     * minus that point, so the finger keeps its grip spot while dragging.
     */
    private float downRawX, downRawY, dX, dY;

    public MovableFAB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dX = getX() - downRawX;
                dY = getY() - downRawY;
                // Returning true claims the gesture, so the MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                // The value stays between 0 and the parent width minus the button width. For
                // example, with a parent of 1000, a button of 100, a raw x of 1050 and a dX of
                // -20, x is 1030, which is clamped to 900.
                float x = Math.max(0, Math.min(parent.getWidth() - getWidth(), event.getRawX() + dX));
                float y = Math.max(0, Math.min(parent.getHeight() - getHeight(), event.getRawY() + dY));
                setX(x);
                setY(y);
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Both axes must stay within the slop. With a slop of 16 px, a 10 px drift still
                // clicks; a longer drag returns true without clicking.
                if (Math.abs(event.getRawX() - downRawX) < slop && Math.abs(event.getRawY() - downRawY) < slop) {
                    return performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
