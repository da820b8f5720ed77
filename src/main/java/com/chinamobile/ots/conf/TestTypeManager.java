/*
 * An ID is mapped to a report category using only its part before the first dot.
 */
package com.chinamobile.ots.conf;

/**
 * The test type that a service (capability) ID names, as reports are filed under.
 */
public class TestTypeManager {

    /** e.g. "04002" or "04002.9003" gives "ping"; an unknown or missing ID gives "others". */
    public static String convertTestID2Type(String testId) {
        // The split treats the dot literally, and a null ID becomes "". For example, ".9003"
        // splits to "" and falls through to default, giving "others".
        String id = testId == null ? "" : testId.split("\\.")[0];
        switch (id) {
            case "01001":
                return "speedtest";
            case "02001":
                return "browse";
            case "02100":
            case "02200":
            case "02300":
                return "thirdpart";
            case "03001":
                return "http";
            case "04001":
            // 09002 is filed under monitor together with 04001.
            case "09002":
                return "monitor";
            case "04002":
                return "ping";
            case "05004":
                return "answer";
            case "09001":
                return "deviceinfo";
            case "09004":
                return "feedback";
            default:
                return "others";
        }
    }
}
