/*
 * Static format checks on user input: mobile, email and login password are matched against
 * precompiled regular expressions, while checkNum checks the length and scans the characters
 * itself.
 */
package com.ixtalin.merchants.util;

import java.util.regex.Pattern;

/**
 * Input format checks. Each returns false for null.
 */
public class ClassPathUtil {

    /**
     * A 1 followed by exactly ten digits, so eleven in all; "13900000009" passes, "1390000000"
     * fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern LOGIN_PWD = Pattern.compile("^[A-Za-z0-9]{6,12}$");

    /**
     * 11 digits starting with 1.
     */
    public static boolean checkMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 6 to 12 letters or digits.
     */
    public static boolean checkLoginPwd(String pwd) {
        return pwd != null && LOGIN_PWD.matcher(pwd).matches();
    }

    /**
     * Exactly length digits 0-9.
     */
    public static boolean checkNum(String str, int length) {
        // The length test comes first, so "12a" with length 4 fails without the character scan.
        if (str == null || str.length() != length) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
