/*
 * Shows a short toast through the application context, so it can be called without an activity
 * reference.
 */
package com.jalnetia.xheducation.utils;

import android.widget.Toast;

import com.jalnetia.xheducation.base.MApplication;

public class SystemInfo {

    public static void toast(String text) {
        Toast.makeText(MApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
