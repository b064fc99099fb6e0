package com.bradaza.gcframework.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.config.ConfigKey;
import com.bradaza.gcframework.config.ConfigManager;
import com.bradaza.gcframework.global.GCGlobalConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks for the runtime permissions that are not granted yet, through GCActivity.PermissionActivity,
 * and reports to permissionCallback once the user has answered. When a permission needs its
 * rationale, the rationale is shown and the request is made from the game's activity with
 * PERMISSION_REQUEST_CODE; that result reaches permissionCallback through the lifecycle controller.
 */
public class GCPermissionUtil {

    public static final int PERMISSION_REQUEST_CODE = 0x6C01;

    /** The request in progress, read by PermissionActivity. */
    public static GCPermissionUtil instance;

    public static PermissionCallback permissionCallback;

    public ActivityCallback activityCallback;

    public Collection<String> permissionsToRequest;

    public interface ActivityCallback {
        void onActivityCreate(Activity activity);
    }

    public interface PermissionCallback {
        void onPermissionResult(Activity activity);
    }

    /**
     * Requests the permissions of the list that are not granted yet. The callback runs at once when
     * there are none.
     */
    public static void requestPermissions(Activity activity, Collection<String> permissions, PermissionCallback callback) {
        final GCPermissionUtil request = new GCPermissionUtil();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        permissionCallback = callback;
        if (missing.isEmpty()) {
            callback.onPermissionResult(activity);
            return;
        }
        request.permissionsToRequest = missing;
        request.activityCallback = new ActivityCallback() {
            @Override
            public void onActivityCreate(Activity permissionActivity) {
                GCLogUtil.debug("gcpermission requesting " + request.permissionsToRequest);
            }
        };
        instance = request;
        GCActivity.PermissionActivity.start(activity);
    }

    /**
     * Shows the rationale when the system asks for one, and then requests the permissions from the
     * game's activity. Returns whether it did so.
     */
    public boolean showRationale(Activity activity) {
        boolean rationale = false;
        for (String permission : permissionsToRequest) {
            rationale |= activity.shouldShowRequestPermissionRationale(permission);
        }
        if (!rationale) {
            return false;
        }
        instance = null;
        Activity gameActivity = GCGlobalConfig.getInstance().getActivityContext();
        Toast.makeText(gameActivity, ConfigManager.getInstance().getValue(ConfigKey.PERMISSION_RATIONALE), Toast.LENGTH_LONG).show();
        gameActivity.requestPermissions(permissionsToRequest.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        return true;
    }

    /** Called once the user has answered; the outcome is read by whoever needs the permissions. */
    public void onRequestPermissionsResult(Activity activity) {
        instance = null;
        permissionCallback.onPermissionResult(activity);
    }
}
