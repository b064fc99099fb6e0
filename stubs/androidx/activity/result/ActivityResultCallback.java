/*
 * Stand-in for androidx.activity's result callback (see ComponentActivity).
 */
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
