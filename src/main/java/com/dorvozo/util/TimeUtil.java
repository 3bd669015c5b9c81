package com.dorvozo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * The date and time in numbers, as shown in a marker's snippet.
     */
    public static String toMarkerNumericDateTime(Date date) {
        // Day first, 24-hour clock, in the default time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(date);
    }
}
