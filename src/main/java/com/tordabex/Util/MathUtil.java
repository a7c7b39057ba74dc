/*
 * Formats numbers with locale digit grouping. It also parses any object's toString into int, long,
 * float or boolean, returning 0 or false on null or unparsable input.
 */
package com.tordabex.Util;

public class MathUtil {
    public static String ConvertCommaString(long intVal) {
        // Uses the default locale, e.g. 1234567 gives "1,234,567" in English locales.
        return String.format("%,d", intVal);
    }

    public static String ConvertCommaString(int intVal) {
        return String.format("%,d", intVal);
    }

    public static int atoi(Object obj) {
        try {
            String str = obj.toString();
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long atol(Object obj) {
        try {
            String str = obj.toString();
            return Long.parseLong(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static float atof(Object obj) {
        try {
            String str = obj.toString();
            return Float.parseFloat(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean atob(Object obj) {
        try {
            String str = obj.toString().toLowerCase();

            // "yes" and "y", in any case, are mapped to "true". Anything else other than "true"
            // parses as false.
            if ("yes".equals(str))
                str = "true";
            if ("y".equals(str))
                str = "true";

            return Boolean.parseBoolean(str);
        } catch (Exception e) {
            return false;
        }
    }
}
