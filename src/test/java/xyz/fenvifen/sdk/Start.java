package xyz.fenvifen.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaza.gcframework.GCActivity;
import com.bradaza.gcframework.GcFramework;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkServer;
import standin.ServiceServer;
import testsupport.Phone;
import testsupport.Result;

/**
 * Not a unit test (surefire's name patterns leave it out): starts the program from the manifest's
 * launcher under Robolectric, with the stand-ins of the SDK server and the customer-service server,
 * then does what the game's scripts do at start (GcFramework init with the game version, then
 * QiYuSDK.Init) and prints the results and the screens shown.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ServiceServer service = ServiceServer.start();
        try (SdkServer server = new SdkServer(SdkServer.PORT)) {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity launcher = Robolectric.buildActivity(type, launch).setup().get();
            System.out.println("Started " + type.getName());
            dump(launcher);

            // The game's scripts: GcFramework init with the game version.
            Result init = new Result();
            GcFramework.getInstance().init(GameSDKMainActivity.MainActivity, "{\"gameVersion\":\"1.0.0\"}", init);
            GCActivity.PermissionActivity asking = Phone.launch(GCActivity.PermissionActivity.class).get();
            String[] asked = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
            System.out.println("The SDK asks for " + String.join(", ", asked) + "; the user allows them");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            asking.onRequestPermissionsResult(1, asked, new int[asked.length]);
            Activity splash = Phone.launch(GCActivity.GCSplashActivity.class).get();
            dump(splash);
            Phone.until(init::arrived);
            System.out.println("GcFramework.init -> " + init.kind + " " + init.json);
            System.out.println("Splash finished: " + splash.isFinishing());

            // The game's scripts: the customer-service SDK.
            QiYuSDK.Init("game-app-key", 1001L);
            System.out.println("QiYuSDK.Init -> connected to the service, user " + service.account()
                    + " (logged out); image loader ready: " + ImageLoader.getInstance().isInited());
            dump(GameSDKMainActivity.MainActivity);
        } finally {
            service.stop();
        }
    }

    private static void dump(Activity activity) {
        System.out.println("Screen " + activity.getClass().getName() + ":");
        dump(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private static void dump(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
