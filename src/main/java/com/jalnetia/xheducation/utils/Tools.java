/*
 * Converts dp and sp to pixels, rounding to the nearest whole pixel: 5dp at density 1.5 gives 7.5
 * + 0.5 = 8.
 */
package com.jalnetia.xheducation.utils;

import android.content.Context;

import com.jalnetia.xheducation.base.MApplication;

public class Tools {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        // scaledDensity includes the user's font size setting, so the same sp can give more pixels
        // than the same dp.
        return (int) (sp * MApplication.getInstance().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
