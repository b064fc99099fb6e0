/*
 * Stand-in for androidx.activity's launcher (see ComponentActivity).
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
