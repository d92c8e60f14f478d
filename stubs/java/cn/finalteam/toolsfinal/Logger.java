// Stands in for the cn.finalteam toolsfinal library's Logger.
package cn.finalteam.toolsfinal;

import android.util.Log;

public class Logger {
    private static final String TAG = "toolsfinal";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.getMessage(), throwable);
    }
}
