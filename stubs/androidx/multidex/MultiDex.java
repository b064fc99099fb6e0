/*
 * Stand-in for androidx.multidex (served only as an AAR): the app is built as one dex file, and
 * Android 5 and later load every dex file of an app natively, so there is nothing to install.
 */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
