/*
 * Null-or-empty check; whitespace counts as non-empty, so callers trim first.
 */
package com.dorvozo.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
