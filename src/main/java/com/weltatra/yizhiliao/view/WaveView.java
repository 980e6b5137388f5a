/*
 * A self-reposting Runnable adds a start time every speed ms, and onDraw turns each start time's
 * age into a radius and an alpha. Both share circleStarts and both prune finished circles from it;
 * onDraw keeps redrawing every 16 ms while any circle is left.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Circles spreading out from the centre (the find screen's radar). After start(), a new circle
 * begins every speed ms; each grows from the centre to the nearer edge of the view over duration
 * ms, following the interpolator, and fades out as it grows. Circles are drawn with the paint
 * colour and style set here. Detaching the view stops it.
 */
public class WaveView extends View {

    private long duration = 2000;
    /**
     * Interval in ms between circle starts; with the defaults, about four circles are visible at
     * once.
     */
    private int speed = 500;
    private int color = Color.WHITE;
    private Interpolator interpolator = new LinearInterpolator();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Start times (uptime ms) of the circles still growing. */
    private final List<Long> circleStarts = new ArrayList<>();
    /**
     * True between start and detach; the creator stops reposting once it is false.
     */
    private boolean running;

    private final Runnable circleCreator = new Runnable() {
        @Override
        public void run() {
            if (running) {
                long now = SystemClock.uptimeMillis();
                // Circles that finished while the view was not drawn are dropped here.
                Iterator<Long> it = circleStarts.iterator();
                while (it.hasNext()) {
                    // A circle at or past duration is finished, the same test onDraw uses.
                    if (now - it.next() >= duration) {
                        it.remove();
                    }
                }
                circleStarts.add(now);
                invalidate();
                // Reposts itself, so a single chain runs until running is cleared.
                postDelayed(this, speed);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void start() {
        // A second chain would double the rate, so start only acts when the view is stopped.
        if (!running) {
            running = true;
            // The first circle starts at once rather than after speed ms.
            circleCreator.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        // Drops the pending post so the chain ends.
        removeCallbacks(circleCreator);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // The colour is set first because setAlpha below replaces only its alpha.
        paint.setColor(color);
        Iterator<Long> it = circleStarts.iterator();
        while (it.hasNext()) {
            // With duration 2000, a circle started 500 ms ago has progress 0.25: with the linear
            // interpolator its radius is a quarter of maxRadius, and an opaque colour's alpha 255
            // becomes 191.
            float progress = (now - it.next()) / (float) duration;
            if (progress >= 1f) {
                it.remove();
                continue;
            }
            float value = interpolator.getInterpolation(progress);
            paint.setAlpha((int) (Color.alpha(color) * (1f - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * value, paint);
        }
        if (!circleStarts.isEmpty()) {
            // About 60 redraws a second while circles live; once the list empties, redraws stop
            // until the creator adds a circle.
            postInvalidateDelayed(16);
        }
    }
}
