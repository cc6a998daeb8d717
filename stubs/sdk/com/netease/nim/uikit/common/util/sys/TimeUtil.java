package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the UI kit's time labels (com.netease.nim.uikit.common.util.sys.TimeUtil). */
public class TimeUtil {
    /**
     * A list label for millis: the time of day today, "昨天" yesterday, else the date (with the
     * year when it is not this one); abbreviate leaves the time of day off the older labels.
     */
    public static String getTimeShowString(long millis, boolean abbreviate) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long dayStart = today.getTimeInMillis();
        String day;
        if (millis >= dayStart) {
            return format("HH:mm", millis);
        } else if (millis >= dayStart - 24 * 3600 * 1000L) {
            day = "昨天";
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            day = format("M月d日", millis);
        } else {
            day = format("yyyy年M月d日", millis);
        }
        return abbreviate ? day : day + " " + format("HH:mm", millis);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
