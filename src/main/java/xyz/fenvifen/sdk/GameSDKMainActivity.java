/*
 * Runs the engine's player activity and forwards each lifecycle callback, new intent, activity
 * result and permission result to the GcFramework singleton. In onCreate it also puts itself in a
 * static field and installs BradaZaPreservedContentRecovery with the player view, before the
 * framework's own onCreate. The framework sees each event after the engine has handled it, except
 * destruction, where the framework is told first.
 */
package xyz.fenvifen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradaza.gcframework.GcFramework;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher: the engine's player activity, with the SDK attached to its lifecycle.
 */
public class GameSDKMainActivity extends UnityPlayerActivity {

    /** The running launcher, for the SDK bridges the game's scripts call. */
    public static Activity MainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before either SDK call below, so the field holds the most recently created
        // launcher.
        MainActivity = this;
        // mUnityPlayer is created by super.onCreate, so this call has to come after it.
        BradaZaPreservedContentRecovery.install(this, mUnityPlayer);
        GcFramework.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GcFramework.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GcFramework.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GcFramework.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GcFramework.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GcFramework.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The framework is told before the engine tears down, the reverse of the other callbacks,
        // where super runs first.
        GcFramework.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // first launched the activity.
        setIntent(intent);
        GcFramework.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GcFramework.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GcFramework.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
