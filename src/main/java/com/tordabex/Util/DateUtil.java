package com.tordabex.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 날직 형식이 있는 문자열 반환.
     *
     * @return yyyyMMdd HHmmss
     */
    public static String getDateString() {
        return getDateString("yyyyMMdd HHmmss");
    }

    /**
     * 날자 형식이 있는 문자열 반환.
     *
     * @param format 날자형식(<a href='https://developer.android.com/reference/java/text/SimpleDateFormat'>자바 날자 포맷</a>) 참조.
     */
    public static String getDateString(String format) {
        return getDateString(new Date(), format);
    }

    /**
     * A new formatter is built on every call, so callers share no formatter state. The default
     * locale and time zone apply.
     */
    public static String getDateString(Date date, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }
}
