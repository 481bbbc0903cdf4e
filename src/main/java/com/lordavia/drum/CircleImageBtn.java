/*
 * An ImageView that treats a touch-down inside its inscribed circle as a click and reports it to
 * its own ClickListener. onDraw records the canvas width, which onTouchEvent uses as the circle's
 * diameter. Before the first draw the width is 0, so no touch counts as a hit.
 */
package com.lordavia.drum;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CircleImageBtn extends ImageView{

    public CircleImageBtn(Context context) {
        super(context);
    }

    public CircleImageBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Cached width from the last draw, used as the hit circle's diameter.
     */
    private int width;
    protected void onDraw(Canvas canvas) {
        width = canvas.getWidth();
        int height = canvas.getHeight();
        super.onDraw(canvas);
    }

    public interface ClickListener {
        public void onClicked(View v);
    }

    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The vertical centre is also width/2, so the circle lines up with the view's centre only
        // when the view is square.
        float xDistance = Math.abs(event.getX() - width/2);
        float yDistance = Math.abs(event.getY() - width/2);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For example, width 100 and a touch at (80, 80) give dx = dy = 30 and a distance of
            // about 42.4, which is under 50, so it is a hit.
            double distance = Math.sqrt( Math.pow(xDistance, 2) + Math.pow(yDistance, 2) );
            if (distance < width/2) {
                // Outside the circle, with no listener set, or for any action other than down, the
                // event goes to normal ImageView handling.
                if (null != clickListener) {
                    clickListener.onClicked(this);
                    invalidate();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
