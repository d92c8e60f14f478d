/*
 * Draws a percentage ring: a grey track circle, a coloured arc from the top covering value
 * percent, and the number centred inside. The value 101 replaces all of this with a completion
 * image. setProgress stores the value and redraws, and a global focus change also forces a redraw.
 * Sizes scale with density and assume a square view.
 */
package com.jalnetia.xheducation.view.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.jalnetia.xheducation.R;

public class CircleView extends View implements ViewTreeObserver.OnGlobalFocusChangeListener{

    /**
     * Starts at 100, so an untouched view shows a full green ring.
     */
    private int value = 100;
    private Context context;

    public CircleView(Context context) {
        super(context);

        this.context = context;
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    /**
     * No range check; 101 acts as the completion marker.
     */
    public void setProgress(int value){
        this.value = value;
        invalidate();
    }

    public int getProgress(){
        return this.value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //获取当前最大dpi,dpi越大，图标越大，长度像素值也要越大
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density  = dm.density;

        // Truncated to int, e.g. density 2 gives 15 px.
        final int strokeWidth    = (int) (7.5 * density);

        int canvasHeight        = canvas.getHeight();
        int canvasWidth          = canvas.getWidth();

        if(value == 101) {
            Paint paint = new Paint();

            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_complete);
            int bitmapWidth = bitmap.getWidth();

            // Both offsets use the width, so the image is centred vertically only on a square
            // canvas.
            canvas.drawBitmap(bitmap,(canvasWidth-bitmapWidth)/2,(canvasWidth-bitmapWidth)/2,paint);
        }else {
            // Leaves one stroke width of margin; at height 200 and density 2 the radius is 100 -
            // 15 = 85.
            final int radius = canvasHeight/2-strokeWidth;

            Paint npaint = new Paint();
            // At density 2 the drawn stroke is 15 - 4 = 11 px, narrower than the margin, so the
            // ring stays inside the canvas.
            npaint.setStrokeWidth (strokeWidth-(int) (2 * density));      // 线宽
            npaint.setColor(getResources().getColor(R.color.grey));
            npaint.setStyle(Paint.Style.STROKE);

            Paint wpaint = new Paint();
            wpaint.setStrokeWidth (strokeWidth-(int) (2 * density));      // 线宽
            wpaint.setStyle(Paint.Style.STROKE);

            npaint.setAntiAlias(true);  // 消除锯齿
            wpaint.setAntiAlias(true);  // 消除锯齿

            Paint textpaint = new Paint();
            textpaint.setTextSize(10*density);
            textpaint.setTypeface(Typeface.DEFAULT_BOLD);
            textpaint.setTextAlign(Paint.Align.CENTER);

            canvas.drawCircle(canvasWidth/2, canvasHeight/2, radius, npaint); // 小圆

            // 100 is green, 50 to 99 blue, and everything else red, including values above 100
            // other than 101.
            if(value ==100) {
                wpaint.setColor(getResources().getColor(R.color.green));
                textpaint.setColor(getResources().getColor(R.color.green));
            }else if(value<100&&value>=50) {
                wpaint.setColor(Color.BLUE);
                textpaint.setColor(Color.BLUE);
            }else {
                wpaint.setColor(Color.RED);
                textpaint.setColor(Color.RED);
            }

            // Spans 15 to 185 in the example, matching the track circle centred at 100 when width
            // equals height.
            RectF oval = new RectF(strokeWidth, strokeWidth, radius*2+strokeWidth, radius*2+strokeWidth);  // 用于定义的圆弧的形状和大小的界限

            // Sweeps from the top; integer maths makes 33 give 118 degrees.
            canvas.drawArc(oval, 270, value*360/100, false, wpaint);  // 根据进度画圆弧

            Paint.FontMetrics  fm = textpaint.getFontMetrics();
            float textHeight = fm.bottom - fm.top;
            // Sets the baseline so the text's top-to-bottom box is vertically centred.
            float textBaseY = canvasHeight - (canvasHeight - textHeight) / 2 - fm.bottom;

            canvas.drawText(value + "%", canvasWidth/2, textBaseY, textpaint);
        }

    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        invalidate();
    }
}
