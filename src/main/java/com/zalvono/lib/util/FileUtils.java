package com.zalvono.lib.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

/**
 * File helpers of the older snapshot list.
 */
public class FileUtils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count in the largest unit that keeps it at least 1, rounded to the given number of
     * significant digits: 1536 with 3 digits gives "1.5 KB".
     */
    public static String byteCountToDisplaySize(long size, int digits) {
        BigDecimal value = BigDecimal.valueOf(size);
        int unit = 0;
        BigDecimal step = BigDecimal.valueOf(1024);
        while (unit < UNITS.length - 1 && value.compareTo(step) >= 0) {
            value = value.divide(step);
            unit++;
        }
        value = value.round(new MathContext(digits)).stripTrailingZeros();
        return String.format(Locale.getDefault(), "%s %s", value.toPlainString(), UNITS[unit]);
    }
}
