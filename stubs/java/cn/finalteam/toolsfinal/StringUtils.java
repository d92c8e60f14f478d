// Stands in for the cn.finalteam toolsfinal library's StringUtils.
package cn.finalteam.toolsfinal;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
