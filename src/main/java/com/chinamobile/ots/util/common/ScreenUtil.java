/*
 * Reads the display metrics of the context's resources to give the screen width and to convert dip
 * to pixels.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;

/** Screen measures in pixels. */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int DipToPixels(Context context, int dip) {
        // Rounds to nearest: 10 dip at density 1.5 gives 15, and 3 dip gives 4.5, which rounds to
        // 5.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
