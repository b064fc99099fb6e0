/*
 * Robolectric tests of the launcher's screen recovery and its lifecycle. Losing window focus puts
 * a background on the preserved view, which is the second child of the UnityPlayer at the top of
 * the content. Regaining focus clears that background and hides the view after a delay. Two
 * shadows change the platform or the engine: one makes the pixel copy finish later on its handler,
 * and the other makes hiding the preserved content throw, which checks that recovery turns itself
 * off after logging once.
 */
package xyz.fenvifen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.bradaza.gcframework.GcFramework;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;

import standin.SdkServer;
import testsupport.Phone;
import testsupport.Result;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * The log tag the recovery writes under; the tests count its entries to see whether it gave
     * up.
     */
    private static final String RECOVERY_TAG = "BradaZaScreenRecovery";

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up launcher.
     */
    private final ActivityController<GameSDKMainActivity> launcher =
            Robolectric.buildActivity(GameSDKMainActivity.class).setup();

    /**
     * Walks content, then its first child (cast to UnityPlayer), then that child's index 1; a
     * different layout fails here with a cast or null error.
     */
    private View preserved() {
        ViewGroup content = launcher.get().findViewById(android.R.id.content);
        return ((UnityPlayer) content.getChildAt(0)).getChildAt(1);
    }

    /**
     * The background must be present between focus loss and focus return, or the later checks on
     * its clearing mean nothing.
     */
    private void loseFocusAndComeBack() {
        launcher.windowFocusChanged(false);
        Phone.idle();
        assertNotNull(preserved().getBackground());
        launcher.windowFocusChanged(true);
    }

    @Test
    public void focusBackClearsThePreservedContent() {
        assertSame(launcher.get(), GameSDKMainActivity.MainActivity);
        loseFocusAndComeBack();
        // 300 ms of clock is enough for the clear to run, which leaves no background and the view
        // GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNull(preserved().getBackground());
        assertEquals(View.GONE, preserved().getVisibility());
    }

    /** A copy that finishes later on its handler, as on a device. */
    @Implements(PixelCopy.class)
    public static class ShadowDevicePixelCopy {
        @Implementation
        protected static void request(SurfaceView source, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener,
                                      Handler handler) {
            // Posts the finish instead of calling it at once, so the copy completes only when the
            // looper runs that task.
            handler.post(() -> listener.onPixelCopyFinished(PixelCopy.SUCCESS));
        }
    }

    @Test
    @Config(shadows = ShadowDevicePixelCopy.class)
    public void pauseDuringTheCopyCancelsTheClear() {
        loseFocusAndComeBack();
        // Runs the clock to 249 ms and then one more queued task, so the pause lands before the
        // rest of the queue runs; afterwards no recovery log and a kept background show the clear
        // was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249));
        shadowOf(Looper.getMainLooper()).runOneTask();
        launcher.pause();
        Phone.idle();
        assertTrue(ShadowLog.getLogsForTag(RECOVERY_TAG).isEmpty());
        assertNotNull(preserved().getBackground());
    }

    /** An engine whose hidePreservedContent cannot be called. */
    @Implements(UnityPlayer.class)
    public static class ShadowEngineWithoutHide extends ShadowViewGroup {
        @Implementation
        protected void hidePreservedContent() {
            throw new NoSuchMethodError("hidePreservedContent");
        }
    }

    @Test
    @Config(shadows = ShadowEngineWithoutHide.class)
    public void engineWithoutHideTurnsRecoveryOff() {
        loseFocusAndComeBack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The first cycle logs once when hide throws; the second cycle, even with 3 s of clock,
        // adds no log and keeps the background, so recovery stays off.
        assertEquals(1, ShadowLog.getLogsForTag(RECOVERY_TAG).size());
        loseFocusAndComeBack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ShadowLog.getLogsForTag(RECOVERY_TAG).size());
        assertNotNull(preserved().getBackground());
    }

    @Test
    public void launcherHandsItsLifecycleToTheChannel() throws IOException {
        // The server takes a fixed port; try-with-resources frees it for later tests.
        try (SdkServer server = new SdkServer(SdkServer.PORT)) {
            Sdk.init(launcher.get());
            // The launcher is destroyed before login, and after idling the test expects no
            // callback at all.
            launcher.pause().stop().destroy();
            Result login = new Result();
            GcFramework.getInstance().login(login);
            Phone.idle();
            assertFalse(login.arrived());
        }
    }
}
