/*
 * Tests whether a string looks like an email address, using one pattern compiled at class load;
 * null is rejected before any matching.
 */
package com.rallaro.utils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class EmailValidator {
    public static final Pattern EMAIL_PATTERN;

    static {
        Pattern pattern;
        try {
            pattern = Pattern.compile("^([a-zA-Z0-9\\+\\.\\'\\%\\-\\_\\!]+)\\@(([a-zA-Z0-9]([a-zA-Z0-9\\_\\-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6})$");
        } catch (PatternSyntaxException unused) {
            pattern = null;
        }
        EMAIL_PATTERN = pattern;
        try {
            Pattern.compile("(.*[0-9][^0-9].*)|(.*[^0-9][0-9].*)");
        } catch (PatternSyntaxException unused2) {
        }
    }

    public static boolean isValidEmail(String str) {
        boolean matches;
        if (str == null) {
            return false;
        }
        // matches() requires the whole string to fit the pattern, not just a substring of it.
        matches = EMAIL_PATTERN.matcher(str).matches();
        return matches;
    }
}
