/*
 * Draws a 270-degree stroked arc whose start angle a ValueAnimator sweeps from 0 to 360 each
 * second, redrawing on every frame. startAnimation records that the view should spin and starts
 * the animator only when the view is already in a window; otherwise onAttachedToWindow starts it,
 * and detaching cancels it so no frames run off screen. spinning is never cleared, so once started
 * the spinner resumes on every later attach.
 */
package com.jalnetia.xheducation.view.progressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalnetia.xheducation.R;

/**
 * The loading spinner: a three-quarter arc turning once a second while attached.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 360f);
    private float startAngle;
    private boolean spinning;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 3dp stroke: 6px on a density-2 screen.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.green));
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startAnimation() {
        spinning = true;
        // getWindowToken is null before the view is attached; in that case onAttachedToWindow
        // starts the animator.
        if (getWindowToken() != null) {
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (spinning) {
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling before super stops updates that would invalidate a detached view.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the box by half the stroke so the stroke's outer edge stays inside the padding; a
        // 6px stroke on a 48px view without padding gives bounds from 3 to 45.
        float half = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, startAngle, 270, false, paint);
    }
}
