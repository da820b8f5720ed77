/*
 * fileNameSpilt matches a whole name against a regex and maps capture group i+1 to names[i]. With
 * fileNamePattern and regexName, it splits a report file name into its four parts.
 */
package com.chinamobile.ots.saga.report.lookup;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a report's file name, <plan ID>_<service ID>_<execute ID>-<time>.<kind>...
 */
public class FileAttrsSplit {
    /**
     * Example: "p1_s2_e3-t4.csv" gives p1, s2, e3 and t4. Part 1 ends at the first underscore,
     * part 2 at the second, part 3 at the first hyphen after that, and part 4 at the next dot.
     */
    public static final String fileNamePattern = "^([^_]+)_([^_]+)_([^-]+)-([^.]+)\\..*$";
    public static final String[] regexName = {"PLANID", "SERVICEID", "EXECUTEID", "TIME"};

    /** Each part under its name; null when the name is not of that form. */
    public static Map<String, String> fileNameSpilt(String pattern, String fileName, String[] names) {
        // The pattern is compiled again on every call, and matches() needs the whole name to fit
        // it.
        Matcher matcher = Pattern.compile(pattern).matcher(fileName);
        if (!matcher.matches()) {
            return null;
        }
        Map<String, String> parts = new HashMap<String, String>();
        // Stops at the shorter of names and groups, so extra names get no entry and extra groups
        // are ignored.
        for (int i = 0; i < names.length && i < matcher.groupCount(); i++) {
            parts.put(names[i], matcher.group(i + 1));
        }
        return parts;
    }
}
