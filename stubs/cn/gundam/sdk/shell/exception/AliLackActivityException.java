/*
 * Stand-in for the channel game SDK's exception (see UCGameSdk): no activity was given.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {

    public AliLackActivityException() {
        super("no activity was given");
    }
}
