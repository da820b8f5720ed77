/*
 * Quotes single CSV fields with the usual double-quote rule.
 */
package com.chinamobile.ots.util.common;

/**
 * CSV fields.
 */
public class CSVFormatUtil {

    /** A field that holds a comma, a quote or a line break, quoted, with inner quotes doubled. */
    public static String formatCommaAndQuoToken(String field) {
        if (field == null) {
            return "";
        }
        if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
            // For example, a"b,c becomes "a""b,c" wrapped in quotes, while plain text passes
            // through unchanged.
            return "\"" + field.replace("\"", "\"\"") + "\"";
        }
        return field;
    }
}
