// Stand-in for the Tencent open SDK's Util (not served by any registry here), written from the app's callers.
package com.tencent.open.utils;

public class Util {
    /** True for a non-empty string of decimal digits only. */
    public static boolean isNumeric(String s) {
        return s != null && !s.isEmpty() && s.chars().allMatch(c -> c >= '0' && c <= '9');
    }
}
