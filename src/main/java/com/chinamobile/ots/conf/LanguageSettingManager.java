/*
 * getInstance makes a new wrapper on each call, and the language is read from the context's first
 * locale on every call, so it follows later locale changes.
 */
package com.chinamobile.ots.conf;

import android.content.Context;

/**
 * The language of the library's reports and screens: "zh" on a Chinese system, else "en".
 */
public class LanguageSettingManager {
    private final Context context;

    private LanguageSettingManager(Context context) {
        this.context = context;
    }

    public static LanguageSettingManager getInstance(Context context) {
        return new LanguageSettingManager(context);
    }

    public String getCurrentLanguageValue() {
        // Any region of Chinese, such as zh-TW, gives "zh". getLocales needs API level 24 or
        // later.
        return "zh".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage()) ? "zh" : "en";
    }
}
