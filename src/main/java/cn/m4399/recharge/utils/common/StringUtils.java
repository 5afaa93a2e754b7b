/*
 * isBlank relies on trim(), so tabs and newlines alone count as blank.
 */
package cn.m4399.recharge.utils.common;

public class StringUtils {

    // null, empty or only whitespace
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
