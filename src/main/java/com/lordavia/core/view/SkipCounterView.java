/*
 * Draws a circular countdown badge: a black disc, a white arc that grows clockwise from the top as
 * time passes, and centred text. The text shows the whole seconds left, then the skip label once
 * less than one second remains. start launches a background thread running run, which lowers
 * remaining by 100 ms per step, posts a redraw each step, and calls the timeout listener at the
 * end. onMeasure sizes the view, fits each label's text size into two thirds of it and sets the
 * arc bounds, so onDraw relies on a measure pass having happened first.
 */
package com.lordavia.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lordavia.core.R;

import java.util.ArrayList;
import java.util.List;

public class SkipCounterView extends View implements Runnable {
    /**
     * Index 0 holds the skip string and index 1 holds "9"; onDraw picks one based on the remaining
     * time.
     */
    private List<SkipLabel> labels = null;
    /**
     * Total countdown length in ms; the arc angle is the elapsed fraction of it.
     */
    private long duration = 6000;
    /**
     * Decreased by the countdown thread and read by onDraw on the UI thread.
     */
    private long remaining = duration;
    private Paint ringPaint;
    private Paint backgroundPaint;
    private TextPaint textPaint;
    private boolean running = false;
    /**
     * Oval for the arc, refreshed by updateBounds on every measure.
     */
    private RectF bounds = new RectF();

    private final class SkipLabel {
        String text;
        float textSize;
        Rect textBounds;

        SkipLabel(String text) {
            this.text = text;
            this.textBounds = new Rect();
        }
    }

    public SkipCounterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.SANS_SERIF);
        ringPaint.setColor(Color.WHITE);
        backgroundPaint.setColor(Color.BLACK);

        labels = new ArrayList<>();
        labels.add(new SkipLabel(getContext().getString(R.string._skip)));
        // Numbers are drawn with this label's fitted size and bounds, so digit sizing is based on
        // the single character "9".
        labels.add(new SkipLabel("9"));
        // In the layout editor the badge shows its finished state: a full ring and the skip text.
        if (isInEditMode()) {
            remaining = 0;
        }
    }

    /**
     * The 4px stroke is centred on the path, so half of it (2px) falls outside the oval; a 2px
     * inset keeps the ring inside the view.
     */
    private void updateBounds(int width, int height) {
        int padding = 2;
        bounds.left = padding;
        bounds.right = width - padding;
        bounds.top = padding;
        bounds.bottom = height - padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;

        // The cast makes the division floating point; for example, duration 6000 and remaining
        // 4500 give 1500 / 6000 * 360 = 90 degrees.
        float angle = (float) (duration - remaining) / duration * 360f;
        // The radius is centerX, so on a non-square view the disc follows the width.
        canvas.drawCircle(centerX, centerY, centerX, backgroundPaint);
        // A start angle of 270 degrees is the top of the oval, so the arc sweeps clockwise from 12
        // o'clock.
        canvas.drawArc(bounds, 270f, angle, false, ringPaint);

        SkipLabel label = labels.get(remaining < 1000 ? 0 : 1);
        textPaint.setTextSize(label.textSize);
        // Integer division truncates, so 5900 ms shows "5" and the first frame of a 6000 ms
        // countdown shows "6".
        String text = remaining < 1000 ? label.text : Long.toString(remaining / 1000);
        // Subtracting the bounds' left and top offsets turns the centred bounding box into the
        // baseline origin that drawText expects.
        canvas.drawText(text, centerX - label.textBounds.width() / 2 - label.textBounds.left, centerY - label.textBounds.height() / 2 - label.textBounds.top, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Fallback size in pixels when the parent does not fix the size.
        final int defaultSize = 90;
        final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        // EXACTLY takes the parent's size, AT_MOST caps 90 at the parent's limit (a limit of 60
        // gives 60), and UNSPECIFIED uses 90.
        if (specWidthMode == MeasureSpec.EXACTLY) {
            width = specWidthSize;
        } else {
            if (specWidthMode == MeasureSpec.AT_MOST) {
                width = Math.min(defaultSize, specWidthSize);
            } else {
                // Unspecified like
                width = defaultSize;
            }
        }

        int height;
        if (specHeightMode == MeasureSpec.EXACTLY) {
            height = specHeightSize;
        } else {
            if (specHeightMode == MeasureSpec.AT_MOST) {
                height = Math.min(defaultSize, specHeightSize);
            } else {
                // Unspecified like
                height = defaultSize;
            }
        }
        setMeasuredDimension(width, height);

        // Dividing before multiplying truncates, so a width of 90 gives 60 and a width of 100
        // gives 66.
        int maxLabelWidth = width / 3 * 2;
        int maxLabelHeight = height / 3 * 2;
        for (SkipLabel label : labels) {
            fitLabel(maxLabelWidth, maxLabelHeight, label);
        }
        updateBounds(width, height);
    }

    @Override
    public void run() {
        try {
            // Each step takes about 100 ms, so a 6000 ms countdown runs about 60 steps; the loop
            // ends once remaining reaches zero or running is false.
            while (running && remaining > 0) {
                postInvalidate();
                remaining -= 100;
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
        // Fires if the loop ended with running still true, or with remaining at most 100 ms, such
        // as after an interrupt; the callback runs on the countdown thread, not the UI thread.
        if (timeOutListener != null && (running || remaining <= 100)) {
            timeOutListener.onTimeOut();
        }
    }

    /**
     * Starts the countdown on a new thread.
     */
    public void start() {
        // Each call starts a separate thread that runs run against the same remaining field.
        running = true;
        new Thread(this).start();
    }

    public void setDuration(long durationInMs) {
        this.duration = durationInMs;
        // Resets remaining as well, so the next start counts down from the full new duration.
        this.remaining = this.duration;
    }

    private TimeOutListener timeOutListener;
    public interface TimeOutListener {
        void onTimeOut();
    }

    public void setOnTimeOutListener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    /**
     * Starts with the text size equal to the maximum height and, if the text is then too wide,
     * scales it down in proportion. For example, maxHeight 60, a width of 120 at size 60 and
     * maxWidth 60 give 60 * 60 / 120 = 30. The bounds are measured again so onDraw centres the
     * text at the final size.
     */
    private void fitLabel(int maxWidth, int maxHeight, SkipLabel label) {
        float textSize = maxHeight;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(label.text, 0, label.text.length(), label.textBounds);
        if (label.textBounds.width() > maxWidth) {
            textSize *= maxWidth;
            textSize /= label.textBounds.width();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(label.text, 0, label.text.length(), label.textBounds);
        }
        label.textSize = textSize;
    }
}
