package com.lordavia.drum;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: 0 at the bottom, max at the top. The horizontal bar is laid out with
 * width and height swapped and drawn rotated by -90 degrees.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /**
     * Maps the touch height to progress and reports the drag's start and end to the listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setPressed(true);
                updateProgress(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event);
                break;
            case MotionEvent.ACTION_UP:
                updateProgress(event);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }

    private void updateProgress(MotionEvent event) {
        // setProgress clamps a touch outside the bar to 0 or max.
        setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
        // The thumb's position is computed in onSizeChanged, so it is recomputed after each move.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
