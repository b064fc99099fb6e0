/*
 * Checks a list of runtime permissions and, when any is missing, starts this activity to ask for
 * them, then reports the answer to a callback. The list, the request code and the callback pass
 * from the static request method to the new activity through static fields. A second request made
 * before the first is answered replaces them. onCreate asks the system, and
 * onRequestPermissionsResult clears the fields before calling back.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qiyukf.basemodule.interfaces.VideoRequestCallback;

import java.util.List;

/**
 * Asks for runtime permissions on its own screen and reports the answer to the callback.
 */
public class PermissionRequestActivity extends Activity {

    private static List<String> permissions;
    private static int requestCode;
    private static VideoRequestCallback<String> callback;

    /** onSuccess at once when all are granted; else once the user has answered. */
    public static void request(Context context, List<String> wanted, int code, VideoRequestCallback<String> result) {
        boolean granted = true;
        for (String permission : wanted) {
            // &= still checks every permission, but a single denial leaves granted false.
            granted &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            // Success reports the names joined by commas, such as "a,b".
            result.onSuccess(String.join(",", wanted));
            return;
        }
        permissions = wanted;
        requestCode = code;
        callback = result;
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no pending list there is nothing to ask, so the screen closes at once.
        if (permissions == null) {
            finish();
            return;
        }
        requestPermissions(permissions.toArray(new String[0]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] asked, int[] grantResults) {
        // Copied to a local before the fields are cleared, so the result still reaches this
        // request's callback.
        VideoRequestCallback<String> result = callback;
        permissions = null;
        callback = null;
        finish();
        // An empty result, as when the request is interrupted, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int grant : grantResults) {
            granted &= grant == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            result.onSuccess(String.join(",", asked));
        } else {
            // Failure reports the request code, not which permissions were denied.
            result.onFailed(code);
        }
    }
}
