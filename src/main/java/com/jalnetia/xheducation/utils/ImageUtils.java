/*
 * Cuts the centre square of a bitmap into a circle, returning a new bitmap and leaving the input
 * unchanged.
 */
package com.jalnetia.xheducation.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ImageUtils {

    /**
     * The centre square of the bitmap, cut to a circle.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int d = Math.min(width, height);
        Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(d / 2f, d / 2f, d / 2f, paint);
        // SRC_IN keeps image pixels only where the circle already has alpha, so the corners stay
        // transparent in the ARGB_8888 output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Negative offsets centre the longer side: a 200x100 bitmap gives d 100 and is drawn at
        // (-50, 0), which keeps columns 50 to 149.
        canvas.drawBitmap(bitmap, (d - width) / 2f, (d - height) / 2f, paint);
        return out;
    }
}
