package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.GcFramework;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/** The game's part: GcFramework.init as the scripts call it, with the user allowing the permissions. */
public final class Sdk {

    private Sdk() {
    }

    public static Result init(Activity game) {
        Result result = start(game);
        Phone.until(result::arrived);
        return result;
    }

    /** Starts init and shows what it asks for, without waiting for the result. */
    public static Result start(Activity game) {
        Application app = RuntimeEnvironment.getApplication();
        Result result = new Result();
        GcFramework.getInstance().init(game, "{\"gameVersion\":\"1.0\"}", result);
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(GCActivity.PermissionActivity.class.getName())) {
            GCActivity.PermissionActivity asking = Phone.launch(GCActivity.PermissionActivity.class).get();
            String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(asked);
            asking.onRequestPermissionsResult(1, asked, new int[asked.length]);
        }
        if (!result.arrived()) {
            Phone.launch(GCActivity.GCSplashActivity.class);
        }
        return result;
    }

    /** Sets a static field, for state an earlier test left in this JVM (a real process starts empty). */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
