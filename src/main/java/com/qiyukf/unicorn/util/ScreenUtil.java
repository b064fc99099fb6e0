/*
 * Converts dp to whole pixels with the system display density, without needing a context.
 */
package com.qiyukf.unicorn.util;

import android.content.res.Resources;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
