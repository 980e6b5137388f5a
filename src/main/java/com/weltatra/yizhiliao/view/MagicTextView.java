/*
 * Changes the view's own paint around two super.onDraw calls and puts it back to a plain fill
 * before returning.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text has a dark outline, so that it stays readable over the video (gift counts).
 * The text is drawn twice: the outline first, then the text in its own colour on top.
 */
public class MagicTextView extends TextView {

    /**
     * Black with alpha 0xCC, so the outline is slightly see-through.
     */
    private static final int STROKE_COLOR = 0xCC000000;
    private final float strokeWidth;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2dp in pixels; at density 3 this is 6 px, half of which falls outside the glyphs.
        strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // SRC_IN paints every stroked pixel in STROKE_COLOR, whatever the text colour is.
        paint.setColorFilter(new PorterDuffColorFilter(STROKE_COLOR, PorterDuff.Mode.SRC_IN));
        super.onDraw(canvas);
        // Without these resets, the second pass would also draw a tinted outline and the text's
        // fill colour would never show.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColorFilter(null);
        super.onDraw(canvas);
    }
}
