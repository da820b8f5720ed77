/*
 * Formats doubles with exactly two decimals for display.
 */
package com.chinamobile.ots.util.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Number texts for the screens. */
public class DecimalFormatUtil {

    /** Two decimals after a "." whatever the locale, e.g. 76.666 gives "76.67". */
    public static String format3(double value) {
        // DecimalFormat rounds half-even, so 0.125 gives "0.12", and 2 gives "2.00".
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }
}
