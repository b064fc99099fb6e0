package xyz.fenvifen.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public final class Utils {

    private Utils() {
    }

    /** Whether this is the app's main process (named after the package), not one of its other processes. */
    public static boolean inMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == Process.myPid()) {
                    return context.getPackageName().equals(process.processName);
                }
            }
        }
        return false;
    }
}
