// Stands in for the cn.finalteam toolsfinal library's FileUtils.
package cn.finalteam.toolsfinal;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static String generateFileSize(long size) {
        String[] units = {"B", "KB", "MB", "GB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit == 0 ? size + "B" : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    public static String getFileBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
