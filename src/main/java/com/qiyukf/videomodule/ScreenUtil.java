/*
 * Converts whole dp to pixels, rounded, with the density of the given context's resources.
 */
package com.qiyukf.videomodule;

import android.content.Context;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
