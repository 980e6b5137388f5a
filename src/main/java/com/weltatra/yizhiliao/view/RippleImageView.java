/*
 * Draws translucent white rings behind a centred 80dp avatar child. One ValueAnimator drives them:
 * it stores its value in progress, which onDraw reads. Only one animator is held at a time, and
 * the listener attached to each round tells a natural end from a cancel.
 */
package com.weltatra.yizhiliao.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltatra.yizhiliao.util.ImageLoader;

/**
 * A round avatar in the centre with rings spreading out from it (the matching screen).
 * startRippleAnimation runs one round of rings; a round that ends by itself calls the listener
 * set with setListenerAnimationEnd, with this view. stopRippleAnimation ends the round early
 * without calling it.
 */
public class RippleImageView extends RelativeLayout {

    private static final int RING_COUNT = 3;
    private static final long ROUND_DURATION = 3000;

    private final ImageView avatarView;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int avatarSize;
    private ValueAnimator animator;
    /** Progress of the running round, 0 to 1; negative when no round runs. */
    private float progress = -1f;
    private View.OnClickListener animationEndListener;

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this line the rings would never appear.
        setWillNotDraw(false);
        // 80dp in pixels, used both for the avatar's size and as the rings' starting radius.
        avatarSize = (int) (80 * context.getResources().getDisplayMetrics().density);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(avatarSize, avatarSize);
        lp.addRule(CENTER_IN_PARENT);
        addView(avatarView, lp);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.FILL);
    }

    public void setAvatarImg(String url) {
        ImageLoader.loadCircleImage(getContext(), url, avatarView);
    }

    public void setListenerAnimationEnd(View.OnClickListener listener) {
        this.animationEndListener = listener;
    }

    public void startRippleAnimation() {
        // Cancelling any earlier round first keeps a single round alive and stops that round's end
        // listener from firing.
        stopRippleAnimation();
        final ValueAnimator round = ValueAnimator.ofFloat(0f, 1f);
        round.setDuration(ROUND_DURATION);
        round.setInterpolator(new LinearInterpolator());
        round.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        round.addListener(new AnimatorListenerAdapter() {
            // Per-round flag: a cancelled animator still gets onAnimationEnd, so this flag tells
            // the two cases apart.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the field only if it still points to this round, never to a newer one.
                if (animator == round) {
                    animator = null;
                }
                // Negative progress hides the rings on the next draw.
                progress = -1f;
                invalidate();
                if (!cancelled && animationEndListener != null) {
                    animationEndListener.onClick(RippleImageView.this);
                }
            }
        });
        animator = round;
        round.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When no round is running, only the avatar is drawn.
        if (progress < 0) {
            return;
        }
        float innerRadius = avatarSize / 2f;
        float outerRadius = Math.min(getWidth(), getHeight()) / 2f;
        // Ring i runs from 0.2 * i to 0.2 * i + 0.6 of the round.
        for (int i = 0; i < RING_COUNT; i++) {
            // At progress 0.5, ring 0 is at 0.83, ring 1 at 0.5 and ring 2 at 0.17 of its run;
            // each ring's value in 0 to 1 sets both its radius and its fade.
            float ring = (progress - 0.2f * i) / 0.6f;
            // Skips rings that have not started yet or have finished; ring 2 finishes exactly as
            // the round ends.
            if (ring <= 0f || ring >= 1f) {
                continue;
            }
            // Alpha falls from 160 to 0 as the ring grows, and is 80 at its midpoint.
            ringPaint.setAlpha((int) (160 * (1f - ring)));
            // The ring grows from the avatar's edge out to half the view's shorter side.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    innerRadius + (outerRadius - innerRadius) * ring, ringPaint);
        }
    }
}
