/*
 * Resolves paths under the app's external files directory, creating the type directory on demand,
 * and reports whether a downloaded lesson file exists there.
 */
package com.jalnetia.xheducation.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Downloads live at MOVIES|MUSIC/CourseName/L_Name.mp4|.mp3 in the app's external files dir.
 */
public class SDCardUtils {

    public static File getFileDirectory(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (!dir.exists()) {
            // mkdirs also creates missing parents; its result is not checked.
            dir.mkdirs();
        }
        return dir;
    }

    public static String getMp4Path(Context context, String CourseName, String L_Name) {
        return getPath(context, Environment.DIRECTORY_MOVIES, CourseName, L_Name + ".mp4");
    }

    public static String getMp3Path(Context context, String CourseName, String L_Name) {
        return getPath(context, Environment.DIRECTORY_MUSIC, CourseName, L_Name + ".mp3");
    }

    private static String getPath(Context context, String type, String CourseName, String fileName) {
        File file = new File(getFileDirectory(context, type), CourseName + File.separator + fileName);
        // Returns an empty string, not null, when the file is absent; for course Math and lesson
        // Unit 1, getMp4Path checks Movies/Math/Unit 1.mp4.
        return file.exists() ? file.getAbsolutePath() : "";
    }
}
